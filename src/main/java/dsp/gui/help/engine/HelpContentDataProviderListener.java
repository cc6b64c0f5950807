package dsp.gui.help.engine;

/**
 * Listen to help content data changes.
 *
 */
public interface HelpContentDataProviderListener {


	/**
	 * Event to indicate a content change. This can be used to rebuild your index.
	 */
	void onContentChanged ();


}
