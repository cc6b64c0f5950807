/*
 * Renders one entry of the designer's design tree: updateItem fills the cell from the entry's
 * element text and icon, attaches the shared symbol context menu, and then hands the cell to the
 * controller to install its own event handlers.
 */
package dsp.gui.designer;

import dsp.gui.designer.menus.DesignerSymbolContextMenu;

import javafx.scene.control.TreeCell;

class DesignerAccordionControllerDesignCell extends TreeCell<DesignerAccordionController.DesignTreeEntry> {
    private DesignerAccordionController controller;
    private DesignerSymbolContextMenu menu;

    DesignerAccordionControllerDesignCell(DesignerAccordionController controller, String cellStyle, DesignerSymbolContextMenu menu) {
        this.controller = controller;
        this.menu = menu;
    }

    // a design tree cell shows the element with its icon; clicks select its symbol, drags move a view to a container
    @Override
    protected void updateItem(DesignerAccordionController.DesignTreeEntry item, boolean empty) {
        super.updateItem(item, empty);
        // Recomputed on every update, because a cell is reused for different tree items.
        pseudoClassStateChanged(DesignerAccordionController.leafPseudoClass, !empty && getTreeItem() != null && getTreeItem().isLeaf());
        // Empty cells drop their text, graphic and menu, so a reused cell shows nothing.
        if (empty || item == null) {
            setText(null);
            setGraphic(null);
            setContextMenu(null);
            return;
        }
        setText(item.element.friendlyString());
        setGraphic(item.icon);
        setContextMenu(menu);
        // Clearing the drag handlers before configureDesignCell keeps the previous item's handlers
        // from lingering when the controller installs none.
        setOnDragDetected(null);
        setOnDragDropped(null);
        controller.configureDesignCell(this);
    }
}
