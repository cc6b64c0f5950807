/*
 * Undoable action that shifts a symbol's component in the schematic model and rebuilds the symbol
 * with its current display type.
 */
package dsp.gui.actions.schematic;

import dsp.gui.app.DspAppController;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.gui.schematic.SchematicController;
import dsp.gui.schematic.Symbol;
import dsp.util.Logger;

public class ChangeComponentGraphAction extends UndoableAdapter {
    private Symbol symbol;

    public ChangeComponentGraphAction(String name, Symbol symbol) {
        super(name);

        this.symbol = symbol;
    }

    @Override
    public final void apply(UndoContext context) {
        // Failures are shown to the user and logged rather than rethrown to the caller.
        try {
            SchematicController.getInstance().getModel().shiftComponent(symbol.getComponent());
            symbol.init(symbol.getDisplayType());
        } catch (Exception ex) {
            DspAppController.showError(ex.getMessage());
            Logger.logSevere(ex);
        }
    }

    @Override
    public final void undo(UndoContext context) {
        // Undo runs the same shift and rebuild as apply.
        apply(context);
    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
