/*
 * Plots the spectrum of up to four channels from a SpectrumAnalyser in a 330x155 area. The
 * analyser calls bufferReady with the latest samples for a channel; under a lock on channelBuffers
 * these are stored, hasNewData is set and the end flag is cleared, then a layout is requested.
 * layoutChildren calls drawSpectrum, which repaints an offscreen AWT image: background, grid and,
 * only if new data arrived, each channel's FFT magnitude as a line plot, narrow bars or wide bars,
 * before copying the image to the canvas. ended() makes the next draw wipe the plot with opaque
 * background, and a click on the plot toggles the screen on or off.
 */
package dsp.gui.schematic.symbol;

import dsp.graph.Component;
import dsp.graph.ControlPort;
import dsp.graph.Port;
import dsp.graph.components.SpectrumAnalyser;
import dsp.gui.schematic.EditableAudioPot;
import dsp.gui.schematic.IoPortView;
import dsp.gui.schematic.PotBox;
import dsp.gui.schematic.SchematicController;
import dsp.gui.schematic.Symbol;
import dsp.math.FFT;
import dsp.runner.Runner;
import dsp.util.FastFloatBufferListener;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontSmoothingType;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

/**
 * Graph symbol implementation for SpectrumAnalyser components
 */
public class SpectrumAnalyserSymbol extends Symbol implements SpectrumAnalyser.SaListener, FastFloatBufferListener {
    private static final Color background = Color.rgb(8,8,40);
    private Canvas plotCanvas;
    private Text[] channelLabels;
    private SpectrumAnalyser analyser;
    /**
     * Latest sample buffer for channels 0 to 3, null until that channel reports; it is also the
     * lock guarding hasNewData.
     */
    private float[][] channelBuffers = new float[4][];
    /**
     * Set for each incoming buffer and cleared by drawSpectrum once it has drawn the channels.
     */
    private boolean hasNewData = false;
    private static Color[] channelColors = {
        Color.AQUA,
        Color.BLUEVIOLET,
        Color.CHARTREUSE,
        Color.CRIMSON
    };
    private int frameCount;
    /**
     * Cached and rebuilt only when the FFT order needed for a buffer changes.
     */
    private dsp.math.FFT fft;
    /**
     * Null forces drawSpectrum to create a fresh image filled with opaque black.
     */
    private BufferedImage plotImage;
    /**
     * Alpha of the per-frame background fill; 0.5 makes earlier traces fade over successive
     * redraws rather than vanish.
     */
    private float backgroundAlpha;
    private boolean screenOn;

    private AtomicBoolean ended; // set by ended(), cleared when new data arrives

    public SpectrumAnalyserSymbol(Component component) {
        super(component);
        Color[] translucentColors = {
            Color.color(Color.AQUA.getRed(), Color.AQUA.getGreen(), Color.AQUA.getBlue(), 0.65),
            Color.color(Color.BLUEVIOLET.getRed(), Color.BLUEVIOLET.getGreen(), Color.BLUEVIOLET.getBlue(), 0.65),
            Color.color(Color.CHARTREUSE.getRed(), Color.CHARTREUSE.getGreen(), Color.CHARTREUSE.getBlue(), 0.65),
            Color.color(Color.CRIMSON.getRed(), Color.CRIMSON.getGreen(), Color.CRIMSON.getBlue(), 0.65)
        };
        backgroundAlpha = 0.5f;
        screenOn = true;
        ended = new AtomicBoolean(false);
        ((SpectrumAnalyser) component).setEndListener(this);
    }


    @Override
    public void init(final DisplayType displayType) { // from Symbol
        // The requested display type is ignored; this symbol always uses the editing layout.
        this.displayType = DisplayType.EDITING;
        initEditing();
    }

