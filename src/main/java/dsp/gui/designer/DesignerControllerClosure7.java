package dsp.gui.designer;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

class DesignerControllerClosure7 implements EventHandler<KeyEvent> {
    private DesignerController controller;

    DesignerControllerClosure7(DesignerController controller) {
        this.controller = controller;
    }

    @Override
    public void handle(KeyEvent event) {
        final KeyEvent keyEvent = (KeyEvent) event;
        controller.handleKeyPressed(keyEvent);
    }
}
