/*
 * Models a slider control with sixteen properties covering the handle, mode, orientation, offsets
 * and drawing flags, most of them exposed as string getters and setters over property objects. The
 * constructor attaches fixed choice lists to the two list-typed properties and turns three drawing
 * flags off. getAutoscaleBitmaps reports whichever of the two bitmap names are set.
 */
package dsp.gui.designer.model.classes;

import dsp.gui.designer.model.property;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class cslider extends ccontrol
{
    public property transparenthandle = new property(this, "Handle transparency", "transparent-handle", dsp.gui.designer.model.property.type.pbool);
    public property freeclick = new property(this, "Free click", "free-click", dsp.gui.designer.model.property.type.pbool);
    public property handlebitmap = new property(this, "Handle bitmap", "handle-bitmap", dsp.gui.designer.model.property.type.bitmapname);
    public property handleoffset = new property(this, "Handle offset", "handle-offset", dsp.gui.designer.model.property.type.coordinates2d);
    /**
     * Mode and orientation are stringfromlist properties whose allowed values are only the choices
     * the constructor attaches from modes and orientations.
     */
    public property mode = new property(this, "Mode", "mode", dsp.gui.designer.model.property.type.stringfromlist);
    /**
     * zoomfactor, bitmapoffset, drawback and drawbackcolor have no accessors in this class, so
     * they are reached only through the public fields.
     */
    public property zoomfactor = new property(this, "Zoom factor", "zoom-factor", dsp.gui.designer.model.property.type.pfloat);
    public property orientation = new property(this, "Orientation", "orientation", dsp.gui.designer.model.property.type.stringfromlist);
    public property reverseorientation = new property(this, "Reverse orientation", "reverse-orientation", dsp.gui.designer.model.property.type.pbool);
    public property bitmapoffset = new property(this, "Bitmap offset", "bitmap-offset", dsp.gui.designer.model.property.type.coordinates2d);
    public property drawframe = new property(this, "Draw frame", "draw-frame", dsp.gui.designer.model.property.type.pbool);
    public property drawback = new property(this, "Draw back", "draw-back", dsp.gui.designer.model.property.type.pbool);
    public property drawvalue = new property(this, "Draw value", "draw-value", dsp.gui.designer.model.property.type.pbool);
    public property drawvalueinverted = new property(this, "Draw value inverted", "draw-value-inverted", dsp.gui.designer.model.property.type.pbool);
    public property drawvaluefromcenter = new property(this, "Draw value from center", "draw-value-from-center", dsp.gui.designer.model.property.type.pbool);
    public property drawbackcolor = new property(this, "Draw backcolor", "draw-back-color", dsp.gui.designer.model.property.type.pbool);
    public property drawvaluecolor = new property(this, "Draw value color", "draw-value-color", dsp.gui.designer.model.property.type.pbool);
   
    /**
     * Both arrays back their choice lists through Arrays.asList, which keeps array order, so the
     * lists read touch, relative touch, free click and vertical, horizontal in that order.
     */
    private String[] modes = new String[]{"touch","relative touch","free click"};
    private String[] orientations = new String[]{"vertical","horizontal"};
    
    public cslider()
    {
        // Unlike cknob and the two button classes, the slider leaves the aspect-ratio lock
        // untouched.
        super("CSlider");

        // The choices are set after super returns because the property fields only exist once the
        // superclass constructor has finished and the initialisers above have run.
        this.mode.choices = Arrays.asList(modes);
        this.orientation.choices = Arrays.asList(orientations);
        
        // Set to false by default
        drawframe.setValue("false");
        // Only these three drawing flags get a default here. The other bool properties, including
        // drawvalueinverted and drawbackcolor, keep whatever value the property starts with.
        drawback.setValue("false");
        drawvalue.setValue("false");

    }

    public String getTransparenthandle()
    {
        return transparenthandle.getValue();
    }

    public void setTransparenthandle(String aValue)
    {
        this.transparenthandle.setValue(aValue);
    }

    public String getFreeclick()
    {
        return freeclick.getValue();
    }

    public void setFreeclick(String aValue)
    {
        this.freeclick.setValue(aValue);
    }

    public String getHandlebitmap()
    {
        return handlebitmap.getValue();
    }

    public void setHandlebitmap(String aValue)
    {
        this.handlebitmap.setValue(aValue);
    }

    public String getHandleoffset()
    {
        return handleoffset.getValue();
    }

    public void setHandleoffset(String aValue)
    {
        this.handleoffset.setValue(aValue);
    }

    public String getMode()
    {
        return mode.getValue();
    }

    public void setMode(String aValue)
    {
        this.mode.setValue(aValue);
    }

    public String getOrientation()
    {
        return orientation.getValue();
    }

    public void setOrientation(String aValue)
    {
        this.orientation.setValue(aValue);
    }

    public String getReverseorientation()
    {
        return reverseorientation.getValue();
    }

    public void setReverseorientation(String aValue)
    {
        this.reverseorientation.setValue(aValue);
    }

    public String getDrawframe()
    {
        return drawframe.getValue();
    }

    public void setDrawframe(String aValue)
    {
        this.drawframe.setValue(aValue);
    }

    public String getDrawvalue()
    {
        return drawvalue.getValue();
    }

    public void setDrawvalue(String aValue)
    {
        this.drawvalue.setValue(aValue);
    }

    public String getDrawvalueinverted()
    {
        return drawvalueinverted.getValue();
    }

    public void setDrawvalueinverted(String aValue)
    {
        this.drawvalueinverted.setValue(aValue);
    }

    public String getDrawvaluefromcenter()
    {
        return drawvaluefromcenter.getValue();
    }

    public void setDrawvaluefromcenter(String aValue)
    {
        this.drawvaluefromcenter.setValue(aValue);
    }

    public String getDrawvaluecolor()
    {
        return drawvaluecolor.getValue();
    }

    public void setDrawvaluecolor(String aValue)
    {
        this.drawvaluecolor.setValue(aValue);
    }
    
    @Override
    public Set<String> getAutoscaleBitmaps()
    {
        // Stream.of accepts null values, the filter drops them, and the set merges equal names.
        // With bitmap a.png and no handle bitmap the result is {a.png}; with both set to a.png it
        // is also {a.png}; with neither set it is empty. The result is unmodifiable, so callers
        // must copy it before adding.
        return Stream.of(this.bitmap.getValue(), this.handlebitmap.getValue()).filter(Objects::nonNull).collect(Collectors.toUnmodifiableSet());
    }
    
}
