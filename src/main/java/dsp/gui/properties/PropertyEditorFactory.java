/*
 * Contract for building an editor node for one named string property, given the grid, bean, option
 * list and enabled flag.
 */
package dsp.gui.properties;

import dsp.gui.framework.ViewWithSelection;

import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;

public interface PropertyEditorFactory {
	Node createEditor(ViewWithSelection selection, Object bean, GridPane grid, String name, StringProperty property, String[] options, boolean enabled);
}
