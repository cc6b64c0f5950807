// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

/** A graph control standing for a control of a component inside the graph; the value is the inner control's. */
public class GraphControlPort extends ControlPort implements PortWrapper {

	private final ControlPort wrapped;

	public GraphControlPort(Graph graph, String name, ControlPort wrapped) {
		super(graph, name, wrapped.getMinimumValue(), wrapped.getMaximumValue(), wrapped.getDefaultValue());
		this.wrapped = wrapped;
		stateNames = wrapped.getStateNames();
		displayMode = wrapped.getDisplayMode();
		preferredDisplayMode = wrapped.getPreferredDisplayMode();
	}

	@Override
	public Port getWrappedPort() { return wrapped; }

	@Override
	public Port getTargetPort() { return parent.parent != null ? this : wrapped.getTargetPort(); } // a placed graph's port is its own

	@Override
	public float getValue() {
		Junction j = junction;
		return j != null ? j.getValue() : wrapped.getValue();
	}

	@Override
	public void setValue(float v) { wrapped.setValue(v); }

	@Override
	public void addControlChangeListener(ControlChangeListener l) { wrapped.addControlChangeListener(l); }

	@Override
	public void removeControlChangeListener(ControlChangeListener l) { wrapped.removeControlChangeListener(l); }

	@Override
	public String getDescription() { return description != null ? description : wrapped.getDescription(); }
}
