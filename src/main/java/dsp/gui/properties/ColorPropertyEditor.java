/*
 * Builds the editor for colour-valued properties: a choice box of colour names next to a "..."
 * button that opens a colour chooser dialog. Inside a DesignerView the names come from that view's
 * model; otherwise the options passed in are used. A colour picked in the dialog goes through
 * ColorPropertyEditorCallback, which dispatches the new name through the selection. A model item
 * listener refills the choice box when the model's items change, and a property listener keeps the
 * box in step with the property value.
 */
package dsp.gui.properties;

import dsp.gui.controls.ColorChooser;
import dsp.gui.designer.DesignerController;
import dsp.gui.designer.DesignerView;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.color;
import dsp.gui.designer.model.vstobjbase;
import dsp.gui.framework.ViewWithSelection;

import java.io.IOException;
import java.util.List;

import javafx.beans.property.StringProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.Callback;

public class ColorPropertyEditor extends ChoicePropertyEditor {
	
	@Override
	public final Node createEditor(ViewWithSelection selection, Object bean, GridPane grid, String name, StringProperty property, String[] options, boolean enabled) {
		String[] opts = options;
		// Outside a designer view this falls back to the controller's global model, which is also
		// the model the item listener below is attached to.
		VstGuiModel model = selection instanceof DesignerView ? (VstGuiModel) ((DesignerView)selection).getDataModel() : DesignerController.getInstance().getModel();
		
		if (selection instanceof DesignerView) {
			List<?> vec = model.getColors();
			opts = new String[vec.size()];
			for (int i=0; i<opts.length; i++) {
				opts[i] =((color) vec.get(i)).getName();
			}
			
		}
		// The parent builds the ChoiceBox bound to the property; the cast relies on it returning a
		// ChoiceBox.
		final ChoiceBox combo = (ChoiceBox) super.createEditor(selection, bean, grid, name, property, opts, enabled);

		combo.setPrefWidth(150);
		Button chooser = new Button("...");
		// Each click builds a new callback that captures this bean, property and name, so the
		// chosen colour is dispatched for the right object.
		chooser.setOnAction(event -> chooseColor(property, new ColorPropertyEditorCallback(this, property, selection, bean, name)));
				 
		chooser.setTooltip(new Tooltip("Choose"));
		HBox wrapper = new HBox();
		wrapper.getChildren().add(combo);
		wrapper.getChildren().add(chooser);
		HBox.setHgrow(wrapper, Priority.ALWAYS);
		model.addItemListener(new ListChangeListener<vstobjbase>() {

			@Override
			public void onChanged(Change<? extends vstobjbase> c) {
				// The current choice is saved so it can be restored after the items are replaced;
				// it is only restored if that name still exists in the model.
				String selected = (String)combo.getSelectionModel().getSelectedItem();
				List<String> colors = model.getColorNames();
				// Keeps a "None" entry first, e.g. model colours [red, blue] become [None, red,
				// blue].
				if (!colors.contains("None")) colors.add(0, "None");
				combo.getItems().clear();
				combo.getItems().addAll(colors);
				if (selected != null && colors.contains(selected)) {
					combo.getSelectionModel().select(selected);
				}
				
			}
			
		});
		property.addListener(new ColorComboListener(this, combo));
		return wrapper;
	}

	public static Object chooseColor(StringProperty property,	Callback<color, color> callback) {
		VstGuiModel model = DesignerController.getInstance().getModel();
		color col = null;
		if (property != null) {
			// With a null property the chooser opens with no colour preselected.
			col = model.findColor(property.getValue());
		}
		ColorChooser dialog = new ColorChooser(model, col);
		try {
			
			dialog.show();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (callback != null) dialog.setSelectionCallback(callback);
		return null;
		 
	}
}
