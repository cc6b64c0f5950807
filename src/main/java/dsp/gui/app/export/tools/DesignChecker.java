/*
 * Runs a fixed set of design checks as one composite check. The constructor registers the
 * unconnected-ports, VST effect and VST instrument checks, and runChecks pushes the shared autoFix
 * and verbose flags into them before running four phases in turn: model, bench, graph, then graph
 * against the export options. Each phase asks every registered check whether it applies and
 * combines the results, so one failure makes the phase false while the remaining checks still run
 * and report. After the phases, the composite's fixed flag is rebuilt from the sub-checks.
 */
package dsp.gui.app.export.tools;

import dsp.graph.Graph;
import dsp.model.SchematicModel;
import dsp.util.Progress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Executes a variety of design checks.
 * 
 *
 */
public class DesignChecker extends DesignCheckBase {
    
    /**
     * Registered checks in run order; this order is also the order of their messages on the
     * progress object.
     */
    private List<DesignCheck> checks = new ArrayList<DesignCheck>();
    
    
    public DesignChecker() {
        super("Design check executor", "Executes a group of design checks.");
        checks.add(new UnconnectedPortsCheck());
        checks.add(new VstFxCheck());
        checks.add(new VstInstCheck());
        
    }

    @Override
    public final boolean appliesToModel() {
        return true;
    }
    
    @Override
    public final boolean appliesToBench() {
        return true;
    }

    @Override
    public final boolean appliesToGraph() {
        return true;
    }
    
    @Override
    public final boolean isEnabled(HashMap<String, String> options) {
        return true;
    }
    
    /**
     * Executes the checks, displaying any progress messages (could be errors) to
     * the progress object.
     * 
     * @param model
     *          the instance, not null
     * @param options
     *          the export options
     * @param p
     *          the progress reporting object
     * @return
     *          true if check contains no errors, false if it contains errors
     */
    public final boolean runChecks(SchematicModel model, HashMap<String, String> options, Progress p) {
        // autoFix is only handed to checks that declare themselves auto-fixable, so a non-fixable
        // check keeps its own setting; verbose goes to every check.
        for (DesignCheck check : checks) {
            if (check.isAutoFixable()) {
                check.setAutoFix(autoFix);
            }
            check.setVerbose(verbose);
        }
        // All four phases run even after one fails, so every problem is reported in a single run.
        boolean ret = true;
        if(!checkModel(model, p)) {
            ret = false;
        }
        if(!checkBench(model, p)) {
            ret = false;
        }
        if(!checkGraph(model, p)) {
            ret = false;
        }
        if(!checkGraphOptions(model.getGraph(), options, p)) {
            ret = false;
        }
        // Reset and then rebuilt from each sub-check's hasFixed state after these phases.
        fixed = false;
        for (DesignCheck check : checks) {
            if (check.hasFixed()) {
                fixed = true;
            }
        }
        if (ret) {
            p.update(0, "No errors");
        }
        return ret;
    }
    
    @Override
    public final boolean checkModel(SchematicModel model, Progress p) {
        boolean ret = true;
        for (DesignCheck check : checks) {
            if (check.appliesToModel()) {
                boolean ok = check.checkModel(model, p);
                // ret only goes from true to false; later checks still run after a failure so
                // their messages are shown. With the checks registered here none applies to the
                // model, so this phase returns true.
                if (ret) {
                    ret = ok;
                }
            }
        }
        return ret;
    }

    @Override
    public final boolean checkBench(SchematicModel model, Progress p) {
        boolean ret = true;
        for (DesignCheck check : checks) {
            if (check.appliesToBench()) {
                boolean ok = check.checkBench(model, p);
                if (ret) {
                    ret = ok;
                }
            }
        }
        return ret;
    }

    @Override
    public final boolean checkGraph(SchematicModel model, Progress p) {
        boolean ret = true;
        for (DesignCheck check : checks) {
            if (check.appliesToGraph()) {
                boolean ok = check.checkGraph(model, p);
                if (ret) {
                    ret = ok;
                }
            }
        }
        return ret;
    }
    
    @Override
    public final boolean checkGraphOptions(Graph graph, HashMap<String, String> options, Progress p) {
        boolean ret = true;
        for (DesignCheck check : checks) {
            // Checks are selected here by export options rather than appliesTo flags: with
            // "Include VST wrapper" = "Yes" and "VST type" = "Effect", the unconnected-ports check
            // (always enabled, always passing here) and the effect check run, but the instrument
            // check does not.
            if (check.isEnabled(options)) {
                boolean ok = check.checkGraphOptions(graph, options, p);
                if (ret) {
                    ret = ok;
                }
            }
        }
        return ret;
    }

}
