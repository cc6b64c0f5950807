/*
 * Tree cell for the designer's resource tree: a ResourceTreeEntry item shows that entry's label
 * and icon, while an empty row or any other kind of item shows nothing.
 */
package dsp.gui.designer;

import javafx.scene.control.TreeCell;

class DesignerAccordionControllerResourceCell extends TreeCell<Object> {
    DesignerAccordionControllerResourceCell(DesignerAccordionController controller) {}

    // a resource tree cell shows the entry's text and icon
    @Override
    protected void updateItem(Object item, boolean empty) {
        super.updateItem(item, empty);
        // Cells are reused for other rows, so text and graphic are cleared here; otherwise a
        // previous entry would stay visible.
        if (empty || !(item instanceof DesignerAccordionController.ResourceTreeEntry)) {
            setText(null);
            setGraphic(null);
            return;
        }
        DesignerAccordionController.ResourceTreeEntry entry = (DesignerAccordionController.ResourceTreeEntry) item;
        setText(entry.text);
        setGraphic(entry.icon);
    }
}
