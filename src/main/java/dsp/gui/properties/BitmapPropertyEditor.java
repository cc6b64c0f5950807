/*
 * Edits a bitmap-name property of a designer object. It reuses the parent choice box, filled with
 * the names of the model's bitmaps, and adds a "..." button. The button runs chooseBitmap(), which
 * copies a picked PNG into the project and adds it as a bitmap through an undoable action. The new
 * name is then dispatched to the target. Two listeners keep the box current: one repopulates it
 * whenever the model's items change, and the other follows changes to the property value.
 */
package dsp.gui.properties;

import dsp.gui.actions.designer.AddResourceAction;
import dsp.gui.app.DspAppController;
import dsp.gui.designer.DesignerController;
import dsp.gui.designer.DesignerView;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.bitmap;
import dsp.gui.designer.model.vstobjbase;
import dsp.gui.framework.ViewWithSelection;

import java.io.File;
import java.util.List;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class BitmapPropertyEditor extends ChoicePropertyEditor {

	/**
	 * Shared by all editors: it starts at the history folder and becomes the folder of the last
	 * chosen file, so the next dialog opens there.
	 */
	private static File lastDirectory = dsp.gui.app.DspAppController.getHistory().getFolder();

	/**
	 * Created on the first chooseBitmap call and reused afterwards; it holds only the PNG filter.
	 */
	private static ObservableList<FileChooser.ExtensionFilter> imageFilters = null;

	@Override
	public final Node createEditor(
			final ViewWithSelection selection,
			final Object target,
			final GridPane layout,
			final String propertyName,
			final StringProperty property,
			final String[] values,
			final boolean editable) {

		String[] bitmapNames = values;

		final VstGuiModel dataModel = (VstGuiModel) ((DesignerView) selection).getDataModel();
		// For a designer view, the model's bitmap names replace the given values. For example,
		// bitmaps "knob.png" and "bg.png" give ["knob.png","bg.png"], and the superclass prepends
		// "None" to give ["None","knob.png","bg.png"].
		if (selection instanceof DesignerView) {
			List<bitmap> bitmaps = dataModel.getBitmaps();
			bitmapNames = new String[bitmaps.size()];
			for (int i = 0; i < bitmapNames.length; i++) {
				bitmapNames[i] = bitmaps.get(i).getName();
			}
		}

		final ChoiceBox<String> choiceBox = (ChoiceBox<String>) super.createEditor(
				selection,
				target,
				layout,
				propertyName,
				property,
				bitmapNames,
				editable);
		choiceBox.setPrefWidth(150);

		final Button button = new Button("...");
		button.setOnAction(event -> {
			// chooseBitmap returns null when the file dialog is cancelled, and then nothing is
			// dispatched.
			final bitmap selected = (bitmap) chooseBitmap();
			if (selected != null) {
				// The name is only dispatched when it differs from the current value. Picking the
				// file already selected therefore changes nothing.
				if (selected.getName() != null && !selected.getName().equals(property.getValue())) {
					selection.dispatch(target, propertyName, selected.getName());
				}
			}
		});
		button.setTooltip(new Tooltip("Choose"));

		final HBox box = new HBox();
		box.getChildren().add(choiceBox);
		box.getChildren().add(button);
		HBox.setHgrow(box, Priority.ALWAYS);
		// Any change to the model's items rebuilds the list. The selection is read first because
		// clearing the items drops it.
		dataModel.addItemListener(new ListChangeListener<vstobjbase>() {
			@Override
			public void onChanged(ListChangeListener.Change<? extends vstobjbase> change) {
				final String selectedItem = choiceBox.getSelectionModel().getSelectedItem();
				final List<String> bitmapNames = dataModel.getBitmapNames();
				// "None" is kept at index 0 to match the layout the superclass builds.
				if (!bitmapNames.contains("None")) {
					bitmapNames.add(0, "None");
				}
				choiceBox.getItems().clear();
				choiceBox.getItems().addAll(bitmapNames);
				// The old selection is restored only if its name still exists; otherwise the box
				// is left with no selection.
				if (selectedItem != null && bitmapNames.contains(selectedItem)) {
					choiceBox.getSelectionModel().select(selectedItem);
				}
			}
		});
		property.addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue value, String oldValue, String newValue) {
				final String current = oldValue;
				final String clicked = newValue;
				// A null property value selects index 0, which is "None" when the parent allows
				// it.
				if (clicked == null) {
					choiceBox.getSelectionModel().select(0);
					return;
				}
				if (!clicked.equals(current)) {
					choiceBox.getSelectionModel().select(clicked);
				}
			}
		});
		return box;

	}

	public static Object chooseBitmap() {
		// A static method, so it runs without an editor instance and works on the designer
		// controller's current model.
		final VstGuiModel dataModel = DesignerController.getInstance().getModel();
		bitmap result = null;
		final FileChooser.ExtensionFilter png = new FileChooser.ExtensionFilter("Cross platform graphics", "*.png");
		if (imageFilters == null) {
			imageFilters = FXCollections.observableArrayList();
			imageFilters.add(png);
		}

		final FileChooser chooser = new FileChooser();
		chooser.setTitle("Add a bitmap to design");
		chooser.setInitialDirectory(lastDirectory);
		chooser.getExtensionFilters().addAll(imageFilters);

		// Returns null if the user cancels the dialog.
		final File newResource = chooser.showOpenDialog(new Stage());
		if (newResource == null) {
			return null;
		}
		lastDirectory = newResource.getParentFile();
		// The bitmap takes the name and absolute path of the file returned by addToProject, not
		// those of the file the user picked.
		final File addedResource = DspAppController.addToProject(newResource);

		result = new bitmap();
		result.setName(addedResource.getName());
		result.setPath(addedResource.getAbsolutePath());

		// Running the addition through the designer undo manager makes adding the bitmap undoable.
		final AddResourceAction action = new AddResourceAction(dataModel, result);
		DesignerController.getInstance().getUndoManager().execute(action);

		return result;
	}
}
