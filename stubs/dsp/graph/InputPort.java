// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

/** An input: reads its junction, else the graph port exporting it, else its own value. */
public class InputPort extends Port {

	protected volatile float value;

	public InputPort(Component parent, String name, DataType dataType) { super(parent, name, dataType); }

	@Override
	public Type getType() { return Type.INPUT; }

	@Override
	public float getValue() {
		Junction j = junction;
		if (j != null) return j.getValue();
		Port p = peer;
		return p != null ? p.getValue() : value;
	}

	public void setValue(float v) { value = v; }

	/** Non-sample data (e.g. MIDI messages) of the connected output, or null. */
	public Object getData() {
		Junction j = junction;
		if (j != null) return j.getData();
		Port p = peer;
		return p instanceof InputPort ? ((InputPort) p).getData() : null;
	}
}
