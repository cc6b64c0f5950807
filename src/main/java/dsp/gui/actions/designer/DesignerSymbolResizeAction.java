/*
 * Undoable resize of one designer symbol that rewrites its view's origin and size from stored
 * bounds: undo writes the old bounds and apply writes the new ones.
 */
package dsp.gui.actions.designer;

import dsp.gui.designer.DesignerSymbol;
import dsp.gui.designer.DesignerView;
import dsp.gui.designer.model.view;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.model.DataModel;

import javafx.geometry.Bounds;

public class DesignerSymbolResizeAction extends UndoableAdapter {
    private DesignerSymbol symbol;

    private Bounds oldBounds;
    private Bounds newBounds;

    /**
     * Starts true, so the first apply changes nothing and the new bounds are taken as already in
     * place; undo clears it so that the next apply writes them.
     */
    private boolean applied = true;

    public DesignerSymbolResizeAction(DataModel model, DesignerView designerView, String name,
                                      DesignerSymbol symbol, Bounds oldBounds, Bounds newBounds) {

        super(name);
        this.symbol = symbol;

        this.oldBounds = oldBounds;
        this.newBounds = newBounds;
    }

    @Override
    public final void apply(UndoContext context) {

        if (!applied) {
            view view = this.symbol.getView();
            view.setOrigin(this.newBounds.getMinX() + "," + this.newBounds.getMinY());
            // Values are written as "x,y" text, so new bounds at 10,20 sized 50 by 30 give origin
            // "10.0,20.0" and size "50.0,30.0".
            view.setSize(this.newBounds.getWidth() + "," + this.newBounds.getHeight());

            applied = true;
        }
    }

    @Override
    public final void undo(UndoContext context) {

        view view = this.symbol.getView();
        view.setOrigin(this.oldBounds.getMinX() + "," + this.oldBounds.getMinY());
        view.setSize(this.oldBounds.getWidth() + "," + this.oldBounds.getHeight());

        applied = false;
    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
