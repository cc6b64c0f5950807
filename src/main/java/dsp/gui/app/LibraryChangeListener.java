package dsp.gui.app;

/**
 * Register and get updates when the library changes.
 */
public interface LibraryChangeListener {
	void onLibraryChanged();
}
