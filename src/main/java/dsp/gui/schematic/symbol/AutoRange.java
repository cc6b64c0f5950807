package dsp.gui.schematic.symbol;

import dsp.graph.Component;
import dsp.graph.components.RangeController;
import dsp.gui.schematic.Symbol;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

/**
 * The auto range symbol shows a button that sets the range controller from its target output.
 */
public class AutoRange extends Symbol {

  private StackPane container;

  private Button scanButton;

  /**
   * Constructs an auto range symbol
   * @param component - the component
   */
  public AutoRange(Component component) {
    super(component);
  }

  @Override protected final Pane buildNode() {

    if (container == null) {
      container = new StackPane();
      scanButton = new Button();
      scanButton.setText("Scan output");

      StackPane.setAlignment(scanButton, Pos.CENTER);

      container.resize(80, 25);
      container.getChildren().addAll(scanButton);

      scanButton.setOnAction(new EventHandler<ActionEvent>() {

        @Override
        public void handle(ActionEvent event) {
          RangeController c = (RangeController) component;
          c.setFromTarget();
          AutoRange.this.requestLayout();
        }

      });
    }

    return container;
  }
}
