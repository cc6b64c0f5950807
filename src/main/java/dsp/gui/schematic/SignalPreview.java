/*
 * Shows a small floating oscilloscope for one wire: a 100x50 canvas inside a popup, registered as
 * a data collector on the junction behind the wire's output port. Pushed samples fill a buffer
 * holding a quarter of the runner's sample rate. Each full buffer is handed to the JavaFX thread,
 * which renders it with drawWaveform into an AWT image and copies that onto the canvas. While the
 * runner is paused, the current junction value is drawn as text instead. The popup opens on the
 * first render, and attach with a null wire resets the shared scale, position and buffer size.
 */
package dsp.gui.schematic;

import dsp.graph.DataCollector;
import dsp.graph.Junction;
import dsp.runner.Runner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Bounds;
import javafx.scene.canvas.GraphicsContext;
import javafx.stage.Popup;

public class SignalPreview extends javafx.scene.canvas.Canvas implements DataCollector
{
    WireConnection wire;
    Popup popup;
    private Junction junction=null;
    /**
     * Screen coordinates for the popup. A popupX of 0 means no position was given, so the first
     * showing centres the popup on the wire instead.
     */
    double popupX;
    double popupY;

    /**
     * Filled only by push, and swapped for a fresh array each time a full buffer is handed to the
     * JavaFX thread.
     */
    private float[] samples=null;
    private int sampleCount=0;
    private int bufferSize = 0;
    /**
     * Created lazily on the JavaFX thread and reused for every redraw, together with the two
     * colours below.
     */
    BufferedImage image = null;
    Color fillColor = null;
    Color backgroundColor= null;
    /**
     * Running maximum absolute sample value used to fit the trace. It only grows between redraws,
     * so a signal that gets quieter is still drawn at the louder scale until a detach resets it to
     * 1.
     */
    float scale=1;

    public SignalPreview()
    {
        super(100,50);

        popup = new Popup();
        popup.getContent().add(this);

    }

    /**
     * Detaches from any previous junction first, so one preview feeds from at most one junction. A
     * null wire, or a wire whose output port has no junction, hides the popup and resets the
     * position, buffer size and scale.
     */
    public final void attach(WireConnection w, double x, double y)
    {
        if(junction!=null)
            junction.removeDataCollector(this);
        this.wire=w;
        if(w!=null)
        {
            junction= w.outputPort.getJunction();
            if(junction!=null)
            {
                junction.addDataCollector(this);

                // Places the popup 10 px right of the given point and 60 px above it, so its 50 px
                // height ends 10 px above the point.
                popupX=x+10;
                popupY=y-50-10;

                final SignalPreview p=this;

                // A paused runner pushes nothing, so without this branch the popup would never
                // open through push.
                if(Runner.isPaused())
                {
                    //no data arrives while paused, so show the current value instead
                    GraphicsContext g = p.getGraphicsContext2D();

                    g.setFill(javafx.scene.paint.Color.BLACK);
                    g.fillRoundRect(0,0,100,50,7,7);
                    g.setStroke(javafx.scene.paint.Color.AQUA);
                    g.strokeText("" + p.junction.getValue(), 10, 25);

                    if(!p.popup.isShowing())
                        if(p.wire!=null)
                        {
                            // Example: wire bounds on screen at (200,300) sized 80x40 give a popup
                            // at (190,295), which centres the 100x50 preview on the wire.
                            if(p.popupX==0)
                            {
                                //align to centre of wire?
                                Bounds bb = p.wire.getBoundsInLocal();
                                bb = p.wire.localToScreen(bb);
                                double minX = bb.getMinX();
                                double minY = bb.getMinY();
                                double cw = bb.getWidth();
                                double ch = bb.getHeight();
                                p.popupX = minX + cw / 2 - 50;
                                p.popupY = minY + ch / 2 - 25;
                            }
                            p.popup.show(p.wire, p.popupX, p.popupY);
                        }
                }
            }
            else
            {
                //there is no junction to get data from, don't open window
                w=null;
                junction=null;
            }
        }

        if(w==null)
        {
            if(popup.isShowing())
                popup.hide();
            popupX=0;
            popupY=0;
            // Zero makes push allocate a new buffer on the next sample, sized from the sample rate
            // at that time.
            bufferSize =0;
            scale = 1;
        }

    }

