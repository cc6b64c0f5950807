// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

/** A graph input standing for an input of a component inside the graph. */
public class GraphInputPort extends InputPort implements PortWrapper {

	private final InputPort wrapped;

	public GraphInputPort(Graph graph, String name, InputPort wrapped) {
		super(graph, name, wrapped.getDataType());
		this.wrapped = wrapped;
	}

	@Override
	public Port getWrappedPort() { return wrapped; }

	@Override
	public Port getTargetPort() { return parent.parent != null ? this : wrapped.getTargetPort(); } // a placed graph's port is its own

	@Override
	public String getDescription() { return description != null ? description : wrapped.getDescription(); }
}
