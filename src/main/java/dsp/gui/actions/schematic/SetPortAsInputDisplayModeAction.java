package dsp.gui.actions.schematic;

import dsp.graph.ControlPort;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.gui.schematic.Symbol;

/**
 * Displays any pot, switch or LED on a component input port as a regular
 * input port. This is useful when it's necessary to use a wire to connect the 
 * input port to another component.
 */
public class SetPortAsInputDisplayModeAction extends UndoableAdapter {

    private Symbol symbol;
    private ControlPort port;
    private ControlPort.DisplayMode previousMode;

    public SetPortAsInputDisplayModeAction(String description, Symbol symbol, ControlPort port) {
        super(description);
        this.symbol = symbol;
        this.port = port;
    }

    @Override
    public final void apply(UndoContext undoContext) {
        previousMode = port.getDisplayMode();

        // display the port the user clicked on as a regular port
        port.setDisplayMode(ControlPort.DisplayMode.PORT); 

        // regenerate the symbol pane with the new port view
        symbol.init(symbol.getDisplayType()); // Re-init the view with any new port views, while maintaining the current display type
        symbol.notifySymbolChanged();         //      Request that the view associated with this symbol be laid out
        setApplied(true);
    }

    @Override
    public final void undo(UndoContext undoContext) {
        port.setDisplayMode(previousMode);
        symbol.init(symbol.getDisplayType()); // reinit the view with any new port views, while maintaining the current display type
        symbol.notifySymbolChanged();         // request that the view associated with this symbol be laid out
        setApplied(false);
    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
