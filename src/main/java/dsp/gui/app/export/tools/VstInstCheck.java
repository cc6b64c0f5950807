/*
 * Checks that a graph meets the VST instrument export rules: a MIDI input, at least three outputs
 * without a data type, and outputs named Left, Right and Activity. Like the effect check, it is
 * picked by export options only, and it gathers every failing rule into one report instead of
 * stopping at the first.
 */
package dsp.gui.app.export.tools;

import dsp.graph.Graph;
import dsp.graph.InputPort;
import dsp.graph.OutputPort;
import dsp.util.Progress;

import java.util.HashMap;

/**
 * Ensures that the design is suitable for VST instrument export.
 * 
 *
 */
public class VstInstCheck extends DesignCheckBase {

    public VstInstCheck() {
        super("Vst FX export check", "Checks design is suitable for VST chosen export");
        // DesignChecker therefore never passes its autoFix flag to this check.
        autoFixable = false;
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
        return false;
    }
    
    @Override
    public final boolean isEnabled(HashMap<String, String> options) {
        if (!"Yes".equals(options.get("Include VST wrapper"))) {
            return false;
        }
        // Same options as the effect check but with "Instrument", so at most one of the two VST
        // checks is enabled for a given option set.
        if (!"Instrument".equals(options.get("VST type"))) {
            return false;
        }
        return true;
    }
    
    @Override
    public final boolean checkGraphOptions(Graph g, HashMap<String, String> options, Progress p) {
        if (verbose) {
            p.increment(1, "Checking for VSTI export requirements " + g.getAssignedName() + "..." );
        }
    	boolean hasMidiIn = false;
        // A single input whose data type is named "MIDI" is enough; inputs without a data type are
        // skipped here.
        for (InputPort ip : g.getInputsOnly()) {
            if ((ip.getDataType() != null) && ("MIDI".equals(ip.getDataType().getTypeName()))) {
                hasMidiIn = true;
            }
        }
        int numOutsSignal = 0;
        for (OutputPort op : g.getOutputs()) {
            if (op.getDataType() == null) { // assume audio
                numOutsSignal++;
            }
        }
        StringBuilder sb = new StringBuilder();
        boolean ret = true;
        if (!hasMidiIn) {
            ret = false;
            sb.append("Error: Design must have a MIDI input to be exported as VST instrument.\n");
        }
        // The count and the named-port tests are separate: three untyped outputs named Left, Right
        // and Activity satisfy both, while three untyped outputs with other names pass the count
        // but fail all three name tests.
        if (numOutsSignal < 3) {
            ret = false;
            sb.append("Error: Design must have at least 3 signal outputs for VST instrument export (found " + numOutsSignal + ").\n");
        }
        if (g.getOutputPort("Left") == null) {
            ret = false;
            sb.append("Error: Missing Left signal output port. Please use VstiOutput component for VSTI export.\n");
        }
        if (g.getOutputPort("Right") == null) {
            ret = false;
            sb.append("Error: Missing Right signal output port. Please use VstiOutput component for VSTI export.\n");
        }
        if (g.getOutputPort("Activity") == null) {
            ret = false;
            sb.append("Error: Missing Activity output port. Please use VstiOutput component for VSTI export.\n");
        }
        if (verbose) {
            p.increment(1, ret ? " Done.\n" : "Problems found.\n");
        }
        p.increment(1, sb.toString());
        return ret;
    }

}
