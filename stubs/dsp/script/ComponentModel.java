// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.script;

import dsp.graph.ControlPort;
import dsp.graph.Graph;
import dsp.graph.GraphXml;
import dsp.graph.InputPort;
import dsp.graph.OutputPort;
import dsp.graph.Port;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** What a graph offers as a component (name, category, description, icon, ports), for translators and the library. */
public class ComponentModel {

	/** One port of the component; min/max/def/states only for controls. */
	public static class PortModel {
		public final String name, description, dataType;
		public final float min, max, def;
		public final List<String> states;

		PortModel(Port p) {
			name = p.getName();
			description = p.getDescription();
			dataType = p.getDataType() == null ? null : p.getDataType().getTypeName();
			ControlPort cp = p instanceof ControlPort ? (ControlPort) p : null;
			min = cp == null ? 0 : cp.getMinimumValue();
			max = cp == null ? 0 : cp.getMaximumValue();
			def = cp == null ? 0 : cp.getDefaultValue();
			states = cp == null || cp.getStateNames() == null ? null : new ArrayList<>(cp.getStateNames());
		}
	}

	private final Graph graph;
	private String name, category, description, iconLocation;
	private final List<PortModel> inputs = new ArrayList<>(), outputs = new ArrayList<>(), controls = new ArrayList<>();

	public ComponentModel(Graph graph) {
		this.graph = graph;
		name = graph.getTypeName();
		description = graph.getDescription();
		for (InputPort p : graph.getDefinedGraphInputs()) inputs.add(new PortModel(p));
		for (OutputPort p : graph.getDefinedGraphOutputs()) outputs.add(new PortModel(p));
		for (ControlPort p : graph.getDefinedGraphControls()) controls.add(new PortModel(p));
	}

	/** The graph the component is made of. */
	public Graph getGraph() { return graph; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getIconLocation() { return iconLocation; }
	public void setIconLocation(String iconLocation) { this.iconLocation = iconLocation; }
	public List<PortModel> getInputs() { return inputs; }
	public List<PortModel> getOutputs() { return outputs; }
	public List<PortModel> getControls() { return controls; }

	/** The script: the component's description, its ports, and its graph as a &lt;component&gt; element. */
	public String toXml() throws Exception {
		Document d = GraphXml.newDocument();
		Element root = d.createElement("script");
		d.appendChild(root);
		root.setAttribute("name", name);
		if (category != null) root.setAttribute("category", category);
		if (description != null) root.setAttribute("description", description);
		if (iconLocation != null) root.setAttribute("icon", iconLocation);
		ports(d, root, "input", inputs);
		ports(d, root, "output", outputs);
		ports(d, root, "control", controls);
		root.appendChild(GraphXml.writeComponent(d, graph));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GraphXml.write(d, out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void ports(Document d, Element root, String tag, List<PortModel> ports) {
		for (PortModel p : ports) {
			Element e = GraphXml.child(d, root, tag);
			e.setAttribute("name", p.name);
			if (p.description != null) e.setAttribute("description", p.description);
			if (p.dataType != null) e.setAttribute("type", p.dataType);
			if (tag.equals("control")) {
				e.setAttribute("min", Float.toString(p.min));
				e.setAttribute("max", Float.toString(p.max));
				e.setAttribute("default", Float.toString(p.def));
				if (p.states != null) e.setAttribute("states", String.join("|", p.states));
			}
		}
	}
}
