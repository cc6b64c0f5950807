package dsp.gui.designer;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;

class DesignerControllerDragOverHandler implements EventHandler<DragEvent> {
    DesignerControllerDragOverHandler(DesignerController controller) {}

    @Override
    public void handle(DragEvent event) {
        /*
         * accept only drags that carry string data and whose source is not this handler
         */
        if ((event.getGestureSource() != this) &&
            (event.getDragboard().hasString())) {
            /*
             * allow for both copying and moving, whatever user chooses
             */
            event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
            // Consumed only when accepted, so other drags keep propagating.
            event.consume();
        }
    }
}
