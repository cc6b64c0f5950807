/*
 * Passes each drop on the schematic to the schematic controller's handleDrop, then always reports
 * the drop as completed and consumes the event.
 */
package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;

class SchematicControllerDropHandler implements EventHandler<DragEvent> {
    private final SchematicController controller;

    SchematicControllerDropHandler(SchematicController schematicController) {
        this.controller = schematicController;
    }

    @Override
    public void handle(DragEvent dragEvent) {
        this.controller.handleDrop(dragEvent);
        dragEvent.setDropCompleted(true);
        dragEvent.consume();
    }
}
