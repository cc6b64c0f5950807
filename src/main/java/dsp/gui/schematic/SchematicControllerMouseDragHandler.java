/*
 * Passes each mouse event's position to the controller's updateSelection, then consumes the event.
 */
package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class SchematicControllerMouseDragHandler implements EventHandler<MouseEvent> {
    private final SchematicController controller;

    SchematicControllerMouseDragHandler(SchematicController schematicController) {
        this.controller = schematicController;
    }

    @Override
    public void handle(MouseEvent mouseEvent) {
        // JavaFX reports these coordinates relative to the node the handler is registered on.
        this.controller.updateSelection(mouseEvent.getX(), mouseEvent.getY());
        mouseEvent.consume();
    }
}
