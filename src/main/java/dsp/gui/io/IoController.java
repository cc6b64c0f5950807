/*
 * Builds and drives one row of the graph's port panel, loaded from ioPortContainer.fxml, for a
 * port that the graph wraps and may export. Call load first, then setUp, which fills the row from
 * the port and attaches the listeners. After that, edits go straight to the model. The type choice
 * switches a control port between its PORT and POT display modes and asks the listener to refresh.
 * The name field renames the port when the new name is valid. The export box hides or unhides the
 * port in the graph.
 */
package dsp.gui.io;

import dsp.graph.ControlPort;
import dsp.graph.Graph;
import dsp.graph.GraphControlPort;
import dsp.graph.GraphInputPort;
import dsp.graph.GraphOutputPort;
import dsp.graph.OutputPort;
import dsp.graph.Port;
import dsp.graph.PortWrapper;
import dsp.gui.app.DspAppController;
import dsp.util.Logger;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Border;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

public class IoController {
	@FXML // ResourceBundle that was given to the FXMLLoader
	protected ResourceBundle resources;

	@FXML // URL location of the FXML file that was given to the FXMLLoader
	protected URL location;

	@FXML // fx:id="cbExport"
	protected CheckBox cbExport;

	@FXML // fx:id="cbPortType"
	protected ChoiceBox<String> cbPortType;

	@FXML // fx:id="iPortIcon"
	protected ImageView iPortIcon;

	@FXML // fx:id="lPortName"
	protected Label lPortName;

	@FXML // fx:id="tfExportName"
	protected TextField tfExportName;

	@FXML // fx:id="tfDesc"
	protected Label tfDesc;

	@FXML // fx:id="spRoot"
	protected StackPane spRoot;

	/**
	 * Returns the injected root pane so a caller can place this row in its own layout.
	 */
	public final StackPane getRootPane() {
		return spRoot;
	}

	@FXML // This method is called by the FXMLLoader when initialization is complete
	void initialize() {
		assert cbExport != null : "fx:id=\"cbExport\" was not injected: check your FXML file 'ioPortContainer.fxml'.";
		assert cbPortType != null : "fx:id=\"cbPortType\" was not injected: check your FXML file 'ioPortContainer.fxml'.";
		assert iPortIcon != null : "fx:id=\"iPortIcon\" was not injected: check your FXML file 'ioPortContainer.fxml'.";
		assert lPortName != null : "fx:id=\"lPortName\" was not injected: check your FXML file 'ioPortContainer.fxml'.";
		assert tfExportName != null : "fx:id=\"tfExportName\" was not injected: check your FXML file 'ioPortContainer.fxml'.";
	}

	/**
	 * Returns the controller that the FXMLLoader built, or null when loading throws an
	 * IOException, which is only logged; callers must check for null before calling setUp.
	 */
	public static IoController load() {
		FXMLLoader loader = new FXMLLoader(IoController.class.getResource("ioPortContainer.fxml"));
		IoController c = null;
		try {
			loader.load();
			c = loader.getController();
		} catch (IOException e) {
			Logger.logSevere(e);
		}

		return c;
	}

	/**
	 * Notified after every port type change so the owning view can rebuild.
	 */
	IoManagerListener listener;

	private Graph graph;
	/**
	 * The wrapper port this row edits; the listeners read it each time, so renames and mode
	 * switches always act on it.
	 */
	Port port;

