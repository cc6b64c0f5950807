package dsp.gui.designer;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class DesignerControllerMouseMoveHandler implements EventHandler<MouseEvent> {
    private DesignerController controller;

    DesignerControllerMouseMoveHandler(DesignerController controller) {
        this.controller = controller;
    }

    // the pointer position where a drag of the selection starts from
    @Override
    public void handle(MouseEvent event) {
        // Scene coordinates, so the stored position does not depend on which node received the
        // event.
        controller.getView().lastSceneX = event.getSceneX();
        controller.getView().lastSceneY = event.getSceneY();
    }
}
