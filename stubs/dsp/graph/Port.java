// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

/** A named, typed port of a component; connected ports share a Junction. */
public abstract class Port {

	public enum Type { INPUT, OUTPUT, CONTROL }

	protected String name;
	protected String description;
	protected final Component parent;
	protected final DataType dataType;
	Junction junction;
	Port peer;

	protected Port(Component parent, String name, DataType dataType) {
		this.parent = parent;
		this.name = name;
		this.dataType = dataType;
	}

	public abstract Type getType();

	public abstract float getValue();

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getDescription() { return description == null ? name : description; }

	public void setDescription(String description) { this.description = description; }

	/** null for an audio signal, else the named type (e.g. "MIDI"). */
	public DataType getDataType() { return dataType; }

	/** The component owning this port (for a graph port: the graph). */
	public Component getParent() { return parent; }

	/** The component owning the real port behind this one. */
	public Component getParentComponent() { return getTargetPort().parent; }

	/** The junction this port is connected to, or null. */
	public Junction getJunction() { return junction; }

	/** The graph port exporting this port to its parent graph, or null. */
	public Port getPeer() { return peer; }

	/** The real port behind a graph port (this port for a plain one). */
	public Port getTargetPort() { return this; }

	public boolean isControl() { return this instanceof ControlPort; }

	@Override
	public String toString() { return (parent == null ? "" : parent.getDisplayName() + ".") + name; }
}