    @Override
    public void initEditing() { // from Symbol
        getChildren().clear();
        titleFont = Font.font(Font.font(10).getFamily(), FontWeight.NORMAL, 10);
        header = new HBox();
        initPorts();
        header.getChildren().add(titleNode);
        labelFont = Font.font(Font.font(9).getFamily(), FontWeight.NORMAL, 8);
        analyser = (SpectrumAnalyser) component;
        // set component size
        headerHeight = 48;
        symbolWidth = 344;
        symbolHeight = headerHeight + 23;
        symbolHeight += 7;
        symbolHeight += 155.10000000000002;
        setWidth(symbolWidth);
        setHeight(symbolHeight);
        frame = new Rectangle();
        frame.setWidth(symbolWidth);
        frame.setHeight(symbolHeight);
        plotCanvas = new Canvas();
        plotCanvas.setWidth(330);
        plotCanvas.setHeight(155.10000000000002);
        plotCanvas.setLayoutX(7);
        // Plot top is at 48 + 7 + 16 = 71.
        plotCanvas.setLayoutY(headerHeight + 7 + 16);
        // toggle the screen on click
        plotCanvas.setOnMouseClicked(e -> {
            screenOn = !screenOn;
            // Dropping the image makes the next draw start from black, removing faded traces from
            // before the toggle.
            plotImage = null;
            requestLayout();
        });
        // main ports
        final List<Text> dials = new ArrayList();
        {
            potBox = new PotBox(10,10);
            int index = 0;
            for (Port port : component.getInputs()) {
                // Control ports become pots only in POT or SWITCH display mode; any control port
                // gets no port view or label.
                if (port.isControl()) {
                    ControlPort cp = (ControlPort) port;
                    if (cp.getDisplayMode()==ControlPort.DisplayMode.POT ||
                            cp.getDisplayMode()==ControlPort.DisplayMode.SWITCH) {
                        final EditableAudioPot pot = new EditableAudioPot(this, cp);
                        potBox.getItems().add(pot);
                    }
                    continue;
                }
                // Reuses an existing view for this port instead of creating a duplicate.
                IoPortView portView = findPortView(port, portViews);
                if (portView == null) {
                    portView = new IoPortView(this, port, 12, 12);
                    portViews.add(portView);
                }
                portView.setLayoutX(3.5);
                // Non-control ports stack 12 px apart from y 16; index counts only these ports, so
                // the second lands at 28.
                portView.setLayoutY(16 + (index *12));
                Text name = new Text();
                name.setFont(labelFont);
                name.setFill(textColor);
                name.textAlignmentProperty().set(TextAlignment.LEFT);
                name.setText(portView.getPort().getName());
                name.setFontSmoothingType(FontSmoothingType.LCD);
                // The label sits 4 px right of the port, with its baseline 3 px above the port's
                // bottom edge.
                name.setLayoutX(portView.getLayoutX() + portView.getPortWidth() + 4);
                name.setLayoutY(portView.getLayoutY() + portView.getPortHeight() - 3);
                dials.add(name);
                index++;
            }
            potBox.rebuild();
            potBox.getContainer().setLayoutX(40);
            potBox.getContainer().setLayoutY(25);
        }
        getChildren().addAll(frame, plotCanvas);
        getChildren().addAll(portViews);
        getChildren().addAll(potBox.getContainer());
        channelLabels = new Text[4];
        double ch1y = plotCanvas.getLayoutY()+8;
        for (int ch=0; ch<4; ch++) {
            // ch%2 picks the column: even channels at 330*3.9/6 = 214.5 and odd ones at 330*5.03/6
            // = 276.65; ch/2 picks the row, 10 px apart. The -200 start value shows as minus
            // infinity.
            channelLabels[ch] = new Text(330*(3.9+ 1.13*(ch%2))/6, ch1y + (ch/2)*10, formatChannelLabel(ch, -200));
            channelLabels[ch].setFill(channelColors[ch]);
            channelLabels[ch].setFont(Font.font("Monospaced", 8));
            getChildren().add(channelLabels[ch]);
        }
        for (int ch=0; ch<4; ch++)
            analyser.setChannelListener(ch, this);
        getChildren().addAll(dials);
        layoutPorts();
        header.setAlignment(Pos.CENTER_LEFT);
        header.relocate(4, 8);
        getChildren().add(header);
        // keep the channel labels above the other nodes
        for (int ch=0; ch<channelLabels.length; ch++)
            channelLabels[ch].toFront();
        // Handlers are attached only after all port views have been built.
        getInputPortViews().forEach(p -> SchematicController.getInstance().attachPortHandlers(p));
        getOutputPortViews().forEach(p-> SchematicController.getInstance().attachPortHandlers(p));
    }

    @Override
    public void themeChanged() {
        super.themeChanged();
        // Every pot item is an EditableAudioPot, as initEditing only adds that type.
        potBox.getItems().forEach(p -> ((EditableAudioPot)p).refreshTextColors());
        for (int i=0; i<channelLabels.length; i++) {
            channelLabels[i].toFront();
            // Reapplies the fixed channel colours and keeps the labels on top after the base theme
            // change.
            channelLabels[i].setFill(channelColors[i]);
        }
    }

    /* custom symbol logic */

