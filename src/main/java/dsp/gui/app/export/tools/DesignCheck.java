package dsp.gui.app.export.tools;

import dsp.graph.Graph;
import dsp.model.SchematicModel;
import dsp.util.Progress;

import java.util.HashMap;

/**
 * Interface for various design checks.
 * 
 *
 */
public interface DesignCheck {

    /**
     * Returns whether the check applies to the model level rather than bench.
     * 
     * @return
     *          true if the check applies to the model level
     */
    public boolean appliesToModel();

    /**
     * Returns whether the check applies to the bench level rather than model.
     * 
     * @return
     *          true if the check applies to the bench level
     */
    public boolean appliesToBench();

    /**
     * Returns whether the check applies to the current loaded graph.
     * 
     * @return
     *          true if the check applies to the graph
     */
    public boolean appliesToGraph();

    /**
     * Returns whether the check applies given current export parameters.
     * 
     * @return
     *          true if the check applies, false if not
     */
    public boolean isEnabled(HashMap<String, String> exportParams);
    
    /**
     * Executes the check at model level, displaying any progress messages (could be errors) to
     * the progress object.
     * 
     * @param model
     *          the instance, not null
     * @param p
     *          the progress reporting object
     * @return
     *          true if check contains no errors, false if it contains errors
     */
    public boolean checkModel(SchematicModel model, Progress p);

    /**
     * Executes the check at bench level, displaying any progress messages (could be errors) to
     * the progress object.
     * 
     * @param model
     *          the instance, not null
     * @param p
     *          the progress reporting object
     * @return
     *          true if check contains no errors, false if it contains errors
     */
    public boolean checkBench(SchematicModel model, Progress p);

    /**
     * Executes the check at graph level, displaying any progress messages (could be errors) to
     * the progress object.
     * 
     * @param model
     *          the instance, not null
     * @param p
     *          the progress reporting object
     * @return
     *          true if check contains no errors, false if it contains errors
     */
    public boolean checkGraph(SchematicModel model, Progress p);

    /**
     * Executes the check at graph level (for export to code), displaying any progress messages (could be errors) to
     * the progress object.
     * 
     * @param graph
     *          the graph to check
     * @param options
     *          the options describing the intended export mode and name
     * @param p
     *          the progress reporting object
     * @return
     *          true if check contains no errors, false if it contains errors
     */
    public boolean checkGraphOptions(Graph graph, HashMap<String, String> options, Progress p);

    /**
     * Returns whether the design can be automatically fixed (at least partially).
     * 
     * @return
     *          true if design can be fixed automatically, false if not
     */
    public boolean isAutoFixable();

    /**
     * Sets whether to automatically fix any issues.
     * 
     * @param fix
     *          true to fix automatically, false to not fix 
     */
    public void setAutoFix(boolean fix);

    /**
     * Sets whether to generate verbose output.
     * 
     * @param vbose
     *          true to verbose output, false to not
     */
    public void setVerbose(boolean vbose);

    /**
     * Returns whether the check fixed any issue.
     * 
     * @return
     *          true if something was fixed, false if not
     */
    public boolean hasFixed();

}
