/*
 * Picks the editor factory for a property from a table of named factories that is filled once when
 * the class loads. getEditor sorts the selected object into one of three cases: a vstobjbase,
 * whose property is looked up by the descriptor's name; a DesignerPane.BeanSetWrapper, which
 * carries its property directly; or anything else, which gets the choice editor if options are
 * given and the text editor if not. For model properties, getEditorForProperty first checks a few
 * special property names and then maps the property's valueType to an editor.
 */
package dsp.gui.properties;

import dsp.gui.designer.model.property;
import dsp.gui.designer.model.vstobjbase;

import java.util.HashMap;

import javafx.beans.property.StringProperty;

public class PropertyEditorManager
{
	private HashMap<String, PropertyEditorFactory> editors = new HashMap<>();
	/**
	 * Set once in the static block below and never replaced, so every lookup shares the same
	 * registry.
	 */
	private static PropertyEditorManager instance = null;
	
	/**
	 * Runs at class load, so the registry is filled before any static getEditor call can reach it.
	 */
	static
	{
		if (null == instance)
		{
			instance = new PropertyEditorManager();
			instance.register("default", new TextEditPropertyEditor());
			instance.register("choice", new ChoicePropertyEditor());
			instance.register("color", new ColorPropertyEditor());
			instance.register("font", new FontPropertyEditor());
			instance.register("bool", new CheckboxPropertyEditor());
			instance.register("bitmap", new BitmapPropertyEditor());
			instance.register("style", new StylePropertyEditor());
			instance.register("controltag", new ControltagPropertyEditor());
			instance.register("viewtag", new ViewtagPropertyEditor());
		}
	}

	public static PropertyEditorFactory getEditor(Object selectedBean, StringProperty descriptor, String options[])
	{
		if (selectedBean instanceof vstobjbase)
		{
			// The descriptor supplies only the name; the editor is chosen from the model's own
			// property with that name.
			return getEditorForProperty(((vstobjbase) selectedBean).getProperty(descriptor.getName()));
		}
		else
		{
			if (selectedBean instanceof DesignerPane.BeanSetWrapper)
			{
				DesignerPane.BeanSetWrapper wrapper = (DesignerPane.BeanSetWrapper) selectedBean;

				// Wrapper, look up the editor by the property it describes
				return getEditorForProperty(wrapper.descriptor);
			}
			else
			{
				// With no model property to go by, the presence of an options array alone decides
				// between a choice list and a free text field.
				if (options != null)
				{
					return instance.editors.get("choice");
				}
				// Default to text editor
				return instance.editors.get("default");
			}
		}
	}
	
	private static PropertyEditorFactory getEditorForProperty(property property) 
	{
		// Name checks come before the type switch, so a property named "Style" gets the style
		// editor whatever its valueType is.
		if ("style".equals(property.getName().toLowerCase()))
		{
			return instance.editors.get("style");
		}
		else if ("controltag".equals(property.getName().toLowerCase()))
		{
			return instance.editors.get("controltag");
		}
		else if ("viewtag".equals(property.getName().toLowerCase().replace(" ", "")))
		{
			return instance.editors.get("viewtag");
		}
		else if ("stylefilter".equals(property.getName().toLowerCase()))
		{
			// No factory is returned for this property, while every other name falls through to a
			// registered editor.
			return null;
		}
		else
		{
			// Several value types share one editor: the bounded, free-form, float, coordinate and
			// reference types use the text editor, and the three list-based types use the choice
			// editor.
			switch (property.valueType)
			{
			case bitmapname:
				return instance.editors.get("bitmap");
			case boundedint:
				return instance.editors.get("default");
			case colorstring:
				return instance.editors.get("color");
			case coordinates2d:
				return instance.editors.get("default");
			case fontName:
				return instance.editors.get("font");
			case freeformint:
				return instance.editors.get("default");
			case freeformstring:
				return instance.editors.get("default");
			case multistring:
				return instance.editors.get("choice");
			case multistringfromlist:
				return instance.editors.get("choice");
			case pbool:
				return instance.editors.get("bool");
			case pfloat:
				return instance.editors.get("default");
			case reference:
				return instance.editors.get("default");
			case stringfromlist:
				return instance.editors.get("choice");
			default:
				return instance.editors.get("default");
			}
		}
	}

	/**
	 * HashMap.put replaces any earlier factory under the same key.
	 */
	private void register(String string, PropertyEditorFactory fact)
	{
		editors.put(string, fact);
	}
}
