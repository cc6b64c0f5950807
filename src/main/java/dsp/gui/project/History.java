/*
 * Keeps a most-recent-first list of names and a folder that starts as the user home from
 * dsp.System.
 */
package dsp.gui.project;

import java.io.File;
import java.util.LinkedList;

public class History {

	private LinkedList<String> history = new LinkedList<String>();
	File folder = dsp.System.getUserHome();

	public final LinkedList<String> getHistory() {
		return history;
	}

	public final void addToHistory(final String newName) {
		// make sure there are no name duplicates
		history.remove(newName);
		// Removing first moves a repeated name to the front, so adding B to [A, B] gives [B, A].
		history.addFirst(newName);
	}

	public final void setHistory(LinkedList<String> history) {
		this.history = history;
	}

	public final File getFolder() {
		return folder;
	}

	public final void setFolder(File folder) {
		this.folder = folder;
	}
}
