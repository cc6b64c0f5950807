/*
 * Edits a string property with a choice box built from the given values. When allowed, a leading
 * "None" entry stands for a null property value. If editable, a user selection is dispatched only
 * when it differs from the property. An invalidation listener moves the selection to match the
 * property in the other direction. Because each side only acts on a difference, the two updates do
 * not keep triggering each other.
 */
package dsp.gui.properties;

import dsp.gui.framework.ViewWithSelection;

import javafx.beans.InvalidationListener;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.GridPane;

public class ChoicePropertyEditor implements PropertyEditorFactory {

	/**
	 * Read both when the list is built and inside the listeners; disableNone() switches it off.
	 */
	protected boolean allowNone = true;

	@Override
	public Node createEditor(ViewWithSelection selection, final Object target, GridPane layout, final String propertyName, final StringProperty property, String[] values, boolean editable) {
		if (values == null) {
			values = new String[0];
		}
		final ObservableList strings = FXCollections.observableArrayList();
		// "None" is only added when it is not already first. For example, ["A","B"] becomes
		// ["None","A","B"], while ["None","A"] stays as it is.
		if (allowNone && (values.length == 0 || !"None".equals(values[0]))) {
			strings.add("None");
		}
		for (int i = 0; i < values.length; i++) {
			strings.add(values[i]);
		}

		final ChoiceBox<String> choiceBox = new ChoiceBox(strings);
		
		if (property.getValue() != null) {
			choiceBox.getSelectionModel().select(property.getValue());
		} else {
			choiceBox.getSelectionModel().select(0);
		}
		choiceBox.setMaxWidth(Double.POSITIVE_INFINITY);
		if (editable) {
			choiceBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {

					@Override
					public void changed(
							ObservableValue value,
							String oldValue,
							String newValue) {
						final String clicked = newValue;
						// Choosing "None" dispatches null, but only when the property is not
						// already null.
						if (allowNone && "None".equals(clicked)) {
							if (property.getValue() != null) selection.dispatch(target, propertyName, null);
							return;
						}
						if (clicked != null) {
							if (!clicked.equals(property.getValue())) {
								selection.dispatch(target, propertyName, clicked);
							}
						}
					}
			});
		}
		// With "None" allowed, a null value selects "None"; otherwise the selection is cleared. A
		// non-null value is selected only if it differs from the current choice.
		property.addListener((InvalidationListener) t -> {
			String current = property.getValue();
			final String choosed = choiceBox.getSelectionModel().selectedItemProperty().getValue();
			if (current == null) {
				if (allowNone) {
					if (!"None".equals(choosed)) {
						choiceBox.getSelectionModel().select("None");
					}
				} else {
					choiceBox.getSelectionModel().clearSelection();
				}
				return;
			}
			if (!current.equals(choosed)) {
				choiceBox.getSelectionModel().select(current);
			}
		});
		return choiceBox;
	}

	/**
	 * Disables the "None" entry; the argument is ignored.
	 *
	 * @param allowNone ignored
	 */
	public final void disableNone(boolean allowNone) {
		// Call this before createEditor. Called later, editors already built still show "None",
		// but their listeners no longer map it to null.
		this.allowNone = false;
	}

}
