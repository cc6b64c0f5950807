// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;
import dsp.graph.OutputPort;
import dsp.runner.Runner;
import dsp.util.Logger;
import dsp.util.Progress;

import java.io.File;

/** Plays a WAV file to its Left/Right outputs, one sample per execute; the "filepath" attribute names the file. */
public abstract class FilePlayer extends Component {

	protected final OutputPort left = addOutput("Left"), right = addOutput("Right");
	private final Progress progress = new Progress();
	private volatile float[][] data;
	protected volatile int position;
	private File file;
	private float loadedRate;
	private int lastPercent = -1;

	public Progress getPlaybackProgress() { return progress; }

	public File getFile() { return file; }

	/** Loads the file, resampled to the given rate, and sets the "filepath" attribute. */
	public void setFile(File f, float sampleRate) throws Exception {
		data = Wav.read(f, sampleRate);
		loadedRate = sampleRate;
		file = f;
		position = 0;
		super.setAttribute("filepath", f.getAbsolutePath());
		report();
	}

	/** Moves playback to the given percentage of the file. */
	public void seekTo(int percent) {
		float[][] d = data;
		if (d == null) return;
		position = (int) ((long) d[0].length * Math.max(0, Math.min(100, percent)) / 100);
		report();
	}

	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
		if ("filepath".equals(name) && value != null && (file == null || !file.getAbsolutePath().equals(value))) {
			try {
				setFile(new File(value), Runner.getInstance().getSampleRate());
			} catch (Exception e) {
				Logger.log(e, "Cannot load " + value);
			}
		}
	}

	@Override
	public void init(Runner r) {
		super.init(r);
		position = 0;
		if (file != null && r != null && r.getSampleRate() != loadedRate) {
			try {
				setFile(file, r.getSampleRate());
			} catch (Exception e) {
				Logger.log(e, "Cannot load " + file);
			}
		}
		report();
	}

	/** Outputs the sample at the position and moves on; silence after the end. Returns false at the end. */
	protected boolean play() {
		float[][] d = data;
		int p = position;
		if (d == null || p >= d[0].length) {
			left.setValue(0);
			right.setValue(0);
			return false;
		}
		left.setValue(d[0][p]);
		right.setValue(d[d.length > 1 ? 1 : 0][p]);
		position = p + 1;
		report();
		return true;
	}

	private void report() {
		float[][] d = data;
		int pct = d == null || d[0].length == 0 ? 0 : (int) (100L * position / d[0].length);
		if (pct != lastPercent) {
			lastPercent = pct;
			progress.update(pct, file == null ? "" : file.getName());
		}
	}
}
