package dsp.gui.actions.schematic;

import dsp.graph.ControlPort;
import dsp.graph.OutputPort;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.gui.schematic.SchematicController;
import dsp.gui.schematic.SchematicView;
import dsp.gui.schematic.Symbol;
import dsp.gui.schematic.WireConnection;
import dsp.model.SchematicModel;

/**
 * Displays a control port as a pot (or as a switch, where that is the port's
 * preferred display mode), disconnecting any wire connected to the port.
 */
public class SetPortAsPotDisplayModeAction extends UndoableAdapter {

    private Symbol symbol;
    private ControlPort port;
    private SchematicModel model;
    private SchematicView view;
    private SchematicController controller;
    private ControlPort.DisplayMode previousMode;
    private WireConnection wire;
    private OutputPort junctionSource;

    public SetPortAsPotDisplayModeAction(String description, Symbol symbol, ControlPort port) {
        super(description);
        this.symbol = symbol;
        this.port = port;
        this.controller = SchematicController.getInstance();
        this.view = controller.getView();
        this.model = view.getSchematicModel();
    }

    @Override
    public final void apply(UndoContext undoContext) {
        previousMode = port.getDisplayMode();

        if (port.getJunction() != null) {
            junctionSource = (OutputPort) port.getJunction().getSource();
        }

        if (junctionSource != null) {
            // port is connected to something - disconnect it since we're reverting back to pot mode
            // look up the wire connected to the port, disconnect it in the model and unregister it from the view
            wire = view.findInputWire(symbol, port);
            model.disconnect(port, junctionSource);
            view.unregisterWire(wire);
        }

        if (port.getPreferredDisplayMode() == ControlPort.DisplayMode.SWITCH) {
            port.setDisplayMode(ControlPort.DisplayMode.SWITCH);
        } else {
            port.setDisplayMode(ControlPort.DisplayMode.POT); // revert back to pot display mode
        }

        // remove the symbol's input port view that was displaying this port
        symbol.removeInputPortView(port);

        // regenerate the symbol pane without the input port view
        symbol.notifySymbolChanged();
        view.requestLayout();
        symbol.init(symbol.getDisplayType());

        setApplied(true);
    }

    @Override
    public final void undo(UndoContext undoContext) {
        // re-add any wire that was connected to the port before the action was executed
        if (wire != null) {
            model.connect(wire.getOutputPort(), wire.getInputPort());
            view.registerWire(wire);
            view.addWire(wire);
        }

        port.setDisplayMode(previousMode);

        symbol.init(symbol.getDisplayType()); // reinit the view with any new port views, while maintaining the current display type
        symbol.notifySymbolChanged(); // request that the view associated with this symbol be laid out
        setApplied(false);
    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
