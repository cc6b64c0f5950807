/*
 * Receives the font picked in the font chooser. When the font has a name that differs from the
 * property's current value, it dispatches that name for the bean's property through the selection.
 * The font is returned unchanged, and a null font, null name or null property causes no dispatch.
 */
package dsp.gui.properties;

import dsp.gui.designer.model.font;
import dsp.gui.framework.ViewWithSelection;

import javafx.beans.property.StringProperty;
import javafx.util.Callback;

class FontPropertyEditorCallback implements Callback<font, font> {
	private StringProperty property;
	private ViewWithSelection selection;
	private Object bean;
	private String propertyName;
	
	FontPropertyEditorCallback(FontPropertyEditor editor, StringProperty property, ViewWithSelection selection, Object bean, String propertyName) {
		this.property = property;
		this.selection = selection;
		this.bean = bean;
		this.propertyName = propertyName;
	}

	@Override
	public font call(font param) {
		if (param != null && property != null) {
			if (param.getName() != null && !param.getName().equals(property.getValue())) {
				selection.dispatch(bean, propertyName, param.getName());
			}
		}
	
		return param;
	}
}
