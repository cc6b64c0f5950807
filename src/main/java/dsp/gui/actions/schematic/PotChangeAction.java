/*
 * Records one knob change on an editable pot as an undoable step: apply writes the stored new
 * value to the pot's port and undo writes the stored old value back, each narrowed from double to
 * float.
 */
package dsp.gui.actions.schematic;

import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.gui.schematic.EditableAudioPot;

/**
 * Sets the value on a graph component's control port in accordance with the knob of an AudioPot.
 */
public class PotChangeAction extends UndoableAdapter {

    private EditableAudioPot pot;
    private double newValue;
    private double oldValue;

    /**
     * Both values are fixed here, so undo restores the value given at construction rather than
     * whatever the port holds at undo time.
     */
    public PotChangeAction(EditableAudioPot pot, double oldValue, double newValue, String description) {
        super(description);
        this.pot = pot;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public final void apply(UndoContext undoContext) {
        pot.getPort().setValue((float) newValue);
    }

    @Override
    public final void undo(UndoContext undoContext) {
        pot.getPort().setValue((float) oldValue);
    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
