/*
 * Stops a mouse event from reaching handlers further along the dispatch chain, such as those on
 * parent nodes.
 */
package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

// Consumes the mouse event
class NeedleAudioPotConsumeHandler implements EventHandler<MouseEvent> {
    NeedleAudioPotConsumeHandler() {
    }

    @Override
    public void handle(MouseEvent mouse) {
        mouse.consume();

    }
}
