// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** Presets kept as files "&lt;name&gt;.preset" (control name = value) in a folder. */
public class PresetManager {

	private static final String EXT = ".preset";

	/** The presets in the folder, by name. */
	public static List<Preset> getPresets(File folder, Graph g) {
		List<Preset> l = new ArrayList<>();
		File[] files = folder == null ? null : folder.listFiles((d, n) -> n.endsWith(EXT));
		if (files == null) return l;
		Arrays.sort(files);
		for (File f : files) {
			try {
				l.add(load(f, g));
			} catch (IOException e) {
				dsp.util.Logger.log(e, "Cannot read preset " + f);
			}
		}
		return l;
	}

	public static Preset getPreset(String name, File folder, Graph g) throws Exception {
		File f = new File(folder, name + EXT);
		return f.isFile() ? load(f, g) : null;
	}

	/** Saves the graph's current control values as a preset. */
	public static Preset addPreset(String name, File folder, Graph g) throws Exception {
		Preset p = new Preset(name, g);
		p.readFrom(g);
		p.file = new File(folder, name + EXT);
		addPreset(p, g);
		return p;
	}

	/** Saves (again) a preset that was read from or added to a folder. */
	public static void addPreset(Preset p, Graph g) throws Exception {
		if (p.file == null) throw new IOException("Preset " + p.getName() + " has no folder");
		Properties props = new Properties();
		for (Map.Entry<String, Float> e : p.values.entrySet()) props.setProperty(e.getKey(), Float.toString(e.getValue()));
		p.file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(p.file)) {
			props.store(out, "Preset " + p.getName());
		}
	}

	public static void deletePreset(String name, File folder, Graph g) throws Exception {
		File f = new File(folder, name + EXT);
		if (f.exists() && !f.delete()) throw new IOException("Cannot delete " + f);
	}

	private static Preset load(File f, Graph g) throws IOException {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			props.load(in);
		}
		String n = f.getName();
		Preset p = new Preset(n.substring(0, n.length() - EXT.length()), g);
		p.file = f;
		for (ControlPort cp : g.getControlsOnly()) {
			String v = props.getProperty(cp.getName());
			if (v != null) p.values.put(cp.getName(), Float.parseFloat(v));
		}
		for (String k : props.stringPropertyNames()) p.values.putIfAbsent(k, Float.parseFloat(props.getProperty(k)));
		return p;
	}
}
