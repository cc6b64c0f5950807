// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.runtime;

/** A colour with 0..255 channels. */
public class color {
	public int a, r, g, b;

	/** The colour as an ARGB int. */
	public int get() { return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF); }
}
