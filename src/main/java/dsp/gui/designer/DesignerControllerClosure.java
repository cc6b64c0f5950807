package dsp.gui.designer;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;

class DesignerControllerClosure implements EventHandler<DragEvent> {
    private DesignerController controller;

    DesignerControllerClosure(DesignerController controller) {
        this.controller = controller;
    }

    @Override
    public void handle(DragEvent event) {
        controller.handleDrop(event);
        event.setDropCompleted(true);
        event.consume();
    }
}
