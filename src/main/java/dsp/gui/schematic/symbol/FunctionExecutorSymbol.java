/*
 * Lets the user pick the tribe and function that a function-executor component runs, through two
 * linked choice boxes. Choosing a tribe fills the function box with only that tribe's functions
 * that pass FunctionExecutorComponent.checkFunction. Choosing a function stops the runner, sets
 * the function on the component, unregisters wires on the old input ports and rebuilds the ports
 * through init. The handlers are attached in an order that lets the component's current function
 * be preselected without rebuilding its ports.
 */
package dsp.gui.schematic.symbol;

import dsp.func.Function;
import dsp.func.FunctionManager;
import dsp.graph.Component;
import dsp.graph.InputPort;
import dsp.graph.components.FunctionExecutorComponent;
import dsp.gui.schematic.IoPortView;
import dsp.gui.schematic.SchematicController;
import dsp.gui.schematic.Symbol;
import dsp.gui.schematic.WireConnection;
import dsp.runner.Runner;
import dsp.util.Logger;

import javafx.geometry.Pos;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

/**
 * The function symbol lets the user select the tribe and function run by a function executor component.
 */
public class FunctionExecutorSymbol extends Symbol {

  private Pane container;

  private ChoiceBox<String> tribeBox;

  private ChoiceBox<String> functionBox;

  /**
   * Constructs a function symbol
   * @param component - the component
   */
  public FunctionExecutorSymbol(Component component) {
    super(component);
  }

  @Override protected final Pane buildNode() {

    // The controls are built once, and later calls return the same container.
    if (container == null) {
      container = new StackPane();

      // Setup the grid pane
      GridPane grid = new GridPane();

        // Setup the Tribe Row
        Label tribeLabel = new Label("Tribe:");
        tribeLabel.setFont(labelFont);
        tribeLabel.setMinWidth(30);

        tribeBox = new ChoiceBox<String>();
        // The tribe list is read from FunctionManager only once, when the symbol is built.
        for (String tribe : FunctionManager.getTribes()) {
          tribeBox.getItems().add(tribe);
        }
        styleChoiceBox(tribeBox);
        tribeBox.setOnAction(event ->  {
          String tribe = tribeBox.getSelectionModel().getSelectedItem();
          // The old tribe's function names are cleared first, so the list holds only the newly
          // chosen tribe's functions.
          functionBox.getItems().clear();
          try {
            for (Function f : FunctionManager.getFunctions(tribe)) {
              try {
                // A function that checkFunction rejects throws and is silently left out of the
                // list.
                FunctionExecutorComponent.checkFunction(f);
                functionBox.getItems().add(f.getName());
              } catch (Exception e) {
                // Do nothing (we just don't support this function)
              }
            }
          } catch (Exception e) {
            // If the tribe lookup itself fails, the error is logged and the function list may stay
            // empty or partly filled.
            Logger.log(e);
          }
        });

        GridPane.setConstraints(tribeLabel, 0, 0);
        GridPane.setConstraints(tribeBox, 1, 0);

        Label functionLabel = new Label("Function:");
        functionLabel.setFont(labelFont);
        functionLabel.setMinWidth(30);

        functionBox = new ChoiceBox<String>();
        styleChoiceBox(functionBox);

        GridPane.setConstraints(functionLabel, 0, 1);
        GridPane.setConstraints(functionBox, 1, 1);
        
        try {
          // Selecting the current tribe fires the tribe handler, which fills functionBox so that
          // the next step can select the function name. Any exception here, including from the
          // cast, is ignored and leaves the box unselected.
          tribeBox.getSelectionModel().select(((FunctionExecutorComponent)component).getFunction().getTribe());
        } catch (Exception e) {
          // Do nothing
        }
        try {
          functionBox.getSelectionModel().select(((FunctionExecutorComponent)component).getFunction().getName());
        } catch (Exception e) {
          // Do nothing
        }
        // This handler is attached only after the preselection above, so showing the existing
        // function does not disconnect wires or rebuild ports.
        functionBox.setOnAction(event -> {
          String t = tribeBox.getSelectionModel().getSelectedItem();
          String fn = functionBox.getSelectionModel().getSelectedItem();
          // With no function selected there is nothing to apply, so the component is left
          // unchanged.
          if (fn == null) {
            return;
          }
          try {
            Function f = FunctionManager.getFunction(t, fn);
            if (f == null) {
              return;
            }
            // The runner is stopped before the function and its ports change, so the graph is not
            // running while its inputs are rebuilt.
            Runner.stop();
            ((FunctionExecutorComponent)component).setFunction(f);
          
            // Disconnect wires from the input ports and rebuild the port views
            for (IoPortView port : inputPortViews) {
              // Wires attached to the old input ports are unregistered before those port views are
              // removed, so no wire is left pointing at a port that no longer exists.
              WireConnection wire = SchematicController.getInstance().getView().findInputWire(this, (InputPort) port.getPort());
              if (wire != null) {
                SchematicController.getInstance().getView().unregisterWire(wire);
              }
            }
            getChildren().removeAll(inputPortViews);
            inputPortViews.clear();
            portEntries.clear();
            // With the old input views and port entries cleared, init rebuilds the ports to match
            // the new function's inputs.
            init(initContext);
          } catch (Exception e) {
            // A failure here is only logged at debug level, and any steps already done, such as
            // stopping the runner, are not undone.
            Logger.logDebug(e);
          }
        });

        // Add the grid pane and style container
        grid.getChildren().addAll(tribeLabel, tribeBox, functionLabel, functionBox);
        StackPane.setAlignment(grid, Pos.CENTER);
        container.getChildren().add(grid);
        container.setMinSize(150, 40);
        container.resize(150, 40);
    }

    return container;
  }

  /**
   * Uses the same compact borderless style as the other symbols, with the width capped at 130
   * pixels to fit the 150-pixel container.
   */
  private static void styleChoiceBox(ChoiceBox<?> box) {
    box.setStyle("-fx-font-size: 9; -fx-border-insets: 0; -fx-border-radius:0; -fx-padding:0; -fx-border-style:none; -fx-border-image-insets:0; ");
    box.setMaxWidth(130);
  }
}
