/*
 * Shows a ctextlabel model entity as a JavaFX Text drawn over the inherited background shape.
 * create fills in a default size and title on the model, keeps the control tag in step through a
 * listener, and makes the label the symbol's only child. applyFromModel then copies the model
 * property that changed, or every property when given null, onto the label's wrapping width,
 * style, fill, text and alignment and onto the background fill. updateStyle turns the model's font
 * and font color into an inline CSS string, and onPortChanged replaces the text with the bound
 * port's value.
 */
package dsp.gui.designer;

import dsp.graph.ControlPort;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.classes.ctextlabel;
import dsp.gui.designer.model.color;
import dsp.gui.designer.model.font;
import dsp.gui.designer.model.propHelper;
import dsp.gui.designer.model.property;
import dsp.gui.designer.model.view;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Point2D;
import javafx.geometry.VPos;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

/** Designer ctextlabel or "Text Label" symbol used to define GUI labels on a 
 * GUI. See {@link ctextlabel}.
 */
public class DesignerTextSymbol extends DesignerControlSymbol
{   private Text label = new Text("Text");
    
    public DesignerTextSymbol(DesignerView designerView)
    {   super(designerView); 
    }

    @Override
    public void create(final view view_) 
    {   super.create(view_);
        
        // Initial size
        if(view_.getSize() == null)
        view_.setSize("60,15");

        // Get model entity and register for value changes
        ctextlabel textLabel = (ctextlabel)this.modelView;
        
        // Control tag 
        setControltag(textLabel.getControltag());
        // The call above copies the tag present at creation; this listener copies every later
        // change of the model's control tag onto the symbol.
        textLabel.controltag.addListener(new ChangeListener<String>() 
        {   @Override
            public void changed(ObservableValue<? extends String> property, String oldValue, String newValue)
            {   setControltag(newValue);
            }
        });
        
        // Label
        getChildren().clear();
        // A missing title is written to the model as "Text", the same text the label starts with.
        if(textLabel.getTitle() == null)
        textLabel.setTitle("Text");
        // With a TOP origin the text's top edge sits at y 0, so the text starts at the symbol's
        // top-left corner instead of hanging above it from its baseline.
        label.setTextOrigin(VPos.TOP);
        label.setX(0);
        label.setY(0);
        getChildren().add(label);
    }
    
    @Override
    public void applyFromModel(property property)
    {  super.applyFromModel(property);

        // Get the FX stuff we're mapping UI changes to.
        VstGuiModel vstModel = designerView.model;
        
        // Get the model entity
        ctextlabel textLabel = (ctextlabel)this.modelView;
     
        // Size
        Point2D size;
        // A null property applies every branch; otherwise only the branch whose property object is
        // the changed one runs.
        if(property == null || property == textLabel.size)
        {	size = propHelper.parsePoint(textLabel.getSize());
            if(size != null)
            label.setWrappingWidth(size.getX());
        }
        
        // Font
        if(property == null || property == textLabel.font)
        {   vstModel.toFxFont(vstModel.findFont(textLabel.getFont()));
            // The font reaches the label through the inline style that updateStyle builds from the
            // model's font entry.
            updateStyle();
        }
        
        // Fontcolor
        String colorName;
        color color;
        if(property == null || property == textLabel.fontcolor)
        {   colorName = textLabel.fontcolor.getValue();
            if(colorName != null)
            {   color = vstModel.findColor(colorName);
                if(color != null)
                {   label.setFill(vstModel.getFxColor(colorName));
                }
            }
            updateStyle();
        }
            
        // Text label
        String title;
        if(property == null || property == textLabel.title)
        {	title = textLabel.title.getValue();
            if(title != null)
            label.setText(title);
        }
 
        // Text alignment
        if(property == null || property == textLabel.textalignment)
        {   String value = textLabel.textalignment.getValue();
            // Only left, right and center are recognised; any other value, including null, leaves
            // the current alignment as it is.
            if("left".equals(value))
            label.setTextAlignment(TextAlignment.LEFT);
            if("right".equals(value))
            label.setTextAlignment(TextAlignment.RIGHT);
            if("center".equals(value))
            label.setTextAlignment(TextAlignment.CENTER);
        }
        
        if(property == null || property == modelView.transparent)
        {
        // A false transparent value leaves the fill untouched, and when all properties are applied
        // the backcolor branch below runs afterwards and can set a fill again.
        if(propHelper.getBoolean(modelView.transparent))
        backgroundShape.setFill(Color.TRANSPARENT);
        }
        
        // Backcolor fills the hit area behind the label.
    	Color fxColor;
        if(property == null || property == textLabel.backcolor)
        {   fxColor = vstModel.getFxColor(textLabel.backcolor.getValue());
            if(fxColor != null)
        	backgroundShape.setFill(fxColor);
        }
            
        requestLayout();
        
    }
    
    private void updateStyle()
    {   ctextlabel textLabel = (ctextlabel)this.modelView;
    	StringBuilder sb = new StringBuilder();
    	
        // Font    	
        VstGuiModel vstModel = designerView.model;
		font font = vstModel.findFont(textLabel.getFont());
    	// When the font name does not resolve in the model no style is set at all, so the font
    	// color is not written as CSS either.
    	if(font == null)
    	return;
    	
    	// For a font named Arial with size 12, bold "true" and italic unset, this yields
    	// -fx-font-family: Arial, -fx-font-size: 12, -fx-font-weight: bold and -fx-font-style:
    	// normal; any bold or italic value other than "true" gives normal.
    	sb.append("-fx-font-family: " + font.getFontname() + ";\n");
    	sb.append("-fx-font-size: " + font.getSize() + ";\n");
    	sb.append("-fx-font-weight: " + ("true".equals(font.getBold()) ? "bold" : "normal") + ";\n");
    	sb.append("-fx-font-style: " + ("true".equals(font.getItalic()) ? "italic" : "normal") + ";\n");
    	
    	// Fill
    	color fontColor = vstModel.findColor(textLabel.getFontcolor());
    	if(fontColor != null)
    	{	sb.append("-fx-fill: " + fontColor.toHashHexNoAlpha() + ";\n");
    	}
    	
    	String style = sb.toString();
    	if(style.length() > 0)
    	{	label.setStyle(style);
    	}
    }
    
    @Override
    public void setWidth(double value)
    {   super.setWidth(value);
        
        // Making pref, min and max width equal keeps a parent layout from resizing the symbol, and
        // the text then wraps at that same width.
        setPrefWidth(value);
        setMinWidth(value);
        setMaxWidth(value);
        
        label.setWrappingWidth(value);
    }
    
    @Override
    public void setHeight(double value)
    {   super.setHeight(value);

        // Height is pinned the same way as width, so the parent cannot stretch or shrink it.
        setPrefHeight(value);
        setMinHeight(value);
        setMaxHeight(value);

        // The height needed to fit the text is read but not applied.
        if(value < label.getLayoutBounds().getHeight())
        value =  label.getLayoutBounds().getHeight();
    }
    
    /** Update the label value */
    @Override
    protected final void onPortChanged(ControlPort port) 
    {   if(boundPort == null)
        return;
        // In SWITCH mode the value is truncated to an index into the state names, so 1.0 shows the
        // second name; otherwise a value of 0.5 shows as 0.500 in a locale with a dot decimal.
        if(boundPort.getDisplayMode() == ControlPort.DisplayMode.SWITCH)
        {   label.setText(boundPort.getStateNames().get((int)boundPort.getValue()));
        }
        else
        {   label.setText(String.format("%.3f", boundPort.getValue()));
        }
        requestLayout();
    }
}
