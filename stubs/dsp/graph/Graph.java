// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

import dsp.res.Resource;
import dsp.runner.Runner;
import dsp.runtime.gcontext;
import dsp.script.ComponentModel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A component made of components: its ports are the inner ports it defines (graph inputs/outputs/controls).
 * execute() runs the components in connection order (sources first), then feeds the junctions' data collectors.
 */
public class Graph extends Component {

	/** Bumped on every change of components or connections, so cached run orders are rebuilt. */
	static final AtomicInteger topology = new AtomicInteger();

	protected final List<Component> components = new CopyOnWriteArrayList<>();
	private final Set<Port> hidden = new HashSet<>();
	boolean bench;
	private String overrideName;
	private String activeViewport;
	private volatile List<Component> order;
	private volatile int orderTopology = -1;

	public Collection<Component> getComponents() { return components; }

	/** A bench holds test parts: its components export nothing to the graph. */
	public void setBench(boolean b) { bench = b; }

	/** Adds a component (made unique by name); its AUTOEXPORT controls become graph controls unless this is a bench. */
	public void addComponent(Component c) {
		if (c.assignedName == null || c.assignedName.isEmpty() || isNameUsed(c.assignedName, c)) {
			int n = 1;
			String base = c.getTypeName().replaceAll("\\s+", "");
			while (isNameUsed(base + n, c)) n++;
			c.assignedName = base + n;
		}
		c.parent = this;
		if (!components.contains(c)) components.add(c);
		if (!bench)
			for (ControlPort cp : c.getControlsOnly())
				if (cp.getDisplayMode() == ControlPort.DisplayMode.AUTOEXPORT && cp.peer == null) defineGraphInput(cp);
		topology.incrementAndGet();
	}

	/** True when another component of this graph has the name. */
	protected boolean isNameUsed(String name, Component except) {
		for (Component o : components) if (o != except && name.equals(o.assignedName)) return true;
		return false;
	}

	/** Disconnects a component, removes its graph ports, and removes it. */
	public void removeComponent(Component c) {
		for (Port p : c.getInputs()) { unexport(p); unlink(p); }
		for (Port p : c.getOutputs()) { unexport(p); unlink(p); }
		components.remove(c);
		if (c.parent == this) c.parent = null;
		topology.incrementAndGet();
	}

	public Component getComponent(String assignedName) {
		for (Component c : components) if (assignedName.equals(c.assignedName)) return c;
		return null;
	}

	/** Connects an output to an input (any graphs); an input has at most one source. */
	public void connect(OutputPort out, InputPort in) {
		Junction j = in.junction;
		if (j != null) {
			if (j.getSource() == out) return;
			unlink(in);
		}
		j = out.junction;
		if (j == null) out.junction = j = new Junction(out);
		j.drains.add(in);
		in.junction = j;
		topology.incrementAndGet();
	}

	public void disconnect(InputPort in, OutputPort out) {
		if (in != null) unlink(in);
	}

	/** Removes all connections of a port. */
	static void unlink(Port p) {
		Junction j = p.junction;
		if (j == null) return;
		if (p instanceof OutputPort) {
			for (Port d : j.drains) d.junction = null;
			j.drains.clear();
		} else {
			j.drains.remove(p);
			p.junction = null;
		}
		if (j.drains.isEmpty()) j.getSource().junction = null;
		topology.incrementAndGet();
	}

	/** All junctions whose source is a port of a component of this graph. */
	public Set<Junction> getJunctions() { return junctionsOf(components); }

	static Set<Junction> junctionsOf(Collection<Component> comps) {
		Set<Junction> s = new LinkedHashSet<>();
		for (Component c : comps)
			for (OutputPort o : c.getOutputs()) if (o.junction != null) s.add(o.junction);
		return s;
	}

	@Override
	public void init(Runner runner) {
		super.init(runner);
		for (Component c : components) c.init(runner);
	}

	/** Runs one sample: the components in connection order. */
	@Override
	public void execute() {
		if (order == null || orderTopology != topology.get()) {
			orderTopology = topology.get();
			order = executionOrder(executedComponents());
		}
		run(order);
	}

	/** The components execute() runs (a schematic model adds its bench). */
	protected Collection<Component> executedComponents() { return components; }

	/** Runs components in the given order, feeding the data collectors of their outputs. */
	public static void run(List<Component> order) {
		for (Component c : order) {
			c.execute();
			for (OutputPort o : c.outputs) {
				Junction j = o.junction;
				if (j != null) j.collect();
			}
		}
	}

	/** The components ordered so that each runs after the components feeding it (cycles keep insertion order). */
	public static List<Component> executionOrder(Collection<Component> all) {
		List<Component> comps = new ArrayList<>(all);
		Map<Component, Integer> pending = new HashMap<>();
		Map<Component, List<Component>> next = new HashMap<>();
		for (Component c : comps) pending.put(c, 0);
		for (Component c : comps)
			for (InputPort in : c.getInputs()) {
				Junction j = in.junction;
				Component src = j == null ? null : j.getSource().getParent();
				if (src != null && src != c && pending.containsKey(src)) {
					pending.merge(c, 1, Integer::sum);
					next.computeIfAbsent(src, k -> new ArrayList<>()).add(c);
				}
			}
		List<Component> out = new ArrayList<>();
		Set<Component> done = new HashSet<>();
		Deque<Component> ready = new ArrayDeque<>();
		while (out.size() < comps.size()) {
			for (Component c : comps) if (!done.contains(c) && pending.get(c) == 0) { ready.add(c); done.add(c); }
			if (ready.isEmpty()) // a cycle: take the first one left
				for (Component c : comps) if (!done.contains(c)) { ready.add(c); done.add(c); break; }
			while (!ready.isEmpty()) {
				Component c = ready.poll();
				out.add(c);
				for (Component n : next.getOrDefault(c, List.of()))
					if (pending.merge(n, -1, Integer::sum) == 0 && done.add(n)) ready.add(n);
			}
		}
		return out;
	}

