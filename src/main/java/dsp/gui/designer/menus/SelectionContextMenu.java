/*
 * Base context menu for designer selections. It supplies the Cut, Copy, Paste and Delete items
 * plus an Arrange submenu, and each edit item calls an abstract method that subclasses implement.
 * Arrange clicks run actions through the protected undo manager, which the subclasses shown assign
 * in their constructors.
 */
package dsp.gui.designer.menus;

import dsp.gui.actions.common.Arrange;
import dsp.gui.framework.Selection;
import dsp.gui.framework.UndoManager;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

public abstract class SelectionContextMenu extends ContextMenu {
    /**
     * Assigned by subclass constructors and read when an Arrange item is clicked, not when the
     * menu is built.
     */
    protected UndoManager undoManager;

    public final void addEditItems() {
        MenuItem cutItem = new MenuItem("Cut");
        cutItem.setOnAction(e -> cut());

        MenuItem copyItem = new MenuItem("Copy");
        copyItem.setOnAction(e -> copy());

        MenuItem pasteItem = new MenuItem("Paste");
        pasteItem.setOnAction(e -> paste());

        MenuItem deleteItem = new MenuItem("Delete");
        deleteItem.setOnAction(e -> delete());

        Menu arrangeMenu = new Menu("Arrange");


        for (Arrange.type arrangeType : Arrange.type.getTypes()) {
            MenuItem arrangeTypeItem = new MenuItem(arrangeType.getLabel());
            arrangeTypeItem.setOnAction(e -> {
                Arrange action = new Arrange(arrangeType);
                undoManager.execute(action);
            });
            arrangeMenu.getItems().add(arrangeTypeItem);
        }

        getItems().addAll(cutItem, copyItem, pasteItem, deleteItem);
        getItems().add(arrangeMenu);
    }

    /**
     * Does nothing by default, so subclasses that call super here start from the items already
     * present.
     */
    public void fillMenu(Selection selection) {

    }

    public abstract void delete();

    public abstract void paste();

    public abstract void copy();

    public abstract void cut();
}
