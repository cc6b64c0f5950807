/*
 * A Runnable that fades the close task's alert box from opaque to transparent over 800 ms, then
 * hands the manager and the alert to a hide handler when the fade ends.
 */
package dsp.gui.framework;

import javafx.animation.FadeTransition;
import javafx.util.Duration;

class AniAlertManagerFadeOutTask
  implements Runnable
{
  private AniAlertManagerCloseTask owner;

  AniAlertManagerFadeOutTask(AniAlertManagerCloseTask owner)
  {
    this.owner = owner;
  }

  public void run()
  {
    AniAlert alert = this.owner.alert;
    FadeTransition transition = new FadeTransition(Duration.millis(800.0D), alert.alertBox);
    transition.setFromValue(1.0D);
    transition.setToValue(0.0D);
    transition.setOnFinished(new AniAlertManagerHideHandler(this.owner.outer.manager, alert));
    transition.play();
  }
}
