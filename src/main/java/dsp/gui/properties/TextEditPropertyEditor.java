/*
 * Supplies a text-field editor for a string property. While the field is not focused its text is
 * bound one-way to the property, so it shows the current value. Focus unbinds it so the user can
 * type. Each keystroke asks the selection whether the text would be accepted and turns the text
 * red if not. Enter dispatches accepted text, while Escape or losing focus rebinds the field,
 * which drops the uncommitted text.
 */
package dsp.gui.properties;

import dsp.gui.framework.ViewWithSelection;
import dsp.util.Logger;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

public class TextEditPropertyEditor implements PropertyEditorFactory
{

	@Override
	public final Node createEditor(final ViewWithSelection selection, final Object gui, GridPane grid, final String key, final StringProperty prop, String[] options, final boolean editable)
	{
		final TextField valueedit = new TextField();
		valueedit.setText(prop.getValue());
		valueedit.setEditable(editable);
		valueedit.setDisable(!editable);
		// A bound text property cannot be set by typing, which is why the focus listener below
		// unbinds it.
		valueedit.textProperty().bind(prop);
		valueedit.setOnKeyPressed(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent ke)
			{
				if (editable)
				{
					if (ke.getCode() == KeyCode.ESCAPE)
					{
						// Cancel edit and restore last saved state
						valueedit.setText(prop.getValue());
						selection.requestFocus();
						// We may as well reset the binding which was cleared in onFocusGained
						if (!valueedit.textProperty().isBound())
						{
							valueedit.textProperty().bind(prop);
						}
					}
				}
			}
			
		});
		valueedit.setOnKeyTyped(new EventHandler<KeyEvent>()
		{

			@Override
			public void handle(KeyEvent event)
			{
				if (editable)
				{
					// A null property value skips validation entirely, so no colouring happens
					// until the property has a value.
					if (prop.getValue() != null)
					{
						if (prop.getValue().equals(valueedit.getText()))
						{
							// Value did not change -- not needed, reset to normal
							valueedit.setStyle("");
						}
						else
						{
							// Start checking early...
							boolean accepted = selection.accept(gui, key, valueedit.getText());
							if (accepted)
							{
								// Accepted, set back to normal
								valueedit.setStyle("");
							}
							else
							{
								// Not yet accepted, set to red
								valueedit.setStyle("-fx-text-fill: red;");

							}
						}
					}
					// Do nothing, as we check focus lost and enter key
					event.consume();
				}
			}
		});
		valueedit.focusedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldPropertyValue, Boolean newPropertyValue)
			{
				if (editable)
				{
					if (newPropertyValue)
					{
						Logger.logDebug("Prop: onFocusGained:" + prop.getName() + ", " + prop.getValue());
						// Unbind while editing; losing focus binds it again
						if (valueedit.textProperty().isBound())
						{
							valueedit.textProperty().unbind();
						}
					}
					else
					{
						Logger.logDebug("Prop: onFocusLost:" + prop.getName() + ", " + prop.getValue());
						// Rebinding copies the property's value into the field, so text typed
						// without pressing Enter is lost.
						if (!valueedit.textProperty().isBound())
						{
							valueedit.textProperty().bind(prop);
						}
					}
				}
			}
		});
		valueedit.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event)
			{
				// Only logged; the handler below still runs for a non-editable field.
				if (!editable)
				{
					Logger.logDebug("Prop: onAction:" + prop.getName() + ", " + prop.getValue() + ", " + event.getSource());
				}
				// With no current value, the text is dispatched without first calling accept.
				if (prop.getValue() == null)
				{
					Logger.logDebug("Prop: onAction:" + prop.getName() + ", " + prop.getValue() + ", BR1");
					selection.dispatch(gui, key, valueedit.getText());
				}
				else if (prop.getValue().equals(valueedit.getText()))
				{
					// Value did not change -- not needed, reset to normal
					valueedit.setStyle("");
					Logger.logDebug("Prop: onAction:" + prop.getName() + ", " + prop.getValue() + ", BR2");
				}
				else
				{
					// Commits only after accept approves, and requestLayout lets the view reflect
					// the new value.
					boolean accepted = selection.accept(gui, key, valueedit.getText());
					if (accepted)
					{
						Logger.logDebug("Prop: onAction:" + prop.getName() + ", " + prop.getValue() + ", BR3");
						selection.dispatch(gui, key, valueedit.getText());
						// Accepted, set back to normal
						valueedit.setStyle("");
						selection.requestLayout();
					}
					else
					{
						// Not yet accepted, set to red
						valueedit.setStyle("-fx-text-fill: red;");
						Logger.logDebug("Prop: onAction:" + prop.getName() + ", " + prop.getValue() + ", BR4");
					}
				}
				// Runs after every branch, so the field shows the property's value again even when
				// the text was rejected; the red style stays.
				valueedit.textProperty().bind(prop);
				selection.requestFocus();
				event.consume();
			}

		});
		return valueedit;
	}
}
