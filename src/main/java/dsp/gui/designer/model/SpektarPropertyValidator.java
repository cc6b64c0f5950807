/*
 * Decides whether a string is an acceptable value for a property by switching on the property's
 * value type. For most types the string passes when the matching parser in propHelper or the JDK
 * parses it without throwing. Color strings that fail to parse may still pass as bitmap names
 * looked up in the current designer theme's model. isValid is static, so it works without the
 * lazily created singleton.
 */
package dsp.gui.designer.model;

import dsp.gui.designer.DesignerAccordionController;
import dsp.gui.designer.theme.DesignerTheme;

public class SpektarPropertyValidator implements propertyValidator {
    private static SpektarPropertyValidator instance;
    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static SpektarPropertyValidator getInstance(){
        if(instance==null) { instance=new SpektarPropertyValidator(); }
        return instance;
    }
    SpektarPropertyValidator() { }
    public static boolean isValid(property p,String value) {
        // The theme is read once up front, but only the colorstring case uses it.
        DesignerTheme theme=DesignerAccordionController.getCurrentTheme();
        switch(p.valueType) {
            case boundedint:
                try {
                    propHelper.parseBoundedInt(p,value);
                    return true;
                } catch(Exception ex) {
                    return false;
                }
            case coordinates2d:
                try {
                    propHelper.parseCoordinates(value);
                    return true;
                } catch(Exception ex) {
                    return false;
                }
            case bitmapname:
                return true;
            case colorstring:
                try {
                    propHelper.parseColor(value);
                    return true;
                } catch(Exception ex) {
                    // With a theme loaded, an unparsable color must name a bitmap in the theme's
                    // model. With no theme, any unparsable color string is accepted.
                    if(theme!=null && theme.getModel().findBitmap(value)==null) { 
                        return false;
                    }
                    return true;
                }
            case freeformint:
                try {
                    Integer.parseInt(value);
                    return true;
                } catch(Exception ex) {
                    return false;
                }
            case freeformstring:
                return true;
            case pbool:
                try {
                    // The match ignores case, so "TRUE" and "False" pass while "1" or "yes" fail.
                    return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
                } catch(Exception ex) {
                    return false;
                }
            case multistring:
                String[] subvalues=value.split(",");
                return true;//all values are accepted
            case multistringfromlist:
                // Tokens are split on single spaces and each must appear in p.choices. For
                // example, "a b" passes with choices {a, b}, but two adjacent spaces yield an
                // empty token that fails unless "" is a choice.
                subvalues=value.split(" ");
                for(int i=0;i!=subvalues.length;i++) {
                    if(!p.choices.contains(subvalues[i])) { return false; }
                }
                return true;
            case stringfromlist:
                return(p.choices.contains(value));
            case pfloat:
                try {
                    Float.parseFloat(value);
                    return true;
                } catch(Exception ex) {
                    return false;
                }
            case pprivate:
                return true;
            case reference:
                return true;
            case fontName:
                return true;
        }
        // Reached only for a value type that has no case above.
        return false;
    }
}
