package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

// Consumes the mouse event and requests a relayout of the pot
class AudioPot2Closure2 implements EventHandler<MouseEvent> {
    private NeedleAudioPot pot;

    AudioPot2Closure2(NeedleAudioPot pot) {
        this.pot = pot;
    }

    @Override
    public void handle(MouseEvent mouse) {
        mouse.consume();
        this.pot.requestLayout();

    }
}
