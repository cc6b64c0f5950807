// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.lib;

import dsp.graph.GraphXml;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads and writes a library XML:
 * {@code <library name="" type="Core|Extended|User" description=""><component class="" name="" category=""
 * description="" icon="" symbol="" graph="" id=""/>...</library>}.
 */
public class LibraryXmlCodec {

	public static LibraryModel load(Library library, InputStream in) throws Exception {
		if (in == null) throw new Exception("No library description found");
		Document doc;
		try (InputStream is = in) {
			doc = GraphXml.parse(is);
		}
		Element root = doc.getDocumentElement();
		if (!"library".equals(root.getTagName())) throw new Exception("Not a library description: <" + root.getTagName() + ">");
		LibraryModel model = new LibraryModel();
		model.setName(root.getAttribute("name"));
		model.setDescription(root.getAttribute("description"));
		if (!root.getAttribute("type").isEmpty()) model.setLibType(Library.LibraryType.valueOf(root.getAttribute("type")));
		NodeList comps = root.getElementsByTagName("component");
		for (int i = 0; i < comps.getLength(); i++) {
			Element c = (Element) comps.item(i);
			model.addItem(new LibraryItem(library, c.getAttribute("id"), c.getAttribute("class"), c.getAttribute("name"), c.getAttribute("category"),
					c.getAttribute("description"), c.getAttribute("icon"), c.getAttribute("symbol"), c.getAttribute("graph")));
		}
		return model;
	}

	public static void save(LibraryModel model, OutputStream out) throws Exception {
		Document doc = GraphXml.newDocument();
		Element root = doc.createElement("library");
		doc.appendChild(root);
		root.setAttribute("name", model.getName());
		root.setAttribute("type", model.getLibType().name());
		if (model.getDescription() != null && !model.getDescription().isEmpty()) root.setAttribute("description", model.getDescription());
		for (LinkedHashSet<LibraryItem> section : model.getItems().values()) {
			for (LibraryItem item : section) {
				Element c = doc.createElement("component");
				if (!item.getIdentifier().equals(item.getComponentClazz())) c.setAttribute("id", item.getIdentifier());
				c.setAttribute("class", item.getComponentClazz());
				c.setAttribute("name", item.getComponentName());
				set(c, "category", item.getComponentCategory());
				set(c, "description", item.getComponentDescription());
				set(c, "icon", item.getComponentIcon());
				set(c, "symbol", item.getComponentSymbol());
				set(c, "graph", item.getComponentGraphFile());
				root.appendChild(c);
			}
		}
		GraphXml.write(doc, out);
	}

	private static void set(Element e, String name, String value) {
		if (value != null && !value.isEmpty()) e.setAttribute(name, value);
	}
}
