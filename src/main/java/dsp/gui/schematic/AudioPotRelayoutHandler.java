/*
 * Lets any mouse event make an AudioPot redraw.
 */
package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

// Requests a relayout of the pot
class AudioPotRelayoutHandler implements EventHandler<MouseEvent> {
    private AudioPot pot;

    AudioPotRelayoutHandler(AudioPot pot) {
        this.pot = pot;
    }

    @Override
    public void handle(MouseEvent event) {
        // layoutChildren repaints the canvas from the current port value and the needle line.
        this.pot.requestLayout();

    }
}
