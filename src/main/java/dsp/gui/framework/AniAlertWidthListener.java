/*
 * Keeps an alert's popup aligned near the window's right edge when the observed number changes.
 */
package dsp.gui.framework;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.stage.Window;

class AniAlertWidthListener
  implements ChangeListener<Number> {
  private Window window;
  private AniAlert alert;

  AniAlertWidthListener(AniAlert alert, Window window) {
    this.alert = alert;this.window = window;
  }

  public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
    // For a window at X 0 with width 1000, the popup's X becomes 1000 − 355 = 645.
    this.alert.popup.setX(this.window.getX() + this.window.getWidth() - 350.0D - 5.0D);
  }
}
