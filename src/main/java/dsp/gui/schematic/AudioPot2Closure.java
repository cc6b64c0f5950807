package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

// Consumes the mouse event
class AudioPot2Closure implements EventHandler<MouseEvent> {
    AudioPot2Closure() {
    }

    @Override
    public void handle(MouseEvent mouse) {
        mouse.consume();

    }
}
