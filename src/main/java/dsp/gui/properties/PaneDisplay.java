/*
 * Contract for a property pane that shows one object or a set, and exposes its JavaFX node.
 */
package dsp.gui.properties;

import dsp.gui.framework.ViewWithSelection;

import java.util.Set;

import javafx.scene.Node;

public interface PaneDisplay {

	void setSelection(ViewWithSelection selection);

	void setObject(Object activeObject);

	Node getNode();

	void setObjects(Set<? extends Object> objects);

}
