/*
 * Timer task that refreshes the shared library only while the library is not busy and no runner is
 * active.
 */
package dsp.gui.app;

import dsp.runner.Runner;

import java.util.TimerTask;

class DspAppControllerLibraryRefreshTask extends TimerTask {

  public DspAppControllerLibraryRefreshTask() {
  }

  @Override
  public void run() {
    if (!DspAppController.library.isBusy() && !Runner.isRunning()) {
      DspAppController.library.refresh();
    }
  }
}
