// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;
import dsp.graph.ControlPort;
import dsp.graph.InputPort;
import dsp.graph.Junction;
import dsp.graph.OutputPort;
import dsp.graph.Port;

/** Maps its input (0..1, clamped) onto Min..Max; setFromTarget takes Min and Max from the control its output drives. */
public class RangeController extends Component {

	private final InputPort in = addInput("In");
	private final ControlPort min = addControl("Min", -20000, 20000, 0), max = addControl("Max", -20000, 20000, 1);
	private final OutputPort out = addOutput("Out");

	/** Sets Min and Max to the range of the first control connected to the output. */
	public void setFromTarget() {
		Junction j = out.getJunction();
		if (j == null) return;
		for (Port p : j.getDrains()) {
			Port t = p.getTargetPort();
			if (t instanceof ControlPort) {
				min.setValue(((ControlPort) t).getMinimumValue());
				max.setValue(((ControlPort) t).getMaximumValue());
				return;
			}
		}
	}

	@Override
	public void execute() {
		float x = Math.max(0, Math.min(1, in.getValue()));
		out.setValue(min.getValue() + x * (max.getValue() - min.getValue()));
	}
}
