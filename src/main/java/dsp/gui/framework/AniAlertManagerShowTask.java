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
    AniAlertManager thisRef = this.manager;

    // remove the oldest alerts while the stack does not fit into the window
    Stage stage = DspAppController.getStage();
    double stackHeight = (stage.getHeight() - 220.0D) / 30.0D;
    while (!thisRef.alerts.isEmpty() && thisRef.alerts.size() > stackHeight) {
      AniAlert w = thisRef.alerts.get(0);
      w.popup.hide();
      thisRef.removeAlert(w);
    }

    AniAlert w = new AniAlert(this.manager, this.severity, this.message);
    int index = this.manager.alerts.size();

    AniAlert alert1 = w;

    Window window = DspAppController.getStage();
    alert1.popup.setX(window.getX() + window.getWidth() - 350.0D - 5.0D);
    alert1.popup.setY(window.getY() + AniAlert.stackOffset(index));
    alert1.popup.setWidth(315.0D);
    alert1.popup.setHeight(25.0D);
    alert1.alertBox.setPrefWidth(315.0D);
    alert1.alertBox.setPrefHeight(25.0D);
    alert1.popup.show(window);

    // update the alert position when the geometry of the parent window changes
    window.widthProperty().addListener(new AniAlertWidthListener(alert1, window));
    window.heightProperty().addListener(new AniAlertHeightListener(alert1, window, index));
    window.xProperty().addListener(new AniAlertXListener(alert1, window));
    window.yProperty().addListener(new AniAlertYListener(alert1, window, index));
    this.manager.alerts.add(w);

    // close the notification after "durationSeconds" by fading it out
    AniAlertManagerCloseTask task = new AniAlertManagerCloseTask(this, w);
    this.manager.timer.schedule(task, this.durationSeconds * 1000L);
  }
}
