package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class SchematicControllerClosure4 implements EventHandler<MouseEvent> {
    private final SchematicController controller;

    SchematicControllerClosure4(SchematicController schematicController) {
        this.controller = schematicController;
    }

    @Override
    public void handle(MouseEvent mouseEvent) {
        this.controller.updateSelection(mouseEvent.getX(), mouseEvent.getY());
        mouseEvent.consume();
    }
}
