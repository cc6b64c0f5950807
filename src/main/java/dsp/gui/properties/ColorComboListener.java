/*
 * Keeps a choice box in step with a string property, so the chosen item follows each new value.
 */
package dsp.gui.properties;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ChoiceBox;

class ColorComboListener implements ChangeListener<String> {
	private ChoiceBox choice;
	ColorComboListener(ColorPropertyEditor e, ChoiceBox choice) {
		this.choice = choice;
	}
	@Override
	public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		// A null value falls back to the first item, and an unchanged value leaves the selection
		// as it is.
		if (newValue == null) {
			choice.getSelectionModel().select(0);
		} else if (!newValue.equals (oldValue)) {
			choice.getSelectionModel().select(newValue);
		}
	}
}
