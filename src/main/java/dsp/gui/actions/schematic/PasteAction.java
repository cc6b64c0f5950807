package dsp.gui.actions.schematic;

import dsp.graph.Component;
import dsp.graph.ControlPort;
import dsp.graph.InputPort;
import dsp.graph.OutputPort;
import dsp.gui.app.LibraryManager;
import dsp.gui.framework.Clipboard;
import dsp.gui.framework.Selectable;
import dsp.gui.framework.Selection;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.gui.schematic.IoPortView;
import dsp.gui.schematic.SchematicController;
import dsp.gui.schematic.SchematicView;
import dsp.gui.schematic.Symbol;
import dsp.gui.schematic.WireConnection;
import dsp.model.SchematicModel;
import dsp.runner.Runner;
import dsp.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * During the first execution of this action ('executed' is false), it clones the symbols and
 * internal wires in the clipboard. Later executions (redo) re-add the symbols and wire
 * connections cached from the initial paste instead of re-cloning.
 *
 */
public class PasteAction extends UndoableAdapter {
    
    /**
     * The maps and sets below are filled only on the first apply; redo and undo reuse them, so
     * they must not be rebuilt after that.
     */
    private SchematicModel model;
    private SchematicView view;
    private SchematicController controller;
    private Set<Symbol> pastedSymbols;
    private Set<WireConnection> pastedWires;
    private Set<Selectable> previousSelection; // previous selection contents
    private boolean executed = false;
    /**
     * Maps each clipboard symbol to its copy, so the wire pass can find the pasted ends of a wire.
     */
    private HashMap<Symbol, Symbol> symbolMap = new HashMap<>();
    
    
    public PasteAction(SchematicModel model, SchematicView view, String description) {
        super(description);
        this.view = view;
        this.model = model;
        this.controller = view.getController();
    }

    @Override
    public final void apply(UndoContext context) {
        // initial paste
        if (!executed) {
            pastedSymbols = new HashSet<>();
            pastedWires = new HashSet<>();
            previousSelection = new HashSet<>();

            // save any previously selected items
            Selection selection = view.getSelection();
            // Captured before clearing, so undo can restore exactly what was selected before the
            // paste.
            previousSelection.addAll(selection.getSelectables());
            selection.clearSelection();

            // paste all symbols and (internal) wires
            Clipboard clipboard = view.getClipboard();
            Set<Selectable> items = clipboard.getItems();
            Iterator<Selectable> it = items.iterator();

            Selectable item;

            // Symbols are pasted in a separate pass before any wire, so symbolMap holds both ends
            // of every internal wire by the time wires are handled.
            while (it.hasNext()) {
                if ((item = it.next()) instanceof Symbol) {
                    Symbol original = (Symbol) item;
                    Symbol copy = copySymbol(original);
                    symbolMap.put(original, copy);
                    pastedSymbols.add(copy);

                    Component originalComponent = original.getComponent();
                    Component copyComponent     = copy.getComponent();

                    // apply the port values and display modes of the original
                    Iterator<? extends ControlPort> portIt = originalComponent.getControlsOnly().iterator();

                    while (portIt.hasNext()) {
                        ControlPort originalPort = portIt.next();
                            ControlPort destControlPort;
                            
                            // lookup the symbol port in the copy component using the target port in the symbol
                            ControlPort symbolPort = (ControlPort) originalPort.getTargetPort();
                            // Ports are matched by name. This pass covers every control port,
                            // connected or not, and also copies the display mode, so it overrides
                            // the values copySymbol set for unconnected ports.
                            destControlPort = (ControlPort) copyComponent.getPort(symbolPort.getName());
                            destControlPort.setDisplayMode(symbolPort.getDisplayMode());
                            destControlPort.setValue(symbolPort.getValue());
                    }

                    // copy all non-visual component attributes
                    Set<String> atts = originalComponent.getAttributes().keySet();
                    
                    for (String attrName : atts) {
                        // Attributes starting with "visual" are skipped here and keep the values
                        // copySymbol already copied.
                        if (!attrName.startsWith("visual")) {
                            copyComponent.setAttribute(attrName, originalComponent.getAttribute(attrName));
                        }
                    }
                    
                    // Runs after the port values and attributes are set, so the component
                    // initializes with them.
                    copyComponent.init(Runner.getInstance()); //  re-init the component after having internal port values

                    // paste the same display type as was on the original
                    copy.setDisplayType(original.getDisplayType());

                    model.addComponent(copy.getComponent());
                    view.addSymbol(copy);
                    controller.attachSymbolHandlers(copy);
                    selection.addToSelection(copy);
                }
            }
            // using the copied symbols, paste internal wires/connections
            
            for (Selectable selectedItem : items) {
                if (selectedItem instanceof WireConnection) {
                    WireConnection wire = (WireConnection) selectedItem;
                    Symbol sourceSymbol = wire.getInputView().getSymbol();
                    Symbol destSymbol   = wire.getOutputView().getSymbol();

                    // Only wires with both ends in the clipboard are pasted; a wire to a symbol
                    // outside the clipboard is dropped.
                    if (items.contains(sourceSymbol) && items.contains(destSymbol)) {
                        // this is an internal wire - if both symbols are in the clipboard                   
                        Symbol pastedSourceSymbol = symbolMap.get(sourceSymbol);
                        Symbol pastedDestSymbol   = symbolMap.get(destSymbol);
                        // The wire's input end belongs to sourceSymbol and its output end to
                        // destSymbol. Port names resolve the matching port views on the copies.
                        InputPort  sourceCompPort =  (InputPort)  wire.getInputPortRef().getTargetPort();
                        OutputPort destCompPort   = (OutputPort)  wire.getOutputPortRef().getTargetPort();
                        IoPortView sourcePortView = pastedSourceSymbol.getInputPortViewFor(sourceCompPort.getName());
                        IoPortView destPortView   = pastedDestSymbol.getOutputPortViewFor(destCompPort.getName());
                        
                        // resolve the component ports of the pasted symbols
                        InputPort pastedSourceComponentPort = (InputPort) sourcePortView.getPort().getTargetPort();
                        OutputPort pastedDestComponentPort  = (OutputPort)  destPortView.getPort().getTargetPort();
                        // connect takes the output port first, then the input port; redo uses the
                        // same order.
                        model.connect(pastedDestComponentPort, pastedSourceComponentPort);
                        WireConnection pastedWire = new WireConnection(pastedSourceComponentPort, pastedDestComponentPort, sourcePortView, destPortView);
                        view.registerWire(pastedWire);
                        // Handlers are attached only here. Redo re-adds these same objects without
                        // re-cloning, re-initializing or re-attaching.
                        controller.attachConnectionHandlers(pastedWire);
                        view.addWire(pastedWire);
                        pastedWires.add(pastedWire);
                        selection.addToSelection(pastedWire);
                    }
                }
            }
        } else {
            // subsequent calls (redo): re-add the cached symbols and wires
            Selection selection = view.getSelection();
            selection.clearSelection();
            
            for (Symbol pSymbol : pastedSymbols) {
                view.addSymbol(pSymbol);
                model.addComponent(pSymbol.getComponent());
                selection.addToSelection(pSymbol);
            }

            for (WireConnection pWire : pastedWires) {
                model.connect(pWire.getOutputPort(), pWire.getInputPort());
                view.registerWire(pWire);
                view.addWire(pWire);
                selection.addToSelection(pWire);
            }
        }

        // Set after either branch, so every later apply takes the redo path.
        executed = true;
        setApplied(true);
    }

