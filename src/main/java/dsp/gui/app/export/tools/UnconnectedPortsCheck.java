/*
 * Finds input ports on a graph's components that have neither a junction nor a peer and reports
 * them as errors. When autoFix is set, it tries to repair each one by adding a null-source
 * component from the library and connecting that component's first output to the port. Unconnected
 * outputs, and unconnected control ports shown as ports, are only noted, and only in verbose mode.
 * Only the graph phase applies; the model and bench entry points route to the same private
 * routine, but DesignChecker skips them because their appliesTo flags are false. All messages for
 * one graph go to the progress object in one increment at the end.
 */
package dsp.gui.app.export.tools;

import dsp.graph.Component;
import dsp.graph.ControlPort;
import dsp.graph.Graph;
import dsp.graph.InputPort;
import dsp.graph.OutputPort;
import dsp.gui.app.LibraryManager;
import dsp.lib.LibraryItem;
import dsp.model.SchematicModel;
import dsp.util.Logger;
import dsp.util.Progress;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Ensures that all input ports are connected. If not finds what is not,
 * and reports to the progress handler.
 * 
 */
public class UnconnectedPortsCheck extends DesignCheckBase {

    public UnconnectedPortsCheck() {
        super("Hanging ports check", "Checks the design for unconnected ports");
        // Lets DesignChecker forward its autoFix flag to this check.
        autoFixable = true;
    }

    @Override
    public final boolean appliesToModel() {
        return false;
    }
    
    @Override
    public final boolean appliesToBench() {
        return false;
    }

    @Override
    public final boolean appliesToGraph() {
        return true;
    }
    
    @Override
    public final boolean isEnabled(HashMap<String, String> options) {
        return true;
    }
    
    @Override
    public final boolean checkModel(SchematicModel model, Progress p) {
        return checkUnconnectedPorts((Graph) model, p);
    }

    @Override
    public final boolean checkBench(SchematicModel model, Progress p) {
        return checkUnconnectedPorts(model.getBench(), p);
    }
    
    @Override
    public final boolean checkGraph(SchematicModel model, Progress p) {
        return checkUnconnectedPorts(model.getGraph(), p);
    }

    @Override
    public final boolean checkGraphOptions(Graph graph, HashMap<String, String> options, Progress p) {
        // Nothing here depends on export options, so the option phase always passes.
        return true;
    }
    
    private boolean checkUnconnectedPorts(Graph graph, Progress p) {
        boolean ret = true;
        if (verbose) {
            p.increment(1, "Checking for unconnected ports on " + graph.getAssignedName() + "..." );
        }
        // Collects every message so the report reaches the progress object as one block after the
        // header line.
        StringBuilder sb = new StringBuilder();
        Collection<Component> components = graph.getComponents();
        Iterator<Component> it = components.iterator();
        Component c;
        while (it.hasNext()) {
            c = it.next();
            for (InputPort ip : c.getInputsOnly()) {
                // An input counts as unconnected only when it has neither a junction nor a peer; a
                // port with just a peer is left alone.
                if (ip.getJunction() == null && ip.getPeer() == null) {
                    if (autoFix) {
                        try {
                            LibraryItem item = LibraryManager.getInstance().getItemByIdentifier("dsp.graph.components.scripted.NullSourceScriptedComponent");
                            Component nullSrc = LibraryManager.getInstance().manufactureComponent(item);                        
                            graph.addComponent(nullSrc);
                            // the component list changed, so restart iteration
                            it = graph.getComponents().iterator();
                            OutputPort nullSrcOp = nullSrc.getOutputPort(0);
                            graph.connect(nullSrcOp, ip);
                            // Places the null source to the left of and below the component:
                            // visualcues "120 40" becomes x = -30, y = 120, formatted with %f as
                            // "-30.000000 120.000000" in the default locale. Any other shape of
                            // value, or one that does not parse, is copied unchanged so the new
                            // component sits at the same spot.
                            String visualcues = c.getAttribute("visualcues");
                            if (visualcues != null) {
                                String[] arr = visualcues.split(" ");
                                if (arr.length == 2) {
                                    try {
                                        double x = Double.parseDouble(arr[0]);
                                        double y = Double.parseDouble(arr[1]);
                                        x -= 150.0;
                                        y += 80.0;
                                        nullSrc.setAttribute("visualcues", String.format("%f %f", x, y));
                                    } catch (Exception e) {
                                        nullSrc.setAttribute("visualcues", visualcues);
                                    }
                                } else {
                                    nullSrc.setAttribute("visualcues", visualcues);
                                }
                            }
                            fixed = true;
                            sb.append("Fixed: Input port " + ip.getName() + " of component " + c.getTypeName() + ":" + c.getAssignedName() + " is not connected.\n");
                        } catch (Exception e) {
                            sb.append("Fix failed: Input port " + ip.getName() + " of component " + c.getTypeName() + ":" + c.getAssignedName() + " is not connected.\n");
                            Logger.logSevere(e);
                        }
                    }
                    // Checked again after any fix attempt: the port is an error unless the fix
                    // left it with a junction, so with autoFix off every such port fails the
                    // check.
                    if (ip.getJunction() == null) {
                        ret = false;
                        sb.append("Error: Input port " + ip.getName() + " of component " + c.getTypeName() + ":" + c.getAssignedName() + " is not connected.\n");
                    }
                }
            }
            // Unconnected outputs never fail the check; they are noted only in verbose mode.
            for (OutputPort op : c.getOutputs()) {
                if (op.getJunction() == null) {
                    if (verbose) {
                        sb.append("Note: Output port " + op.getName() + " of component " + c.getTypeName() + ":" + c.getAssignedName() + " is not connected.\n");
                    }
                }
            }
            for (ControlPort cp : c.getControlsOnly()) {
                if (cp.getJunction() == null) {
                    // Control ports not displayed as ports are ignored even when unconnected.
                    if (ControlPort.DisplayMode.PORT == cp.getDisplayMode()) {
                        if (verbose) {
                            sb.append("Note: Control port (shown as input) " + cp.getName() + " of component " + c.getTypeName() + ":" + c.getAssignedName() + " is not connected.\n");
                        }
                    }
                }
            }
        }
        if (verbose) {
            p.increment(1, ret ? " Done.\n" : "Problems found.\n");
        }
        
        // This increment happens on every call, even when there is nothing to report.
        p.increment(1, sb.toString());
        return ret;
    }

}
