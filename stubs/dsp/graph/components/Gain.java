// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;
import dsp.graph.ControlPort;
import dsp.graph.InputPort;
import dsp.graph.OutputPort;

/** Multiplies its input by Gain. */
public class Gain extends Component {

	private final InputPort in = addInput("In");
	private final ControlPort gain = addControl("Gain", 0, 2, 1);
	private final OutputPort out = addOutput("Out");

	@Override
	public void execute() { out.setValue(in.getValue() * gain.getValue()); }
}
