// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML form of components and graphs: &lt;component class type name&gt; with &lt;attribute&gt;, &lt;control&gt; values,
 * and for a graph its components, &lt;connection&gt;s and &lt;graphinput|graphoutput|graphcontrol&gt; port definitions.
 */
public class GraphXml {

	public static Document newDocument() throws Exception { return builder().newDocument(); }

	public static Document parse(InputStream in) throws Exception { return builder().parse(in); }

	private static DocumentBuilder builder() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder();
	}

	public static void write(Document d, OutputStream out) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		t.transform(new DOMSource(d), new StreamResult(out));
	}

	/** A component as a &lt;component&gt; element (a graph with its whole content). */
	public static Element writeComponent(Document d, Component c) {
		Element e = d.createElement("component");
		e.setAttribute("class", c.getClass().getName());
		e.setAttribute("type", c.typeName);
		if (c.assignedName != null) e.setAttribute("name", c.assignedName);
		if (c.description != null) e.setAttribute("description", c.description);
		if (c.displayName != null) e.setAttribute("display", c.displayName);
		writeAttributes(d, e, c);
		if (c instanceof Graph) {
			Graph g = (Graph) c;
			if (g.getOverrideName() != null) e.setAttribute("override", g.getOverrideName());
			writeBody(d, e, g, true);
		} else {
			for (ControlPort cp : c.getControlsOnly()) {
				Element x = child(d, e, "control");
				x.setAttribute("name", cp.getName());
				x.setAttribute("value", Float.toString(cp.value));
				x.setAttribute("mode", cp.getDisplayMode().name());
				x.setAttribute("preferred", cp.getPreferredDisplayMode().name());
				if (cp.isForceExport()) x.setAttribute("forceexport", "true");
			}
		}
		return e;
	}

	public static void writeAttributes(Document d, Element e, Component c) {
		synchronized (c.getAttributes()) {
			for (Map.Entry<String, String> a : c.getAttributes().entrySet()) {
				Element x = child(d, e, "attribute");
				x.setAttribute("name", a.getKey());
				x.setAttribute("value", a.getValue());
			}
		}
	}

	/** A graph's components, (optionally) their connections, and its defined ports. */
	public static void writeBody(Document d, Element e, Graph g, boolean withConnections) {
		for (Component c : g.getComponents()) e.appendChild(writeComponent(d, c));
		if (withConnections) writeConnections(d, e, g.getComponents());
		for (InputPort p : g.getInputs()) writePortDef(d, e, g, p, p instanceof ControlPort ? "graphcontrol" : "graphinput");
		for (OutputPort p : g.getOutputs()) writePortDef(d, e, g, p, "graphoutput");
	}

	private static void writePortDef(Document d, Element e, Graph g, Port p, String tag) {
		Port w = ((PortWrapper) p).getWrappedPort();
		Element x = child(d, e, tag);
		x.setAttribute("name", p.getName());
		x.setAttribute("ref", w.getParent().getAssignedName());
		x.setAttribute("port", w.getName());
		if (g.isPortHidden((PortWrapper) p)) x.setAttribute("hidden", "true");
		if (p instanceof ControlPort) {
			ControlPort cp = (ControlPort) p;
			x.setAttribute("mode", cp.getDisplayMode().name());
			x.setAttribute("preferred", cp.getPreferredDisplayMode().name());
			x.setAttribute("min", Float.toString(cp.getMinimumValue()));
			x.setAttribute("max", Float.toString(cp.getMaximumValue()));
			x.setAttribute("default", Float.toString(cp.getDefaultValue()));
		}
	}

	/** The connections whose both ends belong to components of the scope. */
	public static void writeConnections(Document d, Element e, Collection<Component> scope) {
		for (Component c : scope)
			for (OutputPort o : c.getOutputs()) {
				Junction j = o.junction;
				if (j == null) continue;
				for (Port in : j.getDrains()) {
					if (!scope.contains(in.getParent())) continue;
					Element x = child(d, e, "connection");
					x.setAttribute("source", c.getAssignedName());
					x.setAttribute("output", o.getName());
					x.setAttribute("target", in.getParent().getAssignedName());
					x.setAttribute("input", in.getName());
				}
			}
	}

	/** Makes a component from its element through Component.factory. */
	public static Component readComponent(Element e) throws Exception {
		Component c = Component.factory.create(e.getAttribute("class"), e.getAttribute("type"));
		readInto(e, c);
		return c;
	}

	/** Sets the component's names, attributes (in order), content (a graph) and control values from its element. */
	public static void readInto(Element e, Component c) throws Exception {
		if (e.hasAttribute("type")) c.setTypeName(e.getAttribute("type"));
		if (e.hasAttribute("name")) c.setAssignedName(e.getAttribute("name"));
		if (e.hasAttribute("description")) c.setDescription(e.getAttribute("description"));
		if (e.hasAttribute("display")) c.setDisplayName(e.getAttribute("display"));
		for (Element a : children(e, "attribute")) c.setAttribute(a.getAttribute("name"), a.getAttribute("value"));
		if (c instanceof Graph) {
			Graph g = (Graph) c;
			g.clear();
			if (e.hasAttribute("override")) g.setOverrideName(e.getAttribute("override"));
			readBody(e, g);
		}
		for (Element x : children(e, "control")) {
			Port p = c.getPort(x.getAttribute("name"));
			if (!(p instanceof ControlPort)) continue;
			ControlPort cp = (ControlPort) p;
			readModes(x, cp);
			cp.setForceExport("true".equals(x.getAttribute("forceexport")));
			if (x.hasAttribute("value")) cp.setValue(Float.parseFloat(x.getAttribute("value")));
		}
	}

	private static void readModes(Element x, ControlPort cp) {
		if (x.hasAttribute("mode")) cp.setDisplayMode(ControlPort.DisplayMode.valueOf(x.getAttribute("mode")));
		if (x.hasAttribute("preferred")) cp.setPreferredDisplayMode(ControlPort.DisplayMode.valueOf(x.getAttribute("preferred")));
	}

	/** Adds the element's components to the graph (skipping ones that cannot be made), then its connections and port definitions. */
	public static void readBody(Element e, Graph g) throws Exception {
		for (Element x : children(e, "component")) {
			try {
				g.addComponent(readComponent(x));
			} catch (Exception ex) { // e.g. its library is not installed: leave it out
				dsp.util.Logger.logToGuiWarn(ex, "Cannot make component " + x.getAttribute("name") + " (" + x.getAttribute("class") + ")");
			}
		}
		readConnections(e, g, g.getComponents());
		for (Element x : children(e, null)) {
			String tag = x.getTagName();
			if (!tag.startsWith("graph")) continue;
			Component c = g.getComponent(x.getAttribute("ref"));
			Port inner = c == null ? null : c.getPort(x.getAttribute("port"));
			Port gp = null;
			if (tag.equals("graphoutput") && inner instanceof OutputPort) gp = g.defineGraphOutput(x.getAttribute("name"), (OutputPort) inner);
			else if (!tag.equals("graphoutput") && inner instanceof InputPort) gp = g.defineGraphInput(x.getAttribute("name"), (InputPort) inner);
			if (gp == null) continue;
			if (gp instanceof ControlPort) {
				ControlPort cp = (ControlPort) gp;
				readModes(x, cp);
				if (x.hasAttribute("min")) cp.setMinimumValue(Float.parseFloat(x.getAttribute("min")));
				if (x.hasAttribute("max")) cp.setMaximumValue(Float.parseFloat(x.getAttribute("max")));
				if (x.hasAttribute("default")) cp.setDefaultValue(Float.parseFloat(x.getAttribute("default")));
			}
			if ("true".equals(x.getAttribute("hidden"))) g.hidePort((PortWrapper) gp);
		}
	}

	/** Makes the element's connections between components of the scope. */
	public static void readConnections(Element e, Graph g, Collection<Component> scope) {
		Map<String, Component> byName = new HashMap<>();
		for (Component c : scope) byName.put(c.getAssignedName(), c);
		for (Element x : children(e, "connection")) {
			Component src = byName.get(x.getAttribute("source")), dst = byName.get(x.getAttribute("target"));
			OutputPort o = src == null ? null : src.getOutputPort(x.getAttribute("output"));
			InputPort i = dst == null ? null : dst.getInputPort(x.getAttribute("input"));
			if (o != null && i != null) g.connect(o, i);
		}
	}

	/** A plain Graph copy of the graph, made through its XML. */
	public static Graph copy(Graph g) throws Exception {
		Graph c = new Graph();
		readInto(writeComponent(newDocument(), g), c);
		return c;
	}

	public static Element child(Document d, Element parent, String tag) {
		Element x = d.createElement(tag);
		parent.appendChild(x);
		return x;
	}

	/** The child elements with the tag (all when tag is null). */
	public static List<Element> children(Element e, String tag) {
		List<Element> l = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName()))) l.add((Element) n);
		return l;
	}
}
