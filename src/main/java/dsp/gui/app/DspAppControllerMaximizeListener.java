package dsp.gui.app;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class DspAppControllerMaximizeListener implements ChangeListener<Object> {
  final DspAppController controller;
  DspAppControllerMaximizeListener(final DspAppController controller) {
    this.controller=controller;
  }

  @Override
  public void changed(final ObservableValue<? extends Object> observableValue,
      final Object arg1,
      final Object arg2) {
    // After a short delay, nudge the width so the layout is recalculated.
    controller.delayedRunner.runLater(300L, new Runnable() {
      @Override
      public void run() {
        final double v=controller.stage.getWidth();

        // The width always changes value, e.g. 800.0 becomes 800.001 and 800.001 becomes 800, so
        // the resize listener fires and lays out again. The shared runner folds quick toggles into
        // one nudge.
        if (v != (int)v) {
          controller.stage.setWidth((int)v);
        } else {
          // Force the width to refresh.
          controller.stage.setWidth((int)v + .001);
        }
      }
    });
  }
}
