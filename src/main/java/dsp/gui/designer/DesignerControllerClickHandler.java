/*
 * Passes each mouse event it handles straight to the given DesignerController's onViewClicked and
 * keeps no state besides that controller.
 */
package dsp.gui.designer;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class DesignerControllerClickHandler implements EventHandler<MouseEvent> {
    private DesignerController controller;

    DesignerControllerClickHandler(DesignerController controller) {
        this.controller = controller;
    }

    @Override
    public void handle(MouseEvent event) {
        controller.onViewClicked(event);
    }
}
