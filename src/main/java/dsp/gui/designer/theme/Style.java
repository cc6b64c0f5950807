/*
 * Holds a named set of string properties that belongs to one theme, plus static helpers.
 * fromStyleString parses the "theme: style" text that describe produces and looks it up through
 * DesignerTheme. matchesFilter decides which style names a view's filter admits.
 */
package dsp.gui.designer.theme;

import dsp.gui.designer.model.view;
import dsp.gui.util.OProperties;

public class Style {

    String name;
    DesignerTheme theme;
    private OProperties properties = new OProperties();

    //
    // statics
    //
    public static Style fromStyleString(view c, String style) {
        if (c == null || style == null) {
            return null;
        }
        // For example, "Dark: bold" gives theme "Dark" and style "bold"; any colon-separated parts
        // after the second are ignored.
        String[] comps = style.split(":");
        if (comps.length < 2) {
            return null;
        }
        String theme = comps[0].trim();
        style = comps[1].trim();
        return Style.lookup(c, theme, style);
    }
    public static Style lookup(view c, String theme, String style) {
        return (DesignerTheme.findStyle(c, theme, style));
    }
    /**
     * A null filter admits every name. Filter "big" admits "big" and "big-red" but not "bigger".
     */
    public static boolean matchesFilter(String style_name, String filter) {
        if (filter == null) {
            return true;
        }
        if (style_name != null && (style_name.equals(filter) || style_name.startsWith(filter + "-"))) {
            return true;
        }
        return false;
    }
    //
    // end statics
    //
    public final String describe() {
        // This format must stay parseable by fromStyleString, because applyTo stores it on views
        // and later reads it back.
        return theme.themeName + ": " + name;
    }

    public final String getName() {
        return name;
    }
    
    public final OProperties getProperties() {
        return properties;
    }
    public final String getProperty(String name) {
        return properties.getProperty(name);
    }
    public final void setProperty(String property, String value) {
        properties.put(property, value);
    }

}
