/*
 * Shows the value of the component's first input port as text, building on ConstantValueSymbol by
 * overriding updateValue. After init, each instance gets one task on a timer shared by all
 * readouts. The task fires every 150 ms after a one-second delay and, while the runner is running,
 * queues a layout request on the JavaFX thread.
 */
package dsp.gui.schematic.symbol;

import dsp.graph.Component;
import dsp.gui.schematic.Symbol;
import dsp.runner.Runner;

import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

/**
 * A symbol that displays a floating point input value.
 */
public class ReadoutSymbol extends ConstantValueSymbol {
    private static Timer refreshTimer = new Timer(); // shared timer that periodically refreshes the displayed value
    private TimerTask refreshTask;

    public ReadoutSymbol(Component component) {
        super (component);
    }

    @Override
    public void init(DisplayType displayType) {
        super.init(displayType);
        // Guard so that repeated init calls do not schedule a second task for the same symbol.
        if (refreshTask == null) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    // A symbol that has no parent cancels its own task; the shared timer keeps
                    // serving the other readouts.
                    if (getParent() == null) cancel();
                    if (Runner.isRunning()) {
                        Platform.runLater(() -> requestLayout());
                    }
                }
            };
            refreshTimer.schedule(refreshTask, 1000, 150);
        }
    }

    @Override
    final protected void updateValue() {
        // Only input port 0 is shown; Float.toString gives forms such as "0.5" or "1.0E-5".
        float value = component.getInputPort(0).getValue();
        valueLabel.setText(Float.toString(value));
    }
}
