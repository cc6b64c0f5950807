package dsp.gui.designer;

import dsp.graph.ControlPort;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.classes.cslider;
import dsp.gui.designer.model.propHelper;
import dsp.gui.designer.model.property;
import dsp.gui.designer.model.view;
import dsp.gui.util.RunOnce;
import dsp.gui.util.Util;
import dsp.runner.Runner;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Point2D;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

/**  A draggable symbol that automates a control value exposed on the plugin 
 * attached to this symbol. */
public class DesignerSliderSymbol extends DesignerControlSymbol
{   
    private ImageView handleView, backgroundView;
    
    /** The bitmap for the handle */
    Image handleImage;
    
    /** Total width of the dragable track in pixels. */
    private double trackLength;
    
    /** Starting offset in pixels for the handle. */
    private double trackStart;
            
    public DesignerSliderSymbol(DesignerView designerView)
    {   super(designerView); }

    @Override
    public void create(view view_) 
    {   super.create(view_);
               
        // Compute the slicer/track length
        updateLayout();
        
        // Listen for size changes
        view_.size.addListener(new DesignerSliderSymbolSizeListener(this));
        
        // When the style changes - reload the images & update the layout
        view_.style.addListener(new ChangeListener<String>() 
        {   @Override
            public void changed(final ObservableValue<? extends String> observable, String oldValue, String newValue)
            {   if(Util.valueEquals(newValue, oldValue))
                return;
                
                handleImage = null;
                bitmapImage = null;
                updateLayout();
            }
        });
        
        // Lay out again once the FX thread gets to it.
        Platform.runLater(new Runnable() 
        {   @Override public void run() 
            {   updateLayout();
            }
        });
    }
    
    /** Gets the (already loaded) bitmap for the slider 
     * - works-out the relative size of the handle - and
     * moves the handle to represent the currect value. */
    final void updateLayout()
    {   Point2D sizeValue = propHelper.parsePoint(modelView.getSize());
        // The size is read now and handed to the deferred run, so that run uses the size as it was
        // when this call was made.
        scheduleLayout(sizeValue);
    }
    
    /** Hands the layout update to the deferred runner. */
    private void scheduleLayout(final Point2D sizeValue)
    {	deferredRunner.schedule(new Runnable()
    	{
        @Override
		public void run() 
        {   applyLayout(sizeValue);
        }
    	});
    }

