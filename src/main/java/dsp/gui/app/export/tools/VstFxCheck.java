/*
 * Checks that a graph meets the VST effect export rule of at least two signal inputs and two
 * signal outputs, counting a port as signal when it has no data type. It is selected only through
 * isEnabled by the export options and runs only in the option phase, since every appliesTo flag is
 * false.
 */
package dsp.gui.app.export.tools;

import dsp.graph.ControlPort;
import dsp.graph.Graph;
import dsp.graph.InputPort;
import dsp.graph.OutputPort;
import dsp.util.Progress;

import java.util.HashMap;

/**
 * Ensures that the design is suitable for VST effect export.
 * 
 *
 */
public class VstFxCheck extends DesignCheckBase {

    public VstFxCheck() {
        super("Vst FX export check", "Checks design is suitable for VST chosen export");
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
        // Both options must match exactly, case included; a missing key fails the comparison
        // instead of throwing.
        if (!"Yes".equals(options.get("Include VST wrapper"))) {
            return false;
        }
        if (!"Effect".equals(options.get("VST type"))) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean checkGraphOptions(Graph g, HashMap<String, String> options, Progress p) {
        boolean ret = true;
        if (verbose) {
            p.increment(1, "Checking for VST FX export requirements " + g.getAssignedName() + "..." );
        }
        StringBuilder sb = new StringBuilder();
        int numInsSignal = 0;
        for (InputPort ip : g.getInputs()) {
            // Control ports among the inputs count only when displayed as ports, and then they go
            // through the same data-type test.
            if ((ip instanceof ControlPort) && (((ControlPort) ip).getDisplayMode() != ControlPort.DisplayMode.PORT)) {
                continue;
            }
            if (ip.getDataType() == null) { // assume audio
                numInsSignal++;
                continue;
            }
            if (verbose) {
                sb.append("Port " + ip + " not eligible as VST signal input due to data type " + ip.getDataType().getTypeName() + ".\n");
            }
        }
        // Example: left and right audio inputs plus a MIDI input give 2 and pass, since the MIDI
        // port has a data type; a mono input alone gives 1 and fails.
        if (numInsSignal < 2) {
            ret = false;
            sb.append("Error: Design must have at least two signal inputs to be exported as VST effect (found " + numInsSignal + " inputs).\n");
        }
        int numOutsSignal = 0;
        for (OutputPort op : g.getOutputs()) {
            if (op.getDataType() == null) { // assume audio
                numOutsSignal++;
                continue;
            }
            if (verbose) {
                sb.append("Port " + op + " not eligible as VST signal output due to data type " + op.getDataType().getTypeName() + ".\n");
            }
        }
        if (numOutsSignal < 2) {
            ret = false;
            sb.append("Error: Design must have at least two signal outputs to be exported as VST effect (found " + numOutsSignal + " outputs).\n");
        }
        if (verbose) {
            p.increment(1, ret ? " Done.\n" : "Problems found.\n");
        }
        // Errors and verbose notes reach the progress object together in this one increment.
        p.increment(1, sb.toString());
        return ret;
    }

}
