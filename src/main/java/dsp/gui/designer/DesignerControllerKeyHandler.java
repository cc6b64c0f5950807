package dsp.gui.designer;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

class DesignerControllerKeyHandler implements EventHandler<KeyEvent> {
    private DesignerController controller;

    DesignerControllerKeyHandler(DesignerController controller) {
        this.controller = controller;
    }

    @Override
    public void handle(KeyEvent event) {
        final KeyEvent keyEvent = (KeyEvent) event;
        controller.handleKeyPressed(keyEvent);
    }
}
