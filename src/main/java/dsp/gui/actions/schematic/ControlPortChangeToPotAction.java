/*
 * Removes the selected symbols, together with every wire attached to them, and any selected wires
 * from both the schematic model and the view, and records what was removed so that undo can put it
 * back. The selection is copied only on the first apply, so a redo replays the same items even
 * though apply clears the selection. The removed sets are rebuilt on each apply and then read by
 * undo. Undo re-adds components before wires, switches control input ports back to input display
 * mode, and reselects the copied items.
 */
package dsp.gui.actions.schematic;

import dsp.graph.ControlPort;
import dsp.graph.InputPort;
import dsp.gui.framework.Selectable;
import dsp.gui.framework.Selection;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.gui.schematic.SchematicView;
import dsp.gui.schematic.Symbol;
import dsp.gui.schematic.WireConnection;
import dsp.model.SchematicModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ControlPortChangeToPotAction extends UndoableAdapter {
    /**
     * Snapshot of the selection from the first apply; later applies reuse it and undo restores it
     * as the selection.
     */
    private List<Selectable> selectedItems;
    /**
     * Filled by the latest apply and read by undo; being a set, a wire reached both through its
     * symbol and as a selected item is recorded once.
     */
    private Set<Symbol> removedSymbols;
    private Set<WireConnection> removedConnections;
    private SchematicModel model;
    private SchematicView view;
    /**
     * Keeps a redo from copying the selection, which the previous apply has already emptied.
     */
    private boolean initialized;

    public ControlPortChangeToPotAction(String description, SchematicModel model, SchematicView view) {
        super(description);
        this.model = model;
        this.view = view;
    }

    @Override
    public final void apply(UndoContext context) {
        Selection selection = view.getSelection();

        if (!initialized) {
            selectedItems = new ArrayList<>();
            selectedItems.addAll(selection.getSelectables());
            initialized = true;
        }

        // Fresh sets on each apply, so a redo does not add to what an earlier apply recorded.
        removedSymbols = new HashSet<>();
        removedConnections = new HashSet<>();

        selection.clearSelection();

        for (Selectable item : selectedItems) {
            if (item instanceof Symbol) {
                Symbol symbol = (Symbol) item;
                // This may be null for a symbol without wires; the copy into a new set gives the
                // loop and removeWires their own collection.
                List<WireConnection> tempConnections = view.getWires(symbol);

                Set<WireConnection> connections = new HashSet<>();

                if (tempConnections != null)
                    connections.addAll(tempConnections);

                for (WireConnection connection : connections) {
                    // Disconnection failures are ignored, so the other wires and the symbol are
                    // still removed.
                    try {
                        model.disconnect(connection.getInputPort(), connection.getOutputPort());
                    } catch (Exception ex) {
                    }
                }

                removedConnections.addAll(connections);
                view.removeWires(connections);

                model.removeComponent(symbol.getComponent());
                removedSymbols.add(symbol);
                view.removeSymbol(symbol);
            } else if (item instanceof WireConnection) {
                WireConnection connection = (WireConnection) item;

                try {
                    model.disconnect(connection.getInputPort(), connection.getOutputPort());
                } catch (Exception ex) {
                }

                removedConnections.add(connection);
                // A wire selected on its own is only unregistered from the view, not passed to
                // removeWires.
                view.unregisterWire(connection);
            }
        }
    }

    @Override
    public final void undo(UndoContext context) {
        // Components come back first, so the connect calls below find both ends in the model.
        for (Symbol symbol : removedSymbols) {
            model.addComponent(symbol.getComponent());
            view.addSymbol(symbol);
        }

        for (WireConnection connection : removedConnections) {
            InputPort inputPort = connection.getInputPort();

            Symbol symbol = connection.getInputView().getSymbol();

            // Control input ports are set back to input display mode before their wire is
            // reconnected.
            if (inputPort instanceof ControlPort)
                symbol.setPortAsInputDisplayMode((ControlPort) inputPort);

            // connect takes the output port first, the reverse of the argument order passed to
            // disconnect in apply.
            model.connect(connection.getOutputPort(), connection.getInputPort());

            view.registerWire(connection);
            view.addWire(connection);
        }

        Selection selection = view.getSelection();
        selection.clearSelection();
        selection.setSelection(selectedItems);
    }

    @Override
    public final boolean isDelta() {
        return true;
    }

}
