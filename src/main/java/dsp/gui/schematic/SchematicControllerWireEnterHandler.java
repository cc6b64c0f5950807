/*
 * When the pointer enters one wire, this highlights every wire leaving the same component output
 * port and attaches any signal preview to this wire.
 */
package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class SchematicControllerWireEnterHandler implements EventHandler<MouseEvent> {
    private final SchematicController controller;
    private final WireConnection connection;

    SchematicControllerWireEnterHandler(SchematicController schematicController, WireConnection wireConnection) {
        this.controller = schematicController;
        this.connection = wireConnection;
    }

    @Override
    public void handle(MouseEvent mouseEvent) {
        // Each handler is bound to one wire, so the lookup uses that wire's component and port,
        // not the event source.
        for (WireConnection wireConnection : this.controller.view.getOutputWires(this.connection.component, this.connection.outputPort)) {
            wireConnection.setWireHover(true);
        }
        if (this.controller.signalPreview != null) {
            // The preview is placed at the pointer's screen position, not at view coordinates.
            this.controller.signalPreview.attach(this.connection, mouseEvent.getScreenX(), mouseEvent.getScreenY());
        }
        mouseEvent.consume();
    }
}
