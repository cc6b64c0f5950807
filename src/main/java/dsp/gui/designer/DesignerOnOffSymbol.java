/*
 * Makes a designer symbol act as an on/off switch. While the runner is active, toggle flips the
 * bound port, or else the one findTargetPort finds, between its minimum and maximum.
 */
package dsp.gui.designer;

import dsp.graph.ControlPort;
import dsp.runner.Runner;

import javafx.scene.input.MouseEvent;

public class DesignerOnOffSymbol extends DesignerAniSymbol {
    public DesignerOnOffSymbol(DesignerView view) {
        super(view);
    }

    // while running, switch the port between its minimum and maximum value
    @Override
    protected final void toggle(MouseEvent m) {

        if (Runner.isRunning()) {
            ControlPort p = boundPort;
            if (p == null)
                p = findTargetPort();
            if (p == null)
                return;

            double intervall = p.getMaximumValue() - p.getMinimumValue();
            double mid = p.getMinimumValue() + intervall / 2.0;
            // Values above the midpoint drop to the minimum and all others jump to the maximum.
            // With a range of 0 to 1 the midpoint is 0.5, so 1 becomes 0 and 0.5 becomes 1.
            if (p.getValue() > mid) {
                p.setValue(p.getMinimumValue());
            } else {
                p.setValue(p.getMaximumValue());
            }
        }
    }
}