    private RunOnce deferredRunner = new RunOnce();
    
    
    /** Update the layout. */
    private void applyLayout(Point2D sizeValue)
    {	
        // A size that cannot be parsed leaves the symbol as it is.
        if(sizeValue == null)
		return;
    	    
        // Slider uses background & foreground images.
    	cslider slider = (cslider)modelView;
    	
    	// Apply the size
    	setWidth(sizeValue.getX());
        setHeight(sizeValue.getY());
        
        // Ensure the backgroundView has an Image
        if((modelView.getBitmap() != null) && (bitmapImage == null))
        {	VstGuiModel vstModel = DesignerController.getInstance().getModel();
            DesignerAccordionController.getCurrentTheme();
            bitmapImage = vstModel.loadImage(modelView.getBitmap());
            backgroundView = new ImageView(bitmapImage);  
        }
        else if(backgroundView == null)
        backgroundView = new ImageView();
        if(bitmapImage != null)
        backgroundView.setImage(bitmapImage);
        
        // Clearing handleImage forces both views to be rebuilt. The background is added first so
        // the handle draws on top of it.
        if(this.handleView == null || handleImage == null)
        {	VstGuiModel vstModel = DesignerController.getInstance().getModel();
            DesignerAccordionController.getCurrentTheme();
            handleImage = vstModel.loadImage(slider.getHandlebitmap());
            this.handleView = new ImageView(handleImage);
            
            this.handleView.setPreserveRatio(false);
	        this.handleView.setSmooth(true);
	        this.backgroundView.setPreserveRatio(false);
	        this.backgroundView.setSmooth(true);
            
	        this.getChildren().clear();
            this.getChildren().add(backgroundView); 
            this.getChildren().add(handleView);
        }
        
        // Without a background image the handle keeps its own size (as on a background of the slider's size)
        double bitmapW = bitmapImage != null ? bitmapImage.getWidth() : Math.min(sizeValue.getX(), sizeValue.getY());
        double bitmapH = bitmapImage != null ? bitmapImage.getHeight() : Math.max(sizeValue.getX(), sizeValue.getY());
        
        // Images are stored vertically and rotated for horizontal sliders
        boolean reverse;
        double handleX, handleY, handleOffset = 0, backX, backY, backW, backH, handleW, handleH, handlePosition = 0;
        // Only a strictly wider size counts as horizontal; a square slider is laid out vertically.
        if(sizeValue.getX() > sizeValue.getY())
        {   // Extended image so slider is "lay down" horizontally ...            
            
            // Background image is rotated from vertical to horizontal
            backX = 0; backY = 0;
            // Width and height are swapped because the vertical image is rotated afterwards. A
            // 200x30 slider gets a 30x200 background before rotation.
            backW = sizeValue.getY(); backH = sizeValue.getX();
            
            // Adjust the handle size...
            handleW = backW * handleImage.getWidth() / bitmapW;            
            handleH = backH * handleImage.getHeight() / bitmapH;            
            
            // Handle offset, default: 0
            if(slider.getHandleoffset() != null)
            {   Point2D offsetValue = propHelper.getCoordinates(slider.handleoffset);
                handleOffset = backW * offsetValue.getX() / bitmapH;
            }
            
            // Make sure orientation has a value
            if(!"horizontal".equals(slider.getOrientation()))
            slider.setOrientation("horizontal");
            
            // Reverse orientation flag
            reverse = "true".equals(slider.getReverseorientation());

            // The track is the travel left after the offset and the handle's own length. A 100 px
            // track with offset 5 and handle 10 gives trackLength 85.
            this.trackStart = handleOffset;
            this.trackLength = sizeValue.getX() - handleOffset - handleH;
            handlePosition = computeHandlePosition();
            // Unless reversed, the position is measured from the far end, so the maximum value
            // sits at the top of the image.
            if(!reverse)
            handlePosition = trackLength - handlePosition;
            
            // Set the location of the handle on the background
            this.handleView.getTransforms().clear();
            this.backgroundView.getTransforms().clear();
            this.handleView.setX(0);
            this.handleView.setY(0);
            // The translate is applied before the rotation, so the image's y axis runs along the
            // width. The shift by -width keeps the rotated image inside the symbol: with width
            // 200, image y 0 lands at x 200 and y 200 lands at x 0.
            Rotate r = new Rotate(90);
            Translate backT = new Translate(0.0, -sizeValue.getX());
            Translate t = new Translate(0, handlePosition - sizeValue.getX());
            handleView.getTransforms().addAll(r, t);
            backgroundView.getTransforms().addAll(r, backT);
        }
        else
        {   // Vertical slider
            backX = 0; backY = 0;
            backW = sizeValue.getX(); backH = sizeValue.getY();
            
            // Adjust the handle size...
            handleW = backW * handleImage.getWidth() / bitmapW;            
            handleH = backH * handleImage.getHeight() / bitmapH;            
            
            // Handle offset, default: 0
            if(slider.getHandleoffset() != null)
            {   Point2D offsetValue = propHelper.getCoordinates(slider.handleoffset);
                handleOffset = backH * offsetValue.getX() / bitmapH;
            }
            
            // Horizontally centered
            handleX = (backW - handleW) / 2;
            
            // Make sure orientation has a value
            if(!"vertical".equals(slider.getOrientation()))
            slider.setOrientation("vertical");
            
            // Reverse orientation flag
            reverse = "true".equals(slider.getReverseorientation());

            this.trackStart = handleOffset;
            this.trackLength = sizeValue.getY() - handleOffset - handleH;
            handleY = computeHandlePosition();
            if(!reverse)
            handleY = trackLength - handleY;

            // Set the location of the handle on the background
            this.handleView.getTransforms().clear();
            this.backgroundView.getTransforms().clear();
            this.handleView.setX(handleX);
            this.handleView.setY(handleY);
        }
        
        // Set the handlebitmap size to resized images instead of to native size
        handleView.setFitWidth(handleW);
        handleView.setFitHeight(handleH);
        
        // Size the background
        backgroundView.setFitWidth(backW);
        backgroundView.setFitHeight(backH);
        backgroundView.setX(backX);
        backgroundView.setY(backY);
        
        // Zap the scaled image so it's reloaded
        scaledBackground = null;
        
        requestLayout();            
    }
    
