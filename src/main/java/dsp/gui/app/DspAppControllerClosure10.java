package dsp.gui.app;

import dsp.util.Logger;

/**
* Shows the new library dialog.
*/
class DspAppControllerClosure10 implements Runnable {

  DspAppControllerClosure10(final DspAppController domain) {
  
  }
    
  @Override
  public void run() {
    try {
      NewController nc = NewController.loadDialog(false);

      nc.show();
    } catch(Exception ex) {
      Logger.log(ex);
    }
  }
}
