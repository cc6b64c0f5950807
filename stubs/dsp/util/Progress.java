// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Progress of a long task, relayed to its listeners. */
public class Progress {

	public interface Listener {
		void update(int percent, String text);
		void complete(String text);
	}

	private final List<Listener> listeners = new CopyOnWriteArrayList<>();
	private int percent;

	public void addListener(Listener l) { if (l != null && !listeners.contains(l)) listeners.add(l); }
	public void removeListener(Listener l) { listeners.remove(l); }

	public void update(int percent, String text) {
		this.percent = Math.max(0, Math.min(100, percent));
		for (Listener l : listeners) l.update(this.percent, text);
	}

	/** Moves the progress on by the given steps (percent). */
	public void increment(int steps, String text) { update(percent + steps, text); }

	public void complete(String text) {
		percent = 100;
		for (Listener l : listeners) l.complete(text);
	}
}
