/*
 * Starts a rubber-band selection on a primary press over empty view space or a wire, writing the
 * anchor and bounds into the shared SchematicView state.
 */
package dsp.gui.schematic;

import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

class SchematicControllerSelectionBandHandler implements EventHandler<MouseEvent> {
    private final SchematicController controller;

    SchematicControllerSelectionBandHandler(SchematicController schematicController) {
        this.controller = schematicController;
    }

    @Override
    public void handle(MouseEvent mouseEvent) {
        Node node = this.controller.view.nodeAt(new Point2D(mouseEvent.getX(), mouseEvent.getY()));
        // This parses as (source is the view and nothing is hit) or (the hit node is a wire), so a
        // wire qualifies whatever the source is.
        if (mouseEvent.getSource() == this.controller.view && node == null || node instanceof WireConnection) {
            if (mouseEvent.getButton() == MouseButton.PRIMARY) {
                // start a rubber-band selection at the pressed point
                SchematicView sv = this.controller.view;
                double mX = mouseEvent.getX();
                double mY = mouseEvent.getY();
                sv.anchorPoint = new Point2D(mX, mY);
                // The band starts at 1x1 at the anchor; a press at (40, 25) gives bounds (40, 25,
                // 1, 1).
                sv.selectionBounds = new Rectangle2D(mX, mY, 1.0, 1.0);
                sv.selection.clearSelection();
                mouseEvent.consume();
            } else if (mouseEvent.isSecondaryButtonDown()) {}
        }
        // The event is consumed on every path, even when no band starts.
        mouseEvent.consume();
    }
}
