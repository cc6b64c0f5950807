// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;
import dsp.graph.InputPort;
import dsp.graph.OutputPort;

/** A FIR filter whose coefficients are the comma separated "coefs" attribute ("num-coefs" holds their count). */
public class FirFilter extends Component {

	private final InputPort in = addInput("In");
	private final OutputPort out = addOutput("Out");
	private volatile float[] coefs = { 1 };
	private float[] history = new float[1];
	private int pos;

	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
		if (!"coefs".equals(name) || value == null) return;
		String[] s = value.trim().split("[,\\s]+");
		float[] c = new float[s.length];
		try {
			for (int i = 0; i < s.length; i++) c[i] = Float.parseFloat(s[i]);
		} catch (NumberFormatException e) {
			return;
		}
		coefs = c;
	}

	@Override
	public void execute() {
		float[] c = coefs;
		if (history.length != c.length) {
			history = new float[c.length];
			pos = 0;
		}
		history[pos] = in.getValue();
		float y = 0;
		for (int k = 0, i = pos; k < c.length; k++, i = i == 0 ? c.length - 1 : i - 1) y += c[k] * history[i];
		pos = (pos + 1) % c.length;
		out.setValue(y);
	}
}
