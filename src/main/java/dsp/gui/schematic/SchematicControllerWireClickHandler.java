/*
 * Handles clicks on a wire: a hit with Ctrl or Shift held adds the wire to the selection;
 * otherwise the selection bounds are cleared and the wire is selected.
 */
package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class SchematicControllerWireClickHandler implements EventHandler<MouseEvent> {
    private final SchematicController controller;

    SchematicControllerWireClickHandler(SchematicController schematicController) {
        this.controller = schematicController;
    }

    @Override
    public void handle(MouseEvent mouseEvent) {
        if (mouseEvent.getSource() instanceof WireConnection) {
            WireConnection wireConnection = (WireConnection)mouseEvent.getSource();
            // The event's coordinates are local to its source, the wire, so contains tests the
            // wire's own shape.
            if (wireConnection.contains(mouseEvent.getX(), mouseEvent.getY())) {
                // Raises the wire above its sibling nodes.
                wireConnection.toFront();
                if (mouseEvent.isControlDown() || mouseEvent.isShiftDown()) {
                    this.controller.view.selection.addToSelection(wireConnection);
                    mouseEvent.consume();
                } else {
                    this.controller.view.clearSelectionBounds();
                    this.controller.view.selection.select(wireConnection);
                    mouseEvent.consume();
                }
            }
            // An event from a wire is consumed even when the point misses its shape.
            mouseEvent.consume();
        }
    }
}
