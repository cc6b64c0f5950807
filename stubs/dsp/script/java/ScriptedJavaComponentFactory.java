// Stand-in for the maker's script compiler: writes a source file computed from the component model (no compiling).
package dsp.script.java;

/** Holds the shared Java translator context. */
public class ScriptedJavaComponentFactory {
	private static ScriptedJavaComponentFactory instance;
	private final JavaTranslatorContext context = new JavaTranslatorContext();

	public static synchronized ScriptedJavaComponentFactory getInstance() {
		if (instance == null) instance = new ScriptedJavaComponentFactory();
		return instance;
	}

	public JavaTranslatorContext getTranslatorContext() { return context; }
}
