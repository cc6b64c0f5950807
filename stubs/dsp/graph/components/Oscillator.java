// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;
import dsp.graph.ControlPort;
import dsp.graph.OutputPort;

/** A sine, saw or square oscillator of frequency Freq (Hz) and amplitude Amp. */
public class Oscillator extends Component {

	private final ControlPort freq = addControl("Freq", 0, 20000, 440), amp = addControl("Amp", 0, 1, 0.5f);
	private final ControlPort wave = addSwitch("Wave", 0, "Sine", "Saw", "Square");
	private final OutputPort out = addOutput("Out");
	private double phase;

	@Override
	public void execute() {
		float v;
		switch ((int) wave.getValue()) {
			case 1: v = (float) (2 * phase - 1); break;
			case 2: v = phase < 0.5 ? 1 : -1; break;
			default: v = (float) Math.sin(2 * Math.PI * phase);
		}
		out.setValue(amp.getValue() * v);
		phase += freq.getValue() / (runner == null ? 44100 : runner.getSampleRate());
		phase -= Math.floor(phase);
	}
}
