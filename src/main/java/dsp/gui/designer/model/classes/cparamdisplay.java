/*
 * Models a parameter display control. Nine display properties are exposed as string getters and
 * setters over property objects. The alignment property is limited to a list of three choices
 * attached in the constructors.
 */
package dsp.gui.designer.model.classes;

import dsp.gui.designer.model.property;

import java.util.Arrays;

public class cparamdisplay extends ccontrol
{
    public property font = new property(this, "Font", "font", dsp.gui.designer.model.property.type.fontName);
    public property fontcolor = new property(this, "Font color", "font-color", dsp.gui.designer.model.property.type.colorstring);
    public property backcolor = new property(this, "Back color", "back-color", dsp.gui.designer.model.property.type.colorstring);
    public property framecolor = new property(this, "Frame color", "frame-color", dsp.gui.designer.model.property.type.colorstring);
    public property framewidth = new property(this, "Frame width", "frame-width", dsp.gui.designer.model.property.type.pfloat);
    public property roundrectradius = new property(this, "Round rect", "round-rect-radius", dsp.gui.designer.model.property.type.pfloat);
    public property fontantialias = new property(this, "Anti-alias text", "font-antialias", dsp.gui.designer.model.property.type.pbool);
    public property valueprecision = new property(this, "Value precision", "value-precision", dsp.gui.designer.model.property.type.freeformint);
    /**
     * Typed stringfromlist, so its allowed values come from choices, which both constructors fill
     * from alignments.
     */
    public property textalignment = new property(this, "Text alignment", "text-alignment", dsp.gui.designer.model.property.type.stringfromlist);
    
    /**
     * Wrapped by Arrays.asList, which gives a fixed-size list that reads this array directly, so
     * editing the array changes the choices offered.
     */
    private String[]alignments = new String[]{"left","right","center"};
    
    public cparamdisplay()
    {
        // Chaining to the String constructor runs every field initialiser and that constructor's
        // body before the next line, so alignments is non-null when it is read there.
        this("CParamDisplay");
        this.textalignment.choices = Arrays.asList(alignments);
    }
    
    public cparamdisplay(String aClassName)
    {
        // Being public, it lets any caller or subclass pick the class name. The superclass
        // constructor runs before this class's property fields are created, so choices can only be
        // attached after it returns.
        super(aClassName);
        this.textalignment.choices = Arrays.asList(alignments);
    }

    public void setFont(String aValue)
    {
        this.font.setValue(aValue);
    }

    public String getFont()
    {
        return font.getValue();
    }

    public void setFontcolor(String aValue)
    {
        this.fontcolor.setValue(aValue);
    }

    public String getFontcolor()
    {
        return fontcolor.getValue();
    }

    public void setBackcolor(String aValue)
    {
        this.backcolor.setValue(aValue);
    }

    public String getBackcolor()
    {
        return backcolor.getValue();
    }

    public void setFramecolor(String aValue)
    {
        this.framecolor.setValue(aValue);
    }

    public String getFramecolor()
    {
        return framecolor.getValue();
    }

    public void setFramewidth(String aValue)
    {
        this.framewidth.setValue(aValue);
    }

    public String getFramewidth()
    {
        return framewidth.getValue();
    }

    public void setRoundrectradius(String aValue)
    {
        this.roundrectradius.setValue(aValue);
    }

    public String getRoundrectradius()
    {
        return roundrectradius.getValue();
    }

    /**
     * Anti-alias is a pbool property but travels as a string here, like every other accessor in
     * the class.
     */
    public void setFontantialias(String aValue)
    {
        this.fontantialias.setValue(aValue);
    }

    public String getFontantialias()
    {
        return fontantialias.getValue();
    }

    public void setValueprecision(String aValue)
    {
        this.valueprecision.setValue(aValue);
    }

    public String getValueprecision()
    {
        return valueprecision.getValue();
    }

    public void setTextalignment(String aValue)
    {
        this.textalignment.setValue(aValue);
    }

    public String getTextalignment()
    {
        return textalignment.getValue();
    }
}
