/*
 * Models an animated knob as a knob with one added integer property for slice height, stored and
 * returned as a string, and with the aspect-ratio lock on by default.
 */
package dsp.gui.designer.model.classes;

import dsp.gui.designer.model.property;

public class canimknob extends cknob
{
    public property heightofoneimage = new property(this, "Slice height", "height-of-one-image", dsp.gui.designer.model.property.type.freeformint);
    
    public canimknob()
    {
        super("CAnimKnob");

        aspectRatioLock.setValue("true");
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
