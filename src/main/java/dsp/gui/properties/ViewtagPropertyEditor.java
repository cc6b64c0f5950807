/*
 * Offers a choice of view tags, one per viewport in the graph of the schematic controller's model,
 * and ignores the options the caller passes in. The labels go to the inherited choice editor in
 * the viewport set's iteration order.
 */
package dsp.gui.properties;

import dsp.graph.Graph;
import dsp.gui.framework.ViewWithSelection;
import dsp.gui.schematic.SchematicController;
import dsp.runtime.gcontext;

import java.util.Set;

import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;

public class ViewtagPropertyEditor extends dsp.gui.properties.ChoicePropertyEditor
{
	@Override
	public final Node createEditor(final ViewWithSelection selection, Object gui, GridPane grid, String key, final StringProperty prop, String[] _options, final boolean editable)
	{
		Graph graph = SchematicController.getInstance().getModel().getGraph();

		// One option per viewport, labelled by its view tag
		Set<gcontext> viewports = graph.getViewports();
		// Sized from the set, so each viewport fills exactly one slot; duplicate or null tags are
		// kept as they are.
		String[] labels = new String[viewports.size()];

		int idx = 0;
		for (gcontext vport : viewports)
		{
			labels[idx++] = vport.viewTag;
		}

		return super.createEditor(selection, gui, grid, key, prop, labels, editable);
	}

}
