package dsp.gui.designer;

import dsp.graph.ControlPort;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.classes.cknob;
import dsp.gui.designer.model.propHelper;
import dsp.gui.designer.model.property;
import dsp.gui.designer.model.view;
import dsp.gui.schematic.SchematicView;

import javafx.application.Platform;
import javafx.geometry.Point2D;
import javafx.scene.image.Image;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.StrokeLineCap;

/** A pot (rotary knob) that automates a control value 
 * exposed on a {@link ControlPort}.
 */
public class DesignerPotSymbol extends DesignerControlSymbol
{   Arc valueArc;
    
    /** Start angle in degrees. */
    private double angleStart = -225;
    private Arc shadowArc;
    /** Sweep of the shadow arc in degrees. */
    double angleRange = 270; 
    
    /** Length of the value arc in degrees. */
    double arcLength = -100; 
    
    public DesignerPotSymbol(DesignerView designerView, ControlPort port)
    {   super(designerView); 
        backgroundShape.setStroke(Color.TRANSPARENT);
        bindPort(port);
    }

    @Override
    public void create(view view_) 
    {   super.create(view_);
        getChildren().clear();
        
        cknob knob = (cknob) view_;
        Point2D size = propHelper.parsePoint(knob.getSize());
        Point2D origin = propHelper.getCoordinates(knob.origin);

        // Control tag 
        if(knob.getControltag() != null)
        this.setControltag(knob.getControltag());
        
        // Origin
        if(origin != null)
        {   this.setLayoutX(origin.getX());
            this.setLayoutY(origin.getY());
        }
        
        // Size
        if(size != null)
        {   this.setWidth(size.getX());
            this.setHeight(size.getY());
        }
        
        // Tooltip
        if(boundPort != null)
        {   knob.tooltip.setValue(boundPort.getDescription());
            knob.controltag.setValue(boundPort.getName());
            knob.defaultvalue.setValue(Float.toString(boundPort.getDefaultValue()));
            knob.minvalue.setValue(Float.toString(boundPort.getMinimumValue()));
            knob.maxvalue.setValue(Float.toString(boundPort.getMaximumValue()));
        }
        
        // Control arc
        valueArc = new Arc(size.getX() / 2, size.getY() / 2, size.getX() / 3, size.getY() / 3, angleStart + 90, arcLength);
        valueArc.setStrokeWidth(size.getX() / 8);
        valueArc.setStroke(SchematicView.accentColor);
        valueArc.setStrokeLineCap(StrokeLineCap.ROUND); 
        valueArc.setFill(null);
        
        // Shadow arc
        shadowArc = new Arc(size.getX() / 2, size.getY() / 2, size.getX() / 3, size.getY() / 3, angleStart + 90, angleRange);
        shadowArc.setStrokeWidth(size.getX() / 8);
        shadowArc.setStroke(SchematicView.strokeColor);
        shadowArc.setStrokeLineCap(StrokeLineCap.ROUND); 
        shadowArc.setFill(null);
        
        // Initial control arc angle
        onPortChanged(null);
        
        getChildren().add(shadowArc);
        getChildren().add(valueArc);
        
        shadowArc.toFront();
        valueArc.toFront();
        
        requestLayout();
    }
    
    /**
     * @return the port bound to this symbol or null if no port
     * is bound.
     */
    public ControlPort getPort()
    {
        return this.boundPort;
    }

    public void setAllFromView()
    {   super.propertyChange(null);
    }
    
    @Override
    public void applyFromModel(property property)
    {   super.applyFromModel(property);
        
        // Specific
        cknob knob = (cknob) modelView;
        
        // Size
        Point2D size;
        if (property == null || property == knob.size)
        {   size = propHelper.parsePoint(knob.getSize());
            setWidth(size.getX());
            setHeight(size.getY());
            valueArc.setCenterX(size.getX() / 2);
            valueArc.setCenterY(size.getY() / 2);
            valueArc.setRadiusX(size.getX() / 3);
            valueArc.setRadiusY(size.getY() / 3);
            shadowArc.setCenterX(size.getX() / 2);
            shadowArc.setCenterY(size.getY() / 2);
            shadowArc.setRadiusX(size.getX() / 3);
            shadowArc.setRadiusY(size.getY() / 3);
        }

        // Angle start
        if (property == null || property == knob.anglestart)
        {   this.angleStart = propHelper.getFloat(knob.anglestart);
            valueArc.setStartAngle(angleStart + 90);
            shadowArc.setStartAngle(angleStart + 90);
            onPortChanged(null);
        }
        
        // Angle range
        if (property == null || property == knob.anglerange)
        {   this.angleRange = -propHelper.getFloat(knob.anglerange);
            shadowArc.setLength(angleRange);
            onPortChanged(null);
        }
        
        // Origin
        Point2D origin;
        if(property == null || property == knob.origin)
        {   origin = propHelper.getCoordinates(knob.origin);
            if(origin != null)
            {   setLayoutX(origin.getX());
                setLayoutY(origin.getY());
            }
        }
        
        // Handle color
        if((property == null || property == knob.handlecolor) 
        && (knob.handlecolor != null)
        && (knob.handlecolor.getValue() != null))
        {   Color fxColor = propHelper.parseColor(knob.handlecolor.getValue());
            valueArc.setStroke(fxColor);
        }

        // Handle shadow color
        if((property == null || property == knob.handleshadowcolor)
        && (knob.handleshadowcolor != null)
        && (knob.handleshadowcolor.getValue() != null))
        {   Color fxColor = propHelper.parseColor(knob.handleshadowcolor.getValue());
            shadowArc.setStroke(fxColor);
        }  
        
        // Controltag
        if((property == null || property == knob.controltag))
        {   this.setControltag(knob.getControltag());
        }
        
        // Background image
        if((knob.getBitmap() != null) && (knob.getBitmap().length() > 0))
        {   // Don't show the value arc if there is a bitmap behind
            valueArc.setVisible(false);
            shadowArc.setVisible(false);
            
            VstGuiModel vstModel = DesignerController.getInstance().getModel();
            DesignerAccordionController.getCurrentTheme();
            Image scaledImage = vstModel.loadScaledImage(modelView.getBitmap(), getWidth(), getHeight(), true, true);
            if(scaledImage != null)
            {   // Display a background image behind the pot symbol. 
            	scaledBackground = new Background(new BackgroundImage(scaledImage, null, null, null, null));
            }
        }
        else
        {   // Show the value arc if there no bitmap behind
            valueArc.setVisible(true);
            shadowArc.setVisible(true);
        }
        
        requestLayout();
    }

    @Override
    public void render()
    {
    }

    /** Sets the value arc length from the port value and the configured
     * sweep range.
     * @param port port to read, or null to use the bound port
     */
    @Override
    final protected void onPortChanged(ControlPort port)
    {
        if((boundPort == null) && (port == null))
        return;
        
        // Runs on the FX thread.
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {  
                if((boundPort == null))
                if(port == null)
                return;

                // If a port is supplied, use that vs. looking 
                // it up from this symbol's target.
                ControlPort _port = boundPort;
                if(port != null)
                _port = port;

                double valueRange = Math.abs(_port.getMaximumValue() - _port.getMinimumValue());
                arcLength = (_port.getValue() - _port.getMinimumValue()) * (angleRange / valueRange);
                valueArc.setLength(arcLength);

                requestLayout();    
            }
        });
    }

}
