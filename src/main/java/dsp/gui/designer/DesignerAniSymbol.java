package dsp.gui.designer;

import dsp.graph.ControlPort;
import dsp.gui.designer.model.classes.canimknob;
import dsp.gui.designer.model.property;
import dsp.runner.Runner;

import javafx.geometry.Rectangle2D;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;

/** A control drawn as one frame of a film strip (frames stacked vertically, height-of-one-image
 * high), the frame chosen by the value. A click steps the value (toggles with two frames). */
public class DesignerAniSymbol extends DesignerControlSymbol {
	int animationState = 0;
	/** When the value was last set by a click; the frame follows the port again delayNanos later. */
	long lastSetTime = 0;
	long delayNanos = 300000000L;
	private ImageView frameView = new ImageView();

	public DesignerAniSymbol(DesignerView designerView) {
		super(designerView);
		getChildren().add(frameView);
	}

	@Override
	public void applyFromModel(property p) {
		super.applyFromModel(p);
		scaledBackground = Background.EMPTY;
		bitmapImage = modelView.getBitmap() == null ? null : designerView.model.loadImage(modelView.getBitmap());
		onPortChanged(null);
	}

	private double frameHeight() {
		property p = modelView.getPropertyByXmlTag("height-of-one-image");
		double h = 0;
		try {
			h = Double.parseDouble(p.getValue());
		} catch (Exception e) {
		}
		if (h > 0) {
			return h;
		}
		return getWidth() > 0 && getHeight() > 0 ? bitmapImage.getWidth() * getHeight() / getWidth() : bitmapImage.getWidth();
	}

	private int frames() {
		return bitmapImage == null ? 1 : Math.max(1, (int) Math.round(bitmapImage.getHeight() / frameHeight()));
	}

	@Override
	protected void onPortChanged(ControlPort port) {
		ControlPort p = port != null ? port : boundPort;
		if (p != null && System.nanoTime() - lastSetTime >= delayNanos) {
			float range = p.getMaximumValue() - p.getMinimumValue();
			animationState = range == 0 ? 0 : Math.round((p.getValue() - p.getMinimumValue()) / range * (frames() - 1));
		}
		if (bitmapImage == null) {
			frameView.setImage(null);
			return;
		}
		double h = frameHeight();
		frameView.setImage(bitmapImage);
		frameView.setViewport(new Rectangle2D(0, Math.max(0, Math.min(animationState, frames() - 1)) * h, bitmapImage.getWidth(), h));
		frameView.setFitWidth(getWidth());
		frameView.setFitHeight(getHeight());
	}

	@Override
	protected void onMousePressed(MouseEvent m) {
		if (!(modelView instanceof canimknob)) {
			toggle(m);
		}
	}

	/** Steps the port to the next frame's value, wrapping round. */
	protected void toggle(MouseEvent m) {
		ControlPort p = boundPort != null ? boundPort : findTargetPort();
		if (!Runner.isRunning() || p == null) {
			return;
		}
		float min = p.getMinimumValue(), max = p.getMaximumValue();
		float step = frames() > 1 ? (max - min) / (frames() - 1) : max - min;
		p.setValue(p.getValue() + step > max + step / 2 ? min : Math.min(max, p.getValue() + step));
	}
}
