// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

/** A graph output standing for an output of a component inside the graph. */
public class GraphOutputPort extends OutputPort implements PortWrapper {

	private final OutputPort wrapped;

	public GraphOutputPort(Graph graph, String name, OutputPort wrapped) {
		super(graph, name, wrapped.getDataType());
		this.wrapped = wrapped;
	}

	@Override
	public Port getWrappedPort() { return wrapped; }

	@Override
	public Port getTargetPort() { return parent.parent != null ? this : wrapped.getTargetPort(); } // a placed graph's port is its own

	@Override
	public float getValue() { return wrapped.getValue(); }

	@Override
	public Object getData() { return wrapped.getData(); }

	@Override
	public String getDescription() { return description != null ? description : wrapped.getDescription(); }
}
