package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

// Forwards mouse movement to the pot
class AudioPot2Closure4 implements EventHandler<MouseEvent> {
    private AudioPot2 pot;

    AudioPot2Closure4(AudioPot2 pot) {
        this.pot = pot;
    }

    @Override
    public void handle(MouseEvent mouse) {
        this.pot.dragPot(mouse, mouse.getScreenX(), mouse.getScreenY());
        mouse.consume();

    }
}
