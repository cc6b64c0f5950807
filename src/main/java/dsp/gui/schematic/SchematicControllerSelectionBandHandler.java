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
        Object object = this.controller.view;
        MouseEvent mouseEvent2 = mouseEvent;
        Node node = this.controller.view.nodeAt(new Point2D(mouseEvent2.getX(), mouseEvent2.getY()));
        if (mouseEvent2.getSource() == object && node == null || node instanceof WireConnection) {
            if (mouseEvent2.getButton() == MouseButton.PRIMARY) {
                // start a rubber-band selection at the pressed point
                SchematicView sv = this.controller.view;
                double mX = mouseEvent2.getX();
                double mY = mouseEvent2.getY();
                sv.anchorPoint = new Point2D(mX, mY);
                sv.selectionBounds = new Rectangle2D(mX, mY, 1.0, 1.0);
                sv.selection.clearSelection();
                mouseEvent2.consume();
            } else if (mouseEvent2.isSecondaryButtonDown()) {}
        }
        mouseEvent.consume();
    }
}
