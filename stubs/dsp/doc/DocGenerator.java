// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.doc;

import dsp.func.Function;
import dsp.func.Struct;
import dsp.graph.Component;
import dsp.graph.ControlPort;
import dsp.graph.Port;

import java.util.List;

/** HTML documentation (usable inside Markdown too: no blank lines within a block) of components, functions and structs. */
public class DocGenerator {

	public static String generateDocs(Component c) {
		StringBuilder sb = new StringBuilder();
		sb.append("<p><b>").append(esc(c.getTypeName())).append("</b>");
		if (!c.getDescription().isEmpty()) sb.append(": ").append(esc(c.getDescription()));
		sb.append("</p>\n\n");
		ports(sb, "Inputs", c.getInputsOnly());
		ports(sb, "Outputs", c.getOutputs());
		List<ControlPort> controls = c.getControlsOnly();
		if (!controls.isEmpty()) {
			sb.append("<table><tr><th>Control</th><th>Description</th><th>Minimum</th><th>Maximum</th><th>Default</th></tr>\n");
			for (ControlPort p : controls) {
				sb.append("<tr><td>").append(esc(p.getName())).append("</td><td>").append(esc(p.getDescription()));
				if (p.getStateNames() != null) sb.append(" (").append(esc(String.join(", ", p.getStateNames()))).append(')');
				sb.append("</td><td>").append(p.getMinimumValue()).append("</td><td>").append(p.getMaximumValue())
						.append("</td><td>").append(p.getDefaultValue()).append("</td></tr>\n");
			}
			sb.append("</table>\n\n");
		}
		return sb.toString();
	}

	private static void ports(StringBuilder sb, String title, List<? extends Port> ports) {
		if (ports.isEmpty()) return;
		sb.append("<table><tr><th>").append(title).append("</th><th>Description</th><th>Type</th></tr>\n");
		for (Port p : ports)
			sb.append("<tr><td>").append(esc(p.getName())).append("</td><td>").append(esc(p.getDescription())).append("</td><td>")
					.append(p.getDataType() == null ? "signal" : esc(p.getDataType().getTypeName())).append("</td></tr>\n");
		sb.append("</table>\n\n");
	}

	public static String generateDocs(Function f) {
		if (f == null) return "<p>No such function.</p>";
		StringBuilder sb = new StringBuilder();
		String[] names = f.getParameterNames(), types = f.getParameterTypes();
		sb.append("<h1>").append(esc(f.getName())).append("</h1>\n<p>Tribe <b>").append(esc(f.getTribe())).append("</b>, version ")
				.append(f.getVersion()).append("</p>\n<pre>").append(esc(f.getReturnType())).append(' ').append(esc(f.getName())).append('(');
		for (int i = 0; i < names.length; i++) sb.append(i > 0 ? ", " : "").append(esc(types[i])).append(' ').append(esc(names[i]));
		sb.append(")</pre>\n<p>").append(esc(f.getDescription())).append("</p>\n");
		table(sb, "Parameter", names, types);
		sb.append("<p>Returns: ").append(esc(f.getReturnType())).append("</p>\n");
		return sb.toString();
	}

	public static String generateDocs(Struct s) {
		if (s == null) return "<p>No such struct.</p>";
		StringBuilder sb = new StringBuilder();
		sb.append("<h1>struct ").append(esc(s.getName())).append("</h1>\n<p>Tribe <b>").append(esc(s.getTribe())).append("</b>, version ")
				.append(s.getVersion()).append("</p>\n<p>").append(esc(s.getDescription())).append("</p>\n");
		table(sb, "Field", s.getFieldNames(), s.getFieldTypes());
		return sb.toString();
	}

	private static void table(StringBuilder sb, String title, String[] names, String[] types) {
		if (names.length == 0) return;
		sb.append("<table><tr><th>").append(title).append("</th><th>Type</th></tr>\n");
		for (int i = 0; i < names.length; i++) sb.append("<tr><td>").append(esc(names[i])).append("</td><td>").append(esc(types[i])).append("</td></tr>\n");
		sb.append("</table>\n");
	}

	private static String esc(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
