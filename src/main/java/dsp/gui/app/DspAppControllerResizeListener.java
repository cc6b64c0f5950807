/*
 * Asks the controller to redo its layout when an observed number actually changes value.
 */
package dsp.gui.app;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class DspAppControllerResizeListener implements ChangeListener<Number> {
  private final DspAppController controller;
  DspAppControllerResizeListener(final DspAppController controller) {
    this.controller=controller;
  }

  @Override
  public void changed(final ObservableValue arg0, final Number arg1,
      final Number arg2) {
    // Both values are compared as doubles, so an event whose old and new values are equal does no
    // layout work.
    if (arg2.doubleValue() != arg1.doubleValue()) {
      controller.updateLayout();
    }
  }
}
