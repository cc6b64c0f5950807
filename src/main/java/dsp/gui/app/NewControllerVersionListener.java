/*
 * Turns each newly reported latest-version string into info text through
 * NewController.buildInfoText and posts a NewControllerVersionInfoTask to the FX thread to apply
 * it.
 */
package dsp.gui.app;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

// Rebuilds the version info when the latest version arrives
class NewControllerVersionListener implements ChangeListener<String>
{
	NewController controller;
	
	NewControllerVersionListener(NewController controller)
	{
		this.controller = controller;
	}
	
	@Override
	public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		// The text is built on the notifying thread; only the task that applies it is deferred
		// with runLater.
		String info = NewController.buildInfoText(newValue);
		Platform.runLater(new NewControllerVersionInfoTask(this, info));
	}
}
