/*
 * Models a horizontal switch with an integer image-height property and a reference to sub pixmaps;
 * both constructors set the class name and lock the aspect ratio, and the second also applies a
 * style filter.
 */
package dsp.gui.designer.model.classes;

import dsp.gui.designer.model.property;

public class chorizontalswitch extends ccontrol
{
    public property heightofoneimage = new property(this, "Image height", "height-of-one-image", dsp.gui.designer.model.property.type.freeformint);
    public property subpixmaps = new property(this, "Sub pixmaps", "sub-pixmaps", dsp.gui.designer.model.property.type.reference);
    
    public chorizontalswitch()
    {
        super("CHorizontalSwitch");

        aspectRatioLock.setValue("true");
    }
    
    public chorizontalswitch(String aCustomClass)
    {
        // Chaining first means the class name and aspect lock are already set when the style
        // filter is applied.
        this();
        this.setStyleFilter(aCustomClass);
    }

    public String getHeightofoneimage()
    {
        return heightofoneimage.getValue();
    }

    public void setHeightofoneimage(String aValue)
    {
        this.heightofoneimage.setValue(aValue);
    }
    
    public void setSubpixmaps(String aValue)
    {
        this.subpixmaps.setValue(aValue);
    }
}
