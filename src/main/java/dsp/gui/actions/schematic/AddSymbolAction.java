/*
 * Undoable action that places a symbol on the schematic and adds its component to the model. Undo
 * removes both and remembers the wires that touched the symbol, so a later redo restores them
 * along with the symbol.
 */
package dsp.gui.actions.schematic;

import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.gui.schematic.SchematicView;
import dsp.gui.schematic.Symbol;
import dsp.gui.schematic.WireConnection;
import dsp.model.SchematicModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddSymbolAction extends UndoableAdapter {
    private Symbol symbol;
    private Set<WireConnection> connections = null;
    private SchematicModel model;
    private SchematicView view;

    public AddSymbolAction(SchematicModel model, SchematicView view, String name, Symbol symbol) {
        super(name);
        this.view = view;
        this.model = model;
        this.symbol = symbol;
    }

    @Override
    public final void apply(UndoContext context) {
        // Snapping runs first so the position stored in visualcues is the snapped one, written as
        // x then y separated by a space.
        view.snapToGrid(this.symbol);

        this.view.addSymbol(this.symbol);
        model.addComponent(this.symbol.getComponent());
        this.symbol.getComponent().setAttribute("visualcues", symbol.getLayoutX() + " " + symbol.getLayoutY());

        // Null on the first apply; after an undo it holds the wires to reconnect in the model and
        // show again.
        if (this.connections != null)
            for (WireConnection wire : connections) {
                model.connect(wire.getOutputPortRef(), wire.getInputPortRef());
                view.addWire(wire);
            }

        // Apply changes
        setApplied(true);
        view.requestLayout();
    }

    @Override
    public final void undo(UndoContext context) {
        // Save connections first
        this.connections = new HashSet<>();
        List<WireConnection> relatedWires = view.getWires(symbol);
        // A null list is treated as no wires, leaving the set empty.
        if (relatedWires != null)
            this.connections.addAll(relatedWires);

        view.removeSymbol(this.symbol);
        model.removeComponent(this.symbol.getComponent());
        view.forgetSymbolWires(this.symbol);
        view.removeWires(this.connections);

        // Apply changes
        setApplied(false);
        view.requestLayout();
    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
