/*
 * Undoable schematic action that wires an output port to an input port. The constructor sorts the
 * two port views into input and output roles; apply connects them in the model and shows a
 * WireConnection in the view, and undo disconnects them and removes the wire.
 */
package dsp.gui.actions.schematic;

import dsp.graph.InputPort;
import dsp.graph.OutputPort;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.Undoable;
import dsp.gui.framework.UndoableAdapter;
import dsp.gui.schematic.IoPortView;
import dsp.gui.schematic.SchematicView;
import dsp.gui.schematic.WireConnection;
import dsp.model.SchematicModel;

public class AddConnectionAction extends UndoableAdapter implements Undoable {
    private InputPort inputPort;
    private OutputPort outputPort;
    private IoPortView inputView;
    private IoPortView outputView;
    private SchematicModel model;
    private SchematicView view;
    private WireConnection connection;

    /**
     * Arguments may come in either order, but one must hold an InputPort and the other an
     * OutputPort; for example (output, input) takes the second branch.
     */
    public AddConnectionAction(SchematicModel model, SchematicView view, IoPortView firstPort, IoPortView secondPort) {
        super("Connect " + firstPort.getSymbol().getComponent().getDisplayName() + "#" + firstPort.getPort().getName()
                + " & "
                + secondPort.getSymbol().getComponent().getDisplayName() + "#"
                + secondPort.getPort().getName());

        this.model = model;
        this.view = view;

        if (firstPort.getPort() instanceof InputPort && secondPort.getPort() instanceof OutputPort) {
            this.inputPort = (InputPort) firstPort.getPort();
            this.outputPort = (OutputPort) secondPort.getPort();
            this.inputView = firstPort;
            this.outputView = secondPort;
        } else if (secondPort.getPort() instanceof InputPort && firstPort.getPort() instanceof OutputPort) {
            this.inputPort = (InputPort) secondPort.getPort();
            this.outputPort = (OutputPort) firstPort.getPort();
            this.inputView = secondPort;
            this.outputView = firstPort;
        } else {
            // Two inputs, two outputs, or any other port kind end here, so no action is built.
            throw new RuntimeException("Cant connect two ports with same direction");
        }

        // Trigger changes
        firstPort.requestLayout();
        secondPort.requestLayout();
    }

    @Override
    public final void apply(UndoContext context) {
        this.model.connect(outputPort, inputPort);
        // The wire is built and its handlers attached only once, so a redo re-adds the same object
        // instead of attaching handlers again.
        if (connection == null) {
            connection = new WireConnection(inputPort, outputPort, inputView, outputView);
            view.getController().attachConnectionHandlers(connection);
        }
        view.addWire(connection);
        setApplied(true);

        // Trigger changes
        this.inputView.requestLayout();
        this.outputView.requestLayout();
    }

    @Override
    public final void undo(UndoContext context) {
        // Input goes first here, while connect in apply takes the output first.
        this.model.disconnect(inputPort, outputPort);
        // The same wire object stays in the field for the next redo.
        view.unregisterWire(connection);
        setApplied(false);

        // Trigger changes
        view.requestLayout();
        this.inputView.requestLayout();
        this.outputView.requestLayout();
    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
