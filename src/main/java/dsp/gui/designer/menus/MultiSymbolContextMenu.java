package dsp.gui.designer.menus;

import dsp.gui.actions.common.Align;
import dsp.gui.actions.common.Distribute;
import dsp.gui.framework.Selection;
import dsp.gui.framework.UndoManager;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

public class MultiSymbolContextMenu extends SelectionContextMenu {

    public MultiSymbolContextMenu(UndoManager undoManager) {
        this.undoManager = undoManager;
    }

    public void fillMultiSelectionMenu(Selection selection) {
        addEditItems();
        getItems().add(new SeparatorMenuItem());

        final Menu alignMenu = new Menu("Align");
        getItems().add(alignMenu);

        for (Align.type alignType : Align.type.getTypes()) {
            MenuItem alignItem = new MenuItem("Align ".concat(alignType.name()));
            alignItem.setOnAction(e -> {
                Align action = new Align(alignType);
                undoManager.execute(action);
            });
            alignMenu.getItems().add(alignItem);

        }
        alignMenu.getItems().add(new SeparatorMenuItem());
        for (Distribute.type distributeType : Distribute.type.getTypes()) {
            MenuItem distributeItem = new MenuItem("Distribute ".concat(distributeType.name()));
            distributeItem.setOnAction(e -> {
                Distribute action = new Distribute(distributeType);
                undoManager.execute(action);
            });
            alignMenu.getItems().add(distributeItem);

        }

        MenuItem resetSelectionItem = new MenuItem("Reset to defaults");
        resetSelectionItem.setOnAction(e -> {
        });
        getItems().add(resetSelectionItem);
    }

    @Override
    public final void delete() {
    }

    @Override
    public final void paste() {

    }

    @Override
    public final void copy() {

    }

    @Override
    public final void cut() {

    }
}
