/*
 * Edits a string property as a check box. The box starts checked only for the exact value "true".
 * Each toggle dispatches "true" or "false" to the target and shows that value in parentheses as
 * the label.
 */
package dsp.gui.properties;

import dsp.gui.framework.ViewWithSelection;
import dsp.gui.util.Util;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;

public class CheckboxPropertyEditor implements PropertyEditorFactory {

	@Override
	public final Node createEditor(ViewWithSelection selection, Object target, GridPane layout, String propertyName, StringProperty property, String[] values, boolean editable) {
		final CheckBox checkBox = new CheckBox();
		checkBox.indeterminateProperty().set(false);
		// Any other value, including null, shows unchecked. The label shows the raw value, for
		// example "(null)".
		checkBox.selectedProperty().set("true".equals(property.getValue()));
		checkBox.setText("(" + property.getValue() + ")");
		checkBox.selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue value, Boolean oldValue, Boolean newValue) {
				final Boolean current = oldValue;
				final Boolean clicked = newValue;
				if (Util.valueEquals(current, clicked)) return;
				if (clicked == null) return;
				selection.dispatch(target, propertyName, clicked.toString());
				checkBox.setText("(" + clicked + ")");
			}
		});
		return checkBox;
	}
}
