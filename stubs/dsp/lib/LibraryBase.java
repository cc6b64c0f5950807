// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.lib;

import dsp.graph.Component;
import dsp.graph.Graph;
import dsp.graph.GraphXml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/** What all libraries share: the model, file reading, and making items into components. */
public abstract class LibraryBase implements Library {

	protected LibraryModel model = new LibraryModel();
	protected String source;

	/** Makes the manager the component factory used when models are loaded (classes found through its libraries). */
	public static void registerFactory(LibraryManagerBase manager) {
		Component.factory = (className, typeName) -> manager.createComponent(className);
	}

	public String getName() { return model.getName(); }
	public LibraryType getLibraryType() { return model.getLibType(); }
	public String getSource() { return source; }
	public LibraryModel getModel() { return model; }
	public Set<LibraryItem> getComponents() { return model.getAllItems(); }

	/** Bytes of a file of the library, or null if absent. */
	protected abstract byte[] readFile(String path) throws IOException;

	protected ClassLoader getClassLoader() throws Exception { return LibraryBase.class.getClassLoader(); }

	public String loadScript(String path) throws Exception {
		byte[] b = readFile(path);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	public byte[] loadBinary(String path) throws Exception { return readFile(path); }

	/** A new component of the item's class, or the graph stored in the item's graph file. */
	public Component manufactureComponent(LibraryItem item) throws Exception {
		String gf = item.getComponentGraphFile();
		if (gf.isEmpty())
			return (Component) Class.forName(item.getComponentClazz(), true, getClassLoader()).getDeclaredConstructor().newInstance();
		byte[] b = readFile(gf);
		if (b == null) throw new Exception("Graph file " + gf + " missing in library " + getName());
		Component c = GraphXml.readComponent(GraphXml.parse(new ByteArrayInputStream(b)).getDocumentElement());
		if (c instanceof Graph && ((Graph) c).getOverrideName() == null) ((Graph) c).setOverrideName(item.getComponentName());
		return c;
	}
}
