// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.runner;

import dsp.audio.AudioManager;
import dsp.model.SchematicModel;
import dsp.res.ResourceContext;
import dsp.util.Logger;

/**
 * Runs the schematic model: while running, a daemon thread pumps blocks of samples through the graph and
 * the bench (each component in connection order, junction data collectors fed) at the audio config's
 * sample rate, sleeping to keep real time (unless told not to force the timing). There is no sound device: the output is discarded.
 */
public class Runner {

	private static Runner instance;
	private SchematicModel model;
	private String projectFolder;
	private ResourceContext resourceContext;
	private volatile float sampleRate = 44100;
	private volatile long samplePosition;
	private volatile boolean running, paused, forceTiming = true;
	private Thread thread;

	public static synchronized Runner getInstance() {
		if (instance == null) instance = new Runner();
		return instance;
	}

	/** True from run() until stop(), paused or not. */
	public static boolean isRunning() { return instance != null && instance.running; }

	public static boolean isPaused() { return isRunning() && instance.paused; }

	public static void stop() {
		if (instance != null) instance.halt();
	}

	/** Stops and forgets the model and the position (before another project is opened). */
	public static void clear() {
		Runner r = getInstance();
		r.halt();
		r.model = null;
		r.samplePosition = 0;
	}

	public SchematicModel getModel() { return model; }
	public void setModel(SchematicModel model) { this.model = model; }
	public String getProjectFolder() { return projectFolder; }
	public void setProjectFolder(String projectFolder) { this.projectFolder = projectFolder; }
	public ResourceContext getResourceContext() { return resourceContext; }
	public void setResourceContext(ResourceContext resourceContext) { this.resourceContext = resourceContext; }
	/** True (the default): sleeps to keep real time; false: runs the blocks as fast as it can. */
	public void setForceTiming(boolean forceTiming) { this.forceTiming = forceTiming; }

	/** Samples per second, from the active audio system's config (44100 when it has none). */
	public float getSampleRate() { return sampleRate; }

	/** Samples run since the start. */
	public long getSamplePosition() { return samplePosition; }

	/** Time run since the start, in nanoseconds. */
	public long getSampleTime() { return (long) (samplePosition * 1.0e9 / sampleRate); }

	/** Starts running the model (initialising it at the current sample rate), or resumes when paused. */
	public static void start() {
		try {
			getInstance().begin();
		} catch (Exception e) {
			Logger.logToGui(e, "Cannot run: " + e.getMessage());
		}
	}

	private synchronized void begin() throws Exception {
		if (running) {
			paused = false;
			return;
		}
		if (model == null) throw new Exception("no model");
		float rate = 0;
		try {
			rate = (float) AudioManager.getInstance().getActiveAudioSystem().getConfig().getSampleRate();
		} catch (Exception e) {
			Logger.log(e, "No audio config, running at 44100 Hz");
		}
		sampleRate = rate > 0 ? rate : 44100;
		if (resourceContext != null) resourceContext.setCurrentStage(ResourceContext.ExecutionStage.Run);
		model.init(this);
		samplePosition = 0;
		paused = false;
		running = true;
		thread = new Thread(this::pump, "DSP runner");
		thread.setDaemon(true);
		thread.start();
	}

	public static void pause() {
		if (isRunning()) instance.paused = true;
	}

	private void halt() {
		Thread t;
		synchronized (this) {
			running = false;
			paused = false;
			t = thread;
			thread = null;
		}
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void pump() {
		SchematicModel m = model;
		int block = Math.max(1, (int) (sampleRate / 100)); // 10 ms
		long start = java.lang.System.nanoTime(), done = 0;
		try {
			while (running && m == model) {
				if (paused) {
					Thread.sleep(20);
					start = java.lang.System.nanoTime();
					done = 0;
					continue;
				}
				for (int i = 0; i < block && running; i++) {
					m.execute(); // graph and bench, in connection order
					samplePosition++;
				}
				done += block;
				long wait = start + (long) (done * 1.0e9 / sampleRate) - java.lang.System.nanoTime();
				if (wait > 0 && forceTiming) Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				else if (wait < -1000000000L) { // more than a second behind: drop it
					start = java.lang.System.nanoTime();
					done = 0;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (Throwable e) {
			Logger.logToGui(e, "The graph stopped: " + e);
		}
		synchronized (this) {
			if (thread == Thread.currentThread()) {
				running = false;
				paused = false;
				thread = null;
			}
		}
	}
}
