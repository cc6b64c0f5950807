package dsp.gui.util;

import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

/**
 * Collapses repeated requests into one run on the JavaFX thread: a request made while one is
 * pending replaces its task, so only the latest task runs, once.
 */
public class RunOnce
{
	private static final Timer timer=new Timer("RunOnce", true);
	private Runnable pending;

	public void schedule(Runnable task) { schedule(0, task); }

	/** Runs task on the JavaFX thread after delayMs (at once when 0), unless replaced first. */
	public synchronized void schedule(long delayMs, Runnable task)
	{
		boolean waiting=pending!=null;
		pending=task;
		if(waiting) return;
		if(delayMs<=0) Platform.runLater(this::runPending);
		else timer.schedule(new TimerTask()
		{
			@Override public void run() { Platform.runLater(RunOnce.this::runPending); }
		}, delayMs);
	}

	private void runPending()
	{
		Runnable task;
		synchronized(this)
		{
			task=pending;
			pending=null;
		}
		if(task!=null) task.run();
	}
}
