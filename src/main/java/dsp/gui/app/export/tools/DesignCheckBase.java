package dsp.gui.app.export.tools;

import dsp.graph.Graph;
import dsp.model.SchematicModel;
import dsp.util.Progress;

import java.util.HashMap;

/**
 * Base class for design checks.
 * 
 */
public abstract class DesignCheckBase implements DesignCheck {
    
    boolean autoFixable = false;
    boolean autoFix = false;
    boolean verbose = false;
    boolean fixed = false;
    
    /**
     * Creates the instance.
     * 
     * @param name
     *          the name
     * @param desc
     *          the description
     */
    public DesignCheckBase(String name, String desc) {
    }

    @Override
    public boolean checkModel(SchematicModel model, Progress p) {
        return true;
    }

    @Override
    public boolean checkBench(SchematicModel model, Progress p) {
        return true;
    }

    @Override
    public boolean checkGraph(SchematicModel model, Progress p) {
        return true;
    }

    @Override
    public boolean checkGraphOptions(Graph graph, HashMap<String, String> options, Progress p) {
        return true;
    }

    /**
     * Returns whether the design can be automatically fixed (at least partially).
     * 
     * @return
     *          true if design can be fixed automatically, false if not
     */
    @Override
    public final boolean isAutoFixable() {
        return autoFixable;
    }

    /**
     * Sets whether to automatically fix any issues.
     * 
     * @param fix
     *          true to fix automatically, false to not fix 
     */
    @Override
    public final void setAutoFix(boolean fix) {
        autoFix = fix;
    }
    
    /**
     * Sets whether to generate verbose output.
     * 
     * @param b
     *          true to verbose output, false to not
     */
    @Override
    public final void setVerbose(boolean b) {
        verbose = b;
    }

    @Override
    public final  boolean hasFixed() {
        return fixed;
    }

}
