/*
 * Models a knob control for the designer. Seven extra properties (angles, inset, zoom, handle
 * colours and handle bitmap) are exposed as string getters and setters that read and write
 * matching property objects. The constructors seed default size and angle values.
 */
package dsp.gui.designer.model.classes;

import dsp.gui.designer.model.property;

import java.util.Set;

public class cknob extends ccontrol
{
    public property anglestart = new property(this, "Angle start", "angle-start", dsp.gui.designer.model.property.type.pfloat);
    public property anglerange = new property(this, "Angle range", "angle-range", dsp.gui.designer.model.property.type.pfloat);
    public property valueinset = new property(this, "Value inset", "value-inset", dsp.gui.designer.model.property.type.freeformint);
    public property zoomfactor = new property(this, "Zoom factor", "zoom-factor", dsp.gui.designer.model.property.type.pfloat);
    public property handlecolor = new property(this, "Handle color", "handle-color", dsp.gui.designer.model.property.type.colorstring);
    public property handleshadowcolor = new property(this, "Handle shadow color", "handle-shadow-color", dsp.gui.designer.model.property.type.colorstring);
    public property handlebitmap = new property(this, "Handle bitmap", "handle-bitmap", dsp.gui.designer.model.property.type.bitmapname);
    
    public cknob()
    {
        // Delegates to the package-private constructor so the defaults are written first. Only
        // this public path turns on the aspect-ratio lock, so a subclass built through
        // cknob(String) leaves the lock as it was.
        this("CKnob");

        aspectRatioLock.setValue("true");
    }
    
    cknob(String aClassName)
    {
        // super(aClassName) runs before the property fields above are initialised, so the defaults
        // below can only be written after it returns. A start of -225 plus a range of 270 gives a
        // sweep that ends at 45.
        super(aClassName);
        this.size.setValue("40,40");
        this.anglestart.setValue("-225");
        this.anglerange.setValue("270");
    }

    public String getAnglestart()
    {
        return anglestart.getValue();
    }

    public void setAnglestart(String aValue)
    {
        this.anglestart.setValue(aValue);
    }

    public String getAnglerange()
    {
        return anglerange.getValue();
    }

    public void setAnglerange(String aValue)
    {
        this.anglerange.setValue(aValue);
    }

    public String getValueinset()
    {
        return valueinset.getValue();
    }

    public void setValueinset(String aValue)
    {
        this.valueinset.setValue(aValue);
    }

    public String getZoomfactor()
    {
        return zoomfactor.getValue();
    }

    public void setZoomfactor(String aValue)
    {
        this.zoomfactor.setValue(aValue);
    }

    public String getHandlecolor()
    {
        return handlecolor.getValue();
    }

    public void setHandlecolor(String aValue)
    {
        this.handlecolor.setValue(aValue);
    }

    public String getHandlebitmap()
    {
        return handlebitmap.getValue();
    }

    public void setHandlebitmap(String aValue)
    {
        this.handlebitmap.setValue(aValue);
    }

    public String getHandleshadowcolor()
    {
        return handleshadowcolor.getValue();
    }

    public void setHandleshadowcolor(String aValue)
    {
        this.handleshadowcolor.setValue(aValue);
    }

    @Override
    public Set<String> getAutoscaleBitmaps()
    {
        // Only the main bitmap is reported: a one-element set when it is set, an empty set when it
        // is null. The handle bitmap stored through setHandlebitmap is not included.
        return this.bitmap.getValue() == null ? Set.of() : Set.of(this.bitmap.getValue());
    }
}
