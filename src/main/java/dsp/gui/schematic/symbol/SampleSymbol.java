/*
 * Shows a sample component on the schematic as a playback progress bar, a label with the loaded
 * file's path, and a button to pick a new WAV file. buildContent builds these controls once,
 * registers the symbol as a listener on the sample's playback progress, and wires clicks on the
 * bar to seeking. Progress updates come in through update and are posted to the JavaFX thread,
 * which sets the bar's fill. Chosen files go through the project before the sample is given the
 * resulting file and the label is refreshed.
 */
package dsp.gui.schematic.symbol;

import dsp.graph.Component;
import dsp.graph.components.Sample;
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
import javafx.scene.Node;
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
 * Sampler symbol
 */
public class SampleSymbol extends Symbol implements Progress.Listener {
    /**
     * Created on the first buildContent call and returned unchanged by every later call.
     */
    private StackPane container;
    private VBox controls;
    private Button selectButton;
    Label statusLabel;
    boolean selecting;
    ProgressBar progressBar;
    /**
     * Kept as a field so its settings persist between button presses.
     */
    FileChooser fileChooser = new FileChooser();
    /**
     * Starts as the user's home directory, then follows the folder of the last chosen file.
     */
    File lastDirectory = null;

    public SampleSymbol(final Component component) {
        super(component);
    }

    @Override
    final protected Pane buildContent() {
        selecting = false;
        // The null check means the listener is added and the handlers are attached only once,
        // however often the content is requested.
        if (container == null) {
            container = new StackPane();
            controls = new VBox();
            controls.setAlignment(Pos.CENTER);
            // create progress bar
            progressBar = new ProgressBar();
            progressBar.setMaxHeight(10);
            final Sample sample = (Sample) component;
            sample.getPlaybackProgress().addListener(this);
            container.resize(85.0, 40.0);
            controls.getChildren().add(progressBar);
            // seek to the clicked position
            progressBar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    // Maps the click to a 0–100 position, e.g. a click at x = 42 on an
                    // 84-pixel-wide bar gives 42 * 100 / 84 = 50.
                    int pos = (int) (event.getX() * 100 / progressBar.getWidth());
                    sample.seekTo(pos);
                }
            });
            // create 'select file' button
            selectButton = new Button();
            selectButton.setStyle("-fx-font-size: 9;");
            selectButton.setText("Select file");
            statusLabel = new Label();
            statusLabel.setStyle("-fx-font-size: 9;");
            // Long paths are cut in the middle; the tooltip below carries the full path.
            statusLabel.setTextOverrun(OverrunStyle.CENTER_ELLIPSIS);
            // The label stays empty when the sample has no file yet.
            String path = ((Sample) component).getFile() == null ? null : ((Sample) component).getFile().getAbsolutePath();
            if (path != null) {
                statusLabel.setText(path);
                statusLabel.setTooltip(new Tooltip(path));
            }
            controls.getChildren().addAll(statusLabel, selectButton);
            // select file on button press
            selectButton.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    selecting = false;
                    fileChooser.setTitle("Select file");
                    fileChooser.getExtensionFilters().addAll(
                            new FileChooser.ExtensionFilter("Wave files", "*.wav")
                    );
                    if (lastDirectory == null) {
                        lastDirectory = dsp.System.getUserHome();
                    }
                    fileChooser.setInitialDirectory(lastDirectory);
                    // Blocks until the dialog closes and returns null if the user cancels, in
                    // which case nothing changes.
                    final File file = fileChooser.showOpenDialog(DspAppController.getStage());
                    if (file != null) {
                        lastDirectory = file.getParentFile();
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A null result from adding the file to the project stops the
                                    // update, leaving the sample and label as they were.
                                    File projectFile = DspAppController.addToProject(file);
                                    if (projectFile == null) return;
                                    ((Sample)component).setFile(projectFile, Runner.getInstance());
                                    String path = ((Sample) component).getFile().getAbsolutePath();
                                    if (path != null) {
                                        statusLabel.setText(path);
                                        statusLabel.setTooltip(new Tooltip(path));
                                    }
                                } catch (Exception e) {
                                    // Errors while adding or loading the file are logged instead
                                    // of being thrown into the event loop.
                                    Logger.logSevere(e);
                                }
                            }
                        });
                    }
                }
            });
            container.getChildren().add(controls);
            StackPane.setAlignment(controls, Pos.CENTER);
        }
        return container;
    }

    /* from Progress.Listener interface: */

    public void update(final int percent, String text) { // from Progress.Listener
        // Updates that arrive before buildContent has created the bar are dropped.
        if (progressBar != null) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Converts the percentage to the bar's 0.0–1.0 range, e.g. 75 becomes 0.75.
                    progressBar.progressProperty().set(percent * 0.01);
                }
            });
        }
    }

    /**
     * Completion is not shown; the bar keeps its last value.
     */
    @Override
    public void complete(String text) { // from Progress.Listener

    }
}
