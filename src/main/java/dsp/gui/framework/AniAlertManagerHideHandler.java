/*
 * Action handler that hides an alert's popup, which sets off the popup's onHidden removal from the
 * manager.
 */
package dsp.gui.framework;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class AniAlertManagerHideHandler
  implements EventHandler<ActionEvent> {
  private AniAlert alert;

  AniAlertManagerHideHandler(AniAlertManager manager, AniAlert alert) {
    this.alert = alert;
  }

  public void handle(ActionEvent event) {
    this.alert.popup.hide();
  }
}
