/*
 * Opens the schematic debug window when a key event matches the controller's debugShortcut
 * combination.
 */
package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

class SchematicControllerDebugKeyHandler implements EventHandler<KeyEvent> {
    private final SchematicController controller;

    SchematicControllerDebugKeyHandler(SchematicController schematicController) {
        this.controller = schematicController;
    }

    @Override
    public void handle(KeyEvent keyEvent) {
        if (this.controller.debugShortcut.match(keyEvent)) {
            SchemDebug.showWindow();
            // Only matching events are consumed, so every other key still reaches later handlers.
            keyEvent.consume();
        }
    }
}
