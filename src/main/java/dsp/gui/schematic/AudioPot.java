package dsp.gui.schematic;

import dsp.graph.ControlPort;

import java.util.ArrayList;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontSmoothingType;
import javafx.scene.text.TextAlignment;

public class AudioPot extends Control {

    private ControlPort controlPort;
    private Canvas canvas;
    private Image image;
    private double indicatorX;
    private double indicatorY;
    private Symbol symbol;
    private double lineStartX;
    private double lineStartY;
    private double lineEndX;
    private double lineEndY;

    double lastMouseX;
    double lastMouseY;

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

        if (lastMouseX != -1) {

            double deltaX = (mx - lastMouseX);
            double deltaY = (lastMouseY - my);

            // restrict movement to one dimension
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                // apply horizontal movement
                applyValue(controlPort.getValue() + deltaX * scaleFactor);
            } else {
                // apply vertical movement
                applyValue(controlPort.getValue() + deltaY * scaleFactor);
            }
        }

        lastMouseX = mx;
        lastMouseY = my;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    private void applyValue(double newValue) {

        if (newValue > controlPort.getMaximumValue()) {
            newValue = controlPort.getMaximumValue();
        }

        if (newValue < controlPort.getMinimumValue()) {
            newValue = controlPort.getMinimumValue();
        }

        controlPort.setValue((float) newValue);

        double snappedValue = controlPort.getValue();

        if (controlPort.getDisplayMode() == ControlPort.DisplayMode.SWITCH) {
            snappedValue = (int) snappedValue;
        }

        double range = controlPort.getMaximumValue() - controlPort.getMinimumValue();
        double angle = Math.PI - 17 * Math.PI / 10 * ((snappedValue - controlPort.getMinimumValue() - range / 2) / range);

        double radius = 0;

        indicatorX = 0 + radius * Math.sin(angle);
        indicatorY = 0 + radius * Math.cos(angle);

        lineEndX = indicatorX;
        lineEndY = indicatorY;

        double length = radius;

        lineStartX = 0 + length * Math.sin(angle);
        lineStartY = 0 + length * Math.cos(angle);

        requestLayout();
    }

    @Override
    protected void layoutChildren() {

        GraphicsContext gc = canvas.getGraphicsContext2D();
        gc.save();

        gc.setFill(symbol.getInstanceBackground());
        gc.fillRect(0, 0, 0, 0);

        gc.drawImage(image, 0, 0, 0, 0);

        Font font = Font.font(gc.getFont().getFamily(), 0);
        gc.setFont(font);

        gc.setFill(Symbol.textColor);
        gc.setStroke(Symbol.textColor);

        gc.setTextAlign(TextAlignment.CENTER);
        gc.setFontSmoothingType(FontSmoothingType.LCD);

        if (controlPort.getDisplayMode() == ControlPort.DisplayMode.SWITCH) {
            ArrayList<String> stateNames = controlPort.getStateNames();
            gc.fillText(stateNames.get((int) controlPort.getValue()), 0, 2);
        } else {
            float value = controlPort.getValue();
            String text = Float.toString(value);
            if (text.length() > 7) {
                text = text.substring(0, 7);
            }
            gc.fillText("" + text, 0, 2);
        }

        gc.fillText(controlPort.getName(), 0, 4);

        double needleScale = 3;
        gc.setLineWidth(needleScale);
        gc.setStroke(Color.BLACK);
        gc.strokeLine(lineStartX, lineStartY, lineEndX, lineEndY);

        gc.restore();

    }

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
    protected Skin<?> createDefaultSkin() {
        return new SkinBase<AudioPot>(this) {
        };
    }
}
