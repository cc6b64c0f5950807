/*
 * Undoable action that applies a preset to a symbol's component, with undo restoring a snapshot of
 * the component's earlier values.
 */
package dsp.gui.actions.schematic;

import dsp.graph.Preset;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.gui.schematic.Symbol;

public class ApplyPresetAction extends UndoableAdapter {
    private Symbol symbol;
    private Preset preset;
    private Preset backup;

    public ApplyPresetAction(String name, Symbol symbol, Preset preset) {
        super(name);

        this.symbol = symbol;
        this.preset = preset;

        // The backup is read when the action is built, not on apply, so undo returns the component
        // to its state at construction time.
        this.backup = new Preset("undo-backup", symbol.getComponent());
        this.backup.readFrom(symbol.getComponent());
    }

    @Override
    public final void apply(UndoContext context) {
        preset.apply(symbol.getComponent());
        setApplied(true);
    }

    @Override
    public final void undo(UndoContext context) {
        backup.apply(symbol.getComponent());
        setApplied(false);
    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
