/*
 * Base for control models: declares the shared tag, value-range, wheel-step and background-offset
 * properties, each held in a property object owned by this instance, and exposes them through
 * string accessors. Subclasses pass their class name to the constructor, which stores it in the
 * inherited class property, and friendlyString builds on the inherited text by adding the tag.
 */
package dsp.gui.designer.model.classes;

import dsp.gui.designer.model.property;
import dsp.gui.designer.model.view;

public abstract class ccontrol extends view
{
    public property controltag = new property(this, "controltag", "control-tag");
    /**
     * Float-typed properties still go in and out as strings through these accessors, and the
     * getters return whatever the property holds without parsing it.
     */
    public property defaultvalue = new property(this, "defaultvalue", "default-value", dsp.gui.designer.model.property.type.pfloat);
    public property minvalue = new property(this, "minvalue", "min-value", dsp.gui.designer.model.property.type.pfloat);
    public property maxvalue = new property(this, "maxvalue", "max-value", dsp.gui.designer.model.property.type.pfloat);
    public property wheelincvalue = new property(this, "wheelincvalue", "wheel-inc-value", dsp.gui.designer.model.property.type.pfloat);
    public property backgroundoffset = new property(this, "backgroundoffset", "background-offset", dsp.gui.designer.model.property.type.coordinates2d);

    public ccontrol(String aClassName)
    {
        this.vclass.setValue(aClassName);
    }
    
    public String getControltag()
    {
        return controltag.getValue();
    }

    public void setControltag(String aValue)
    {
        this.controltag.setValue(aValue);
    }

    public String getDefaultvalue()
    {
        return defaultvalue.getValue();
    }

    public void setDefaultvalue(String aValue)
    {
        this.defaultvalue.setValue(aValue);
    }

    public String getMinvalue()
    {
        return minvalue.getValue();
    }

    public void setMinvalue(String aValue)
    {
        this.minvalue.setValue(aValue);
    }

    public String getMaxvalue()
    {
        return maxvalue.getValue();
    }

    public void setMaxvalue(String aValue)
    {
        this.maxvalue.setValue(aValue);
    }

    public String getWheelincvalue()
    {
        return wheelincvalue.getValue();
    }

    public void setWheelincvalue(String aValue)
    {
        this.wheelincvalue.setValue(aValue);
    }

    public String getBackgroundoffset()
    {
        return backgroundoffset.getValue();
    }

    public void setBackgroundoffset(String aValue)
    {
        this.backgroundoffset.setValue(aValue);
    }
    
    @Override
    public String friendlyString()
    {
        // Starts from the inherited description and appends the tag only when one is set, so base
        // text S with tag "gain" gives "S: gain", and a null tag leaves just S.
        String out = super.friendlyString();
        if(controltag.getValue() != null)
        {
            out += ": " + controltag.getValue();
        }
        return out;
    }

}
