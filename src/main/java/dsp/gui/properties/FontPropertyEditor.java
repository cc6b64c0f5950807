/*
 * Builds the editor for font-valued properties: a choice box of font names next to a "..." button
 * that opens a font chooser dialog. Inside a DesignerView the names come from that view's model;
 * otherwise the options passed in are used. A font picked in the dialog goes through
 * FontPropertyEditorCallback, which dispatches its name through the selection. A model item
 * listener rebuilds the list when items change, and FontComboListener follows the property value.
 */
package dsp.gui.properties;

import dsp.gui.controls.FontChooser;
import dsp.gui.designer.DesignerController;
import dsp.gui.designer.DesignerView;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.font;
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

public class FontPropertyEditor extends ChoicePropertyEditor {

	@Override
	public final Node createEditor(ViewWithSelection selection, Object bean, GridPane grid, String name, StringProperty property, String[] options, boolean enabled) {
		String[] opts = options;
		// Outside a designer view this falls back to the controller's global model, which the item
		// listener below also uses.
		VstGuiModel model = selection instanceof DesignerView ? (VstGuiModel) ((DesignerView)selection).getDataModel() : DesignerController.getInstance().getModel();
		
		if (selection instanceof DesignerView) {
			List<?> vec = model.getFonts();
			opts = new String[vec.size()];
			for (int i=0; i<opts.length; i++) {
				opts[i] =((font) vec.get(i)).getName();
			}
			
		}
		
		// The parent builds the ChoiceBox bound to the property; the cast relies on it returning a
		// ChoiceBox.
		final ChoiceBox combo = (ChoiceBox) super.createEditor(selection, bean, grid, name, property, opts, enabled);
		combo.setPrefWidth(150);
		Button chooser = new Button("...");
		chooser.setOnAction(event -> chooseFont(property, new FontPropertyEditorCallback(this, property, selection, bean, name)));
		chooser.setTooltip(new Tooltip("Choose"));
		HBox wrapper = new HBox();
		wrapper.getChildren().add(combo);
		wrapper.getChildren().add(chooser);
		HBox.setHgrow(wrapper, Priority.ALWAYS);
		model.addItemListener(new ListChangeListener<vstobjbase>() {

			@Override
			public void onChanged(Change<? extends vstobjbase> c) {
				// The current choice is saved so it can be restored after the items are replaced;
				// it is only restored if that font name still exists.
				String selected = (String)combo.getSelectionModel().getSelectedItem();
				List<String> fonts = model.getFontNames();
				// Keeps a "None" entry first, e.g. fonts [Arial, Mono] become [None, Arial, Mono].
				if (!fonts.contains("None")) fonts.add(0, "None");
				combo.getItems().clear();
				combo.getItems().addAll(fonts);
				if (selected != null && fonts.contains(selected)) {
					combo.getSelectionModel().select(selected);
				}
				
			}
			
		});
		property.addListener(new FontComboListener(this, combo));
		return wrapper;
	}
	
	public static Object chooseFont(StringProperty property, Callback<font, font> cb) {
		VstGuiModel model = DesignerController.getInstance().getModel();
		font f = null;
		if (property != null) {
			// With a null property the chooser opens with no font preselected.
			f = model.findFont(property.getValue());
		}
		FontChooser fc = new FontChooser(model, f);
		try {
			fc.show();
		} catch (IOException e) {
			e.printStackTrace();
		}
		fc.setResultCallback(cb);
		return null;
	}
	
}
