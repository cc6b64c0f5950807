/*
 * Shows the current configuration as an editable grid of parameter, editor and default columns, in
 * a modal window opened by show. buildGrid creates a row for each property that is not private,
 * using an editor from PropertyEditorManager, and listens to each property so any change rebuilds
 * the whole grid. Editors report back through accept, which checks a value against its property,
 * and dispatch, which writes it into the configuration. Closing the window detaches those
 * listeners and asks the configuration to save.
 */
package dsp.gui.app.infra;

import dsp.gui.app.Main;
import dsp.gui.app.MainWrap;
import dsp.gui.designer.model.property;
import dsp.gui.designer.model.vstobjbase;
import dsp.gui.framework.Selectable;
import dsp.gui.framework.Selection;
import dsp.gui.framework.ViewWithSelection;
import dsp.gui.properties.ChoicePropertyEditor;
import dsp.gui.properties.DesignerPane;
import dsp.gui.properties.PropertyEditorFactory;
import dsp.gui.properties.PropertyEditorManager;
import dsp.gui.util.Util;
import dsp.util.Logger;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 *
 *  Conf panel
 *
 */
public class ConfPanel implements ViewWithSelection {

    private ScrollPane scrollPane = new ScrollPane();
    /**
     * Fixed at construction to the configuration current then; dispatch writes into this object.
     */
    private vstobjbase model;
    private GridPane grid;

