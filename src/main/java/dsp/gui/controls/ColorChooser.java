/*
 * A modal dialog that lets the user pick one of the design model's colors, or add a new named
 * color to the design. show() loads the FXML view and attaches the nested Controller, which fills
 * the list from the model and registers a listener so the list is rebuilt when the model reports
 * item changes. The Select and Cancel handlers set owner.selectedColor, unregister that listener
 * and call close(). close() shuts the window and passes selectedColor to the optional callback.
 * Adding a color runs as an undoable AddResourceAction, and the model listener then refreshes the
 * list.
 */
package dsp.gui.controls;

import dsp.gui.actions.designer.AddResourceAction;
import dsp.gui.app.Main;
import dsp.gui.app.MainWrap;
import dsp.gui.app.infra.Env;
import dsp.gui.designer.DesignerController;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.color;
import dsp.gui.designer.model.vstobjbase;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

public class ColorChooser extends StackPane
{

    Stage stage;
    private double width = 410;
    private double height = 250;

    private String fxmlPath = "colorChooser.fxml";
    private Controller controller;
    VstGuiModel model;
    /**
     * The value handed to the selection callback on close. The list's selection listener keeps it
     * in step and sets it to null when nothing is selected.
     */
    color selectedColor;
    /**
     * The color passed in at construction, which is restored when the user cancels.
     */
    private color originalColor;
    /**
     * Optional, and called once per close(). Its return value is ignored.
     */
    private Callback<color, color> selectionCallback;

    public ColorChooser(VstGuiModel m, color selectedC)
    {
        model = m;
        selectedColor = selectedC;
        originalColor = selectedC;
    }

    public final void setSelectionCallback(Callback<color, color> cb)
    {
        selectionCallback = cb;
    }

    /**
     * The model from the constructor is replaced by the designer's current model before attach().
     * This order matters because attach() reads owner.model to fill the list and to register its
     * listener.
     */
    public final void show() throws IOException
    {
        model = DesignerController.getInstance().getModel();

        FXMLLoader fx = new FXMLLoader(getClass().getResource(fxmlPath));
        Parent content = fx.load();
        controller = fx.getController();
        controller.attach(this);

        getChildren().add(content);

        stage = new Stage();
        stage.getIcons().add(Main.appIcon);
        stage.setTitle("Choose color...");
        // The scene's root is this StackPane, which already holds the loaded FXML content.
        Scene scene = new Scene(this, width, height);

        // The light stylesheet is used only when the configured theme is exactly "Light". Any
        // other value, including null, gets the dark one.
        if ("Light".equals(Env.getCurrentConf().theme.getValue()))
        {
            scene.getStylesheets().add(MainWrap.class.getResource("ThemeLight.css").toExternalForm());
        }
        else
        {
            scene.getStylesheets().add(MainWrap.class.getResource("ThemeDark.css").toExternalForm());
        }

        scene.getStylesheets().add(MainWrap.class.getResource("app.css").toExternalForm());
        stage.setScene(scene);
        stage.getIcons().add(Main.appIcon);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.sizeToScene();
        stage.resizableProperty().set(false);
        stage.show();
        stage.toFront();

        // The window is raised a second time after pending UI events have run, so it stays in
        // front once the show has completed.
        Platform.runLater(new Runnable() {
            public void run()
            {
                stage.toFront();
            }
        });
    }

    /**
     * Both Cancel and Select end here, so the callback runs after the window is already closed,
     * with whatever selectedColor holds at that point.
     */
    public final void close()
    {
        stage.close();

        if (selectionCallback != null)
        {
            selectionCallback.call(selectedColor);
        }
    }

    public static class Controller
    {

        private ColorChooser owner;

        @FXML
        private ResourceBundle resources;

        @FXML
        private URL location;

        @FXML
        private Button bAdd;

        @FXML
        private Button bCancel;

        @FXML
        private Button bSelect;

        @FXML
        private ColorPicker ccChooser;

        @FXML
        private ListView<color> lThemeColors;

        @FXML
        private TextField tfNewColorName;

        /**
         * Rebuilds the whole list on any model item change, so a color added through Add to Design
         * appears without extra code.
         */
        private ListChangeListener<? super vstobjbase> themeListListener = new ListChangeListener<vstobjbase>() {
            @Override
            public void onChanged(Change<? extends vstobjbase> c)
            {
                refreshThemeColors();
            }
        };

