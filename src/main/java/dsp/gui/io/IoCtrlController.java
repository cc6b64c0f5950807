/*
 * Extends the port row with three spinners for a control port's minimum, maximum and default
 * values, loaded from ctrlPortContainer.fxml. The spinners are configured in initialize. setUp
 * then runs the base setup, loads the port's values and attaches listeners. Every spinner change
 * writes all three editor texts back to the port. Pressing Enter in a spinner also commits its
 * text and clamps the values so that min ≤ def ≤ max. The inner converter shows the float limits
 * as "None" text and reads that text back.
 */
package dsp.gui.io;

import dsp.graph.ControlPort;
import dsp.graph.Graph;
import dsp.graph.Port;
import dsp.gui.app.DspAppController;
import dsp.util.Logger;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.image.ImageView;
import javafx.util.StringConverter;

public class IoCtrlController extends IoController {

	@FXML // fx:id="sCtrlMin"
	private Spinner<Double> sCtrlMin;

	@FXML // fx:id="sCtrlMax"
	private Spinner<Double> sCtrlMax;

	@FXML // fx:id="sCtrlDef"
	private Spinner<Double> sCtrlDef;

	@Override
	@FXML // This method is called by the FXMLLoader when initialization is complete
	void initialize() {
		assert cbExport != null : "fx:id=\"cbExport\" was not injected: check your FXML file 'ctrlPortContainer.fxml'.";
		assert cbPortType != null : "fx:id=\"cbPortType\" was not injected: check your FXML file 'ctrlPortContainer.fxml'.";
		assert iPortIcon != null : "fx:id=\"iPortIcon\" was not injected: check your FXML file 'ctrlPortContainer.fxml'.";
		assert lPortName != null : "fx:id=\"lPortName\" was not injected: check your FXML file 'ctrlPortContainer.fxml'.";
		assert tfExportName != null : "fx:id=\"tfExportName\" was not injected: check your FXML file 'ctrlPortContainer.fxml'.";

		// Each spinner spans the full float range, so the ends act as "no limit" and pass through
		// floatValue without overflow.
		SpinnerValueFactory<Double> valueFactoryDef = new SpinnerValueFactory.DoubleSpinnerValueFactory(-Float.MAX_VALUE,
				Float.MAX_VALUE);
		SpinnerValueFactory<Double> valueFactoryMin = new SpinnerValueFactory.DoubleSpinnerValueFactory(-Float.MAX_VALUE,
				Float.MAX_VALUE);
		SpinnerValueFactory<Double> valueFactoryMax = new SpinnerValueFactory.DoubleSpinnerValueFactory(-Float.MAX_VALUE,
				Float.MAX_VALUE);
		// Each factory gets its own converter, so the "None" text is used both for display and for
		// parsing what the user types.
		valueFactoryDef.setConverter(new SpinnerStringConverter());
		valueFactoryMin.setConverter(new SpinnerStringConverter());
		valueFactoryMax.setConverter(new SpinnerStringConverter());
		sCtrlDef.setValueFactory(valueFactoryDef);
		sCtrlMax.setValueFactory(valueFactoryMax);
		sCtrlMin.setValueFactory(valueFactoryMin);

	}

	/**
	 * Same contract as the base load: null after a logged IOException.
	 */
	public static IoCtrlController load() {
		FXMLLoader loader = new FXMLLoader(IoCtrlController.class.getResource("ctrlPortContainer.fxml"));
		IoCtrlController c = null;
		try {
			loader.load();
			c = loader.getController();
		} catch (IOException e) {
			Logger.logSevere(e);
		}

		return c;
	}

	@Override
	public final void setUp(IoManagerListener listener, String name, String compID, Graph g, Port port, Object parent,
			ImageView icon) {
		
		// The base setup must run first because it sets the port field, which applySpinnerValues
		// reads.
		super.setUp(listener, name, compID, g, port, parent, icon);
		ControlPort fParam = (ControlPort) port;

		// The port's values are loaded before the listeners are attached, so filling the spinners
		// does not write them back.
		sCtrlMin.getValueFactory().setValue((double) fParam.getMinimumValue());
		sCtrlMax.getValueFactory().setValue((double) fParam.getMaximumValue());
		sCtrlDef.getValueFactory().setValue((double) fParam.getDefaultValue());

		// listeners
		sCtrlDef.valueProperty().addListener(observable -> {
			applySpinnerValues();
		});

		sCtrlMin.valueProperty().addListener(observable -> {
			applySpinnerValues();
		});

		sCtrlMax.valueProperty().addListener(observable -> {
			applySpinnerValues();
		});

		// Replacing the editor's action routes Enter through validateSpinner, which commits and
		// clamps.
		sCtrlDef.getEditor().setOnAction(ev -> {
			validateSpinner(sCtrlDef);
		});

		sCtrlMin.getEditor().setOnAction(ev -> {
			validateSpinner(sCtrlMin);
		});

		sCtrlMax.getEditor().setOnAction(ev -> {
			validateSpinner(sCtrlMax);
		});
	}

