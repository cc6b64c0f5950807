// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.runtime;

import dsp.graph.Component;
import dsp.graph.Viewport;

/** Drawing context of a component with its own display: size, image, pixels and the Viewport that draws. */
public class gcontext {

	public enum mode { lazyredraw, autoredraw }

	public int w, h;
	/** A java.awt.image.BufferedImage or a JavaFX WritableImage. */
	public Object java_Image;
	/** The Viewport drawing into this context. */
	public Viewport drawingObject;
	public int[] data;
	public Component parent;
	public mode redraw = mode.autoredraw;
	public String viewTag;

	public gcontext() { }

	public gcontext(Component parent, int w, int h) {
		this.parent = parent;
		this.w = w;
		this.h = h;
	}
}
