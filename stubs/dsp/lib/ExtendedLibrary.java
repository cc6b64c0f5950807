// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.lib;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** A library in a jar or zip (or a folder): its library XML at the root, component classes and files inside. */
public class ExtendedLibrary extends LibraryBase {

	private ClassLoader loader;

	public ExtendedLibrary(String path) {
		source = path;
		model.setName(new File(path).getName());
	}

	/** Reads the library XML. */
	public void init() throws Exception {
		LibraryModel m = LibraryXmlCodec.load(this, getResourceAsStream(getLibraryFile()));
		if (m.getName() == null || m.getName().isEmpty()) m.setName(new File(source).getName().replaceFirst("\\.[^.]*$", ""));
		model = m;
	}

	/** Name of the library XML inside: library.xml, else the first root file ending in library.xml. */
	public String getLibraryFile() throws IOException {
		File f = new File(source);
		String found = null;
		if (f.isDirectory()) {
			String[] names = f.list();
			if (names != null) for (String n : names) if (n.endsWith("library.xml") && (found == null || n.equals("library.xml"))) found = n;
		} else {
			try (ZipFile z = new ZipFile(f)) {
				for (Enumeration<? extends ZipEntry> en = z.entries(); en.hasMoreElements();) {
					String n = en.nextElement().getName();
					if (!n.contains("/") && n.endsWith("library.xml") && (found == null || n.equals("library.xml"))) found = n;
				}
			}
		}
		return found == null ? "library.xml" : found;
	}

	/** A file of the library, or null if absent. */
	public InputStream getResourceAsStream(String name) throws IOException {
		byte[] b = readFile(name);
		return b == null ? null : new ByteArrayInputStream(b);
	}

	@Override
	protected byte[] readFile(String path) throws IOException {
		File f = new File(source);
		if (f.isDirectory()) {
			File x = new File(f, path);
			return x.isFile() ? Files.readAllBytes(x.toPath()) : null;
		}
		if (!f.isFile()) return null;
		try (ZipFile z = new ZipFile(f)) {
			ZipEntry e = z.getEntry(path);
			if (e == null) return null;
			try (InputStream in = z.getInputStream(e)) {
				return in.readAllBytes();
			}
		}
	}

	@Override
	protected synchronized ClassLoader getClassLoader() throws Exception {
		if (loader == null) loader = new URLClassLoader(new URL[] { new File(source).toURI().toURL() }, LibraryBase.class.getClassLoader());
		return loader;
	}
}
