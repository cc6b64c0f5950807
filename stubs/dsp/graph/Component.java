// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

import dsp.res.Resource;
import dsp.runner.Runner;
import dsp.runtime.gcontext;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A processing block with input, output and control ports and string attributes.
 * Subclasses (with a public no-arg constructor) declare ports with addInput/addOutput/addControl/addSwitch
 * and compute their outputs from their inputs in execute(), which their graph calls once per sample.
 */
public class Component {

	/** Makes a component from its saved class name and type name. */
	public interface Factory {
		Component create(String className, String typeName) throws Exception;
	}

	/** Used when a model is loaded; a library may replace it. Default: the class's no-arg constructor. */
	public static Factory factory = (className, typeName) -> (Component) Class.forName(className).getDeclaredConstructor().newInstance();

	protected String typeName = getClass().getSimpleName();
	protected String assignedName;
	protected String displayName;
	protected String description;
	private final Map<String, String> attributes = Collections.synchronizedMap(new LinkedHashMap<>());
	protected final List<InputPort> inputs = new CopyOnWriteArrayList<>();
	protected final List<OutputPort> outputs = new CopyOnWriteArrayList<>();
	protected final List<Resource> resources = new CopyOnWriteArrayList<>();
	Graph parent;
	protected Runner runner;

	public String getTypeName() { return typeName; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
	public String getAssignedName() { return assignedName; }
	public void setAssignedName(String assignedName) { this.assignedName = assignedName; }
	public String getDisplayName() { return displayName != null ? displayName : assignedName != null ? assignedName : getTypeName(); }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getDescription() { return description == null ? "" : description; }
	public void setDescription(String description) { this.description = description; }

	public String getAttribute(String name) { return attributes.get(name); }

	/** Sets (null removes) an attribute; attributes are saved with the model and set back, in order, when it loads. */
	public void setAttribute(String name, String value) {
		if (value == null) attributes.remove(name);
		else attributes.put(name, value);
	}

	public Map<String, String> getAttributes() { return attributes; }

	/** The graph holding this component, or null. */
	public Graph getParent() { return parent; }

	public boolean isBenchComponent() { return parent != null && parent.bench; }

	public List<InputPort> getInputs() { return inputs; }
	public List<OutputPort> getOutputs() { return outputs; }

	public List<InputPort> getInputsOnly() {
		List<InputPort> l = new ArrayList<>();
		for (InputPort p : inputs) if (!(p instanceof ControlPort)) l.add(p);
		return l;
	}

	public List<ControlPort> getControlsOnly() {
		List<ControlPort> l = new ArrayList<>();
		for (InputPort p : inputs) if (p instanceof ControlPort) l.add((ControlPort) p);
		return l;
	}

	public InputPort getInputPort(String name) {
		for (InputPort p : inputs) if (p.getName().equals(name)) return p;
		return null;
	}

	public InputPort getInputPort(int i) { return i >= 0 && i < inputs.size() ? inputs.get(i) : null; }

	public OutputPort getOutputPort(String name) {
		for (OutputPort p : outputs) if (p.getName().equals(name)) return p;
		return null;
	}

	public OutputPort getOutputPort(int i) { return i >= 0 && i < outputs.size() ? outputs.get(i) : null; }

	public Port getPort(String name) {
		Port p = getInputPort(name);
		return p != null ? p : getOutputPort(name);
	}

	protected InputPort addInput(String name) { return addInput(name, null); }

	protected InputPort addInput(String name, DataType type) {
		InputPort p = new InputPort(this, name, type);
		inputs.add(p);
		return p;
	}

	protected OutputPort addOutput(String name) { return addOutput(name, null); }

	protected OutputPort addOutput(String name, DataType type) {
		OutputPort p = new OutputPort(this, name, type);
		outputs.add(p);
		return p;
	}

	/** A control shown as a pot. */
	protected ControlPort addControl(String name, float min, float max, float defaultValue) {
		ControlPort p = new ControlPort(this, name, min, max, defaultValue);
		inputs.add(p);
		return p;
	}

	/** A control shown as a switch over the given states (value 0..n-1). */
	protected ControlPort addSwitch(String name, int defaultState, String... states) {
		ControlPort p = addControl(name, 0, states.length - 1, defaultState);
		p.setStateNames(java.util.Arrays.asList(states));
		return p;
	}

	/** Disconnects and removes a port (and the graph port exporting it). */
	protected void removePort(Port p) {
		if (parent != null) parent.unexport(p);
		Graph.unlink(p);
		inputs.remove(p);
		outputs.remove(p);
	}

	/** Prepares for running (the runner gives the sample rate); no checked exceptions. */
	public void init(Runner runner) { this.runner = runner; }

	/** Computes the outputs from the inputs for one sample. */
	public void execute() { }

	/** The drawing context of a component with its own display, else null. */
	public gcontext getGraphicsContext() { return null; }

	/** Renders the component's display into its graphics context. */
	public void draw() { }

	/** Files this component uses (collected by Graph.getGraphResources). */
	public List<Resource> getResources() { return resources; }

	/** An icon (e.g. "scope.png" or "scope") from the component's class folder, or null. */
	public InputStream iconStream(String name) {
		InputStream in = getClass().getResourceAsStream(name);
		if (in == null && !name.contains(".")) in = getClass().getResourceAsStream(name + ".png");
		return in;
	}

	/** Bean properties with a setter are editable, except the type name. */
	public boolean isPropertyEditable(String property) {
		if ("typeName".equals(property)) return false;
		try {
			for (PropertyDescriptor d : Introspector.getBeanInfo(getClass()).getPropertyDescriptors())
				if (d.getName().equals(property)) return d.getWriteMethod() != null;
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/** Choices for a string property shown as a list, or null for free text. */
	public String[] getChoiceOptionsForProperty(String property) { return null; }

	@Override
	public String toString() { return getTypeName() + ":" + assignedName; }
}
