// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.runner.Runner;

/** Tells a component once the runner has stopped (a daemon thread polls it). */
final class RunWatch {

	private RunWatch() { }

	static void whenStopped(Runnable r) {
		Thread t = new Thread(() -> {
			try {
				while (Runner.isRunning()) Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			r.run();
		}, "run end watch");
		t.setDaemon(true);
		t.start();
	}
}
