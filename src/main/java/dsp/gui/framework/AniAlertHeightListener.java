/*
 * Keeps one stacked alert's popup at a fixed offset below the window's top edge whenever the
 * observed number changes.
 */
package dsp.gui.framework;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.stage.Window;

class AniAlertHeightListener
  implements ChangeListener<Number> {
  private Window window;
  private int index;
  private AniAlert alert;

  AniAlertHeightListener(AniAlert alert, Window window, int index) {
    this.alert = alert;this.window = window;this.index = index;
  }

  public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
    // The new value is ignored; with index 1 the popup is placed at window Y + 140.
    this.alert.popup.setY(this.window.getY() + AniAlert.stackOffset(this.index));
  }
}
