// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.InputPort;
import dsp.runner.Runner;

import java.io.File;

/** A sampler: plays its WAV file from the start on each rising edge of Gate. */
public class Sample extends FilePlayer {

	private final InputPort gate = addInput("Gate");
	private boolean gateOn, playing;

	public void setFile(File f, Runner r) throws Exception { setFile(f, r.getSampleRate()); }

	@Override
	public void init(Runner r) {
		super.init(r);
		gateOn = playing = false;
	}

	@Override
	public void execute() {
		boolean g = gate.getValue() > 0;
		if (g && !gateOn) {
			position = 0;
			playing = true;
		}
		gateOn = g;
		if (playing) playing = play();
		else {
			left.setValue(0);
			right.setValue(0);
		}
	}
}
