// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

import dsp.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Named control values of a component or graph (for a graph: its defined graph controls). */
public class Preset {

	private final String name;
	private Component component;
	final Map<String, Float> values = new LinkedHashMap<>();
	File file;

	public Preset(String name, Component c) {
		this.name = name;
		this.component = c;
	}

	public String getName() { return name; }

	/** Captures the component's control values. */
	public void readFrom(Component c) {
		component = c;
		values.clear();
		for (ControlPort cp : c.getControlsOnly()) values.put(cp.getName(), cp.getValue());
	}

	/** Sets the component's controls to the captured values. */
	public void apply(Component c) {
		for (Map.Entry<String, Float> e : values.entrySet()) {
			Port p = c.getPort(e.getKey());
			if (p instanceof ControlPort) ((ControlPort) p).setValue(e.getValue());
		}
	}

	/** Values scaled to 0..1, comma separated, in the order of the indices given for the controls' capitalised C names. */
	public String getNormalisedValueString(HashMap<String, Integer> paramIndices) {
		int n = 0;
		for (int i : paramIndices.values()) n = Math.max(n, i + 1);
		float[] norm = new float[n];
		if (component != null)
			for (ControlPort cp : component.getControlsOnly()) {
				Integer i = paramIndices.get(Util.capitaliseC(cp.getName()));
				if (i == null) continue;
				float v = values.getOrDefault(cp.getName(), cp.getValue()), range = cp.getMaximumValue() - cp.getMinimumValue();
				norm[i] = range == 0 ? 0 : Math.max(0, Math.min(1, (v - cp.getMinimumValue()) / range));
			}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(i > 0 ? ", " : "").append(String.format(Locale.ROOT, "%.6f", norm[i]));
		return sb.toString();
	}

	@Override
	public String toString() { return name; }
}
