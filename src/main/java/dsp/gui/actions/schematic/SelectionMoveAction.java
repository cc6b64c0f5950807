/*
 * Shifts the selected symbols by a fixed offset as an undoable step. The first apply moves nothing
 * and only marks the action initialized; each later apply (redo) adds dx and dy to every selected
 * Symbol, and undo subtracts them. Both paths then reselect the moved symbols, reset the view's
 * selection and request a layout.
 */
package dsp.gui.actions.schematic;

import dsp.gui.framework.Selectable;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.Undoable;
import dsp.gui.framework.UndoableAdapter;
import dsp.gui.framework.ViewWithSelection;
import dsp.gui.schematic.Symbol;
import dsp.model.DataModel;

/**
 * Act on a selection in relative X and Y co-ordinates
 */
public class SelectionMoveAction extends UndoableAdapter implements Undoable {

    private double dx;
    private double dy;
    private ViewWithSelection view;
    private boolean initialized = false;

    /**
     * The selectable is used only to build the action's description.
     */
    public SelectionMoveAction (ViewWithSelection view, DataModel model, Selectable selectable, double dx, double dy) {
        super("Selection move " + selectable.toString());
        this.view = view;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public final void apply(UndoContext undoContext) {
        view.requestLayout();

        // the first application only marks the action as initialized;
        // later applications (redo) move the selection
        if (!initialized) {
            initialized = true;
            return;
        }

        // Only Symbol items are moved; any other selectable is left where it is. Example: with dx
        // 10 and dy -5, a symbol at (100, 50) ends at (110, 45).
        for (Selectable item : getSelection()) {
            if (item instanceof Symbol) {
                Symbol symbol = (Symbol) item;
                symbol.setLayoutX(symbol.getLayoutX() + dx);
                symbol.setLayoutY(symbol.getLayoutY() + dy);
                view.select(symbol);
            }
        }

        view.getSelection().setSelection(getSelection());
        view.requestLayout();
        setApplied(true);
    }

    @Override
    public final boolean isDelta() {
        return true;
    }

    @Override
    public final void undo(UndoContext undoContext) {
        // Subtracting the same offsets returns that symbol from (110, 45) to (100, 50).
        for (Selectable item : this.getSelection()) {
            if (item instanceof Symbol) {
                Symbol symbol = (Symbol) item;
                symbol.setLayoutX(symbol.getLayoutX() - dx);
                symbol.setLayoutY(symbol.getLayoutY() - dy);
                view.select(symbol);
            }
        }

        view.getSelection().setSelection(getSelection());
        view.requestLayout();
        setApplied(false);
    }
}
