/*
 * Menu handler for a recent-file entry. It stops any running script and sets a "Loading" status.
 * Later, on the JavaFX thread, it opens the project named by the item's text.
 */
package dsp.gui.app;

import dsp.runner.Runner;

import java.io.File;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.MenuItem;

class DspAppControllerRecentFileHandler implements EventHandler<ActionEvent> {
  final MenuItem item;
  
  DspAppControllerRecentFileHandler(final DspAppController controller, final MenuItem item) {
    this.item=item;
  }

  @Override
  public void handle(final ActionEvent paramT) {
    Runner.stop();
    DspAppController.setStatusBusy("Loading");
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        // The menu item's text is used directly as the file path to open.
        final File f=new File(item.getText());
        if (f.exists()) {
          DspAppController.getProject().open(f.getAbsoluteFile());
        } else {
          // When the file is missing, nothing is opened, so the status must be reset here or it
          // would stay on "Loading".
          DspAppController.setStatusReady();
        }
      }
    });
  }
}