    private static String formatChannelLabel(int ch, float value) {
        // Values at or below -120 show as minus infinity; otherwise the text is cut to six
        // characters, e.g. -12.345678 gives "CH0:-12.34dB".
        String level = "-\u221e";
        if (value > -120) {
            level = Float.toString(value);
            if (level.length() > 6) level = level.substring(0, 6);
        }
        return "CH" + ch + ":" + level + "dB";
    }

    @Override
    public void customSymbolInit(){ // from Symbol
    }

    @Override
    protected void layoutChildren() { // from Symbol
        // The whole plot is redrawn on each layout pass; bufferReady and ended request one.
        super.layoutChildren();
        final GraphicsContext gc = plotCanvas.getGraphicsContext2D();
        gc.save();
        drawSpectrum(gc);
        gc.restore();
    }

    /**
     * Receives a new sample buffer for a channel.
     */
    @Override
    public void bufferReady(int channel, float[] analysis) {
        synchronized (channelBuffers) {
            // Only the latest buffer per channel is kept; an earlier one not yet drawn is
            // replaced.
            channelBuffers[channel] = analysis;
            hasNewData = true;
            frameCount++;
            ended.set(false);
        }
        // Requested outside the lock so the lock is not held while layout is scheduled.
        requestLayout();
    }

