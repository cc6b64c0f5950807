package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

// Forwards mouse movement to the pot
class AudioPotClosure3 implements EventHandler<MouseEvent> {
    private AudioPot pot;

    AudioPotClosure3(AudioPot pot) {
        this.pot = pot;
    }

    @Override
    public void handle(MouseEvent mouse) {
        this.pot.dragPot(mouse, mouse.getScreenX(), mouse.getScreenY());

    }
}
