/*
 * Extends the choice editor so that the options list is built from the current theme's styles for
 * the edited view instead of coming from the caller. Anything that is not a view gets an empty
 * pane. Styles are offered only when the selection is a DesignerView; otherwise the caller's
 * options are passed through unchanged.
 */
package dsp.gui.properties;

import dsp.gui.designer.DesignerAccordionController;
import dsp.gui.designer.DesignerView;
import dsp.gui.designer.model.view;
import dsp.gui.designer.theme.DesignerTheme;
import dsp.gui.designer.theme.Style;
import dsp.gui.framework.ViewWithSelection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class StylePropertyEditor extends ChoicePropertyEditor
{

	@Override
	public final Node createEditor(final ViewWithSelection selection, Object gui, GridPane grid, String key, final StringProperty prop, String[] _options,
			final boolean editable)
	{
		if (!(gui instanceof view))
		{
			return new Pane();
		}
		// Cleared on every call before delegating, since this instance is the shared "style"
		// factory.
		allowNone = false;
		String filter;
		view v = ((view) gui);
		String[] options = _options;
		DesignerTheme theme = DesignerAccordionController.getCurrentTheme();
		HashMap<String, Style> availableStyles = theme.getStylesFor(v);
		// A null filter admits every style; otherwise each style name is tested with
		// Style.matchesFilter.
		filter = v.getStyleFilter();
		if (selection instanceof DesignerView)
		{
			// We can use styles

			List<String> allopts = new ArrayList<String>();
			// "custom" is always the first entry, even when no style passes the filter, so the
			// list is never empty.
			allopts.add("custom");
			// Iterates HashMap values, so the order of the styles after "custom" is not fixed.
			for (Style s : availableStyles.values())
			{
				if (filter != null)
				{
					if (Style.matchesFilter(s.getName(), filter))
					{
						allopts.add(s.describe());
					}
				}
				else
				{
					allopts.add(s.describe());
				}
			}
			options = new String[allopts.size()];
			allopts.toArray(options);
		}

		return super.createEditor(selection, gui, grid, key, prop, options, editable);
	}

}
