package dsp.gui.help.engine;

import dsp.util.Progress;

public abstract class HelpEngineBuilder {


	private static HelpEngineBuilder	instance;


	public static void setInstance ( final HelpEngineBuilder instance ) {
		HelpEngineBuilder.instance = instance;
	}


	public static HelpEngineBuilder getInstance () {
		return instance;
	}


	/**
	 * Build engine
	 *
	 * @throws Exception
	 */
	public abstract HelpContentEngine createEngine ( Progress progress ) throws Exception;


	/**
	 * Utility method to automatically build engine instance
	 *
	 * @throws Exception
	 */
	public static HelpContentEngine buildEngine ( final Progress progress ) throws Exception {
		return instance.createEngine(progress);
	}

}
