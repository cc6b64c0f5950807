/*
 * Builds and shows the modal I/O manager dialog that lists the graph's controls, inputs and
 * outputs. show() loads ioEditor.fxml, which creates this controller. It wraps the root in a
 * fixed-size, themed, application-modal stage and blocks until the dialog closes. initialize()
 * defers refresh() to a later FX pulse. refresh() rebuilds all three boxes from the current
 * schematic graph, one loaded row controller per port, and passes itself to each row as the
 * listener. Graph controls in PORT display mode are listed among the inputs rather than the
 * controls.
 */
package dsp.gui.io;

import dsp.graph.ControlPort;
import dsp.graph.Graph;
import dsp.graph.InputPort;
import dsp.graph.OutputPort;
import dsp.gui.app.DspAppController;
import dsp.gui.app.Main;
import dsp.gui.app.infra.Env;
import dsp.gui.designer.DesignerAccordionController;
import dsp.model.SchematicModel;
import dsp.util.Logger;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class IoManager implements IoManagerListener {

	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML
	private VBox vbControls;

	@FXML
	private VBox vbInputs;

	@FXML
	private VBox vbOutputs;

	/**
	 * Size passed to loadIcon for every row icon built in refresh().
	 */
	private int iconSize = 16;

	@FXML
	void doClose(ActionEvent event) {
		// The event source must be a node inside this dialog's Stage, which show() guarantees, or
		// these casts fail.
		Node source = (Node) event.getSource();
		Stage window = (Stage) source.getScene().getWindow();
		window.close();
	}

	@FXML
	void initialize() {
		// These checks only run when assertions are enabled; otherwise a missing fx:id surfaces as
		// a NullPointerException in refresh().
		assert vbControls != null : "fx:id=\"vbControls\" was not injected: check your FXML file 'ioEditor.fxml'.";
		assert vbInputs != null : "fx:id=\"vbInputs\" was not injected: check your FXML file 'ioEditor.fxml'.";
		assert vbOutputs != null : "fx:id=\"vbOutputs\" was not injected: check your FXML file 'ioEditor.fxml'.";
		// Deferring refresh lets FXML loading finish before rows are built, instead of building
		// them inside initialize().
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	/**
	 * Called upon open
	 */
	@Override
	public final void refresh() {
		// Clearing first makes refresh() repeatable: each call rebuilds the boxes instead of
		// appending duplicate rows.
		vbControls.getChildren().clear();
		vbInputs.getChildren().clear();
		vbOutputs.getChildren().clear();

		// Schematic model
		SchematicModel schematicModel = DspAppController.getInstance().getSchematicPane().getSchematicModel();
		Graph graph = schematicModel.getGraph();

		// Controls whose display mode is not PORT get a control row; PORT-mode controls fall
		// through to the inputs box.
		for (ControlPort controlGraphModel : graph.getDefinedGraphControls()) {

			// Separate graph controls from graph inputs
			if (controlGraphModel.getDisplayMode() != ControlPort.DisplayMode.PORT) {
				IoCtrlController ioController = IoCtrlController.load();
				ioController.setUp(this, controlGraphModel.getName(), "Control", graph, controlGraphModel, null,
						DesignerAccordionController.loadIcon("graph-control.png", iconSize));
				vbControls.getChildren().add(ioController.getRootPane());
				continue;
			}

			// A PORT-mode control is shown like a graph input, with the "Input" label and the
			// input icon.
			IoController ioc = IoController.load();
			ioc.setUp(this, controlGraphModel.getName(), "Input", graph, controlGraphModel, null,
					DesignerAccordionController.loadIcon("graph-input.png", iconSize));
			vbInputs.getChildren().add(ioc.getRootPane());

		}

		for (InputPort inputGraphModel : graph.getDefinedGraphInputs()) {
			IoController ioController = IoController.load();
			ioController.setUp(this, inputGraphModel.getName(), "Input", graph, inputGraphModel, null,
					DesignerAccordionController.loadIcon("graph-input.png", iconSize));
			vbInputs.getChildren().add(ioController.getRootPane());
		}

		for (OutputPort outputGraphModel : graph.getDefinedGraphOutputs()) {
			IoController ioController = IoController.load();
			ioController.setUp(this, outputGraphModel.getName(), "Output", graph, outputGraphModel, null,
					DesignerAccordionController.loadIcon("graph-output.png", iconSize));
			vbOutputs.getChildren().add(ioController.getRootPane());
		}
		// After the rebuild, the designer accordion is refreshed so it reflects the same graph.
		DesignerAccordionController.getInstance().refresh();
	}

	/*
	 * 
	 * Static method to show the manager
	 */
	public static void show() {

		// load the FXML
		FXMLLoader loader = new FXMLLoader(IoManager.class.getResource("ioEditor.fxml"));

		VBox window;

		try {
			// If loading fails, the error is logged and no dialog is shown.
			window = loader.load();
		} catch (IOException ex) {
			Logger.log(ex);
			return;
		}

		// Scene
		Scene scene = new Scene(window, 790, 450);

		// Stage
		Stage stage = new Stage();

		// Application modality blocks the other windows until doClose() closes this stage, which
		// lets showAndWait return.
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.getIcons().add(Main.appIcon);
		stage.setTitle(Main.appName + " I/O Manager");
		stage.setScene(scene);
		stage.sizeToScene();
		stage.resizableProperty().set(false);

		// custom css
		if ("Light".equals(Env.getCurrentConf().theme.getValue()))
			scene.getStylesheets().add(DspAppController.getInstance().getClass().getResource("ThemeLight.css").toExternalForm());
		else
			scene.getStylesheets().add(DspAppController.getInstance().getClass().getResource("ThemeDark.css").toExternalForm());

		// show the stage in a modal way
		stage.showAndWait();
	}
}