	/** Defines a graph control (or input) for a control of an inner component, named after it. */
	public InputPort defineGraphInput(ControlPort inner) { return defineGraphInput(inner.getName(), inner); }

	/** Defines (or renames) the graph port standing for an inner input; a control gives a GraphControlPort. */
	public InputPort defineGraphInput(String name, InputPort inner) {
		if (inner == null) return null;
		if (inner.peer != null) {
			inner.peer.setName(name);
			return (InputPort) inner.peer;
		}
		InputPort gp = inner instanceof ControlPort ? new GraphControlPort(this, uniquePortName(name), (ControlPort) inner)
				: new GraphInputPort(this, uniquePortName(name), inner);
		inner.peer = gp;
		inputs.add(gp);
		return gp;
	}

	public OutputPort defineGraphOutput(String name, OutputPort inner) {
		if (inner == null) return null;
		if (inner.peer != null) {
			inner.peer.setName(name);
			return (OutputPort) inner.peer;
		}
		GraphOutputPort gp = new GraphOutputPort(this, uniquePortName(name), inner);
		inner.peer = gp;
		outputs.add(gp);
		return gp;
	}

	private String uniquePortName(String name) {
		String n = name;
		for (int i = 2; getPort(n) != null; i++) n = name + i;
		return n;
	}

	public void undefineGraphInput(InputPort graphPort) { undefine(graphPort); }

	public void undefineGraphOutput(OutputPort graphPort) { undefine(graphPort); }

	private void undefine(Port gp) {
		if (!(gp instanceof PortWrapper) || gp.parent != this) return;
		unlink(gp);
		Port w = ((PortWrapper) gp).getWrappedPort();
		if (w.peer == gp) w.peer = null;
		inputs.remove(gp);
		outputs.remove(gp);
		hidden.remove(gp);
	}

	/** Removes the graph port exporting an inner port, if any. */
	void unexport(Port inner) {
		if (inner.peer != null) undefine(inner.peer);
	}

	public List<InputPort> getDefinedGraphInputs() { return getInputsOnly(); }

	public List<OutputPort> getDefinedGraphOutputs() { return outputs; }

	public List<ControlPort> getDefinedGraphControls() { return getControlsOnly(); }

	/** The graph ports standing for ports of the given component. */
	public List<Port> findExportedPorts(Component c) {
		List<Port> l = new ArrayList<>();
		for (Port p : inputs) if (((PortWrapper) p).getWrappedPort().getParent() == c) l.add(p);
		for (Port p : outputs) if (((PortWrapper) p).getWrappedPort().getParent() == c) l.add(p);
		return l;
	}

	/** Hidden graph ports stay defined but are left out of exports (cloneWithPortsHidden). */
	public void hidePort(PortWrapper p) { hidden.add((Port) p); }

	public void unhidePort(PortWrapper p) { hidden.remove(p); }

	public boolean isPortHidden(PortWrapper p) { return hidden.contains(p); }

	/** A copy of this graph (through its XML) without its hidden ports. */
	public Graph cloneWithPortsHidden() throws Exception {
		Graph g = GraphXml.copy(this);
		for (Port p : new ArrayList<>(g.hidden)) g.undefine(p);
		return g;
	}

	/** Removes all components and graph ports. */
	public void clear() {
		for (Component c : new ArrayList<>(components)) removeComponent(c);
		for (Port p : new ArrayList<Port>(inputs)) undefine(p);
		for (Port p : new ArrayList<Port>(outputs)) undefine(p);
		hidden.clear();
	}

	public String getOverrideName() { return overrideName; }

	/** The name this graph exports under (its type name while set). */
	public void setOverrideName(String name) { overrideName = name; }

	@Override
	public String getTypeName() { return overrideName != null ? overrideName : super.getTypeName(); }

	/** The drawing contexts of the components (inner graphs included); an untagged one takes its component's name as tag. */
	public Set<gcontext> getViewports() {
		Set<gcontext> s = new LinkedHashSet<>();
		for (Component c : components) {
			if (c instanceof Graph) s.addAll(((Graph) c).getViewports());
			gcontext g = c.getGraphicsContext();
			if (g != null) {
				if (g.viewTag == null) g.viewTag = c.getAssignedName();
				s.add(g);
			}
		}
		return s;
	}

	public gcontext getViewport(String viewTag) {
		for (gcontext g : getViewports()) if (g.viewTag != null && g.viewTag.equals(viewTag)) return g;
		return null;
	}

	public void setActiveViewport(String viewTag) { activeViewport = viewTag; }

	/** The resources of all components (inner graphs included), one per runtime path. */
	public List<Resource> getGraphResources() {
		Map<String, Resource> m = new java.util.LinkedHashMap<>();
		for (Component c : components) {
			for (Resource r : c.getResources()) m.putIfAbsent(r.getRuntimeVersion(), r);
			if (c instanceof Graph) for (Resource r : ((Graph) c).getGraphResources()) m.putIfAbsent(r.getRuntimeVersion(), r);
		}
		return new ArrayList<>(m.values());
	}

	/** The script/translator model of this graph. */
	public ComponentModel getComponentModel() { return new ComponentModel(this); }
}
