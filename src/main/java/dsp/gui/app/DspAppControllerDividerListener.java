/*
 * Applies the saved vertical split position only once, the first time the observed boolean becomes
 * true, and then unregisters itself.
 */
package dsp.gui.app;

import dsp.gui.app.infra.Env;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
* Set the divider position.
*/
class DspAppControllerDividerListener implements ChangeListener<Boolean> {
  private final DspAppController controller;
  DspAppControllerDividerListener(final DspAppController controller) {
    this.controller=controller;
  }

  @Override
  public void changed(final ObservableValue observable, final Boolean o, final Boolean n) {
    if (n) {
      controller.mainVerticalSplitPane.setDividerPositions(new double[] {
          Env.getCurrentConf().vsplit.getDoubleValue()
      });
      // Removing itself means later true/false changes no longer reset the user's divider.
      observable.removeListener(this);
    }
  }
}
