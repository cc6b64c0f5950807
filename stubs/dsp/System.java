// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp;

import java.io.File;

/** Folders of the program's user home (under user.home) and a few platform services. */
public class System {

	private static File dir(File f) {
		f.mkdirs();
		return f;
	}

	public static File getUserHome() { return dir(new File(java.lang.System.getProperty("user.home"), "Wavetool")); }

	public static String getUserHomeAsStringWithNoTrailingSlashes() { return getUserHome().getAbsolutePath().replaceAll("[/\\\\]+$", ""); }

	public static File getProjectsHome() { return dir(new File(getUserHome(), "projects")); }

	public static File getTemplatesHome() { return dir(new File(getUserHome(), "templates")); }

	public static File getCacheHome() { return dir(new File(getUserHome(), "cache")); }

	public static File getExportHome() { return dir(new File(getUserHome(), "export")); }

	public static File getTemp() { return dir(new File(getUserHome(), "temp")); }

	/** True when the system property dsp.test is "true". */
	public static boolean isTest() { return Boolean.getBoolean("dsp.test"); }

	/** Opens the address in the desktop browser where the platform has one, else logs it. */
	public static void openInSysBrowser(String url) {
		try {
			if (java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
				java.awt.Desktop.getDesktop().browse(new java.net.URI(url));
				return;
			}
		} catch (Exception e) {
			dsp.util.Logger.log(e, "Cannot open browser");
		}
		dsp.util.Logger.log(dsp.util.Logger.Severity.Info_GuiLog, "Please open " + url);
	}
}
