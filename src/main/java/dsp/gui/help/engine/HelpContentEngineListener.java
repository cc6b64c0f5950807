package dsp.gui.help.engine;

import java.util.List;

/**
 * A listener interface to interact with the Help Engine.
 *
 */
public interface HelpContentEngineListener {


	void onRebuildStarted ();


	/**
	 * The object being passed should not be modified or written to.
	 */
	void onSearchResults ( List<Topic> result );

}
