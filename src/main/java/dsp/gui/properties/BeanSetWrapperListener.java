/*
 * Pushes an edited string property value to each view held by a wrapper, calling dispatch on the
 * pane's selection once per view.
 */
package dsp.gui.properties;

import dsp.gui.designer.model.view;
import dsp.gui.util.Util;
import dsp.util.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class BeanSetWrapperListener implements ChangeListener<String> {
	private String propertyName;
	private DesignerPane.BeanSetWrapper wrapper;
	private DesignerPane pane;
	
	BeanSetWrapperListener(DesignerPane.BeanSetWrapper wrapper, DesignerPane pane,  String propertyName) {
		this.wrapper = wrapper;
		this.pane = pane;
		this.propertyName = propertyName;
	}
	@Override
	public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		// Skips the loop when the value has not really changed, as judged by Util.valueEquals.
		if (!Util.valueEquals(newValue, oldValue)) {
			for (view b : wrapper.views ) {
				try {
					pane.selection.dispatch(b, propertyName, newValue);
				} catch (Exception ex) {
					Logger.logToGui(ex, "Failed to set property to object" + b.friendlyString());
				}
			}
		}
	}
}
