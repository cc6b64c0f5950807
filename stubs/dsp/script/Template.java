// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.script;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A text template: {@code <%%name%%>} is replaced by the variable's value (empty if unset);
 * {@code <%%repeat-row%%>...<%%/repeat%%>} is repeated once per row of table "row", each row's values
 * filling the body's variables. putRowVariable starts a new row when the key is already in the last row.
 */
public class Template {

	private static final String OPEN = "<%%", CLOSE = "%%>", REPEAT = "repeat-", END = "<%%/repeat%%>";
	private final String text;
	private final Map<String, String> variables = new HashMap<>();
	private final Map<String, List<Map<String, String>>> rows = new HashMap<>();

	public static Template getTemplate(String path) throws IOException {
		return new Template(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
	}

	public Template(String text) {
		this.text = text;
	}

	public Template(InputStream in) throws IOException {
		if (in == null) throw new IOException("No template stream");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream is = in) {
			is.transferTo(out);
		}
		this.text = out.toString(StandardCharsets.UTF_8);
	}

	public void putVariable(String name, String value) {
		variables.put(name, value);
	}

	public void putRowVariable(String row, String key, String value) {
		List<Map<String, String>> table = rows.computeIfAbsent(row, k -> new ArrayList<>());
		if (table.isEmpty() || table.get(table.size() - 1).containsKey(key)) table.add(new LinkedHashMap<>());
		table.get(table.size() - 1).put(key, value);
	}

	public String get() {
		StringBuilder out = new StringBuilder();
		int pos = 0;
		while (true) {
			int start = text.indexOf(OPEN + REPEAT, pos);
			int tagEnd = start < 0 ? -1 : text.indexOf(CLOSE, start);
			int end = tagEnd < 0 ? -1 : text.indexOf(END, tagEnd);
			if (end < 0) break;
			out.append(fill(text.substring(pos, start), null));
			String body = text.substring(tagEnd + CLOSE.length(), end);
			List<Map<String, String>> table = rows.get(text.substring(start + OPEN.length() + REPEAT.length(), tagEnd));
			if (table != null) for (Map<String, String> r : table) out.append(fill(body, r));
			pos = end + END.length();
		}
		return out.append(fill(text.substring(pos), null)).toString();
	}

	private String fill(String s, Map<String, String> row) {
		StringBuilder out = new StringBuilder();
		int pos = 0, start;
		while ((start = s.indexOf(OPEN, pos)) >= 0) {
			int end = s.indexOf(CLOSE, start + OPEN.length());
			if (end < 0) break;
			String name = s.substring(start + OPEN.length(), end);
			String v = row != null && row.containsKey(name) ? row.get(name) : variables.get(name);
			out.append(s, pos, start).append(v == null ? "" : v);
			pos = end + CLOSE.length();
		}
		return out.append(s.substring(pos)).toString();
	}

	public void writeTo(PrintStream ps) {
		ps.print(get());
		ps.flush();
	}
}
