/*
 * A designer symbol that shows a live picture of a graph viewport named by its view's viewtag. The
 * viewtag is resolved to a gcontext through the schematic controller's graph, which also makes
 * that viewport the active one. On each layout the context draws through a shared static Viewport,
 * and the resulting image is copied into an ImageView sized to the symbol. A daemon timer requests
 * a layout every 200 ms while the symbol is in a scene and visible. It cancels itself once the
 * context is null or the symbol has left the scene.
 */
package dsp.gui.designer;

import dsp.graph.Graph;
import dsp.graph.Viewport;
import dsp.gui.designer.model.classes.cliveview;
import dsp.gui.designer.model.propHelper;
import dsp.gui.designer.model.property;
import dsp.gui.designer.model.view;
import dsp.gui.schematic.SchematicController;
import dsp.gui.schematic.symbol.SpektarAwtViewportImpl;
import dsp.gui.util.Util;
import dsp.runtime.gcontext;

import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Point2D;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;

public class DesignerViewportSymbol extends DesignerSymbol {

	gcontext context;
	private ImageView imageView = new ImageView();
	/**
	 * Static, so all viewport symbols share one instance; each layout assigns it to its own
	 * context before drawing.
	 */
	private static Viewport viewport = new SpektarAwtViewportImpl();
	Timer refreshTimer;

	public DesignerViewportSymbol(DesignerView viewer) {
		super(viewer);
		getChildren().add(imageView);
	}

	@Override
	public void create(view context) {
		super.create(context);
		this.context = findTargetContext();

		// Redraw when the viewtag changes to a different value that parses as a point.
		((cliveview) context).viewtag.addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				String target = newValue;
				String original = oldValue;
				Point2D pos = propHelper.parsePoint(target);

				if (!Util.valueEquals(target, original) && pos != null) {
					requestLayout();
				}
			}
		});


		requestLayout();

	}

	/*
	 * Looks up the viewport context for our viewtag and makes it the
	 * active viewport of the graph.
	 */
	public gcontext findTargetContext() {
		gcontext result = null;
		if (!(modelView instanceof cliveview))
			return result;
		cliveview cliveView = (cliveview) modelView;
		String viewTag = cliveView.getViewtag();
		if (viewTag == null)
			return result;
		Graph dmGraph = SchematicController.getInstance().getModel().getGraph();
		result = dmGraph.getViewport(viewTag);
		context = result;
		dmGraph.setActiveViewport(viewTag);
		// Restarting here means a timer runs whenever a context has just been found.
		restartTimer();
		return result;
	}

	private void restartTimer() {
		// Cancelling the previous timer keeps at most one timer per symbol.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if (refreshTimer == null && context != null) {
			// A daemon timer thread does not keep the JVM alive.
			refreshTimer = new Timer(true);
			// Refresh 5 times per second, on the FX thread; stop once the symbol has left the scene
			// (its next layout looks the context up again and restarts the timer).
			refreshTimer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					Platform.runLater(() -> {
					if (context != null && getScene() != null && DesignerViewportSymbol.this.isVisible()) {
						requestLayout();
					} else if ((context == null || getScene() == null) && refreshTimer != null) {
						refreshTimer.cancel();
						refreshTimer = null;
						context = null;
					}
					});
				}
			}, new Date(), 200);
		}

	}

	@Override
	public void applyFromModel(property p) {
		super.applyFromModel(p);
		// Compared by identity, so this reacts only to the symbol's own viewtag and redrawmode
		// property objects.
		if (p == ((cliveview) modelView).viewtag) {
			context = findTargetContext();
		}
		if (p == ((cliveview) modelView).redrawmode && context != null) {
			// Any value other than "lazyredraw" selects autoredraw.
			if(p.getValue().equals("lazyredraw"))
				context.redraw = gcontext.mode.lazyredraw;
			else
				context.redraw = gcontext.mode.autoredraw;
		}

		// Every property applied restarts the timer, even one unrelated to the viewport.
		restartTimer();
		requestLayout();
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// A missing context is looked up again on each layout, which also restarts the timer once
		// the viewtag resolves.
		if (context == null) {
			context = findTargetContext();
		}
		if (context == null) {
			return;
		}
		// The drawing object must be set before draw so the parent renders through the shared
		// viewport.
		context.drawingObject = viewport;
		context.parent.draw();
		imageView.resize(getWidth(), getHeight());
		imageView.setFitHeight(getHeight());
		imageView.setFitWidth(getWidth());
		// An AWT image is converted to an FX image; any other image is cast to WritableImage and
		// used as it is.
		if (context.java_Image instanceof BufferedImage) {
			imageView.setImage(SwingFXUtils.toFXImage((BufferedImage) context.java_Image, null));

		} else {
			imageView.setImage((WritableImage) context.java_Image);
		}
		cache = null;


	}

}
