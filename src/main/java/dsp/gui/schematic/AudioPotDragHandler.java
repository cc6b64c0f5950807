/*
 * Links mouse events to an AudioPot's dragPot.
 */
package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

// Forwards mouse movement to the pot
class AudioPotDragHandler implements EventHandler<MouseEvent> {
    private AudioPot pot;

    AudioPotDragHandler(AudioPot pot) {
        this.pot = pot;
    }

    @Override
    public void handle(MouseEvent mouse) {
        // dragPot diffs these against the prior call's position; while lastMouseX is -1 it only
        // records them.
        this.pot.dragPot(mouse, mouse.getScreenX(), mouse.getScreenY());

    }
}
