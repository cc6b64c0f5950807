/*
 * Builds a small panel for a file source or sink component: a path label and a select button, plus
 * a clickable progress bar for sources. The sink or source mode is taken from the component's type
 * each time the node is built or a file is chosen. Choosing a file opens a save dialog for sinks
 * or an open dialog for sources, remembers the folder for the next dialog, and refreshes the label
 * from the component's filepath attribute. Playback progress reaches the bar through the Progress
 * listener methods.
 */
package dsp.gui.schematic.symbol;

import dsp.graph.Component;
import dsp.graph.components.FileSink;
import dsp.graph.components.FileSource;
import dsp.gui.app.DspAppController;
import dsp.gui.schematic.Symbol;
import dsp.runner.Runner;
import dsp.util.Logger;
import dsp.util.Progress;

import java.io.File;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

/**
 * The file symbol lets the user select the file of a file source or sink and shows the playback progress of a source.
 */
public class FileSymbol extends Symbol implements Progress.Listener {

  private StackPane container;

  private VBox column;

  private Label pathLabel;

  private Button selectButton;

  ProgressBar progressBar;

  private FileChooser fileChooser = new FileChooser();
  /**
   * Folder the chooser opens in; it starts at the user's home on first use and then follows the
   * folder of the last chosen file.
   */
  private File lastDirectory = null;
  private boolean sinkMode;

  /**
   * Constructs a file symbol
   * @param component - the component
   */
  public FileSymbol(Component component) {
    super(component);
  }

  @Override protected final Pane buildNode() {

    if (component instanceof FileSink) {
      sinkMode = true;
    } else {
      sinkMode = false;
    }

    // The controls are built only once; later calls return the same container.
    if (container == null) {
      container = new StackPane();
      column = new VBox();

      column.setAlignment(Pos.CENTER);

      if (!sinkMode) {
        progressBar = new ProgressBar();
        progressBar.setMaxHeight(10);
        final FileSource source = (FileSource) component;
        // Registers this symbol for playback progress updates, which drive the bar through update.
        source.getPlaybackProgress().addListener(this);

        container.resize(85, 40);
        column.getChildren().add(progressBar);

        progressBar.setOnMouseClicked(new EventHandler<MouseEvent>() {
          @Override public void handle(MouseEvent t) {
            double width = t.getX();
            // Converts the click position into a whole percentage of the bar width, so a click at
            // x=30 on a 120-wide bar seeks to 25.
            int f = (int) (100 * width / progressBar.getWidth());
            source.seekTo(f);
          }
        });

      } else {
        container.resize(85, 30);
      }

      selectButton = new Button();
      selectButton.setStyle("-fx-font-size: 9;");
      selectButton.setText("Select file");

      pathLabel = new Label();
      pathLabel.setStyle("-fx-font-size: 9;");
      pathLabel.setTextOverrun(OverrunStyle.CENTER_ELLIPSIS);

      // Shows a path already stored on the component, so the label is filled before any file is
      // chosen.
      String filepath = component.getAttribute("filepath");
      if (filepath != null) {
        pathLabel.setText(filepath);
        pathLabel.setTooltip(new Tooltip(filepath));
      }

      column.getChildren().addAll(pathLabel, selectButton);

      selectButton.setOnAction(new EventHandler<ActionEvent>() {

        @Override
        public void handle(ActionEvent event) {
          chooseFile();
        }
      });

      container.getChildren().add(column);
      StackPane.setAlignment(column, Pos.CENTER);
    }

    return container;
  }

  private void chooseFile() {
    if (component instanceof FileSink) {
      sinkMode = true;
    } else {
      sinkMode = false;
    }

    fileChooser.setTitle("Select file");
    fileChooser.getExtensionFilters().setAll(new FileChooser.ExtensionFilter("Wave files", "*.wav"));

    if (lastDirectory == null) {
      lastDirectory = dsp.System.getUserHome();
    }
    fileChooser.setInitialDirectory(lastDirectory);

    if (sinkMode) {
      File selectedFile = fileChooser.showSaveDialog(DspAppController.getStage());
      if (selectedFile != null) {
        component.setAttribute("filepath", selectedFile.getAbsolutePath());
        lastDirectory = selectedFile.getParentFile();
      }
    } else {
      File selectedFile = fileChooser.showOpenDialog(DspAppController.getStage());
      if (selectedFile != null) {
        lastDirectory = selectedFile.getParentFile();
        try {
          // The chosen file goes through addToProject first, and a null result returns without
          // touching the component or the label.
          selectedFile = DspAppController.addToProject(selectedFile);
          if (selectedFile == null) {
            return;
          }
          ((FileSource) component).setFile(selectedFile, Runner.getInstance().getSampleRate());
        } catch (Exception e) {
          // A failure is only logged; the label below is still refreshed from whatever filepath
          // the component holds.
          Logger.logSevere(e);
        }
      }
    }
    String filepath = component.getAttribute("filepath");

    if (filepath != null) {
      pathLabel.setText(filepath);
      pathLabel.setTooltip(new Tooltip(filepath));
    }
  }

  @Override public void complete(String message) {

  }

  /**
   * The progress value is a percentage scaled to the bar's 0 to 1 range, so 50 gives 0.5; the
   * change is posted to the JavaFX application thread, whatever thread calls update.
   */
  @Override public void update(final int progress, String message) {
    if (progressBar != null) {
      Platform.runLater(new Runnable() {
        @Override public void run() {
          progressBar.progressProperty().set(0.01 * progress);
        }
      });
    }
  }
}
