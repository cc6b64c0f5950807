package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class SchematicControllerClosure5 implements EventHandler<MouseEvent> {
    private final SchematicController controller;

    SchematicControllerClosure5(SchematicController schematicController) {
        this.controller = schematicController;
    }

    @Override
    public void handle(MouseEvent mouseEvent) {
        this.controller.updateSelection(mouseEvent.getX(), mouseEvent.getY());
        mouseEvent.consume();
    }
}
