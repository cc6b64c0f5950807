/*
 * Shows the component's first output value as text in a small black box with a centred label. The
 * box is built once, and each layout pass runs the component and refreshes the label.
 */
package dsp.gui.schematic.symbol;

import dsp.graph.Component;
import dsp.gui.schematic.Symbol;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

/**
 * The constant value symbol displays the current value of the component's first output.
 */
public class ConstantValueSymbol extends Symbol {

  private StackPane container;

  Label valueLabel;

  /**
   * Constructs a constant value symbol
   * @param component - the component
   */
  public ConstantValueSymbol(Component component) {
    super(component);
  }

  @Override protected final Pane buildNode() {

    // The pane is built only on the first call, and later calls return the same container, so the
    // label is created only once.
    if (container == null) {
      container = new StackPane();
      container.setStyle("-fx-background-color: black;");

      valueLabel = new Label();
      valueLabel.setTextFill(Color.CADETBLUE);
      valueLabel.setFont(new Font("Monospace", 12));
      StackPane.setAlignment(valueLabel, Pos.CENTER);

      // The box is sized to 80 by 20 pixels, which holds a short float such as "0.125".
      container.resize(80, 20);
      container.getChildren().addAll(valueLabel);
    }

    return container;
  }

  @Override protected void layoutChildren() {
    super.layoutChildren();
    valueLabel.setTextFill(Color.CADETBLUE);
    // Because the value is refreshed here, the text only changes as often as the symbol is laid
    // out.
    updateValue();
  }

  protected void updateValue() {
    // The component is executed first so that output port 0 holds a freshly computed value, not
    // the one from the previous run.
    component.execute();
    float value = component.getOutputPort(0).getValue();
    // The text is the float's plain decimal form; for example 0.5f shows as "0.5".
    valueLabel.setText(Float.toString(value));
  }



}