        @FXML
        void doAddToDesign(ActionEvent event)
        {
            Color selectedCol = ccChooser.getValue();
            color modelColor = VstGuiModel.toModelColor(tfNewColorName.getText(), selectedCol);
            // The action goes through the undo manager so the addition can be undone. The list is
            // not updated here; it changes through themeListListener.
            AddResourceAction a = new AddResourceAction(owner.model, modelColor);
            DesignerController.getInstance().getUndoManager().execute(a);
        }

        @FXML
        void doCancel(ActionEvent event)
        {
            // The listener is removed before closing so the model stops refreshing a dialog that
            // is no longer shown.
            owner.selectedColor = owner.originalColor;
            owner.model.removeItemListener(themeListListener);
            owner.close();
        }

        @FXML
        void doChooseSelected(ActionEvent event)
        {
            // Can still be null if the selection is empty, but the listener in refreshThemeColors
            // keeps Select disabled in that case.
            owner.selectedColor = lThemeColors.getSelectionModel().getSelectedItem();
            owner.model.removeItemListener(themeListListener);
            owner.close();
        }

        @FXML
        void onThemeListClicked(MouseEvent event)
        {
        }

        @FXML
        void initialize()
        {
            assert bAdd != null : "fx:id=\"bAdd\" was not injected: check your FXML file 'colorChooser.fxml'.";
            assert bCancel != null : "fx:id=\"bCancel\" was not injected: check your FXML file 'colorChooser.fxml'.";
            assert bSelect != null : "fx:id=\"bSelect\" was not injected: check your FXML file 'colorChooser.fxml'.";
            assert ccChooser != null : "fx:id=\"ccChooser\" was not injected: check your FXML file 'colorChooser.fxml'.";
            assert lThemeColors != null : "fx:id=\"lThemeColors\" was not injected: check your FXML file 'colorChooser.fxml'.";
            assert tfNewColorName != null : "fx:id=\"tfNewColorName\" was not injected: check your FXML file 'colorChooser.fxml'.";
        }

        public final void attach(ColorChooser owner)
        {
            // Removing first means calling attach() again never registers the same listener twice.
            // The parameter is used here because the owner field is still unset on the first call.
            owner.model.removeItemListener(themeListListener);

            this.owner = owner;
            refreshThemeColors();

            owner.model.addItemListener(themeListListener);
        }

        public final void refreshThemeColors()
        {
            // Copies the model's colors into a new list on every refresh, so the ListView never
            // holds the model's own collection.
            ObservableList<color> items = FXCollections.observableArrayList(owner.model.getColors());
            lThemeColors.setItems(items);
            // Selection is matched against the copied list. If selectedColor is null or not among
            // the colors, nothing is selected.
            lThemeColors.getSelectionModel().select(owner.selectedColor);
            lThemeColors.setCellFactory(new Callback<ListView<dsp.gui.designer.model.color>, ListCell<dsp.gui.designer.model.color>>()
            {
                @Override
                public ListCell<dsp.gui.designer.model.color> call(ListView<dsp.gui.designer.model.color> p)
                {
                    return new ColorRectCell();
                }
            });

            // Select starts disabled. From then on, each change of the selected index re-enables
            // it only when an item is selected and copies that item into owner.selectedColor.
            bSelect.setDisable(true);
            lThemeColors.getSelectionModel().selectedIndexProperty().addListener((observable) -> {
                bSelect.setDisable(lThemeColors.getSelectionModel().isEmpty());

                if (lThemeColors.getSelectionModel().isEmpty())
                {
                    owner.selectedColor = null;
                }
                else
                {
                    owner.selectedColor = lThemeColors.getSelectionModel().getSelectedItem();
                }
            });
        }
    }

    static class ColorRectCell extends ListCell<color>
    {

        @Override
        public void updateItem(color item, boolean empty)
        {
            super.updateItem(item, empty);

            // A new 16x16 swatch is built on each update and filled with the item's color
            // converted for JavaFX.
            Rectangle rect = new Rectangle(16, 16);

            if (item != null)
            {
                rect.setFill(VstGuiModel.toFxColor(item));
                // The label is the toHashHex() form, followed by two spaces, then the color's
                // name.
                setText(item.toHashHex() + "  " + item.getName());
                setGraphic(rect);
            }
            else
            {
                // Reused cells must not keep a previous item's content
                setText(null);
                setGraphic(null);
            }
        }
    }
}
