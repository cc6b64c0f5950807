// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.math;

import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/** Magnitude spectrum through a fast Fourier transform (commons-math) of length 2^order. */
public class FFT {

	public enum FftWindow { Hann, Hamming, Blackman, Rectangular }

	private final int order, n;

	public FFT(int order) {
		this.order = order;
		n = 1 << order;
	}

	/** The order (log2 of the transform length). */
	public int getLen() { return order; }

	/** log2 of n, rounded to the nearest integer. */
	public static int log2Rounded(int n) { return n <= 1 ? 0 : (int) Math.round(Math.log(n) / Math.log(2)); }

	private static double window(FftWindow w, int i, int n) {
		double x = 2 * Math.PI * i / (n - 1);
		switch (w) {
			case Hann: return 0.5 - 0.5 * Math.cos(x);
			case Hamming: return 0.54 - 0.46 * Math.cos(x);
			case Blackman: return 0.42 - 0.5 * Math.cos(x) + 0.08 * Math.cos(2 * x);
			default: return 1;
		}
	}

	/**
	 * Magnitudes in dB (0 dB = full scale sine) of the windowed, gain-scaled samples, in the given number of bins
	 * spread evenly over 0..20 kHz (each the peak of its band; above Nyquist -120 dB).
	 */
	public float[] doMag(float[] samples, FftWindow win, float gain, int bins, int sampleRate) {
		double[] re = new double[n], im = new double[n];
		int m = Math.min(n, samples.length);
		double wsum = 0;
		for (int i = 0; i < m; i++) {
			double w = window(win, i, m);
			wsum += w;
			re[i] = samples[i] * gain * w;
		}
		FastFourierTransformer.transformInPlace(new double[][] { re, im }, DftNormalization.STANDARD, TransformType.FORWARD);
		float[] out = new float[Math.max(0, bins)];
		double hzPerLine = (double) sampleRate / n, band = 20000.0 / Math.max(1, bins);
		for (int b = 0; b < out.length; b++) {
			int lo = (int) Math.round(b * band / hzPerLine), hi = (int) Math.round((b + 1) * band / hzPerLine);
			double peak = 0;
			boolean any = false;
			for (int k = lo; k <= Math.max(lo, hi - 1) && k <= n / 2; k++) {
				peak = Math.max(peak, Math.hypot(re[k], im[k]));
				any = true;
			}
			double mag = wsum > 0 ? 2 * peak / wsum : 0;
			out[b] = any ? (float) Math.max(-120, 20 * Math.log10(Math.max(mag, 1e-6))) : -120f;
		}
		return out;
	}
}
