// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.model;

import dsp.graph.Component;
import dsp.graph.ControlPort;
import dsp.graph.Graph;
import dsp.graph.GraphXml;
import dsp.graph.InputPort;
import dsp.graph.Junction;
import dsp.graph.OutputPort;
import dsp.graph.Port;
import dsp.runner.Runner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The schematic: this graph (the design, exported as a component) plus a bench graph of test parts;
 * wires may join both. Saved as &lt;schematic&gt; XML: attributes, graph content, &lt;bench&gt;, connections.
 */
public class SchematicModel extends Graph implements DataModel {

	private final Graph bench = new Graph() {
		@Override
		protected boolean isNameUsed(String name, Component except) { return usedAnywhere(name, except); }
	};
	private final List<DataModelChangeListener> listeners = new CopyOnWriteArrayList<>();

	public SchematicModel() {
		bench.setBench(true);
		bench.setTypeName("Bench");
	}

	public Graph getGraph() { return this; }

	public Graph getBench() { return bench; }

	@Override
	protected boolean isNameUsed(String name, Component except) { return usedAnywhere(name, except); }

	private boolean usedAnywhere(String name, Component except) {
		for (Component c : getAllComponents()) if (c != except && name.equals(c.getAssignedName())) return true;
		return false;
	}

	@Override
	public void removeComponent(Component c) {
		if (c.getParent() == bench) bench.removeComponent(c);
		else super.removeComponent(c);
	}

	/** Moves a component between graph and bench, keeping its wires (exports follow the graph's rules). */
	public void shiftComponent(Component c) throws Exception {
		List<Port[]> wires = new ArrayList<>();
		for (InputPort in : c.getInputs())
			if (in.getJunction() != null) wires.add(new Port[] { in.getJunction().getSource(), in });
		for (OutputPort out : c.getOutputs())
			if (out.getJunction() != null) for (Port d : out.getJunction().getDrains()) wires.add(new Port[] { out, d });
		boolean toBench = c.getParent() != bench;
		removeComponent(c);
		if (toBench) bench.addComponent(c);
		else {
			addComponent(c);
			for (ControlPort cp : c.getControlsOnly()) if (cp.isForceExport()) defineGraphInput(cp);
		}
		for (Port[] w : wires) connect((OutputPort) w[0], (InputPort) w[1]);
	}

	public Set<Component> getAllComponents() {
		Set<Component> s = new LinkedHashSet<>(getComponents());
		s.addAll(bench.getComponents());
		return s;
	}

	public Set<Junction> getAllJunctions() {
		Set<Junction> s = new LinkedHashSet<>(getJunctions());
		s.addAll(bench.getJunctions());
		return s;
	}

	@Override
	public void init(Runner runner) {
		super.init(runner);
		bench.init(runner);
	}

	/** execute() runs graph and bench together, in connection order. */
	@Override
	protected Collection<Component> executedComponents() { return getAllComponents(); }

	/** Removes stale graph ports (of parts no longer in the graph) and exports missing AUTOEXPORT controls. */
	public void cleanupDesign() {
		for (Port p : new ArrayList<Port>(getInputs())) if (!inGraph(p)) undefineGraphInput((InputPort) p);
		for (Port p : new ArrayList<Port>(getOutputs())) if (!inGraph(p)) undefineGraphOutput((OutputPort) p);
		for (Component c : getComponents())
			for (ControlPort cp : c.getControlsOnly())
				if (cp.getPeer() == null && (cp.isForceExport() || cp.getDisplayMode() == ControlPort.DisplayMode.AUTOEXPORT)) defineGraphInput(cp);
	}

	private boolean inGraph(Port graphPort) {
		return getComponents().contains(((dsp.graph.PortWrapper) graphPort).getWrappedPort().getParent());
	}

	/** Empties graph, bench and attributes. */
	public void clearAll() {
		clear();
		bench.clear();
		getAttributes().clear();
		setOverrideName(null);
		Junction.resetIds();
	}

	public void backupToStream(OutputStream out) throws Exception {
		Document d = GraphXml.newDocument();
		Element root = d.createElement("schematic");
		d.appendChild(root);
		root.setAttribute("class", getClass().getName());
		if (getOverrideName() != null) root.setAttribute("override", getOverrideName());
		if (description != null) root.setAttribute("description", description);
		GraphXml.writeAttributes(d, root, this);
		GraphXml.writeBody(d, root, this, false);
		Element b = GraphXml.child(d, root, "bench");
		GraphXml.writeBody(d, b, bench, false);
		GraphXml.writeConnections(d, root, getAllComponents());
		GraphXml.write(d, out);
	}

	/** Replaces the content by the saved one, then tells the change listeners. */
	public void restoreFromStream(InputStream in) throws Exception {
		Element root = GraphXml.parse(in).getDocumentElement();
		clearAll();
		if (root.hasAttribute("override")) setOverrideName(root.getAttribute("override"));
		if (root.hasAttribute("description")) setDescription(root.getAttribute("description"));
		for (Element a : GraphXml.children(root, "attribute")) setAttribute(a.getAttribute("name"), a.getAttribute("value"));
		GraphXml.readBody(root, this);
		for (Element b : GraphXml.children(root, "bench")) GraphXml.readBody(b, bench);
		GraphXml.readConnections(root, this, getAllComponents());
		for (DataModelChangeListener l : listeners) l.modelLoaded();
	}

	@Override
	public String backupToString() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		backupToStream(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	@Override
	public void restoreFromString(String s) throws Exception {
		restoreFromStream(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
	}

	public void addChangeListener(DataModelChangeListener l) { listeners.add(l); }

	public void removeChangeListener(DataModelChangeListener l) { listeners.remove(l); }
}
