package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

// Resets the drag origin of the pot and requests a relayout
class AudioPotReleaseHandler implements EventHandler<MouseEvent> {
    private AudioPot pot;

    AudioPotReleaseHandler(AudioPot pot) {
        this.pot = pot;
    }

    @Override
    public void handle(MouseEvent mouse) {
        // -1 marks that no drag is in progress; the event is not consumed.
        this.pot.lastMouseX = -1;
        this.pot.lastMouseY = -1;
        this.pot.requestLayout();

    }
}