    /**
     * Draws the spectrum of the buffered channel data
     * @param gc onscreen graphics context
     */
    public void drawSpectrum(GraphicsContext gc) {
        java.awt.Graphics2D g = null;
        // On the first draw, or after a toggle, the image is created and filled opaque black.
        if (plotImage == null) {
            plotImage = new BufferedImage(330, 155, BufferedImage.TYPE_INT_ARGB);
            g = (java.awt.Graphics2D) plotImage.getGraphics();
            g.setColor(java.awt.Color.BLACK);
            g.fillRect(0, 0, 330, 155);
        }
        if (g == null) g = (java.awt.Graphics2D) plotImage.getGraphics();
        java.awt.Color awtColor = toAwtColor(background, backgroundAlpha);
        // After an end the opaque fill wipes all traces; otherwise the 50% fill blends over the
        // last frame so old traces fade.
        if (ended.get()) {
            g.setColor(toAwtColor(background, 1.0f));
            g.fillRect(0, 0, 330, 155);
        } else {
            g.setColor(awtColor);
            g.fillRect(0, 0, 330, 155);
        }
        drawGrid(g);
        if (!ended.get()) {
            if (screenOn) {
                // Bar width is 330/bins; e.g. 64 bins gives 5.15625 px and hSpace = max(1, 5 - 2)
                // = 3.
                int bins = (int) analyser.getInputValue("Res");
                SpectrumAnalyser.Mode mode = SpectrumAnalyser.Mode.valueOf((int) analyser.getInputValue("Mode"));
                // Always the first window type.
                FFT.FftWindow win = FFT.FftWindow.values()[0];
                // Scan as a fraction of 20000; e.g. Scan 5000 gives 0.25, so with 64 bins the
                // label tracks bin 16.
                float sweep = analyser.getInputValue("Scan") / 20000;
                synchronized (channelBuffers) {
                    // Without new data the channels are not redrawn, and the previous traces keep
                    // fading under the translucent fill.
                    if (hasNewData) {
                        hasNewData = false;
                        // draw channels
                        for (int ch = 0; ch < 4; ch++) {
                            if (channelBuffers[ch] != null) {
                                // Gain is twice the channel's "Ch n" input.
                                float gain = 2 * analyser.getInputValue("Ch " + ch);
                                // Order is the rounded log2 of the buffer length, e.g. 1024
                                // samples gives 10; one FFT is shared by all channels and rebuilt
                                // only when the order differs.
                                int order = FFT.log2Rounded(channelBuffers[ch].length);
                                if (fft == null || fft.getLen() != order) fft = new FFT(order);
                                double barWidth = 330.0 / bins;
                                int hSpace = Math.max(1, 330 / bins - 2);
                                // The magnitude is reduced to bins values using the runner's
                                // sample rate.
                                float[] spectrum = fft.doMag(channelBuffers[ch], win, gain, bins, (int) Runner.getInstance().getSampleRate());
                                for (int i = 0; i < bins; i++) {
                                    // A value of 0 maps to y 19, the reference line, and each unit
                                    // moves 1.9375 px down; -40 gives 96, and the bottom at 155 is
                                    // about -70.
                                    final int y = (int) (19 - 1.9375f * spectrum[i]);
                                    // The channel label shows the bin under the sweep mark.
                                    if (i == (int) (sweep * bins)) {
                                        channelLabels[ch].setText(formatChannelLabel(ch, spectrum[i]));
                                    }
                                    switch (mode) {
                                        case Plot:
                                            // Plot mode: bin 0 only sets the colour, and each
                                            // later bin draws a segment from the previous bin's
                                            // value to its own, across one bar width.
                                            if (i == 0) {
                                                g.setColor(toAwtColor(channelColors[ch], 1));
                                            } else {
                                                g.drawLine((int) ((i - 0.5) * barWidth), (int) (19 - 1.9375f * spectrum[i - 1]), (int) ((i + 0.5) * barWidth), y);
                                            }
                                            break;
                                        case Lines:
                                            // Lines mode: each channel gets a quarter of hSpace,
                                            // offset by w*ch so all four sit side by side, with a
                                            // 4 px opaque cap over a 0.6-alpha column down to y
                                            // 154.
                                            int w = Math.max(1, hSpace / 4);
                                            g.setColor(toAwtColor(channelColors[ch], 1));
                                            g.fillRect((int) ((i + 0.5) * barWidth) + w * ch, y, w, 4);
                                            g.setColor(toAwtColor(channelColors[ch], 0.6f));
                                            g.fillRect((int) ((i + 0.5) * barWidth) + w * ch, y, w, 155 - y - 1);
                                            break;
                                        // Bar mode: every channel uses the full hSpace at the same
                                        // x, so channels drawn later cover earlier ones.
                                        case Bar:
                                            g.setColor(toAwtColor(channelColors[ch], 1));
                                            g.fillRect((int) ((i + 0.5) * barWidth), y, hSpace, 4);
                                            g.setColor(toAwtColor(channelColors[ch], 0.6f));
                                            g.fillRect((int) ((i + 0.5) * barWidth), y, hSpace, 155 - y - 1);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                g.setColor(toAwtColor(Color.WHITE, 0.5f));
                g.setFont(new java.awt.Font("Courier", 1, 50));
                FontMetrics fm = g.getFontMetrics();
                String label = "screen off";
                // Centred horizontally with its baseline at y 77, the plot's middle.
                g.drawString(label, (330 - fm.stringWidth(label))/2, 77);
            }
        }
        g.setColor(java.awt.Color.LIGHT_GRAY);
        // Border drawn just inside the 330x155 image.
        g.drawRect(0, 0, 329, 154);
        Image image = SwingFXUtils.toFXImage(plotImage, null);
        // Stretched to the canvas height of 155.1.
        gc.drawImage(image,0,0,330,155.10000000000002);
    }

    public static final java.awt.Color toAwtColor(Color color, float alpha) {
        // JavaFX colour components are doubles in 0 to 1, cast to float for the AWT float
        // constructor.
        return new java.awt.Color((float) color.getRed(),(float)
                color.getGreen(),(float)
                color.getBlue(),alpha);
    }

    private void drawGrid(java.awt.Graphics2D g) {
        // A fully transparent fill under AWT's default source-over compositing leaves the pixels
        // unchanged.
        g.setColor(new java.awt.Color(0,0,0,0));
        g.fillRect(0,0, 330, 155);
        java.awt.Stroke previousStroke = g.getStroke();
        // draw the dashed row lines
        float[] dashPattern = {1, 3};
        // Width 2, butt caps (0), miter joins (0), dashes 1 on and 3 off, starting 2 into the
        // pattern.
        g.setStroke(new java.awt.BasicStroke(2, 0, 0, 1.0f,dashPattern, 2));
        g.setColor(new java.awt.Color(40, 40, 40));
        // Rows every 19 px: 0, 19, ... 152, nine lines.
        for (float row=0; row<155; row+= 19) {
            g.drawLine(0, (int) row, 330, (int) row);
        }
        // draw the column lines
        for (float col=0; col<330; col+= 33) {
            g.drawLine((int) col, 0, (int) col, 155);
        }
        // draw the reference line
        g.setStroke(previousStroke);
        g.setColor(new java.awt.Color(80,80,80));
        // Matches y 19, the position of 0 in the spectrum mapping.
        g.drawLine(0, 19, 330, 19);
        // draw sweep mark
        g.drawOval((int) (330 * analyser.getInputValue("Scan") / 20000 - 2), 19, 4, 4);
    }

    @Override
    public void ended() {
        // Cleared again when the next buffer arrives.
        ended.set(true);
        requestLayout();
    }
}