	/**
	 * Must run only once per loaded controller, since each call adds another set of listeners;
	 * name, compID and parent are not read here, and icon must not be null because its image is
	 * copied.
	 */
	public void setUp(IoManagerListener listener, String name, String compID, Graph g, Port port, Object parent,
			ImageView icon) {

		this.listener = listener;
		this.graph = g;
		this.port = port;

		lPortName.setText(port.getName());
		tfExportName.setText(port.getName());
		iPortIcon.setImage(icon.getImage());
		iPortIcon.setFitHeight(16);
		iPortIcon.setFitWidth(16);

		// output ports offer no type choice
		if (port instanceof OutputPort) {
			cbPortType.getItems().add("Output");
			cbPortType.getSelectionModel().select("Output");
		} else {

			// control ports can switch between input and control only in PORT or POT mode
			if (this.port instanceof GraphControlPort) {
				GraphControlPort controlPort = (GraphControlPort) port;

				// Any display mode other than POT or PORT gets a single fixed "Control" entry, so
				// the user cannot switch it.
				if (controlPort.getDisplayMode() != ControlPort.DisplayMode.POT
						&& controlPort.getDisplayMode() != ControlPort.DisplayMode.PORT) {
					cbPortType.getItems().add("Control");
					cbPortType.getSelectionModel().select("Control");
				} else {
					cbPortType.getItems().add("Input");
					cbPortType.getItems().add("Control");
					// PORT mode shows as "Input" and POT mode as "Control"; the listener below
					// maps them back the same way.
					if (controlPort.getDisplayMode() == ControlPort.DisplayMode.PORT) {
						cbPortType.getSelectionModel().select("Input");
					} else {
						cbPortType.getSelectionModel().select("Control");
					}
				}
			} else {
				cbPortType.getSelectionModel().select("Input");
			}

			// Installed only for non-output ports, after the initial selection, so setting up the
			// row does not trigger a refresh.
			cbPortType.getSelectionModel().selectedIndexProperty()
					.addListener(new ChangeListener<Number>() {
						@Override
						public void changed(ObservableValue ov, Number from, Number to) {
							IoController ioPortContainer = IoController.this;
							String fromS = ioPortContainer.cbPortType.getItems().get(from.intValue());
							String toS = ioPortContainer.cbPortType.getItems().get(to.intValue());

							if (ioPortContainer.port instanceof GraphControlPort) {
								GraphControlPort controlPort = (GraphControlPort) ioPortContainer.port;
								// Reselecting the same entry changes nothing and skips the
								// refresh.
								if (fromS.equals(toS))
									return;

								if (toS.equals("Input"))
									controlPort.setDisplayMode(ControlPort.DisplayMode.PORT);
								else if (toS.equals("Control"))
									controlPort.setDisplayMode(ControlPort.DisplayMode.POT);
							}
							// Plain input ports also reach here, so any type change refreshes the
							// view.
							ioPortContainer.listener.refresh();
						}
					});
		}

		// Describes the underlying port, for example "Defined output port, component:
		// osc1(Oscillator), port: out".
		StringBuilder sb = new StringBuilder();
		sb.append("Defined ");
		Port rawPort = null;
		if (port instanceof GraphOutputPort) {
			sb.append("output ");
			rawPort = ((GraphOutputPort)port).getWrappedPort();
		} else if (port instanceof GraphInputPort) {
			sb.append("input/control ");
			rawPort = ((GraphInputPort)port).getWrappedPort();
		} else if (port instanceof GraphControlPort) {		
			sb.append("input/control ");
			rawPort = ((GraphControlPort)port).getWrappedPort();
		}
		sb.append("port, component: ");
		sb.append(rawPort.getParent().getAssignedName());
		sb.append("(" + rawPort.getParent().getTypeName()+")");
		sb.append(", port: ");
		sb.append(rawPort.getName());
		tfDesc.setText(sb.toString());
		// Sets the box from the graph's current hidden state before its listener is attached, so
		// this does not hide or unhide anything.
		cbExport.setSelected(!g.isPortHidden((PortWrapper) port));

		// PROPERTIES APPLY LISTENER
		tfExportName.textProperty().addListener(observable -> {
			IoController ioPortContainer = this;
			String tfText = ioPortContainer.tfExportName.getText();

			// Typing the port's current name back in clears any red border without renaming.
			if (tfText.equals(ioPortContainer.port.getName())) {
				ioPortContainer.tfExportName.borderProperty().set(Border.EMPTY);
				return;
			}

			// An empty name is refused: the border turns red and the port keeps its old name.
			if (tfText.length() == 0) {
				ioPortContainer.tfExportName.borderProperty().set(Border.stroke(Color.RED));
				return;
			}

			// A name already used by another port of the graph is refused the same way; for
			// example, typing "gain" while another port is called "gain" leaves this port
			// unchanged.
			Port namePort = ioPortContainer.graph.getPort(tfText);
			if (namePort != null && namePort != ioPortContainer.port) {
				ioPortContainer.tfExportName.borderProperty().set(Border.stroke(Color.RED));
				return;
			}

			// Only a valid name reaches the model, and the label follows it on each accepted
			// keystroke.
			ioPortContainer.port.setName(tfText);

			ioPortContainer.tfExportName.borderProperty().set(Border.EMPTY);
			ioPortContainer.lPortName.setText(tfText);
		});

		// Enter in the name field moves focus back to the active view; the rename has already
		// happened as the user typed.
		tfExportName.setOnAction(event -> {
			DspAppController.focusActiveView();
		});

		cbExport.selectedProperty().addListener(observable -> {
			IoController ioPortContainer = this;

			// Checked means exported, so the port is unhidden; unchecked hides it.
			if (ioPortContainer.cbExport.selectedProperty().get()) {
				ioPortContainer.graph.unhidePort((PortWrapper) ioPortContainer.port);
			} else {
				ioPortContainer.graph.hidePort((PortWrapper) ioPortContainer.port);
			}
		});
	}

}
