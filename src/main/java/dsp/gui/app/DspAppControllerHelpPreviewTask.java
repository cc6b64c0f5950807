/*
 * Runnable that creates a help preview, adds it to the controller's documentation pane and
 * registers it so it follows theme changes.
 */
package dsp.gui.app;

import dsp.gui.help.HelpPreview;

/**
* Adds the help preview to the documentation pane.
*/
class DspAppControllerHelpPreviewTask implements Runnable {
  private final DspAppController controller;
  DspAppControllerHelpPreviewTask(final DspAppController controller) {
    this.controller=controller;
  }
    
  @Override
  public void run() {
    final HelpPreview hp=new HelpPreview();
    controller.docPane.getChildren().add(hp);
    controller.addThemeChangeListener(hp);
  }
}