    // rebuilds the grid whenever a shown property changes
    private ChangeListener<String> propertyListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> obs, String oldval, String newVal) {
            // A rebuild re-reads every value, so editors and the orange default markers follow the
            // new state.
            buildGrid();
        }
    };

    public ConfPanel() {
        this.model = Env.getCurrentConf();
    }

    public final void buildGrid() {
        // A fresh grid on each call; the old one is dropped when the scroll pane content is
        // replaced at the end.
        grid = new GridPane();                        
        grid.setPadding(new Insets(2));
        grid.setAlignment(Pos.TOP_CENTER);

        // Constraints cover the first two columns (min 150, preferred 175, max 200); the default
        // column sizes itself.
        grid.getColumnConstraints().add(new ColumnConstraints(150, 175, 200));
        grid.getColumnConstraints().add(new ColumnConstraints(150, 175, 200));

        grid.setHgap(5);
        // Replaces the padding set above, leaving only a top inset of 10.
        grid.setPadding(new Insets(10, 0, 0, 0));
                
        // headers
        Label paramHeader = new Label("Parameter");
        Label valueHeader = new Label("Value");
        Label defaultHeader = new Label("Default");
        paramHeader.setFont(Font.font(paramHeader.getFont().getFamily(), FontWeight.EXTRA_BOLD, paramHeader.getFont().getSize()));
        valueHeader.setFont(Font.font(paramHeader.getFont().getFamily(), FontWeight.EXTRA_BOLD, paramHeader.getFont().getSize()));
        defaultHeader.setFont(Font.font(paramHeader.getFont().getFamily(), FontWeight.EXTRA_BOLD, paramHeader.getFont().getSize()));
        
        grid.add(paramHeader, 0, 0);
        grid.add(valueHeader, 1, 0);
        grid.add(defaultHeader, 2, 0);
        
        String[] choices = null;
        int row = 1;

        List<property> pprops = model.getProperties();

        for (final property p : pprops) {
            // Private entries such as the window splits and the last folder are stored but never
            // shown.
            if (p.valueType == property.type.pprivate) {
                continue;
            }
            choices = null;
            if (p.choices != null) {
                choices = p.choices.toArray(new String[0]);
            }
            // Booleans get a true/false choice, which takes the place of any choices list the
            // property has.
            if (p.valueType == property.type.pbool) {
                choices = new String[]{"true", "false"};
            }
            // Only a property named vclass may not be cleared.
            boolean allowClear = !"vclass".equals(p.getName());

            String v = p.getValue();
            Util.valueEquals(v, p.defaultValue);

            PropertyEditorFactory peditor;
            // A property without an editor gets no cells, but row still advances below, so its row
            // stays empty.
            if ((peditor = PropertyEditorManager.getEditor(model, p, choices)) != null) {

                if (peditor instanceof ChoicePropertyEditor) {
                    ((ChoicePropertyEditor) peditor).disableNone(false);
                }

                Label lbl = new Label();
                String namebuff = p.getName();
                lbl.setText(Util.toDisplayName(namebuff));
                // The label shows the display form of the name, the tooltip the raw name.
                lbl.setTooltip(new Tooltip(namebuff));
                lbl.setMinHeight(25);

                Node ed = peditor.createEditor(this, model, grid, namebuff, p, choices, allowClear);
                
                // default value
                Label dLbl = new Label(p.defaultValue);
                // Example: with theme set to Light, its default Dark shows in orange; set to Dark,
                // it keeps the normal color.
                if (!Util.valueEquals(p.defaultValue, p.getValue())) {
                    dLbl.setTextFill(Color.DARKORANGE);
                    dLbl.setStyle("-fx-text-fill: #ff8c00;");
                } 
                
                grid.add(lbl, 0, row);
                grid.add(ed, 1, row);
                grid.add(dLbl, 2, row);
                
                // Clicking the default writes it back as the value, as an edit through the editor
                // would.
                dLbl.setOnMouseClicked((event) -> {p.setValue(p.defaultValue);});
            }
            row++;

            // Removing before adding keeps one listener per property, since every rebuild runs
            // this again.
            p.removeListener(propertyListener);
            p.addListener(propertyListener);
        }

        // Swapping the content here is what makes a rebuild visible in the open window.
        scrollPane.setContent(grid);
        scrollPane.setFitToWidth(true);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        
        
    }

    public final Node getNode() {
        return scrollPane;
    }

    /**
     * Opens the Preferences window; the settings are saved when it closes.
     */
    public static void show() {
        ConfPanel panel = new ConfPanel();
        panel.buildGrid();
        // The scroll pane becomes the window's root, sized 560 by 420.
        Scene scene = new Scene(panel.scrollPane, 560, 420);
        // Any theme value other than Light, including an unset one, gets the dark stylesheet;
        // app.css is added after either.
        if ("Light".equals(Env.getCurrentConf().theme.getValue())) {
            scene.getStylesheets().add(MainWrap.class.getResource("ThemeLight.css").toExternalForm());
        } else {
            scene.getStylesheets().add(MainWrap.class.getResource("ThemeDark.css").toExternalForm());
        }
        scene.getStylesheets().add(MainWrap.class.getResource("app.css").toExternalForm());
        Stage stage = new Stage();
        stage.setScene(scene);
        stage.getIcons().add(Main.appIcon);
        stage.setTitle(Main.appName + " Preferences");
        // Modal, so the rest of the application is blocked while the preferences are open.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setOnHidden(e -> {
            // Detaching stops later changes from rebuilding a grid no longer shown; save then
            // takes the configuration's own delayed path.
            panel.model.getProperties().forEach(p -> p.removeListener(panel.propertyListener));
            Env.getCurrentConf().save();
        });
        stage.show();
    }

    @Override
    public final Selection getSelection() {
        return null;
    }

    /**
     * Value is accepted by designer
     * @param model
     * @param path
     * @param value
     * @return 
     */
    @Override
    public final boolean accept(Object model, String path, String value) {
        property p = null;

        // Editors may pass the configuration itself, looked up by path, or a wrapper that carries
        // the property; any other model leaves p null for isAcceptable.
        if (model instanceof vstobjbase) {
            vstobjbase t = (vstobjbase) model;
            p = t.getProperty(path);
        } else if (model instanceof dsp.gui.properties.DesignerPane.BeanSetWrapper) {
            DesignerPane.BeanSetWrapper w = (DesignerPane.BeanSetWrapper) model;
            p = w.getDescriptor();
        }

        return property.isAcceptable(p, value);
    }

    @Override
    public final void dispatch(Object model, String path, String value) {
        try {
            // Writes into this panel's configuration whatever model was passed; any exception is
            // logged and not rethrown.
            this.model.setProperty(path, value);
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    /**
     * Selection, focus and layout requests are ignored here.
     */
    @Override
    public final void select(Selectable selection) {
    }

    @Override
    public void requestFocus() {
    }

    @Override
    public void requestLayout() {
    }
}
