// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;
import dsp.graph.InputPort;
import dsp.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Records its Left/Right inputs during a run and writes them, when the run stops, to the WAV file of its "filepath" attribute. */
public class FileSink extends Component {

	private final InputPort left = addInput("Left"), right = addInput("Right");
	private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
	private volatile boolean recording;
	private float rate = 44100;

	@Override
	public void execute() {
		synchronized (pcm) {
			if (!recording) {
				recording = true;
				pcm.reset();
				if (runner != null) rate = runner.getSampleRate();
				RunWatch.whenStopped(this::save);
			}
			put(left.getValue());
			put(right.getValue());
		}
	}

	private void put(float v) {
		int s = (int) (Math.max(-1f, Math.min(1f, v)) * 32767);
		pcm.write(s & 0xff);
		pcm.write((s >> 8) & 0xff);
	}

	private void save() {
		synchronized (pcm) {
			recording = false;
			String path = getAttribute("filepath");
			if (path == null) {
				Logger.logToGui("File sink " + getAssignedName() + ": no file chosen, nothing written");
				return;
			}
			try {
				Wav.write(new File(path), pcm.toByteArray(), rate, 2);
				Logger.log("Wrote " + path);
			} catch (Exception e) {
				Logger.logToGui(e, "Cannot write " + path);
			}
		}
	}
}
