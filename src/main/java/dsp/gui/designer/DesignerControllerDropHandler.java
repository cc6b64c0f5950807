/*
 * Passes each drop event to the designer controller's handleDrop, then always reports the drop as
 * completed and consumes the event.
 */
package dsp.gui.designer;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;

class DesignerControllerDropHandler implements EventHandler<DragEvent> {
    private DesignerController controller;

    DesignerControllerDropHandler(DesignerController controller) {
        this.controller = controller;
    }

    @Override
    public void handle(DragEvent event) {
        controller.handleDrop(event);
        event.setDropCompleted(true);
        event.consume();
    }
}
