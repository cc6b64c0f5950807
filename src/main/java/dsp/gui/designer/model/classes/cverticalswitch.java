/*
 * Models a vertical switch carrying only an integer image-height property, stored as a string;
 * unlike the horizontal switch, its constructor leaves the aspect-ratio lock as inherited.
 */
package dsp.gui.designer.model.classes;

import dsp.gui.designer.model.property;

public class cverticalswitch extends ccontrol
{
    public property heightofoneimage = new property(this, "Image height", "height-of-one-image", dsp.gui.designer.model.property.type.freeformint);
    
    public cverticalswitch()
    {
        super("CVerticalSwitch");
    }
    
    public String getHeightofoneimage()
    {
        return heightofoneimage.getValue();
    }
    
    public void setHeightofoneimage(String aValue)
    {
        this.heightofoneimage.setValue(aValue);
    }
}
