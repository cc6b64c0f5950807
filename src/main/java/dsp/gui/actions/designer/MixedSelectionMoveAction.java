/*
 * Moves a selection that may mix containers and other symbols by splitting it between two child
 * actions built from the same arguments, one for containers and one for the rest, and running both
 * on apply and undo. Afterwards the designer view's selection is reset to this action's selection.
 */
package dsp.gui.actions.designer;

import dsp.gui.designer.DesignerContainerSymbol;
import dsp.gui.designer.DesignerSymbol;
import dsp.gui.designer.DesignerView;
import dsp.gui.framework.Selectable;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.model.DataModel;

import java.util.HashSet;
import java.util.Set;

public class MixedSelectionMoveAction extends UndoableAdapter {
    private DesignerView designerView;

    //the containers move as ContainerSelectionMoveAction moves them, the controls as SymbolsSelectionMoveAction does
    private ContainerSelectionMoveAction containersMove;
    private SymbolsSelectionMoveAction symbolsMove;

    public MixedSelectionMoveAction(DesignerView designerView, DataModel model,
                                    DesignerContainerSymbol container, DesignerSymbol selectable,
                                    double startX, double startY, double deltaX, double deltaY) {

        super("Selection move " + selectable.toString());
        this.designerView = designerView;
        this.containersMove = new ContainerSelectionMoveAction(designerView, model, container, selectable, startX, startY, deltaX, deltaY);
        this.symbolsMove = new SymbolsSelectionMoveAction(designerView, model, container, selectable, startX, startY, deltaX, deltaY);
    }

    @Override
    public final void apply(UndoContext context) {
        // The split happens only while the container action has no selection yet, so a re-apply
        // reuses the first partition instead of re-reading the selection.
        if (containersMove.getSelection() == null) {
            Set<Selectable> containers = new HashSet<>();
            Set<Selectable> symbols = new HashSet<>();
            for (Selectable next : selection) {
                (next instanceof DesignerContainerSymbol ? containers : symbols).add(next);
            }
            containersMove.setSelectionState(containers);
            symbolsMove.setSelectionState(symbols);
        }
        containersMove.apply(context);
        symbolsMove.apply(context);

        designerView.getSelection().setSelection(getSelection());
        setApplied(true);
    }

    @Override
    public final void undo(UndoContext context) {
        // Undo runs the children in the same order as apply, containers first.
        containersMove.undo(context);
        symbolsMove.undo(context);
        designerView.getSelection().setSelection(getSelection());
    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
