/*
 * Passes each key event it handles straight to the given DesignerController's handleKeyPressed and
 * keeps no state besides that controller.
 */
package dsp.gui.designer;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

class DesignerControllerKeyHandler implements EventHandler<KeyEvent> {
    private DesignerController controller;

    DesignerControllerKeyHandler(DesignerController controller) {
        this.controller = controller;
    }

    @Override
    public void handle(KeyEvent event) {
        controller.handleKeyPressed(event);
    }
}
