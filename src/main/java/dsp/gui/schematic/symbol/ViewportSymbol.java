/*
 * Shows a component's own drawing as an image inside a StackPane on the schematic. initContext
 * lazily takes the component's graphics context, binds it to the viewport and starts a per-symbol
 * timer. Every 200 ms the timer posts updateImage and a layout request to the JavaFX thread.
 * Leaving the scene cancels the timer and drops the context, and coming back into a scene rebuilds
 * both.
 */
package dsp.gui.schematic.symbol;

import dsp.graph.Component;
import dsp.graph.Viewport;
import dsp.gui.schematic.Symbol;
import dsp.runtime.gcontext;

import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class ViewportSymbol extends Symbol {
    private StackPane pane;
    private ImageView imageView;

    /**
     * Static, so all viewport symbols share one viewport, and each initContext points it at its
     * own context through init.
     */
    private static Viewport viewport = new SpektarAwtViewportImpl();
    gcontext graphicsContext;
    private boolean failureReported = false;

    Timer refreshTimer;

    public ViewportSymbol(Component component) {
        super(component);
        // off the schematic (removed or closed) the timer stops; back on it (undo) it starts again
        sceneProperty().addListener((o, was, now) -> {
            if (now != null) {
                initContext();
            } else if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
                // Dropping the context makes any tick already posted skip its redraw, and makes
                // the next initContext fetch a fresh context.
                graphicsContext = null;
            }
        });
    }

    @Override
    protected final Pane createContent() {
        initContext();
        if (pane == null) {
            pane = new StackPane();
            pane.setStyle("-fx-background-color: transparent;");
            pane.resize(graphicsContext.w, graphicsContext.h);
            imageView = new ImageView();
            pane.getChildren().add(imageView);
            imageView.resize(graphicsContext.w, graphicsContext.h);

            updateImage();
        }
        return pane;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
    }

    protected final void updateImage() {
        // Called first because updateImage can run before createContent or after the context was
        // dropped.
        initContext();

        try {
            if (imageView == null) {
                return;
            }
            // The component renders into graphicsContext.java_Image. An image that is not a
            // BufferedImage is used directly as a WritableImage, and a BufferedImage is converted
            // into a new FX image on each call.
            component.draw();
            if (!(graphicsContext.java_Image instanceof BufferedImage)) {
                imageView.setImage((WritableImage) graphicsContext.java_Image);
                return;
            }

            imageView.setImage(SwingFXUtils.toFXImage((BufferedImage) graphicsContext.java_Image, null));
        } catch (Exception e) {
            // Only the first failure is printed, so that a failure repeated every 200 ms does not
            // flood the output.
            if (!failureReported) {
                e.printStackTrace();
                failureReported = true;
            }
        }
    }

    private void initContext() {
        if (graphicsContext == null) {
            graphicsContext = component.getGraphicsContext();
            graphicsContext.drawingObject = viewport;
            viewport.init(graphicsContext);

            // The null check keeps each symbol down to a single timer.
            if (refreshTimer == null) {
                refreshTimer = new Timer();

                refreshTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // A hidden symbol or a missing context skips the tick. The timer cancels
                        // itself only when both the context and the component are null.
                        if (graphicsContext == null || component == null || !isVisible()) {
                            if (graphicsContext == null && component == null) {
                                refreshTimer.cancel();
                                refreshTimer = null;
                            }
                            return;
                        }

                        Platform.runLater(() -> {
                            if (graphicsContext != null) { // not a tick left over from before the symbol left
                                updateImage();
                                requestLayout();
                            }
                        });
                    }
                }, new Date(), 200);
            }
        }
    }
}
