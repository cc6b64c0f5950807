/*
 * Timer callback that hands an alert's fade-out to the JavaFX application thread.
 */
package dsp.gui.framework;

import java.util.TimerTask;

import javafx.application.Platform;

class AniAlertManagerCloseTask extends TimerTask
{
  final AniAlert alert;
  final AniAlertManagerShowTask outer;

  AniAlertManagerCloseTask(AniAlertManagerShowTask outer, AniAlert alert)
  {
    this.outer = outer;
    this.alert = alert;
  }

  public void run()
  {
    // run() executes on the timer's thread, so the UI work is queued with Platform.runLater.
    Platform.runLater(new AniAlertManagerFadeOutTask(this));
  }
}
