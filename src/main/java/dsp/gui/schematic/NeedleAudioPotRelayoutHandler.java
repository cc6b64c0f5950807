package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

// Consumes the mouse event and requests a relayout of the pot
class NeedleAudioPotRelayoutHandler implements EventHandler<MouseEvent> {
    private NeedleAudioPot pot;

    NeedleAudioPotRelayoutHandler(NeedleAudioPot pot) {
        this.pot = pot;
    }

    @Override
    public void handle(MouseEvent mouse) {
        // Consumed first, then layout is requested; the pot's drag state is untouched.
        mouse.consume();
        this.pot.requestLayout();

    }
}
