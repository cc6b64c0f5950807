package dsp.gui.schematic;

import dsp.graph.ControlChangeListener;
import dsp.graph.ControlPort;

import java.util.ArrayList;

import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Line;
import javafx.scene.text.Text;
import javafx.scene.transform.Rotate;

/**
 * Needle-style pot drawn around its own origin; it reports zero size in every layout hint.
 */
public class NeedleAudioPot extends Pane implements ControlChangeListener {

    private ControlPort controlPort;

    private Line needle;
    private Text nameLabel;
    private Text valueLabel;
    private double angle;

    double lastMouseX;
    double lastMouseY;

    private Rotate rotation;

    /**
     * Adjust the knob value based on a mouse movement
     * <p>
     * Moving up or to the right increases the value, and the opposite
     * decreases it.
     * <p>
     * The step size for this operation is proportional to the range of the
     * potentiometer.
     * <p>
     * The step size can be reduced further by using the shift
     * and control modifiers. The shift key divides it by 10 and the
     * control key divides it by 100 (fine adjustments).
     *
     * @param event mouse motion event
     * @param my    mouse y coordinate
     * @param mx    mouse x coordinate
     */

    final void dragPot(MouseEvent event, double mx, double my) {

        double resolution = 100.0;

        double scaleFactor = (controlPort.getMaximumValue() - controlPort.getMinimumValue()) / resolution;

        // shift and control both give finer steps

        if (event.isShiftDown()) {
            scaleFactor /= 10;
        }

        if (event.isControlDown()) {
            scaleFactor /= 100;
        }

        // -1 means this is the first drag event after a release, which only records the position.
        if (lastMouseX != -1) {

            // Steps are incremental: each event adds the movement since the previous event to the
            // current port value. For a 0..1 range one pixel moves 0.01.
            double deltaX = (mx - lastMouseX);
            double deltaY = (lastMouseY - my);

            // restrict movement to one dimension
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                // apply horizontal movement
                applyValue((float) (controlPort.getValue() + deltaX * scaleFactor));
            } else {
                // apply vertical movement
                applyValue((float) (controlPort.getValue() + deltaY * scaleFactor));
            }
        }

        lastMouseX = mx;
        lastMouseY = my;
    }

    private void applyValue(float value) {

        if (value != controlPort.getValue()) {
            controlPort.setValue(value);
        }

        // Read back so the display follows what the port holds.
        float snappedValue = controlPort.getValue();

        if (controlPort.getDisplayMode() == ControlPort.DisplayMode.SWITCH) {
            // Switch values are truncated to whole steps for the angle and the label: 2.7 shows as
            // 2.
            snappedValue = (int) snappedValue;
        }

        double range = controlPort.getMaximumValue() - controlPort.getMinimumValue();
        // Same 300 degree sweep: for 0..10, 0 gives -150 degrees and 10 gives +150.
        angle = 300.0 * (snappedValue - controlPort.getMinimumValue() - range / 2) / range;

        String labelText = formatValue(snappedValue);

        if (needle != null) {
            rotation.setAngle(angle);
            valueLabel.setText(labelText);
            layoutLabels();
        }

        requestLayout();
    }

    private void layoutLabels() {

        // Both labels are centred horizontally on x 0, the value at y 2 and the name at y 4.
        valueLabel.setX(0 - valueLabel.getLayoutBounds().getWidth() / 2);
        valueLabel.setY(2);

        nameLabel.setX(0 - nameLabel.getLayoutBounds().getWidth() / 2);
        nameLabel.setY(4);
    }

    private String formatValue(float number) {

        String value;

        if (controlPort.getDisplayMode() == ControlPort.DisplayMode.SWITCH) {
            ArrayList<String> stateNames = controlPort.getStateNames();
            // The state name is picked by the port value itself, not by value minus minimum.
            value = stateNames.get((int) controlPort.getValue());
        } else {
            String text = Float.toString(number);
            int i = text.toLowerCase().indexOf('e');
            if (i == -1) {
                int dot = text.indexOf(".");
                if (text.length() > dot + 4) {
                    // Cut to three decimals without rounding; exponent forms stay whole.
                    text = text.substring(0, dot + 4);
                }
            }
            value = text;
        }
        return value;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    /**
     * Every size hint is zero, so layout does not size this pot.
     */
    @Override
    protected double computeMinWidth(double height) {
        return 0;
    }

    @Override
    protected double computeMinHeight(double width) {
        return 0;
    }

    @Override
    protected double computeMaxWidth(double height) {
        return 0;
    }

    @Override
    protected double computeMaxHeight(double width) {
        return 0;
    }

    @Override
    protected double computePrefWidth(double height) {
        return 0;
    }

    @Override
    protected double computePrefHeight(double width) {
        return 0;
    }

    @Override
    public void valueChanged(ControlPort port) {
        // Applied on the notifying thread, with no deferral.
        applyValue(port.getValue());
    }
}
