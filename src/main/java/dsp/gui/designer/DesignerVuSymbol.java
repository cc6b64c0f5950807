/*
 * Draws a VU meter in the designer by laying an "off" image over the full lit bitmap and cropping
 * the off image to the part above the current level. Size, style and orientation changes lead to
 * refreshSize, which hands an updateLayout call to the RunOnce field, while a port change runs
 * updateLayout at once. Both images are reloaded together whenever either is null, which style
 * changes force by clearing them.
 */
package dsp.gui.designer;

import dsp.graph.ControlPort;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.classes.cvumeter;
import dsp.gui.designer.model.propHelper;
import dsp.gui.designer.model.property;
import dsp.gui.designer.model.view;
import dsp.gui.util.RunOnce;
import dsp.gui.util.Util;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

public class DesignerVuSymbol extends DesignerControlSymbol
{
	/**
	 * Set to null, together with bitmapImage, so that the next layout reloads both images and
	 * rebuilds their views.
	 */
	Image offImage = null;
	private ImageView offView = null;
	Image bitmapImage = null;
	private ImageView bitmapView = null;
	private RunOnce sizeUpdater = new RunOnce();

	public DesignerVuSymbol(DesignerView designer)
	{
		super(designer);
	}

	@Override
	public void create(view e)
	{
		super.create(e);
		layoutCache = null;
		this.setBackground(null);
		refreshSize();
		e.size.addListener(new DesignerVuSymbolSizeListener(this));
		e.style.addListener(new ChangeListener<String>()
		{
			@Override
			public void changed(ObservableValue<? extends String> observableValue, String o, String t1)
			{
				// Only a real change of style drops the images, so setting the same value again
				// does not reload them.
				if (!Util.valueEquals(t1, o))
				{
					offImage = null;
					bitmapImage = null;
					refreshSize();
				}
			}
		});
		// A second refresh is queued on the JavaFX application thread, after the immediate one
		// above.
		Platform.runLater(new Runnable()
		{
			@Override
			public void run()
			{
				refreshSize();
			}
		});
	}

	final void refreshSize()
	{
		final Point2D size = propHelper.parsePoint(modelView.getSize());
		scheduleUpdate(size);
	}

	private void scheduleUpdate(final Point2D size)
	{
		sizeUpdater.schedule(new Runnable()
		{
			@Override
			public void run()
			{
				updateLayout(size);
			}
		});
	}

