// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BiConsumer;

/** Log to the console, to the file set by setLogFile, and hand GUI messages to the listener the program's start sets. */
public class Logger {

	public enum Severity { Debug, Info, Severe, Info_GuiLog, Medium_GuiLog, High_GuiDialog }

	private static File logFile;
	private static BiConsumer<Severity, String> guiListener;

	public static synchronized void setLogFile(File f) {
		logFile = f;
		if (f != null && f.getParentFile() != null) f.getParentFile().mkdirs();
	}

	/** Receives every GUI message (logToGui*, *_Gui* severities); set once by the program's start. */
	public static void setGuiListener(BiConsumer<Severity, String> l) {
		guiListener = l;
	}

	public static void log(Severity s, Throwable t, String msg) {
		String text = msg == null ? (t == null ? "" : String.valueOf(t.getMessage())) : msg;
		write(s, text, t);
		BiConsumer<Severity, String> l = guiListener;
		if (l != null && s.name().contains("_Gui")) {
			try { l.accept(s, text); } catch (Throwable e) { write(Severity.Severe, "GUI log listener failed", e); }
		}
	}

	public static void log(Severity s, String msg) { log(s, null, msg); }
	public static void log(String msg) { log(Severity.Info, null, msg); }
	public static void log(Throwable t) { log(Severity.Info, t, null); }
	public static void log(Throwable t, String msg) { log(Severity.Info, t, msg); }
	public static void logSevere(String msg) { log(Severity.Severe, null, msg); }
	public static void logSevere(Throwable t) { log(Severity.Severe, t, null); }
	public static void logSevere(Throwable t, String msg) { log(Severity.Severe, t, msg); }
	public static void logDebug(String msg) { log(Severity.Debug, null, msg); }
	public static void logDebug(Throwable t) { log(Severity.Debug, t, null); }
	public static void logToGui(String msg) { log(Severity.Info_GuiLog, null, msg); }
	public static void logToGui(Throwable t) { log(Severity.High_GuiDialog, t, null); }
	public static void logToGui(Throwable t, String msg) { log(Severity.High_GuiDialog, t, msg); }
	public static void logToGuiWarn(String msg) { log(Severity.Medium_GuiLog, null, msg); }
	public static void logToGuiWarn(Throwable t) { log(Severity.Medium_GuiLog, t, null); }
	public static void logToGuiWarn(Throwable t, String msg) { log(Severity.Medium_GuiLog, t, msg); }

	private static synchronized void write(Severity s, String msg, Throwable t) {
		StringBuilder sb = new StringBuilder();
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())).append(' ').append(s).append(": ").append(msg);
		if (t != null) {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			sb.append(java.lang.System.lineSeparator()).append(sw.toString().stripTrailing());
		}
		String line = sb.toString();
		if (s == Severity.Severe || s == Severity.High_GuiDialog) java.lang.System.err.println(line);
		else java.lang.System.out.println(line);
		if (logFile != null) {
			try (PrintWriter w = new PrintWriter(new FileWriter(logFile, true))) {
				w.println(line);
			} catch (Exception e) {
				java.lang.System.err.println("Cannot write log file " + logFile + ": " + e);
			}
		}
	}
}
