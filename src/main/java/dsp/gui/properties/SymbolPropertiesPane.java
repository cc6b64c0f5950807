/*
 * Builds a grid of editors for the String-typed bean properties of the component behind a Symbol.
 * setObject introspects the component's class, skips every property that is not String-typed, and
 * adds a row for each String property through PropertiesPane. The component supplies editability
 * and choice options per property name. Because the selection stored by setSelection is handed to
 * each editor, setSelection must be called before setObject.
 */
package dsp.gui.properties;

import dsp.graph.Component;
import dsp.gui.framework.ViewWithSelection;
import dsp.gui.schematic.Symbol;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Set;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;

/**
 * Presents the string bean properties of a symbol's component, discovered by introspection.
 *
 */
public class SymbolPropertiesPane implements PaneDisplay
{
	/**
	 * Grid is rebuilt on each setObject, and getNode returns null until the first call.
	 */
	private Symbol symbol;
	private ViewWithSelection selection;
	private GridPane grid;

	@Override
	public final void setSelection(ViewWithSelection selection)
	{
		this.selection = selection;
	}
	
	@Override
	public final void setObject(Object object)
	{
		this.symbol = (Symbol) object;
		Component component = symbol.getComponent();
		grid = new GridPane();
		grid.setPadding(new Insets(2.0));
		PropertiesPane.resetRow();
		PropertiesPane.addLabel(grid, "Symbol meta");
		BeanInfo ref = null;
		try
		{
			// Introspects the runtime class, so properties of subclasses are included as well.
			ref = Introspector.getBeanInfo(component.getClass());
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		PropertyDescriptor[] descriptors = ref.getPropertyDescriptors();
		for (int i = 0; i < descriptors.length; i++)
		{
			PropertyDescriptor d = descriptors[i];
			String name = d.getName();
			Class<?> type = d.getPropertyType();
			boolean editable = component.isPropertyEditable(name);
			// PropertyDescriptor.getPropertyType is null for indexed-only properties, so these are
			// skipped.
			if (type != null)
			{
				if (type.equals(String.class))
				{
					String options[] = component.getChoiceOptionsForProperty(name);
					Method m = d.getReadMethod();
					try
					{
						String val = (String) m.invoke(component);
						// get() calls the getter every time, so the field shows the component's
						// current value rather than the one read at build time; if the getter
						// throws, it falls back to val.
						StringProperty prop = new SimpleStringProperty(component, name, val) {
							@Override // shows the component's value, also after a rename through the view
							public String get() { try { return (String) m.invoke(component); } catch (Exception e) { return super.get(); } }
						};
						PropertiesPane.addProperty(selection, component, grid, name, prop, options,editable);
					}
					catch (Exception e1)
					{
						// A failing property is printed and skipped, and the loop goes on to the
						// remaining descriptors.
						e1.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public final Node getNode()
	{
		return grid;
	}
	
	/**
	 * Multi-selection is ignored, and the grid keeps whatever the last setObject built.
	 */
	@Override
	public final void setObjects(Set<? extends Object> objects)
	{
		// Not supported
	}

}
