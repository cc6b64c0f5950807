/*
 * Deletes or cuts the selected symbols and wires from the schematic model and view, and undoes
 * that; the cut flag only changes the action's description. Before a symbol's component is
 * removed, apply gathers the ports that the graph, the bench and the model report as exported for
 * it, so undo can define them again on the component's parent. The selection is copied only on the
 * first apply, and the deleted sets are rebuilt on every apply. Undo restores components and their
 * exports, then wires, then the selection. The port views at both ends of each wire get
 * requestLayout after the wire is cut or restored.
 */
package dsp.gui.actions.schematic;

import dsp.graph.Component;
import dsp.graph.ControlPort;
import dsp.graph.Graph;
import dsp.graph.GraphControlPort;
import dsp.graph.GraphInputPort;
import dsp.graph.GraphOutputPort;
import dsp.graph.InputPort;
import dsp.graph.OutputPort;
import dsp.graph.Port;
import dsp.graph.PortWrapper;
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

public class DeleteOrCutSelectionAction extends UndoableAdapter {
    /**
     * Selection copied on the first apply; reused by redo and restored by undo.
     */
    private List<Selectable> selectedItems;
    private Set<Symbol> deletedSymbols;
    private Set<WireConnection> deletedConnections;
    /**
     * Exported ports of every deleted component, merged from three sources into one set so a port
     * reported more than once is kept once; undo treats each one as a PortWrapper.
     */
    private Set<Port> exportedPorts;

    private SchematicModel model;
    private SchematicView view;
    private boolean initialized = false;

    public DeleteOrCutSelectionAction(boolean cut, SchematicModel model, SchematicView view, String subject) {
        // The flag only picks the prefix and is not stored; for example, cut true with subject "2
        // items" gives "Cut 2 items".
        super((cut ? "Cut " : "Delete ") + subject);
        this.view = view;
        this.model = model;
    }

    @Override
    public final void apply(UndoContext context) {
        Selection selection = view.getSelection();

        if (!initialized) {
            selectedItems = new ArrayList<>();
            selectedItems.addAll(selection.getSelectables());
            initialized = true;
        }

        deletedSymbols = new HashSet<>();
        deletedConnections = new HashSet<>();
        exportedPorts = new HashSet<>();

        selection.clearSelection();

        for (Selectable item : selectedItems) {
            if (item instanceof Symbol) {
                Symbol symbol = (Symbol) item;
                // Collected while the component is still in the model, before removeComponent
                // below.
                this.exportedPorts.addAll(model.getGraph().findExportedPorts(symbol.getComponent()));
                this.exportedPorts.addAll(model.getBench().findExportedPorts(symbol.getComponent()));
                this.exportedPorts.addAll(model.findExportedPorts(symbol.getComponent()));

                List<WireConnection> tempConnections = view.getWires(symbol);

                Set<WireConnection> connections = new HashSet<>();

                if (tempConnections != null)
                    connections.addAll(tempConnections);

                // Disconnection failures are ignored, and requestLayout still runs on both ends.
                for (WireConnection connection : connections) {
                    try {
                        model.disconnect(connection.getInputPort(), connection.getOutputPort());
                    } catch (Exception ex) {
                    }

                    connection.getInputView().requestLayout();
                    connection.getOutputView().requestLayout();
                }

                deletedConnections.addAll(connections);
                view.removeWires(connections);

                model.removeComponent(symbol.getComponent());
                deletedSymbols.add(symbol);
                view.removeSymbol(symbol);
            } else if (item instanceof WireConnection) {
                WireConnection connection = (WireConnection) item;

                try {
                    // For a wire selected on its own, disconnect receives the target ports cast to
                    // InputPort and OutputPort, whereas the symbol branch passes the wire's own
                    // ports; a failure is printed and the wire is still recorded.
                    model.disconnect((InputPort) connection.getInputPort().getTargetPort(), (OutputPort) connection.getOutputPort().getTargetPort());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                connection.getInputView().requestLayout();
                connection.getOutputView().requestLayout();

                deletedConnections.add(connection);
                // Only unregistered from the view; removeWires is used in the symbol branch.
                view.unregisterWire(connection);
            }
        }
    }

    @Override
    public final void undo(UndoContext context) {
        // Components come back before the wires, so each wire's ports exist when it is
        // reconnected.
        for (Symbol symbol : deletedSymbols) {
            model.addComponent(symbol.getComponent());
            view.addSymbol(symbol);

            // Re expose ports if necessary
            Component component = symbol.getComponent();
            // Each export is redefined on the parent under its exported name, and the component's
            // own port is looked up by the wrapped port's name; for example, an input exported as
            // "in" that wraps port "x" leads to defineGraphInput("in",
            // component.getInputPort("x")).
            for (Port port : exportedPorts) {
                if (((PortWrapper) port).getWrappedPort().getParent() != component) continue; // another deleted symbol's export
                if (port instanceof GraphInputPort) {
                    GraphInputPort graphPort = (GraphInputPort) port;
                    InputPort inputPort = component.getInputPort(graphPort.getWrappedPort().getName());
                    component.getParent().defineGraphInput(port.getName(), inputPort);
                } else if (port instanceof GraphOutputPort) {
                    GraphOutputPort graphPort = (GraphOutputPort) port;
                    OutputPort outputPort = component.getOutputPort(graphPort.getWrappedPort().getName());
                    component.getParent().defineGraphOutput(port.getName(), outputPort);
                } else if (port instanceof GraphControlPort) {
                    GraphControlPort graphPort = (GraphControlPort) port;
                    ControlPort controlPort = (ControlPort) component.getPort(graphPort.getWrappedPort().getName());
                    component.getParent().defineGraphInput(port.getName(), controlPort);
                }
            }
        }

        for (WireConnection connection : deletedConnections) {
            // connect takes the output port first, the reverse of the argument order passed to
            // disconnect in apply.
            model.connect(connection.getOutputPort(), connection.getInputPort());
            view.registerWire(connection);
            view.addWire(connection);

            connection.getInputView().requestLayout();
            connection.getOutputView().requestLayout();
        }

        Selection selection = view.getSelection();
        selection.clearSelection();
        // Reselects the items captured on the first apply.
        selection.setSelection(selectedItems);
    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
