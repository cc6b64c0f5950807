// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.util;

/** Receives a filled buffer of samples of a channel (called off the FX thread). */
public interface FastFloatBufferListener {
	void bufferReady(int channel, float[] buffer);
}
