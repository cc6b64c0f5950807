/*
 * Sends each mouse event's local x and y to the designer controller's updateRubberBand, then
 * consumes the event so it goes no further.
 */
package dsp.gui.designer;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class DesignerControllerRubberBandHandler implements EventHandler<MouseEvent> {
    private DesignerController controller;

    DesignerControllerRubberBandHandler(DesignerController controller) {
        this.controller = controller;
    }

    @Override
    public void handle(MouseEvent event) {
        controller.updateRubberBand(event.getX(), event.getY());
        event.consume();
    }
}
