/*
 * Undoable action that forces a control port to be exported as an input of the current schematic
 * graph, or withdraws that export. Apply performs the change named by forceExport and undo
 * performs the opposite; both paths look up the graph through the schematic controller at call
 * time and refresh the designer afterwards.
 */
package dsp.gui.actions.schematic;

import dsp.graph.ControlPort;
import dsp.graph.Graph;
import dsp.graph.GraphControlPort;
import dsp.gui.app.DspAppController;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.gui.schematic.SchematicController;

public class ExportControlPortAction extends UndoableAdapter {
    private ControlPort port;
    private boolean forceExport;

    public ExportControlPortAction(ControlPort port, boolean forceExport) {
        super("Force export for port " + port.getName() + ": " + forceExport);

        this.port = port;
        this.forceExport = forceExport;
    }

    @Override
    public final void apply(UndoContext context) {
        if (forceExport)
            export();
        else
            unexport();
    }

    @Override
    public final void undo(UndoContext context) {
        // Inverse of apply: when forceExport is true undo unexports, and when false undo exports.
        if (!forceExport)
            export();
        else
            unexport();
    }

    private void unexport() {
        Graph parent = SchematicController.getInstance().getModel().getGraph();

        port.setForceExport(false);
        // The graph input is undefined through the port's peer; with no peer, only the flag is
        // cleared.
        GraphControlPort peer = (GraphControlPort) port.getPeer();

        if (peer != null)
            parent.undefineGraphInput(peer);
        DspAppController.getInstance().refreshDesigner();
    }

    private void export() {
        Graph parent = SchematicController.getInstance().getModel().getGraph();

        // The flag is set before the port is defined as a graph input.
        port.setForceExport(true);
        parent.defineGraphInput(port);
        DspAppController.getInstance().refreshDesigner();
    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
