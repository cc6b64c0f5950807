// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Reads and writes WAV files as float samples (-1..1) through javax.sound.sampled. */
final class Wav {

	private Wav() { }

	/** The file's channels, resampled (linearly) to the given rate. */
	static float[][] read(File f, float rate) throws Exception {
		try (AudioInputStream in0 = AudioSystem.getAudioInputStream(f)) {
			AudioFormat src = in0.getFormat();
			AudioFormat pcm = new AudioFormat(src.getSampleRate(), 16, src.getChannels(), true, false);
			try (AudioInputStream in = AudioSystem.getAudioInputStream(pcm, in0)) {
				byte[] b = in.readAllBytes();
				int ch = pcm.getChannels(), n = b.length / (2 * ch);
				double step = rate > 0 ? src.getSampleRate() / rate : 1;
				int m = (int) (n / step);
				float[][] out = new float[ch][m];
				for (int c = 0; c < ch; c++)
					for (int i = 0; i < m; i++) {
						double pos = i * step;
						int i0 = (int) pos, i1 = Math.min(i0 + 1, n - 1);
						float s0 = sample(b, i0, c, ch), s1 = sample(b, i1, c, ch);
						out[c][i] = (float) (s0 + (s1 - s0) * (pos - i0));
					}
				return out;
			}
		}
	}

	private static float sample(byte[] b, int frame, int c, int ch) {
		int k = 2 * (frame * ch + c);
		return (short) ((b[k] & 0xff) | (b[k + 1] << 8)) / 32768f;
	}

	/** Writes 16-bit little-endian interleaved PCM as a WAV file. */
	static void write(File f, byte[] pcm, float rate, int ch) throws IOException {
		AudioFormat fmt = new AudioFormat(rate, 16, ch, true, false);
		File dir = f.getAbsoluteFile().getParentFile();
		if (dir != null) dir.mkdirs();
		try (AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(pcm), fmt, pcm.length / (2 * ch))) {
			AudioSystem.write(in, AudioFileFormat.Type.WAVE, f);
		}
	}
}
