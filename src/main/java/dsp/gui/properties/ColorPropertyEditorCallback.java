/*
 * Receives the colour picked in the chooser dialog. When its name differs from the property's
 * current value, it dispatches the new name for the bean's property through the selection. The
 * colour is then returned unchanged, and a null colour or a null property causes no dispatch.
 */
package dsp.gui.properties;

import dsp.gui.designer.model.color;
import dsp.gui.framework.ViewWithSelection;

import javafx.beans.property.StringProperty;
import javafx.util.Callback;

class ColorPropertyEditorCallback implements Callback<color, color> {
	private StringProperty property;
	private ViewWithSelection selection;
	private Object bean;
	private String propertyName;
	
	ColorPropertyEditorCallback(ColorPropertyEditor editor, StringProperty property, ViewWithSelection selection, Object bean, String propertyName) {
		this.property = property;
		this.selection = selection;
		this.bean = bean;
		this.propertyName = propertyName;
	}

	@Override
	public color call(color param) {
		color result = param;
		if (result != null && property != null) {
			if (!result.getName().equals(property.getValue() )) {
				selection.dispatch(bean, propertyName, result.getName());
			}
		}
	
		return result;
	}
}
