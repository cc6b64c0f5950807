package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

// Resets the drag origin of the pot and requests a relayout
class NeedleAudioPotReleaseHandler implements EventHandler<MouseEvent> {
    private NeedleAudioPot pot;

    NeedleAudioPotReleaseHandler(NeedleAudioPot pot) {
        this.pot = pot;
    }

    @Override
    public void handle(MouseEvent mouse) {
        // -1 tells dragPot that the next drag event only records its origin.
        this.pot.lastMouseX = -1;
        this.pot.lastMouseY = -1;
        this.pot.requestLayout();
        mouse.consume();

    }
}
