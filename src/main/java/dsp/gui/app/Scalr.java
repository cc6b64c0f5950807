package dsp.gui.app;

/** The program's image scaler under its own name: imgscalr's Scalr (resize, Method, Mode). */
public class Scalr extends org.imgscalr.Scalr {
}
