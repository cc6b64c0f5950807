/*
 * Multi-selection context menu for the designer that fills its items exactly as its parent does,
 * and marks that fill method final.
 */
package dsp.gui.designer.menus;

import dsp.gui.framework.Selection;
import dsp.gui.framework.UndoManager;

public class DesignerMultiSymbolContextMenu extends MultiSymbolContextMenu {

    public DesignerMultiSymbolContextMenu(UndoManager undoManager) {
        super(undoManager);
    }

    @Override
    public final void fillMultiSelectionMenu(Selection selection) {
        super.fillMultiSelectionMenu(selection);
    }
}