    @Override
    public final void undo(UndoContext context) {
        // disconnect wires
        for (WireConnection pWire : pastedWires) {
            // Wires are disconnected and removed before their components, so no connection is left
            // pointing at a removed component.
            model.disconnect(pWire.getInputPort(), pWire.getOutputPort());
        }

        view.removeWires(pastedWires);

        // remove pasted symbols from schematic and model
        for (Symbol pSymbol : pastedSymbols) {
            model.removeComponent(pSymbol.getComponent());
            view.removeSymbol(pSymbol);
        }

        // restore previous selections
        Selection selection = view.getSelection();
        selection.clearSelection();
        // Restores the selection saved on the first apply, even after several redo and undo
        // rounds.
        selection.setSelection(previousSelection);
        setApplied(false);
    }

    @Override
    public final boolean isDelta() {
        return true;
    }

    /**
     * Machinery around copying a symbol to aid paste operations.
     * @param srcSymbol A symbol to use as a "basis" for a copy
     * @return A copy of 'srcSymbol' visually adjacent to the original 
     */
    private static Symbol copySymbol(Symbol srcSymbol) {
        try {
            // create a new component from the same library item as the original
            Component originalComponent = srcSymbol.getComponent();
            Component copyComponent = LibraryManager.getInstance().manufactureComponent(srcSymbol.getLibItem());

            // apply the values of unconnected control ports
            for (ControlPort port : originalComponent.getControlsOnly()) {
                // Only unconnected control ports are copied here; apply copies every control port
                // afterwards.
                if (port.getJunction() == null) {
                    ControlPort destControlPort = (ControlPort)copyComponent.getInputPort(port.getName());
                    destControlPort.setValue(port.getValue());
                }
            }

            // copy all component attributes
            Map atts = originalComponent.getAttributes();
            Iterator keys = atts.keySet().iterator();

            while (keys.hasNext()) {
                String key = (String)keys.next();
                copyComponent.setAttribute(key, (String) atts.get(key));
            }

            // position the copy as the original plus a bit of 'right-and-down' offset
            Symbol copySymbol = LibraryManager.getInstance().symbolFor(copyComponent);
            // Offset 40 on each axis, e.g. an original at (100, 60) gives a copy at (140, 100).
            copySymbol.setLayoutX(srcSymbol.getLayoutX() + 40.0);
            copySymbol.setLayoutY(srcSymbol.getLayoutY() + 40.0);
            return copySymbol;
        } catch (Exception e) {
            Logger.log(e, "Problem manufacturing symbol for " + srcSymbol.getComponent().getTypeName());
            throw new RuntimeException(e);
        }
    }
    
}
