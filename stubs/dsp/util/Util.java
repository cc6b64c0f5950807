// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** File and name helpers. */
public class Util {

	public static String loadFile(String path) throws IOException { return loadFile(new File(path)); }

	public static String loadFile(File f) throws IOException { return new String(loadFileBin(f), StandardCharsets.UTF_8); }

	public static byte[] loadFileBin(File f) throws IOException { return Files.readAllBytes(f.toPath()); }

	public static void saveFile(File f, byte[] data) throws IOException {
		mkParent(f);
		Files.write(f.toPath(), data);
	}

	public static void saveFile(File f, String text) throws IOException { saveFile(f, text.getBytes(StandardCharsets.UTF_8)); }

	/** Copies src to dst, creating dst's parent folders. */
	public static void copyFile(File src, File dst) throws IOException {
		mkParent(dst);
		Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static void closeQuietly(Closeable c) {
		if (c == null) return;
		try { c.close(); } catch (IOException e) { /* ignored */ }
	}

	/** The name made a C identifier: letters, digits and underscores, not starting with a digit. */
	public static String cify(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : (s == null ? "" : s.trim()).toCharArray())
			sb.append(c < 128 && Character.isLetterOrDigit(c) ? c : '_');
		if (sb.length() == 0 || Character.isDigit(sb.charAt(0))) sb.insert(0, '_');
		return sb.toString();
	}

	/** The C identifier of the name with its first letter in upper case. */
	public static String capitaliseC(String s) {
		String c = cify(s);
		return Character.toUpperCase(c.charAt(0)) + c.substring(1);
	}

	private static void mkParent(File f) throws IOException {
		File p = f.getAbsoluteFile().getParentFile();
		if (p != null && !p.isDirectory() && !p.mkdirs()) throw new IOException("Cannot create folder " + p);
	}
}
