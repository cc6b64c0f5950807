/*
 * Builds a three-row form for a data-controller component: a url text field, an extractor choice
 * box and a column choice box offering 0 to 9. Either choice box firing calls pushSettings, which
 * reads the url and the selected column, writes them to the component and re-initialises it. The
 * url field has no listener of its own, so typed text reaches the component only when a choice box
 * next fires.
 */
package dsp.gui.schematic.symbol;

import com.cosmic.data.comp.DataController;

import dsp.graph.Component;
import dsp.gui.schematic.Symbol;

import javafx.geometry.Pos;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

/**
 * The data controller symbol lets the user set the url and column used by a data controller.
 */
public class DataControllerSymbol extends Symbol {

  private Pane root;

  private ChoiceBox<Integer> columnBox;

  private ChoiceBox<String> extractorBox;

  private TextField urlField;

  /**
   * Constructs a data controller symbol
   * @param component - the component
   */
  public DataControllerSymbol(Component component) {
    super(component);
  }

  @Override protected final Pane buildNode() {

    // The form is built once and reused, so the fields keep the same controls that pushSettings
    // reads.
    if (root == null) {
      root = new StackPane();

      // Setup the grid pane
      GridPane grid = new GridPane();

        // Setup the Url Row
        Label urlLabel = new Label("Url:");
        urlLabel.setFont(labelFont);
        urlLabel.setMinWidth(30);

        urlField = new TextField();
        urlField.setStyle("-fx-font-size: 9; -fx-border-insets: 0; -fx-border-radius:0; -fx-padding:3; -fx-border-style:none; -fx-border-image-insets:0; ");
        urlField.setMaxWidth(200);

        GridPane.setConstraints(urlLabel, 0, 0);
        GridPane.setConstraints(urlField, 1, 0);

        Label extractorLabel = new Label("Extrator:");
        extractorLabel.setFont(labelFont);
        extractorLabel.setMinWidth(30);

        extractorBox = new ChoiceBox<String>();
        styleChoiceBox(extractorBox);
        extractorBox.setOnAction(event -> pushSettings());

        GridPane.setConstraints(extractorLabel, 0, 1);
        GridPane.setConstraints(extractorBox, 1, 1);


        Label columnLabel = new Label("Column:");
        columnLabel.setFont(labelFont);
        columnLabel.setMinWidth(30);

        columnBox = new ChoiceBox<Integer>();
        // Ten column indexes are offered, 0 through 9 inclusive.
        for (int i = 0; i < 10; i++) {
          columnBox.getItems().add(i);
        }
        styleChoiceBox(columnBox);

        GridPane.setConstraints(columnLabel, 0, 2);
        GridPane.setConstraints(columnBox, 1, 2);

        // Picking a column sends every current setting to the component straight away.
        columnBox.setOnAction(event -> pushSettings());

        // Add the grid pane and style root
        grid.getChildren().addAll(urlLabel, urlField, extractorLabel, extractorBox, columnLabel, columnBox);
        StackPane.setAlignment(grid, Pos.CENTER);
        root.getChildren().add(grid);
        // Setting both the minimum size and the current size keeps the form at least 220 by 60
        // pixels, wide enough for the 200-pixel fields plus their labels.
        root.setMinSize(220, 60);
        root.resize(220, 60);
    }

    return root;
  }

  /**
   * Applies the compact 9-point, borderless style shared by both choice boxes and caps their width
   * at 200 pixels so they fit the form.
   */
  private static void styleChoiceBox(ChoiceBox<?> box) {
    box.setStyle("-fx-font-size: 9; -fx-border-insets: 0; -fx-border-radius:0; -fx-padding:0; -fx-border-style:none; -fx-border-image-insets:0; ");
    box.setMaxWidth(200);
  }

  /**
   * Nothing is pushed until a column has been chosen, because the method returns early when the
   * selected column is null.
   */
  private void pushSettings() {
    String url = urlField.getText();
    extractorBox.getSelectionModel().getSelectedItem();
    Integer column = columnBox.getSelectionModel().getSelectedItem();

    if (url == null || column == null) {
      return;
    }

    // The cast requires the component to be a DataController; any other type throws a
    // ClassCastException from the event handler.
    DataController dController = (DataController) component;
    // An empty url is skipped, so the controller keeps its previous url while the column is still
    // updated.
    if (url != null && url.length() > 0) {
      dController.setUrl(url);
    }
    // The column is passed as its decimal string; for example, column 3 becomes "3".
    dController.setField(column.toString());

    // The controller is re-initialised only after both settings are written, so it starts from the
    // new url and field together.
    dController.doInit();
  }
}
