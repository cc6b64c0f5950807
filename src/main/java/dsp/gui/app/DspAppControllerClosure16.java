package dsp.gui.app;

import dsp.runner.Runner;

import java.util.TimerTask;

class DspAppControllerClosure16 extends TimerTask {

  public DspAppControllerClosure16() {
  }

  @Override
  public void run() {
    if (!DspAppController.library.isBusy() && !Runner.isRunning()) {
      DspAppController.library.refresh();
    }
  }
}