	private void validateSpinner(Spinner<Double> spinner) {
		try { // Enter commits the typed value (the editor's own action is replaced above); one that does not parse turns red
			spinner.commitValue();
		} catch (NumberFormatException e) { applySpinnerValues(); return; }
		DspAppController.focusActiveView();

		IoCtrlController driver = this;

		// validate some constraints
		if (driver.sCtrlMin.getValue() > driver.sCtrlMax.getValue())
			driver.sCtrlMin.getValueFactory().setValue(driver.sCtrlMax.getValue());

		// With min 5, max 2 and def 10, min first drops to 2, then def drops to 2, leaving all
		// three at 2.
		if (driver.sCtrlDef.getValue() > driver.sCtrlMax.getValue())
			driver.sCtrlDef.getValueFactory()
					.setValue(driver.sCtrlMax.getValue());

		if (driver.sCtrlDef.getValue() < driver.sCtrlMin.getValue())
			driver.sCtrlDef.getValueFactory()
					.setValue(driver.sCtrlMin.getValue());

		applySpinnerValues(); // the clamped values, now in the editors
		// transfer focus
		spinner.requestFocus();
	}

	/**
	 * Reads editor texts rather than spinner values, so uncommitted or unparseable text is caught
	 * here and marked.
	 */
	private void applySpinnerValues() {
		ControlPort fParam = (ControlPort) port;

		applySpinnerValue(fParam, "max", sCtrlMax);
		applySpinnerValue(fParam, "min", sCtrlMin);
		applySpinnerValue(fParam, "def", sCtrlDef);
	}

	/**
	 * Only a field whose text parses reaches the port, and its red styling is cleared; a field
	 * that fails leaves the port unchanged for that value.
	 */
	private void applySpinnerValue(ControlPort fParam, String which, Spinner<Double> spinner) {
		String text = spinner.getEditor().getText();
		try {
			Double d = new SpinnerStringConverter().parseValue(text);
			if ("max".equals(which)) {
				fParam.setMaximumValue(d.floatValue());
				sCtrlMax.setStyle("");
			} else if ("min".equals(which)) {
				fParam.setMinimumValue(d.floatValue());
				sCtrlMin.setStyle("");
			} else if ("def".equals(which)) {
				// Setting the default also resets the port's current value to it.
				fParam.setDefaultValue(d.floatValue());
				fParam.setValue(d.floatValue());
				sCtrlDef.setStyle("");
			}
		} catch (Exception e) {
			// Any parse failure, such as "abc", turns that spinner's text red until valid text is
			// applied.
			if ("max".equals(which)) {
				sCtrlMax.setStyle("-fx-text-fill: red;");
			} else if ("min".equals(which)) {
				sCtrlMin.setStyle("-fx-text-fill: red;");
			} else if ("def".equals(which)) {
				sCtrlDef.setStyle("-fx-text-fill: red;");
			}
		}

	}

	/**
	 * The inner converter maps the float limits to readable text so the spinner never shows huge
	 * exponent values.
	 */
	class SpinnerStringConverter extends StringConverter<Double> {
		@Override
		public String toString(Double d) {
			// Values at or beyond ±Float.MAX_VALUE show as "None"; magnitudes at or below
			// Float.MIN_VALUE show as "0".
			if (d >= Float.MAX_VALUE) {
				return "None (Float.MAX)";
			} else if (d <= -Float.MAX_VALUE) {
				return "None (Float.MIN)";
			} else if (Math.abs(d) <= Float.MIN_VALUE) {
				return "0";
			} else
				return d.toString();
		}

		/**
		 * Text starting with "None" maps back to a limit. Anything else goes to Double.valueOf,
		 * which throws NumberFormatException on bad input; validateSpinner and applySpinnerValue
		 * both rely on that exception.
		 */
		public static Double parseValue(String str) {
			Double d;
			if (str.startsWith("None")) {
				// Any "None" text that does not contain "MAX" after its first character becomes
				// the lower limit. For example, "None (Float.MIN)" gives -Float.MAX_VALUE.
				if (str.indexOf("MAX") > 0)
					d = (double) Float.MAX_VALUE;
				else
					d = (double) -Float.MAX_VALUE;
			} else
				d = Double.valueOf(str);

			return d;
		}

		@Override
		public Double fromString(String string) {
			return parseValue(string);
		}
	}

}