	private void updateLayout(final Point2D size)
	{
		// A null size leaves the symbol as it was.
		if (size == null)
			return;

		final cvumeter meter = (cvumeter) modelView;

		this.setWidth(size.getX());
		this.setHeight(size.getY());

		/// LOAD IMAGE if needed
		if (offImage == null || bitmapImage == null)
		{
			final VstGuiModel model = DesignerController.getInstance().getModel();
			DesignerAccordionController.getCurrentTheme();
			offImage = model.loadImage(meter.getOffbitmap());

			offView = new ImageView(offImage);
			offView.setSmooth(true);

			final VstGuiModel model1 = DesignerController.getInstance().getModel();
			DesignerAccordionController.getCurrentTheme();
			bitmapImage = model1.loadImage(meter.getBitmap());

			bitmapView = new ImageView(bitmapImage);
			bitmapView.setPreserveRatio(false);
			bitmapView.setSmooth(true);

			// Children are replaced in this order so the off view is drawn last, on top of the lit
			// bitmap.
			this.getChildren().clear();
			this.getChildren().add(bitmapView);
			this.getChildren().add(offView);
		}

		/// SET VALUE
		final ControlPort port = findTargetPort();
		// Without a target port the meter shows the default 0.5.
		double value = 0.5;
		if (port != null)
			value = port.getValue();

		if (value < 0.0)
			value = 0.0;

		if (value > 2.0)
			value = 2.0;

		// This is the natural log, so a value of 0 gives negative infinity. With a positive LED
		// count, the cast below then yields a large negative step, and the level clamps to 0.
		final double valueInDb = 20.0 * Math.log(value);

		final int numLeds = propHelper.getBoundedInt(meter.numled);

		int pix = (int) (0.95 * numLeds);

		// One LED step stands for 100/numLeds dB. For example, with 10 LEDs and value 0.5, dB is
		// about -13.86, giving a step of -1. So pix = 9 - 1 = 8 and the level is 0.8, while value
		// 2 gives 9 + 1 = 10 and a full level.
		final int alignment = (int) (valueInDb / (100.0 / numLeds));

		pix += alignment;
		value = (double) pix / numLeds;

		if (value < 0.0)
			value = 0.0;

		if (value > 1.0)
			value = 1.0;

		/// CLIP AND POSITION OFFVIEW

		if ("horizontal".equals(meter.getOrientation()))
		{
			// The off crop is fitted in unrotated coordinates, with width and height swapped. It
			// is then rotated 90 degrees and shifted by the width so that it lies across the
			// symbol.
			Rectangle2D viewport = new Rectangle2D(0, 0, offImage.getWidth(), offImage.getHeight() * ( 1- value));
			offView.setViewport(viewport);
			offView.setFitWidth(size.getY());
			final double off = (1 - value) * size.getX();
			// The view is hidden rather than fitted to 0, because in JavaFX a fit height of 0
			// means the image keeps its own height.
			if (off > 0)
			{
				offView.setFitHeight(off);
				offView.setVisible(true);
			}
			else
			{
				offView.setVisible(false);
			}
			Rotate rotate = new Rotate(90);
			Translate translate = new Translate(0, -size.getX());

			// Clearing first keeps repeated layouts from stacking rotations.
			offView.getTransforms().clear();
			bitmapView.getTransforms().clear();
			offView.getTransforms().addAll(rotate, translate);
			bitmapView.getTransforms().addAll(rotate, translate);
			offView.setX(0);
			offView.setY(0);
			bitmapView.setFitWidth(size.getY());
			bitmapView.setFitHeight(size.getX());
		}

		else
		{

			Rectangle2D viewport = new Rectangle2D(0, 0, offImage.getWidth(), offImage.getHeight() * (1 - value));

			offView.setViewport(viewport);
			offView.setFitWidth(size.getX());
			final double off = (1 - value) * size.getY();
			if (off > 0)
			{
				offView.setFitHeight(off);
				offView.setVisible(true);
			}
			else
			{
				offView.setVisible(false);
			}
			// This also drops transforms left over from an earlier horizontal layout.
			offView.getTransforms().clear();
			bitmapView.getTransforms().clear();
			offView.setX(0);
			offView.setY(0);
			bitmapView.setFitWidth(size.getX());
			bitmapView.setFitHeight(size.getY());
		}
		layoutCache = null;
		this.requestLayout();
	}

	@Override
	protected final void onResized(double widthDiff, double heightDiff)
	{
	}

	@Override
	public void setControltag(String controlTag)
	{
		super.setControltag(controlTag);
	}

	@Override
	protected final void onPortChanged(ControlPort newPort)
	{
		// Unlike refreshSize, this runs the layout directly.
		final Point2D size = propHelper.parsePoint(modelView.getSize());
		updateLayout(size);
	}

	@Override
	public void applyFromModel(property set)
	{
		super.applyFromModel(set);

		final cvumeter meter = (cvumeter) modelView;
		// A null set counts as a change to everything.
		if (set == meter.style || set == null)
		{
			bitmapImage = null;
			offImage = null;
			styleCache = null;
			layoutCache = null;
		}

		if (set == meter.orientation)
		{
			// Flip dimensions
			final Point2D size = propHelper.getCoordinates(meter.size);
			// The stored size is swapped, so "20,100" becomes "100,20".
			meter.setSize(size.getY() + "," + size.getX());
		}

		refreshSize();
	}
}
