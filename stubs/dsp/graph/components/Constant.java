// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;
import dsp.graph.ControlPort;
import dsp.graph.OutputPort;

/** Outputs the value of its Value control. */
public class Constant extends Component {

	private final ControlPort value = addControl("Value", -10, 10, 1);
	private final OutputPort out = addOutput("Out");

	@Override
	public void execute() { out.setValue(value.getValue()); }
}
