/*
 * Undoable removal of the selected designer symbols, used for both delete and cut; the cut flag
 * only changes the action's display name. apply snapshots the selection, records each symbol's
 * container parent, and removes the view and the symbol. undo puts each symbol back into its
 * recorded container or, if it had none, at the model root, then reselects the snapshot.
 */
package dsp.gui.actions.designer;

import dsp.gui.designer.DesignerContainerSymbol;
import dsp.gui.designer.DesignerSymbol;
import dsp.gui.designer.DesignerView;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.classes.cviewcontainer;
import dsp.gui.framework.Selectable;
import dsp.gui.framework.Selection;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class representing the deletion or cut of the current selection
 */
public class DeleteOrCutSelectionAction extends UndoableAdapter {
    private VstGuiModel model;

    private DesignerView designerView;

    /**
     * Snapshot of every selected item, symbols or not, used to restore the selection on undo.
     */
    private List<Selectable> removedItems;
    private Set<DesignerSymbol> removedSymbols;
    /**
     * Only symbols whose parent was a container get an entry; a missing entry means the symbol
     * lived at the template root.
     */
    private Map<DesignerSymbol, DesignerContainerSymbol> parents = new HashMap<DesignerSymbol, DesignerContainerSymbol>();

    public DeleteOrCutSelectionAction(boolean cut, VstGuiModel model, DesignerView designerView, String name) {
        super((cut ? "Cut " : "Delete ") + name);

        this.designerView = designerView;
        this.model = model;
    }

    @Override
    public final void apply(UndoContext context) {

        Selection sel = this.designerView.getSelection();

        // Copied here so the snapshot is kept after the clearSelection call below.
        this.removedItems = new ArrayList<Selectable>();
        this.removedItems.addAll(sel.getSelectables());

        this.removedSymbols = new HashSet<DesignerSymbol>();

        //deselect first
        sel.clearSelection();

        for (Selectable removed : this.removedItems) {
            //only designer symbols are removed
            if (removed instanceof DesignerSymbol) {
                DesignerSymbol ds = (DesignerSymbol) removed;
                // The parent is recorded here, before the symbol is removed from the view.
                if (ds.getParent() instanceof DesignerContainerSymbol)
                    this.parents.put(ds, (DesignerContainerSymbol) ds.getParent());
                this.model.removeView(ds.getView());
                this.removedSymbols.add(ds);

                designerView.removeSymbol(ds);
            }

        }
    }

    @Override
    public final void undo(UndoContext context) {

        // removedSymbols is a HashSet, so symbols are restored in no fixed order.
        for (DesignerSymbol ds : this.removedSymbols) {
            //a control goes back into the container it was removed from
            DesignerContainerSymbol parent = this.parents.get(ds);
            if (parent != null) {
                ((cviewcontainer) parent.getView()).addView(ds.getView());
                parent.addSymbol(ds);
                continue;
            }
            this.model.addView(ds.getView());
            designerView.addSymbol(ds);
        }

        Selection sel = this.designerView.getSelection();

        sel.clearSelection();
        sel.setSelection(removedItems);
    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
