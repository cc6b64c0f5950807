/*
 * Builds a context menu for several selected symbols in the designer. It holds the shared edit and
 * Arrange items, an Align submenu with align and distribute actions, and a Reset to defaults item.
 * Align, distribute and reset all run as actions through the stored undo manager. The reset action
 * sets each view's style and matching properties to the theme defaults, and it records the earlier
 * values so that undo can restore them. Cut, copy, paste and delete go to the designer controller.
 */
package dsp.gui.designer.menus;

import dsp.gui.actions.common.Align;
import dsp.gui.actions.common.Distribute;
import dsp.gui.designer.DesignerAccordionController;
import dsp.gui.designer.DesignerController;
import dsp.gui.designer.DesignerSymbol;
import dsp.gui.designer.model.property;
import dsp.gui.designer.model.view;
import dsp.gui.designer.theme.DesignerTheme;
import dsp.gui.designer.theme.Style;
import dsp.gui.framework.Selectable;
import dsp.gui.framework.Selection;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoManager;
import dsp.gui.framework.UndoableAdapter;

import java.util.HashMap;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

public class MultiSymbolContextMenu extends SelectionContextMenu {

    public MultiSymbolContextMenu(UndoManager undoManager) {
        this.undoManager = undoManager;
    }

    /**
     * Appends to the existing items without clearing them, so calling this twice on the same menu
     * duplicates every entry.
     */
    public void fillMultiSelectionMenu(Selection selection) {
        addEditItems();
        getItems().add(new SeparatorMenuItem());

        final Menu alignMenu = new Menu("Align");
        getItems().add(alignMenu);

        // Creates one item per align type, and each click builds a new Align action for the
        // captured type.
        for (Align.type alignType : Align.type.getTypes()) {
            MenuItem alignItem = new MenuItem("Align ".concat(alignType.name()));
            alignItem.setOnAction(e -> {
                Align action = new Align(alignType);
                undoManager.execute(action);
            });
            alignMenu.getItems().add(alignItem);

        }
        alignMenu.getItems().add(new SeparatorMenuItem());
        // The distribute items go into the same Align submenu, below a separator.
        for (Distribute.type distributeType : Distribute.type.getTypes()) {
            MenuItem distributeItem = new MenuItem("Distribute ".concat(distributeType.name()));
            distributeItem.setOnAction(e -> {
                Distribute action = new Distribute(distributeType);
                undoManager.execute(action);
            });
            alignMenu.getItems().add(distributeItem);

        }

        MenuItem resetSelectionItem = new MenuItem("Reset to defaults");
        // The anonymous action keeps the Selection passed to this call, and apply iterates that
        // object only when the item is clicked.
        resetSelectionItem.setOnAction(e -> undoManager.execute(new UndoableAdapter("Reset to defaults") {
            // Maps each property that apply changes to its value from before the change; undo
            // reads it back.
            private final HashMap<property, String> oldValues = new HashMap<>();

            @Override
            public void apply(UndoContext context) {
                DesignerTheme theme = DesignerAccordionController.getCurrentTheme();
                for (Selectable selected : selection) {
                    view v = ((DesignerSymbol) selected).getView();
                    // the defaults are the theme's style that a dropped view gets (DesignerController.handleDrop)
                    Style style = v.getStyleFilter() != null ? Style.lookup(v, theme.getName(), v.getStyleFilter()) : theme.getDefaultStyle(v);
                    // Records the style before overwriting it so undo restores the style together
                    // with the properties.
                    oldValues.put(v.style, v.getStyle());
                    v.style.setValue(style.describe());
                    // Only the style's keys that resolve to a property of the view by XML tag are
                    // changed; other keys are skipped.
                    for (Object name : style.getProperties().keySet()) {
                        property p = v.getPropertyByXmlTag((String) name);
                        if (p != null) {
                            oldValues.put(p, p.getValue());
                            p.setValue(style.getProperty((String) name));
                        }
                    }
                }
            }

            @Override
            public void undo(UndoContext context) {
                // Writes back each recorded value; properties that apply did not touch are left as
                // they are.
                oldValues.forEach((p, value) -> p.setValue(value));
            }

            @Override
            public boolean isDelta() {
                return true;
            }
        }));
        getItems().add(resetSelectionItem);
    }

    /**
     * These commands act on the designer controller's selection, not on the Selection used to
     * build the menu.
     */
    @Override
    public final void delete() {
        DesignerController.getInstance().deleteSelection();
    }

    @Override
    public final void paste() {
        DesignerController.getInstance().pasteSelection();
    }

    @Override
    public final void copy() {
        DesignerController.getInstance().copySelection();
    }

    @Override
    public final void cut() {
        DesignerController.getInstance().cutSelection();
    }
}
