/*
 * Records an undoable change of a schematic symbol's display type: the constructor captures the
 * current type, apply sets the new one and undo restores the captured one.
 */
package dsp.gui.actions.schematic;

import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.gui.schematic.Symbol;

public class SymbolDisplayTypeChangeAction extends UndoableAdapter {

    private Symbol symbol;
    private Symbol.DisplayType newType;
    private Symbol.DisplayType oldType;

    public SymbolDisplayTypeChangeAction(String description, Symbol symbol, Symbol.DisplayType newType) {
        super(description);
        this.symbol = symbol;
        this.newType = newType;
        // This is read when the action is built, so build it before the symbol's type changes;
        // otherwise undo would restore the new type.
        this.oldType = symbol.getDisplayType();
    }

    @Override
    public final void apply(UndoContext undoContext) {
        symbol.setDisplayType(newType);
    }

    @Override
    public final void undo(UndoContext undoContext) {
        symbol.setDisplayType(oldType);
    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
