/*
 * Shows a stereo level meter as two rows of 13 segments on a JavaFX canvas, fed by a VU component.
 * The constructor registers this symbol as the component's updater. update passes each left/right
 * pair to the JavaFX thread, where drawMeters repaints the whole canvas. createContent must build
 * the canvas before the first repaint, and it draws an initial zero level.
 */
package dsp.gui.schematic.symbol;

import dsp.graph.Component;
import dsp.graph.components.VU;
import dsp.gui.schematic.Symbol;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

/**
 * A VU meter symbol drawing two segmented level bars colored green, yellow
 * and red on a dark background.
 */
public class VuSymbol extends Symbol implements VU.VuUpdater {
    private StackPane pane;
    private Canvas canvas;
    private VU vu;

    private static final Color backgroundColor = new Color(11.0 / 255, 11.0 / 255, 11.0 / 255, 1.0);
    private static final Color greenColor = new Color(83.0 / 255, 255.0 / 255, 26.0 / 255, 0.6).darker();
    private static final Color yellowColor = new Color(255.0 / 255, 254.0 / 255, 89.0 / 255, 0.6).darker();
    private static final Color redColor = new Color(255.0 / 255, 99.0 / 255, 48.0 / 255, 0.6).darker();

    public VuSymbol(Component component) {
        super(component);
        vu = (VU) component;
        vu.setUpdater(this);
    }

    @Override
    protected final Pane createContent() {
        if (pane == null) {
            pane = new StackPane();

            // The 100x24 canvas sits in a 102x26 pane, which leaves a one pixel margin around it.
            canvas = new Canvas(100, 24);
            StackPane.setAlignment(canvas, Pos.CENTER);

            pane.getChildren().add(canvas);
            pane.resize(102, 26);

            // Zero amplitudes give minus infinity decibels, so every segment is drawn dimmed.
            drawMeters(0.0, 0.0);
        }

        return pane;
    }

    public void update(final double left, final double right) {
        // runLater queues the drawing on the JavaFX application thread, so callers on other
        // threads never touch the canvas directly.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                drawMeters(left, right);
            }
        });
    }

    private void drawMeters(double leftAmp, double rightAmp) {
        double leftAmpDb = 20 * Math.log10(leftAmp);
        double rightAmpDb = 20 * Math.log10(rightAmp);

        double width = canvas.getWidth();
        double height = canvas.getHeight();
        double spacing = 2;
        int numBars = 13;
        // For the 100x24 canvas: barsWidth = (int)(96/13) = 7, barsHeight = (int)(16/2) = 8,
        // barWidth = (int)(0.8*7.38) = 5 and barsOffset = (100-91)/2 = 4.5, so segments start at x
        // = 4, 11, and so on up to 88.
        double barsWidth = (int)((width - spacing * 2) / numBars);
        double barsHeight = (int)((height - spacing * 4) / 2.0);
        double barWidth = (int) (0.8 * ((width - spacing * 2) / numBars));
        double barsOffset = (width - barsWidth * numBars) / 2.0;

        // Each 6 dB step moves one segment. Amplitude 1.0 (0 dB) gives 11, so segments 0 to 11
        // stay lit; 0.5 (about -6.02 dB) gives 10; 2.0 lights all 13. For zero amplitude the int
        // cast yields Integer.MIN_VALUE, and nothing is lit.
        int litLeft = 11 + (int) (leftAmpDb / 6);
        int litRight = 11 + (int) (rightAmpDb / 6);

        GraphicsContext g = canvas.getGraphicsContext2D();
        g.setFill(backgroundColor);
        g.fillRect(0, 0, width, height);

        double topOffset = spacing;
        // With height 24, the top row spans y 2 to 10 and the bottom row starts at 2 + 12 + 2 - 2
        // = 14.
        double bottomOffset = spacing + height / 2 + spacing - 2;

        for (int i = 0; i < numBars; i++) {
            // Segments 0 to 7 are green, 8 to 10 yellow and 11 to 12 red.
            Color c = redColor;
            if (i < 11) {
                c = yellowColor;
            }
            if (i < 8) {
                c = greenColor;
            }

            Color leftColor = c;
            Color rightColor = c;

            // Segments above the current level are dimmed
            if (i > litLeft) {
                leftColor = leftColor.interpolate(Color.BLACK, 0.65);
            }
            if (i > litRight) {
                rightColor = rightColor.interpolate(Color.BLACK, 0.65);
            }

            double x = (int)barsOffset + i * barsWidth;
            g.setFill(leftColor);
            // Zero arc sizes make these plain rectangles.
            g.fillRoundRect(x, topOffset, barWidth, barsHeight, 0, 0);
            g.setFill(rightColor);
            g.fillRoundRect(x, bottomOffset, barWidth, barsHeight, 0, 0);
        }
    }
}
