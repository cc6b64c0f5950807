/*
 * Shows a new alert popup at the top right of the main stage, stacked below the existing alerts:
 * it drops the oldest alerts so the stack fits, places and shows the popup, keeps it aligned with
 * the stage through listeners, and schedules its close on the manager's timer.
 */
package dsp.gui.framework;

import dsp.gui.app.DspAppController;
import dsp.util.Logger;

import javafx.stage.Stage;
import javafx.stage.Window;

class AniAlertManagerShowTask
  implements Runnable {
  private Logger.Severity severity;
  private String message;
  private long durationSeconds;
  final AniAlertManager manager;

  AniAlertManagerShowTask(AniAlertManager manager, Logger.Severity severity, String message, long durationSeconds) {
    this.manager = manager;
    this.severity = severity;this.message = message;this.durationSeconds = durationSeconds;
  }

  public void run()
  {
    // remove the oldest alerts while the stack does not fit into the window
    Stage stage = DspAppController.getStage();
    // This is how many 30-pixel rows fit below a 220-pixel margin; for example, a 520-pixel stage
    // gives 10, so the oldest alerts are dropped until at most 10 remain before the new one is
    // added.
    double stackHeight = (stage.getHeight() - 220.0D) / 30.0D;
    while (!this.manager.alerts.isEmpty() && this.manager.alerts.size() > stackHeight) {
      AniAlert w = this.manager.alerts.get(0);
      w.popup.hide();
      this.manager.removeAlert(w);
    }

    AniAlert w = new AniAlert(this.manager, this.severity, this.message);
    // The index is read before the add, so it is the slot the new alert fills, and it sets the
    // alert's vertical offset.
    int index = this.manager.alerts.size();

    Window window = DspAppController.getStage();
    w.popup.setX(window.getX() + window.getWidth() - 350.0D - 5.0D);
    w.popup.setY(window.getY() + AniAlert.stackOffset(index));
    w.popup.setWidth(315.0D);
    w.popup.setHeight(25.0D);
    w.alertBox.setPrefWidth(315.0D);
    w.alertBox.setPrefHeight(25.0D);
    w.popup.show(window);

    // update the alert position when the geometry of the parent window changes
    window.widthProperty().addListener(new AniAlertWidthListener(w, window));
    window.heightProperty().addListener(new AniAlertHeightListener(w, window, index));
    window.xProperty().addListener(new AniAlertXListener(w, window));
    window.yProperty().addListener(new AniAlertYListener(w, window, index));
    this.manager.alerts.add(w);

    // close the notification after "durationSeconds" by fading it out
    AniAlertManagerCloseTask task = new AniAlertManagerCloseTask(this, w);
    this.manager.timer.schedule(task, this.durationSeconds * 1000L);
  }
}