    @Override
    public void push(float s)
    {
        // Example: at 44100 Hz the buffer holds 11025 samples, so the preview redraws about four
        // times per second of signal.
        if(bufferSize ==0 || samples==null)
        {
            //first pass, allocate buffer
            bufferSize = (int) (Runner.getInstance().getSampleRate()/4);
            samples = new float[bufferSize];
        }

        samples[sampleCount++] = s;


        if(sampleCount >=bufferSize)
        {
            // The full array is handed over whole. Setting samples to null below makes the next
            // push allocate a new one, so the queued redraw never sees its data overwritten.
            float[] buffer = samples;
            Platform.runLater(new Runnable()
            {
                // These fields shadow the outer ones, so the redraw works on the captured buffer
                // rather than on the array the preview is filling by then.
                private float[] samples;
                private SignalPreview preview;

                public Runnable init(SignalPreview preview, float[] samples)
                {
                    this.preview = preview;
                    this.samples = samples;
                    return(this);
                }

                @Override
                public void run()
                {
                    int w=preview.image==null?100:preview.image.getWidth();
                    int h=preview.image==null?50:preview.image.getHeight();
                    if(preview.image==null)
                    {
                        //create colours
                        preview.image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
                        preview.fillColor=new Color(207,119,34, 127);
                        preview.backgroundColor=new Color(0,0,0,200);
                    }

                    // Storing the returned scale carries the running maximum into the next redraw.
                    preview.scale = drawWaveform(samples, preview.image, w,h,preview.fillColor, preview.backgroundColor, Color.LIGHT_GRAY, preview.scale);

                    GraphicsContext g = preview.getGraphicsContext2D();
                    javafx.scene.image.Image ii = SwingFXUtils.toFXImage(preview.image, null);
                    g.drawImage(ii, 0, 0);

                    // The first completed buffer opens the popup; later redraws only repaint the
                    // canvas.
                    if(!preview.popup.isShowing())
                        if(preview.wire!=null)
                        {
                            if(preview.popupX==0)
                            {
                                //align to centre of wire?
                                Bounds bb = preview.wire.getBoundsInLocal();
                                bb = preview.wire.localToScreen(bb);
                                double x = bb.getMinX();
                                double y = bb.getMinY();
                                double cw = bb.getWidth();
                                double ch = bb.getHeight();
                                preview.popupX = x + cw / 2 - 50;
                                preview.popupY = y + ch / 2 - 25;
                            }
                            preview.popup.show(preview.wire, preview.popupX, preview.popupY);
                        }
                }
            }.init(this, buffer));
            samples=null;
            sampleCount=0;//create a new sample buffer if end, as the Runnable hasn't necessarily initiated yet
        }

    }

    /**
     * Draws a thinned-out trace into the image and returns the updated running scale. The first
     * pass reads every jump-th sample to find the peak and raises scale when a sample exceeds it.
     * The second pass draws one line per column between neighbouring picks. Example with scale 1
     * and h 50: a peak of 0.5 keeps scale at 1 and plots 11.75 px from the middle. A peak of 2
     * raises scale to 2 and lands 23.5 px from the middle.
     */
    public static float drawWaveform(float[] samples, BufferedImage bufferedImage, int w, int h, java.awt.Color color, java.awt.Color backgroundColor, java.awt.Color lineColor, float scale)
    {
        Graphics2D g = (Graphics2D) bufferedImage.getGraphics();

        if(backgroundColor !=null)
        {
            g.setColor(backgroundColor);
            g.fillRoundRect(0,0,w,h,7,7);
        }

        g.setColor(lineColor);

        // Example: 11025 samples over a 100 px image give a jump of 110. With fewer samples than
        // columns, jump is 0 and every column reads samples[0].
        int jump = samples.length / w;
        float peak=0;

        //do two passes, once to find the range of values and a second to scale using it

        int n = 0;
        float heightScale=1/scale;
        // Columns 1 to w-3 leave a margin inside the rounded border.
        for(int x = 1; x < w-2; x++, n += jump)
        {
            float v = Math.abs(samples[n]);
            if(v > peak)
                peak = v;
            //scale down when the running maximum is exceeded
            if(v > scale)
            {
                heightScale = 1 / v;
                scale = v;
            }
        }

        // Maps a sample equal to scale to 47% of the height, which keeps the trace just inside the
        // border.
        float yScale = (float) (heightScale * (0.47 * h));
        n = 0;
        double yMid = h/2;
        // The last column reads index (w-3)*jump, which stays below samples.length because jump is
        // the floor of length divided by w.
        for(int x = 1;x < w-2;x++)
        {
            double prevY = yMid - yScale * samples[n];
            n += jump;
            g.drawLine(x, (int) prevY, x + 1, (int) (yMid - yScale * samples[n]));
        }

        g.setFont(g.getFont().deriveFont(9f));
        g.drawString(String.format("%.4f", peak)+" peak", 10,10);

        g.setColor(color);
        // Drawing to w-1 and h-1 keeps the one-pixel border inside the image.
        g.drawRoundRect(0,0,w-1,h-1,7,7);

        return scale;
    }



}
