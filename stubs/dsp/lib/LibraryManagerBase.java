// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.lib;

import dsp.graph.Component;
import dsp.graph.Graph;
import dsp.graph.GraphXml;
import dsp.model.SchematicModel;
import dsp.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The library of libraries: itself the core library (its items come from the class path resource
 * {@value #CORE}), holding the libraries listed in its library file
 * ({@code <libraries><core resource=""/><library path=""/>...</libraries>}, made with the core library when absent).
 */
public class LibraryManagerBase extends LibraryBase {

	public static final String CORE = "dsp/lib/core-library.xml";
	private static SchematicModel namingModel;
	/** The library file; relative names are taken against the working folder (the program makes it absolute). */
	protected String libraryFile = "library/libraries.xml";
	private boolean autosave = true;
	private volatile boolean busy;
	private final Map<String, Long> stamps = new HashMap<>();

	public LibraryManagerBase() {
		source = CORE;
		model.setName("Core");
		model.setLibType(LibraryType.Core);
	}

	/** Loads the libraries listed in the library file (writing it first if absent). */
	public void init() {
		busy = true;
		try {
			File f = new File(libraryFile);
			if (!f.exists()) {
				model = new LibraryModel();
				save();
			}
			LibraryModel m = new LibraryModel();
			m.setName("Core");
			m.setLibType(LibraryType.Core);
			stamps.clear();
			stamps.put(f.getAbsolutePath(), f.lastModified());
			Document d;
			try (InputStream in = new FileInputStream(f)) {
				d = GraphXml.parse(in);
			}
			NodeList core = d.getElementsByTagName("core");
			for (int i = 0; i < core.getLength(); i++) {
				String res = ((Element) core.item(i)).getAttribute("resource");
				try {
					source = res;
					LibraryModel cm = LibraryXmlCodec.load(this, getClassLoader().getResourceAsStream(res));
					m.setName(cm.getName());
					m.setDescription(cm.getDescription());
					for (LibraryItem item : cm.getAllItems()) m.addItem(item);
				} catch (Exception e) {
					Logger.log(e, "Cannot load core library " + res);
				}
			}
			NodeList libs = d.getElementsByTagName("library");
			for (int i = 0; i < libs.getLength(); i++) {
				String path = ((Element) libs.item(i)).getAttribute("path");
				try {
					m.addLibrary(open(path));
				} catch (Exception e) {
					Logger.log(e, "Cannot load library " + path);
				}
			}
			model = m;
			if (autosave) save();
		} catch (Exception e) {
			Logger.log(e, "Cannot load the library file " + libraryFile);
		} finally {
			busy = false;
		}
	}

	private ExtendedLibrary open(String path) throws Exception {
		ExtendedLibrary lib = new ExtendedLibrary(path);
		if (LibraryXmlCodec.load(null, lib.getResourceAsStream(lib.getLibraryFile())).getLibType() == LibraryType.User) lib = new UserLibrary(path);
		lib.init();
		stamps.put(new File(path).getAbsolutePath(), new File(path).lastModified());
		return lib;
	}

	/** Writes the library file: the core library and the held libraries' paths. */
	public void save() {
		try {
			Document d = GraphXml.newDocument();
			Element root = d.createElement("libraries");
			d.appendChild(root);
			Element core = d.createElement("core");
			core.setAttribute("resource", CORE);
			root.appendChild(core);
			for (Library l : model.getLibraries()) {
				Element e = d.createElement("library");
				e.setAttribute("path", new File(l.getSource()).getAbsolutePath());
				root.appendChild(e);
			}
			File f = new File(libraryFile);
			if (f.getAbsoluteFile().getParentFile() != null) f.getAbsoluteFile().getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				GraphXml.write(d, out);
			}
			stamps.put(f.getAbsolutePath(), f.lastModified());
		} catch (Exception e) {
			Logger.log(e, "Cannot save the library file " + libraryFile);
		}
	}

	/** Whether init saves the library file after loading it. */
	public void setAutosave(boolean autosave) { this.autosave = autosave; }

	/** True while init loads the libraries. */
	public boolean isBusy() { return busy; }

	/** Reads again the held libraries whose files changed on disk since they were loaded. */
	public void refresh() {
		for (Library l : model.getLibraries()) {
			File f = new File(l.getSource()).getAbsoluteFile();
			Long old = stamps.get(f.getPath());
			if (l instanceof ExtendedLibrary && f.exists() && (old == null || old != f.lastModified())) {
				try {
					((ExtendedLibrary) l).init();
					stamps.put(f.getPath(), f.lastModified());
				} catch (Exception e) {
					Logger.log(e, "Cannot reload library " + f);
				}
			}
		}
	}

	@Override
	protected byte[] readFile(String path) throws IOException {
		try (InputStream in = LibraryManagerBase.class.getClassLoader().getResourceAsStream(path)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	public LibraryItem getItemByIdentifier(String identifier) {
		for (LibraryItem i : getComponents()) if (i.getIdentifier().equals(identifier)) return i;
		for (Library l : model.getLibraries())
			for (LibraryItem i : l.getComponents()) if (i.getIdentifier().equals(identifier)) return i;
		return null;
	}

	/** The item a component was made from: by class, or (graph items) by the graph's type name. */
	public LibraryItem getItemByComponent(Component c) {
		LibraryItem byName = null;
		for (Library l : allLibraries())
			for (LibraryItem i : l.getComponents()) {
				if (i.getComponentGraphFile().isEmpty() && i.getComponentClazz().equals(c.getClass().getName())) return i;
				if (byName == null && c instanceof Graph && !i.getComponentGraphFile().isEmpty() && i.getComponentName().equals(c.getTypeName())) byName = i;
			}
		return byName;
	}

	private List<Library> allLibraries() {
		List<Library> l = new ArrayList<>();
		l.add(this);
		l.addAll(model.getLibraries());
		return l;
	}

	/** Makes the item's component through its library (described by the item unless it describes itself), named uniquely in the model last given to resetFactoryId. */
	@Override
	public Component manufactureComponent(LibraryItem item) throws Exception {
		if (item == null) throw new Exception("No library item");
		Library lib = item.getLibrary();
		Component c = lib == null || lib == this ? super.manufactureComponent(item) : lib.manufactureComponent(item);
		if (c.getDescription().isEmpty()) c.setDescription(item.getComponentDescription());
		SchematicModel m = namingModel;
		if (m != null) {
			String base = c.getTypeName().replaceAll("\\s+", "");
			Set<String> used = new HashSet<>();
			for (Component o : m.getAllComponents()) used.add(o.getAssignedName());
			int n = 1;
			while (used.contains(base + n)) n++;
			c.setAssignedName(base + n);
		}
		return c;
	}

	/** Makes a component of a saved class: through the library holding that class, else the class path. */
	Component createComponent(String className) throws Exception {
		for (Library l : allLibraries())
			for (LibraryItem i : l.getComponents())
				if (i.getComponentGraphFile().isEmpty() && i.getComponentClazz().equals(className)) return l.manufactureComponent(i);
		return (Component) Class.forName(className).getDeclaredConstructor().newInstance();
	}

	/** Names of new components are made unique within this model (after it was loaded or cleared). */
	public static void resetFactoryId(SchematicModel model) {
		namingModel = model;
	}
}
