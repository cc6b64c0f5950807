/*
 * Fills a choice editor with the names of the model's control tags, in model order, ignoring any
 * options the caller passes in. The choice box itself comes from ChoicePropertyEditor, and the tag
 * list is read once, when the editor is created.
 */
package dsp.gui.properties;

import dsp.gui.designer.DesignerController;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.controltag;
import dsp.gui.framework.ViewWithSelection;

import java.util.List;

import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;

public class ControltagPropertyEditor extends ChoicePropertyEditor {
		
	@Override
	public final Node createEditor(ViewWithSelection selection, Object bean, GridPane grid, String name, StringProperty property, String[] options, boolean enabled) {
			
		VstGuiModel model = DesignerController.getInstance().getModel();
		List<controltag> vec = model.getControlTags();
		String[] opts = new String[vec.size()];
		int i=0;
		for (controltag ct : vec) {
			opts[i++] = ct.getName();
		}
		return super.createEditor(selection, bean, grid, name, property, opts, enabled);
	}
}
