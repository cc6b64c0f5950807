// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.runtime;

/** An image for a Viewport: size, ARGB pixels and the platform image. */
public class image {
	public Object java_Image;
	public int w, h;
	public int[] data;
	public String fnameSource;
}
