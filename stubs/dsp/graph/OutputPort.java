// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

/** An output: holds the value (and optional data) its component computed last. */
public class OutputPort extends Port {

	protected volatile float value;
	protected volatile Object data;

	public OutputPort(Component parent, String name, DataType dataType) { super(parent, name, dataType); }

	@Override
	public Type getType() { return Type.OUTPUT; }

	@Override
	public float getValue() { return value; }

	public void setValue(float v) { value = v; }

	/** Non-sample data (e.g. MIDI messages) for typed ports. */
	public Object getData() { return data; }

	public void setData(Object data) { this.data = data; }
}
