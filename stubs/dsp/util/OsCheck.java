// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.util;

import java.util.Locale;

/** The operating system the program runs on. */
public class OsCheck {

	public enum OSType { Windows, MacOS, Linux, Other }

	public static OSType getOperatingSystemType() {
		String os = java.lang.System.getProperty("os.name", "generic").toLowerCase(Locale.ENGLISH);
		if (os.contains("mac") || os.contains("darwin")) return OSType.MacOS;
		if (os.contains("win")) return OSType.Windows;
		if (os.contains("nux") || os.contains("nix")) return OSType.Linux;
		return OSType.Other;
	}
}
