/*
 * Builds the property grid for designer views: one row per property of a single selected object,
 * or per property common to every view in a multiple selection. Each rebuild makes a new GridPane
 * with a label column and a value column, resets the shared row counter in PropertiesPane, and
 * adds rows through PropertiesPane.addProperty, which picks an editor for each property. For
 * several views each row edits a BeanSetWrapper, whose value property shows the shared value, or
 * is blank when the views differ.
 */
package dsp.gui.properties;

import dsp.gui.designer.model.property;
import dsp.gui.designer.model.view;
import dsp.gui.designer.model.vstobjbase;
import dsp.gui.framework.ViewWithSelection;
import dsp.gui.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class DesignerPane implements PaneDisplay{
	ViewWithSelection selection;
	private GridPane grid;
	private vstobjbase object;
	private Set<view> views;
	
	@Override
	public final void setSelection(ViewWithSelection selection) {
		this.selection = selection;
	}
	
	@Override
	public final void setObject(Object object) {
		// The same object again keeps the existing grid; clearing views means a later setObjects
		// call will rebuild.
		if (this.object == object) return;
		this.object = (vstobjbase) object;
		views = null;
		grid = new GridPane();
		grid.setPadding(new Insets(2));
		grid.getColumnConstraints().add(new ColumnConstraints(90, 100, 150));
			// and add some more for the value column
		grid.getColumnConstraints().add(new ColumnConstraints(150));
		
		// Must come before the rows are added, since the row index is a static counter shared with
		// every other grid.
		PropertiesPane.resetRow();
		
		List<property> properties = this.object.getProperties();
		for (property p : properties) {
			String[] options = null;
			if (p.choices != null)
				options = p.choices.toArray(new String[0]);
			// Boolean properties always get a true/false choice, replacing any listed choices.
			if (p.valueType == property.type.pbool) {
				options = new String[] {"true", "false"};
			}
			// The vclass property is shown but disabled.
			boolean enabled = !"vclass".equals(p.getName());
			PropertiesPane.addProperty(selection, object, grid, p.getName(), p, options, enabled);
		}
	}
	
	@Override
	public final Node getNode() {
		return grid;
	}
	
	@Override
	public final void setObjects(Set<? extends Object> objects) {
		// The same set of views again keeps the existing grid; after setObject, views is null, so
		// this check cannot match.
		if (views != null && views.equals(objects)) return;
		grid = new GridPane();
		grid.setPadding(new Insets(2));
		grid.getColumnConstraints().add(new ColumnConstraints(90, 100, 150));
			// and add some more for the value column
		grid.getColumnConstraints().add(new ColumnConstraints(150));
		
		PropertiesPane.resetRow();
		
		List<property> properties = collectProperties((Set<view>)objects);
		for (property p : properties) {
			String[] options = null;
			if (p.choices != null)
				options = p.choices.toArray(new String[0]);
			if (p.valueType == property.type.pbool) {
				options = new String[] {"true", "false"};
			}
			boolean enabled = !"vclass".equals(p.getName());
			BeanSetWrapper bsw = new BeanSetWrapper((Set<view>) objects, p.getName());
			PropertiesPane.addProperty(selection, bsw, grid, p.getName(), bsw.valueProperty, options, enabled);
		}
		this.object = null;
		views = (Set<view>)objects;
	}
	
	private List<property> collectProperties(Set<view> views) {
		// The first view's properties form the candidate set; get() throws if the set of views is
		// empty.
		view model = views.stream().findFirst().get();
		HashMap<String, property> dups = new HashMap<>();
		if (model == null) return toList(dups.values());
		for (property p : model.getProperties()) {
			dups.put(p.getName(), p);
		}
		
		// iterate all selected items and 
		// remove any property that does not have a match in the
		// rest of the set
		List<String> remove = new ArrayList<>();
		// Example: the first view has x, y and z, and another has only x and z; y is removed,
		// leaving x and z. The result's order follows the HashMap, not the views.
		for (view ld : views) {
			for (Map.Entry<String, property> p : dups.entrySet()) {
				property ccfp = ld.getProperty(p.getKey());
				if (ccfp == null) remove.add(p.getKey());
			}
			// Removal is deferred to this loop because removing from the map while iterating its
			// entry set would fail.
			for (String re : remove)
				dups.remove(re);
			remove.clear();
		}
		
		return toList(dups.values());
	}
	
	private static List<property> toList(Collection<property> set) {
		ArrayList<property> list = new ArrayList<>(set.size());
		list.addAll(set);
		return list;
	}

	public class BeanSetWrapper {
		Set<view> views;
		StringProperty valueProperty;
		property descriptor;
	
		public BeanSetWrapper(Set<view> beans, String propertyName) {
			this.views = beans;
			this.descriptor = views.stream().findFirst().get().getProperty(propertyName);
	
			// Example: values 10, 10, 12 give null (a blank field), while 10, 10, 10 give 10.
			String value = this.descriptor.getValue();
			// check all the beans and if they have the same value use that, 
			// if not, leave it blank
			for (view b : this.views) {
				property pd = b.getProperty(propertyName);
				String bv = pd.getValue();
				if (!Util.valueEquals(bv, value)) {
					value = null;
					break;
				}
			}
			
			valueProperty = new SimpleStringProperty(this, propertyName, value);
			valueProperty.addListener(new BeanSetWrapperListener(this, DesignerPane.this, propertyName));
		}
		
		public final StringProperty getValueProperty() {
			return valueProperty;
		}
		
		public final property getDescriptor() {
			return descriptor;
		}
	}
}
