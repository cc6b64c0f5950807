// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

/** Data type of a typed port (a port with no data type carries an audio signal). */
public class DataType {

	public static final DataType MIDI = new DataType("MIDI");

	private final String typeName;

	public DataType(String typeName) { this.typeName = typeName; }

	public String getTypeName() { return typeName; }

	@Override
	public String toString() { return typeName; }
}
