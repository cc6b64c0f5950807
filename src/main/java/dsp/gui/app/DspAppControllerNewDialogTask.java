package dsp.gui.app;

import dsp.util.Logger;

/**
* Shows the New dialog (new project, recent projects, examples).
*/
class DspAppControllerNewDialogTask implements Runnable {

  DspAppControllerNewDialogTask(final DspAppController domain) {
  
  }
    
  @Override
  public void run() {
    // Failures are only logged; no dialog opens and the user sees no error.
    try {
      NewController.loadDialog(false).show();
    } catch(Exception ex) {
      Logger.log(ex);
    }
  }
}
