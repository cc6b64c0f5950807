/*
 * Models a live view with a reference to a view tag and a redraw mode chosen from two fixed
 * options, and gives each new instance a default size of "100,50".
 */
package dsp.gui.designer.model.classes;

import dsp.gui.designer.model.property;

import java.util.Arrays;

public class cliveview extends ccontrol
{
    public property viewtag = new property(this, "viewtag", "view-tag", dsp.gui.designer.model.property.type.reference);
    public property redrawmode = new property(this, "redrawmode", "redraw-mode", dsp.gui.designer.model.property.type.stringfromlist);
    
    private static String[] redrawModes = new String[] { "lazyredraw", "autoredraw" };

    
    public cliveview()
    {
        super("CLiveView");
        // Arrays.asList returns a fixed-size list backed by the shared static array, so every
        // instance's choices are views of the same two entries.
        this.redrawmode.choices = Arrays.asList(redrawModes);
        setSize("100,50");
    }

    public String getViewtag()
    {
        return viewtag.getValue();
    }

    public void setViewtag(String aValue)
    {
        this.viewtag.setValue(aValue);
    }

    public String getRedrawmode()
    {
        return redrawmode.getValue();
    }

    public void setRedrawmode(String aValue)
    {
        this.redrawmode.setValue(aValue);
    }

}
