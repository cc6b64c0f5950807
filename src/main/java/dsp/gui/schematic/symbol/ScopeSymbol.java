/*
 * Draws a two-channel signal scope. The component, cast to SignalScope, pushes float buffers into
 * bufferReady, which draws each channel's waveform into its own 200x75 offscreen image while
 * holding the write lock. A per-instance timer thread fires every 200 ms and posts work to the
 * JavaFX thread. That work copies both images onto the 200x150 canvas, channel 0 above channel 1,
 * under the read lock, but only when the dirty flag is set. bufferReady and the repaint both use
 * the canvas and images created by buildContent. removed cancels the timer.
 */
package dsp.gui.schematic.symbol;

import dsp.graph.Component;
import dsp.graph.components.SignalScope;
import dsp.gui.schematic.SignalPreview;
import dsp.gui.schematic.Symbol;
import dsp.util.FastFloatBufferListener;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Pos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class ScopeSymbol extends Symbol implements FastFloatBufferListener {
    private StackPane container;

    Canvas canvas;
    BufferedImage[] images;
    /**
     * Returned by SignalPreview.drawWaveform and fed back into its next call; the same value is
     * shared by both channels and reset to 1.0 in buildContent.
     */
    private float previewState = 1.0f;
    private Color foreground;
    /**
     * Indexed by channel; black with alpha 200 of 255, so it is partly transparent.
     */
    private Color[] backgrounds = new Color[] {
        new Color(0,0,0,200),
        new Color(0,0,0,200)
    };

    private Color[] traceColors = new Color[]{
            Color.CYAN,
            Color.GREEN
    };

    // temp buffer used for drawing placeholder image textures
    float[] buffers = {0,0,0,0,0,0,0,0};

    /**
     * Set by bufferReady after channel 1 is drawn and cleared by the repaint once both images are
     * copied.
     */
    AtomicBoolean imageDirty = new AtomicBoolean(false);
    /**
     * The write lock is held while the images are drawn and the read lock while they are copied,
     * so a half-drawn image is not shown.
     */
    ReadWriteLock imageLock = new ReentrantReadWriteLock();

    private Timer repaintTimer = new Timer();
    private TimerTask repaintTask = null;

    public ScopeSymbol(final Component component) {
        super(component);
        // Registers this symbol as the listener for channels 0 and 1.
        for (int ch=0; ch<2; ch++) {
            ((SignalScope) component).setChannelListener(ch, this);
        }
        // install a periodic repaint task that copies the rendered images to the canvas
        if (repaintTimer == null || this.repaintTask == null) {
            TimerTask repaintTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer thread must not touch JavaFX nodes, so the canvas work is posted
                    // to the FX thread.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            if (imageDirty.get()) {
                                // draw the rendered images
                                imageLock.readLock().lock();
                                GraphicsContext context = canvas.getGraphicsContext2D();
                                context.drawImage(SwingFXUtils.toFXImage(images[0], null), 0, 0);
                                // Channel 1 is drawn 75 px down, directly below channel 0, filling
                                // the 150 px canvas height.
                                context.drawImage(SwingFXUtils.toFXImage(images[1], null), 0, 75);
                                imageDirty.set(false);
                                imageLock.readLock().unlock();
                            }
                        }
                    });
                }
            };
            // First run after 200 ms, then every 200 ms, so the canvas changes at most five times
            // a second.
            this.repaintTimer.schedule(repaintTask, 200, 200);
        }
        // draw placeholder buffers
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Draws the eight-sample placeholder buffer into both channel images on the FX
                // thread.
                bufferReady(0, buffers);
                bufferReady(1, buffers);
            }
        });
    }

    @Override
    final protected Pane buildContent() {
        // Built once; later calls return the same container and images.
        if (container == null) {
            container = new StackPane();
            canvas = new Canvas(200, 150);
            images = new BufferedImage[2];
            images[0] = new BufferedImage(200, 75, BufferedImage.TYPE_INT_ARGB);
            images[1] = new BufferedImage(200, 75, BufferedImage.TYPE_INT_ARGB);
            foreground = new Color(207, 119, 34, 0xff);
            previewState = 1.0f;
            // centre vertically
            StackPane.setAlignment(canvas, Pos.CENTER);
            container.getChildren().add(canvas);
            container.resize(200, 150);
        }
        return container;
    }

    @Override
    public void bufferReady(int channel, float[] buffer) {
        imageLock.writeLock().lock();
        previewState =
                SignalPreview.drawWaveform(buffer, images[channel],
                        200, 75, foreground, backgrounds[channel], traceColors[channel], previewState);
        // The flag is raised only after channel 1, so a repaint shows a matching pair of channels.
        if (channel==1) imageDirty.set(true);
        imageLock.writeLock().unlock();
    }

    @Override
    public void removed() {
        // Stops the repaint; buffers that arrive later are still drawn into the images but never
        // copied to the canvas.
        if (repaintTimer != null) repaintTimer.cancel();
        repaintTimer = null;
    }

}
