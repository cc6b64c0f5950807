// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;
import dsp.graph.InputPort;

/** A stereo level meter: hands the peak levels (linear, 0..1) of Left/Right to its updater 25 times a second. */
public class VU extends Component {

	/** Receives the levels. */
	public interface VuUpdater {
		void update(double left, double right);
	}

	private final InputPort left = addInput("Left"), right = addInput("Right");
	private volatile VuUpdater updater;
	private float peakL, peakR;
	private int count;

	public void setUpdater(VuUpdater u) { updater = u; }

	@Override
	public void execute() {
		peakL = Math.max(peakL, Math.abs(left.getValue()));
		peakR = Math.max(peakR, Math.abs(right.getValue()));
		if (++count >= (runner == null ? 44100 : runner.getSampleRate()) / 25) {
			VuUpdater u = updater;
			if (u != null) u.update(Math.min(1, peakL), Math.min(1, peakR));
			peakL = peakR = 0;
			count = 0;
		}
	}
}
