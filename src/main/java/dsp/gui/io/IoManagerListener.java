/*
 * Declares one no-argument callback that implementers use to refresh themselves.
 */
package dsp.gui.io;

public interface IoManagerListener {
	public void refresh();
}
