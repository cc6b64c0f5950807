// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.util;

/** A dotted version number such as "1.2.3". */
public class Version implements Comparable<Version> {

	private final int[] parts;
	private final String text;

	public Version(String v) {
		text = v == null ? "0" : v.trim();
		String[] s = text.split("\\.");
		parts = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			String d = s[i].replaceAll("[^0-9].*$", "");
			parts[i] = d.isEmpty() ? 0 : Integer.parseInt(d);
		}
	}

	public int compareTo(Version o) {
		for (int i = 0; i < Math.max(parts.length, o.parts.length); i++) {
			int a = i < parts.length ? parts[i] : 0, b = i < o.parts.length ? o.parts[i] : 0;
			if (a != b) return Integer.compare(a, b);
		}
		return 0;
	}

	public boolean isNewerThan(Version o) { return compareTo(o) > 0; }

	@Override
	public String toString() { return text; }
}