    @Override
    protected final void onMousePressed(MouseEvent mouseEvent) 
    {   // Clicks don't change the value; dragging does.
        Runner.isRunning();
    }
    
    @Override
    protected final void onDrag(double dragX, double dragY) 
    {   if(!Runner.isRunning())
        return;

    	if(boundPort == null)
        return;
        
    	ControlPort ctlPort = findTargetPort();
        double range = this.boundPort.getMaximumValue() - this.boundPort.getMinimumValue();
        
        // Screen y grows downwards, so the sign is flipped to make an upward drag raise the value.
        // The drag amount is added to the current value, so it acts as a movement.
        double d = -dragY;
        if(!isVertical())
        d = dragX;
        
        // A track of zero or negative length would divide by zero or invert the drag, so 100 px is
        // used for the full range instead. With range 1 and hyp 80, an 8 px drag adds 0.1.
        double hyp = trackLength - trackStart;
        if(hyp <= 0)
        hyp = 100;
        
        // onPortChanged() will update the handle position
        ctlPort.setValue((float)(ctlPort.getValue() + (range * d / hyp)));
        
        // Called directly so the handle and the stored min/max follow the new value at once.
        onPortChanged(ctlPort);
    } 

    
    
	// Update the control so it reflects the port value.
    @Override
	protected final void onPortChanged(ControlPort ctlPort)
    {   if(ctlPort != null)
        {   cslider slider = (cslider)modelView;
            // Min and max are written to the model as text.
            slider.setMinvalue(""+ctlPort.getMinimumValue());
            slider.setMaxvalue(""+ctlPort.getMaximumValue());
        }
        updateLayout();
    }
    
    @Override
    public void applyFromModel(property property)
    {   super.applyFromModel(property);
    
        // If the style is affected, then reload both
        // the handle bitmap and the background bitmap.
        if (property == modelView.style)
        {   this.handleImage = null;
            bitmapImage = null;
        }

        // Re-layout
        updateLayout();
    }
    
    /** @return the handle position in pixels along the track. */
    private double computeHandlePosition() 
    {   // Compute values for the knob offset in pixels
    	ControlPort port = findTargetPort();
    	if(port == null)
    	return 0;
    	
    	double portValue = 0, portRange = trackLength - trackStart, hyp = trackLength - trackStart;
    	if(port != null)
        {	portRange = port.getMaximumValue() - port.getMinimumValue();
        	portValue = port.getValue();
        }
    
        // Maps the value linearly onto the track. With min 0, max 1, value 0.25, trackStart 5 and
        // trackLength 85, the result is 80 * 0.25 + 5 = 25.
        double knobPos = (hyp * (portValue - port.getMinimumValue()) / portRange) + trackStart;
        return knobPos;
    }

    /**
     * Reads the orientation that applyLayout writes. Before the first layout it is whatever the
     * model holds.
     */
    public boolean isVertical()
    {   cslider slider = (cslider)this.modelView;
    	return "vertical".equals(slider.getOrientation());
    }

}
