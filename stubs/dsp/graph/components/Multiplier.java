// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;
import dsp.graph.InputPort;
import dsp.graph.OutputPort;

/** Outputs A * B. */
public class Multiplier extends Component {

	private final InputPort a = addInput("A"), b = addInput("B");
	private final OutputPort out = addOutput("Out");

	@Override
	public void execute() { out.setValue(a.getValue() * b.getValue()); }
}
