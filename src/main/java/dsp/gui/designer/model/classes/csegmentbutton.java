/*
 * Models a segmented button with font, text and frame colors (normal and highlighted), frame
 * width, corner radius, icon margin, gradients, segment names and three list-restricted settings.
 * Every property is owned by this instance and read and written as a string through one getter and
 * setter pair. After passing the class name up, the constructor attaches the allowed values for
 * style, text alignment and truncate mode.
 */
package dsp.gui.designer.model.classes;

import dsp.gui.designer.model.property;

import java.util.Arrays;

public class csegmentbutton extends ccontrol
{
    /**
     * Each property is created with this instance as owner, a label, a hyphenated key and a type
     * tag; field initializers run right after the superclass constructor returns, so all of them
     * exist before the constructor body.
     */
    public property font = new property(this, "Font", "font", dsp.gui.designer.model.property.type.fontName);
    public property style = new property(this, "Style", "style", dsp.gui.designer.model.property.type.stringfromlist);
    public property textalignment = new property(this, "Text alignment", "text-alignment", dsp.gui.designer.model.property.type.stringfromlist);
    public property textcolor = new property(this, "Text color", "text-color", dsp.gui.designer.model.property.type.colorstring);
    public property textcolorhighlighted = new property(this, "Text color highlighted", "text-color-highlighted", dsp.gui.designer.model.property.type.colorstring);
    public property framecolor = new property(this, "Frame color", "frame-color", dsp.gui.designer.model.property.type.colorstring);
    public property framecolorhighlighted = new property(this, "Frame color highlighted", "frame-color-highlighted", dsp.gui.designer.model.property.type.colorstring);
    /**
     * Frame width, round radius and icon text margin are float-typed, but the accessors themselves
     * hand them over as strings and do no conversion.
     */
    public property framewidth = new property(this, "Frame width", "frame-width", dsp.gui.designer.model.property.type.pfloat);
    public property roundradius = new property(this, "Round radius", "round-radius", dsp.gui.designer.model.property.type.pfloat);
    public property icontextmargin = new property(this, "Icon text margin", "icon-text-margin", dsp.gui.designer.model.property.type.pfloat);
    /**
     * Gradient values are free-form strings with no choice list, unlike style, alignment and
     * truncate mode.
     */
    public property gradient = new property(this, "Gradient", "gradient", dsp.gui.designer.model.property.type.freeformstring);
    public property gradienthighlighted = new property(this, "Gradient highlighted", "gradient-highlighted", dsp.gui.designer.model.property.type.freeformstring);
    public property truncatemode = new property(this, "Truncate mode", "truncate-mode", dsp.gui.designer.model.property.type.stringfromlist);
    /**
     * Segment names use the multistring type, yet the accessors below still pass them as a single
     * String.
     */
    public property segmentnames = new property(this, "Segment names", "segment-names", dsp.gui.designer.model.property.type.multistring);
    
    /**
     * Unlike the static list in the live view, these arrays are per instance, so each button's
     * choices are backed by its own arrays.
     */
    private String[] styles = new String[]{"vertical","horizontal"};
    private String[] alignments = new String[]{"left","right","center"};
    private String[] truncateModes = new String[]{"head","tail","none"};
    
    public csegmentbutton()
    {
        super("CSegmentbutton");
        
        // The arrays are ready here because instance initializers have already run; Arrays.asList
        // wraps them as fixed-size lists, so adding to or removing from these choices throws
        // UnsupportedOperationException.
        this.style.choices = Arrays.asList(styles);
        this.textalignment.choices = Arrays.asList(alignments);
        this.truncatemode.choices = Arrays.asList(truncateModes);
    }

    public String getFont()
    {
        return font.getValue();
    }

    public void setFont(String aValue)
    {
        this.font.setValue(aValue);
    }

    /**
     * Overrides the inherited style accessors so that style goes to this class's list-restricted
     * property, whose allowed values are vertical and horizontal.
     */
    @Override
    public String getStyle()
    {
        return style.getValue();
    }

    @Override
    public void setStyle(String aValue)
    {
        this.style.setValue(aValue);
    }

    public String getTextalignment()
    {
        return textalignment.getValue();
    }

    public void setTextalignment(String aValue)
    {
        this.textalignment.setValue(aValue);
    }

    public String getTextcolor()
    {
        return textcolor.getValue();
    }

    public void setTextcolor(String aValue)
    {
        this.textcolor.setValue(aValue);
    }

    public String getTextcolorhighlighted()
    {
        return textcolorhighlighted.getValue();
    }

    public void setTextcolorhighlighted(String aValue)
    {
        this.textcolorhighlighted.setValue(aValue);
    }

    public String getFramecolor()
    {
        return framecolor.getValue();
    }

    public void setFramecolor(String aValue)
    {
        this.framecolor.setValue(aValue);
    }

    public String getFramecolorhighlighted()
    {
        return framecolorhighlighted.getValue();
    }

    public void setFramecolorhighlighted(String aValue)
    {
        this.framecolorhighlighted.setValue(aValue);
    }

    public String getFramewidth()
    {
        return framewidth.getValue();
    }

    public void setFramewidth(String aValue)
    {
        this.framewidth.setValue(aValue);
    }

    public String getRoundradius()
    {
        return roundradius.getValue();
    }

    public void setRoundradius(String aValue)
    {
        this.roundradius.setValue(aValue);
    }

    public String getIcontextmargin()
    {
        return icontextmargin.getValue();
    }

    public void setIcontextmargin(String aValue)
    {
        this.icontextmargin.setValue(aValue);
    }

    public String getGradient()
    {
        return gradient.getValue();
    }

    public void setGradient(String aValue)
    {
        this.gradient.setValue(aValue);
    }

    public String getGradienthighlighted()
    {
        return gradienthighlighted.getValue();
    }

    public void setGradienthighlighted(String aValue)
    {
        this.gradienthighlighted.setValue(aValue);
    }

    public String getTruncatemode()
    {
        return truncatemode.getValue();
    }

    public void setTruncatemode(String aValue)
    {
        this.truncatemode.setValue(aValue);
    }

    public String getSegmentnames()
    {
        return segmentnames.getValue();
    }

    public void setSegmentnames(String aValue)
    {
        this.segmentnames.setValue(aValue);
    }

}
