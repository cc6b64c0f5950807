// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.lib;

import dsp.graph.Graph;
import dsp.graph.GraphXml;
import dsp.script.ComponentModel;
import dsp.util.Progress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;

/** The user's own library, a jar the export wizard adds graph components to and from which they can be deleted. */
public class UserLibrary extends ExtendedLibrary {

	public UserLibrary(String jarPath) {
		super(jarPath);
		model.setLibType(LibraryType.User);
	}

	/** Makes the jar (with an empty library XML) unless it exists, then reads it. */
	public void createUserLibrary(String name, String jarPath) throws Exception {
		source = jarPath;
		if (!new File(jarPath).exists()) {
			model = new LibraryModel();
			model.setName(name);
			model.setLibType(LibraryType.User);
			model.setDescription("Components made by the user");
			rewrite(new LinkedHashMap<>(), null);
		}
		init();
	}

	/** Stores the graph as a component of the library (replacing one of the same name). */
	public void defineItemFromGraph(String category, String name, Graph graph, String iconPath, String description, Progress progress) throws Exception {
		if (name == null || name.trim().isEmpty()) throw new Exception("The component needs a name");
		String key = name.trim().replaceAll("[^A-Za-z0-9_]", "_");
		graph.setOverrideName(name);
		if (description != null) graph.setDescription(description);
		if (progress != null) progress.update(40, "Storing graph " + name + "...");
		Document d = GraphXml.newDocument();
		d.appendChild(GraphXml.writeComponent(d, graph));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GraphXml.write(d, out);
		Map<String, byte[]> files = new LinkedHashMap<>();
		files.put("user/" + key + ".dgml", out.toByteArray());
		String icon = "";
		if (iconPath != null && new File(iconPath).isFile()) {
			String n = new File(iconPath).getName();
			icon = key + (n.lastIndexOf('.') >= 0 ? n.substring(n.lastIndexOf('.')) : ".png");
			files.put("user/" + icon, Files.readAllBytes(new File(iconPath).toPath()));
		}
		files.put("user/" + name + ".md", ("# " + name + "\n\n" + graph.getDescription() + "\n").getBytes(StandardCharsets.UTF_8));
		for (LibraryItem old : getComponents()) if (old.getComponentName().equals(name)) model.removeItem(old);
		model.addItem(new LibraryItem(this, null, "user." + key, name, category == null || category.isEmpty() ? "User" : category,
				graph.getDescription(), icon, "", "user/" + key + ".dgml"));
		if (progress != null) progress.update(70, "Writing library " + getName() + "...");
		rewrite(files, null);
		if (progress != null) progress.update(90, "Component " + name + " added to " + getName());
	}

	/** Stores the model's graph as a component named, described and placed as the model says. */
	public void defineItemFromModel(ComponentModel model, Progress progress) throws Exception {
		defineItemFromGraph(model.getCategory(), model.getName(), model.getGraph(), model.getIconLocation(), model.getDescription(), progress);
	}

	public void deleteItem(LibraryItem item) throws Exception {
		if (item.getLibrary() != this) throw new Exception(item.getComponentName() + " is not in " + getName());
		model.removeItem(item);
		String gf = item.getComponentGraphFile();
		String dir = gf.contains("/") ? gf.substring(0, gf.lastIndexOf('/') + 1) : "";
		rewrite(new LinkedHashMap<>(), new String[] { gf, dir + item.getComponentIcon(), dir + item.getComponentName() + ".md" });
	}

	/** Writes the jar anew: its entries less the removed ones, the given files, and the library XML. */
	private synchronized void rewrite(Map<String, byte[]> files, String[] removed) throws Exception {
		File jar = new File(source);
		Map<String, byte[]> all = new LinkedHashMap<>();
		if (jar.isFile()) {
			try (ZipFile z = new ZipFile(jar)) {
				for (Enumeration<? extends ZipEntry> en = z.entries(); en.hasMoreElements();) {
					ZipEntry e = en.nextElement();
					if (e.isDirectory()) continue;
					try (InputStream in = z.getInputStream(e)) {
						all.put(e.getName(), in.readAllBytes());
					}
				}
			}
		}
		if (removed != null) for (String r : removed) all.remove(r);
		all.putAll(files);
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		LibraryXmlCodec.save(model, xml);
		all.put(jar.isFile() ? getLibraryFile() : "library.xml", xml.toByteArray());
		if (jar.getAbsoluteFile().getParentFile() != null) jar.getAbsoluteFile().getParentFile().mkdirs();
		File tmp = new File(jar.getAbsolutePath() + ".tmp");
		try (ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(tmp))) {
			for (Map.Entry<String, byte[]> e : all.entrySet()) {
				zo.putNextEntry(new ZipEntry(e.getKey()));
				zo.write(e.getValue());
				zo.closeEntry();
			}
		}
		Files.move(tmp.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
