/*
 * Forwards each mouse event it handles to the DesignerController it was built with, through
 * onBackgroundPressed, and passes the event unchanged.
 */
package dsp.gui.designer;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class DesignerControllerBackgroundPressHandler implements EventHandler<MouseEvent> {
    private DesignerController controller;

    DesignerControllerBackgroundPressHandler(DesignerController controller) {
        this.controller = controller;
    }

    @Override
    public void handle(MouseEvent event) {
        controller.onBackgroundPressed(event);
    }
}
