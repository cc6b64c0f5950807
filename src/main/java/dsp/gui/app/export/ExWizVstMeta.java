/*
 * Lets the user review and edit the template parameters of a VST export as a three-column table of
 * source file, property name and value. onEnter() builds the rows from the effect or instrument
 * export's configuration. It adds names derived from the component name and hides those names, the
 * repeated sections and their members. Values the user stored earlier in the wizard settings are
 * applied, and the rows are rebuilt only when the VST type or component name changes. advance()
 * writes each row back under a "file___property" key that onEnter() reads on the next build.
 * saveAsDefaults() stores the rows as the default configuration for the VST type.
 */
package dsp.gui.app.export;

import dsp.gui.app.export.vst.VstExportBase;
import dsp.gui.app.export.vst.VstFxExport;
import dsp.gui.app.export.vst.VstiExport;
import dsp.gui.controls.WizardPage;
import dsp.util.Logger;
import dsp.util.Util;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.layout.BorderPane;

public class ExWizVstMeta extends WizardPage {

    @FXML //  fx:id="resources"
    private ResourceBundle resources; // Value injected by FXMLLoader

    @FXML //  fx:id="location"
    private URL location; // Value injected by FXMLLoader

    @FXML // fx:id="tableContainer"
    private BorderPane tableContainer; // Value injected by FXMLLoader

    /** JavaFX model */
    public class Row {
        /**
         * Each property is created lazily in its accessor; PropertyValueFactory finds "file",
         * "name" and "value" through fileProperty(), nameProperty() and valueProperty().
         */
        private StringProperty file;
        private StringProperty name;
        private StringProperty value;

        /**
         * The section argument becomes the row's name and the param argument its value.
         */
        public Row( String file, String section, String param ) {
            setFile(file);
            setName(section);
            setValue(param);
        }

        public void setFile( String value ) {
            fileProperty().set( value );
        }

        public String getFile() {
            return fileProperty().get();
        }

        public StringProperty fileProperty() {
            if ( file == null ) {
                file = new SimpleStringProperty( this, "file" );
            }
            return file;
        }

        public void setName( String value ) {
            nameProperty().set( value );
        }

        public String getName() {
            return nameProperty().get();
        }

        public StringProperty nameProperty() {
            if ( name == null ) {
                name = new SimpleStringProperty( this, "name" );
            }
            return name;
        }

        public void setValue( String value ) {
            valueProperty().set(value);
        }

        public String getValue() {
            return valueProperty().get();
        }

        public StringProperty valueProperty() {
            if ( value == null ) {
                value = new SimpleStringProperty( this, "lastName" );
            }
            return value;
        }
    }

    private TableView<Row> table;
    private ObservableList<Row> rows;
    /**
     * A value such as "Effect/MyDelay"; onEnter() compares it to decide whether the rows, and the
     * user's edits to them, can be kept.
     */
    private String rowsFor; // the VST type and component name the rows were made for

    @FXML // This method is called by the FXMLLoader when initialization is complete
    void initialize() {
        assert tableContainer != null : "fx:id=\"tableContainer\" was not injected: check your FXML file 'exWizVstFx.fxml'.";

        // The same list object is handed to the table in onEnter(), so onEnter() and
        // generateFUIDs() change what the table shows through it.
        rows = FXCollections.observableArrayList();

        TableColumn<Row, String> fileCol = new TableColumn("Source File");
        fileCol.setCellValueFactory(new PropertyValueFactory<Row, String>("file"));
        fileCol.setPrefWidth(80);

        TableColumn<Row, String> nameCol = new TableColumn("Property");
        nameCol.setCellValueFactory(new PropertyValueFactory<Row, String>("name"));
        nameCol.setPrefWidth(120);

        TableColumn<Row, String> valueCol = new TableColumn("Value");
        valueCol.setCellValueFactory(new PropertyValueFactory<Row, String>("value"));
        valueCol.setPrefWidth(259);

        // Only the value column gets text-field cells; the commit handler writes the typed text
        // into the edited row's value property.
        valueCol.setCellFactory(TextFieldTableCell.forTableColumn());
        valueCol.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<Row, String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<Row, String> t) {
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow()
                        ).setValue(t.getNewValue());
                    }
                }
        );

        table = new TableView<Row>();
        table.getColumns().add(fileCol);
        table.getColumns().add(nameCol);
        table.getColumns().add(valueCol);
        // The table itself must be editable, or no column's cells can be edited.
        table.setEditable(true);
        tableContainer.setCenter(table);

    }

    /**
     * Fills the "procid…" and "ctrlid…" rows of "source/templateids.h", in row order, with random
     * 32-bit hex IDs; each matching row takes the next of eight strings, so more than eight
     * matching rows would index past the array.
     */
    @FXML
    void generateFUIDs(ActionEvent event) {

        Random rand = new Random();
        // Each random int becomes uppercase hex padded to eight digits with "0x" in front; 255
        // gives "FF", then "000000FF", then "0x000000FF". Negative ints already have eight digits,
        // for example -1 gives "0xFFFFFFFF".
        int [] longs = rand.ints( 8 ).toArray();
        String [] hexStrings = new String[8];
        for ( int i=0; i<8; i++ ) {
            hexStrings[i] = Integer.toHexString( longs[i] ).toUpperCase();
            while ( hexStrings[i].length() < 8 ) {
                hexStrings[i] = "0" + hexStrings[i];
            }
            hexStrings[i] = "0x" + hexStrings[i];
        }

        int fich = 0;
        for ( Row row : rows ) {
            if ( "source/templateids.h".equals(row.getFile())) {
                if (row.getName().startsWith("procid") ) {
                    row.setValue( hexStrings[ fich ] );
                    fich++;
                }
                if (row.getName().startsWith("ctrlid") ) {
                    row.setValue( hexStrings[ fich ] );
                    fich++;
                }
            }
        }


    }

    @FXML
    void saveAsDefaults(ActionEvent event) {

        VstExportBase vstExport = null;
        if ( "Effect".equals( getVstType() ) ) {
            vstExport  = new VstFxExport();
        } else {
            vstExport  = new VstiExport();
        }

        HashMap<String, HashMap<String, String>> contentsSets = vstExport.getConfig();

        for (Row row : rows) {

            HashMap<String, String> contents = contentsSets.get(row.getFile());
            // Rows whose file is not a key of the fresh configuration are skipped.
            if ( contents != null ) {

                contents.put( row.getName(), row.getValue() );
            }

        }

        try {
            // A failed save is only logged, so the wizard stays open and the user's edits are not
            // lost.
            VstExportBase.saveDefaults( contentsSets, getVstType() );
        } catch (Exception ex) {
            Logger.logSevere(ex, "Could not save system VST export settings!");
        }
    }

    /**
     * Reads the "VST type" that the options page stored.
     */
    private String getVstType() {
        return getWizard().getSettings().get( "VST type" );
    }

    /** Constructor */
    public ExWizVstMeta() {
        super("VST Effect Export Settings");
    }

    @Override
    public final void onEnter() {

        // Rebuilding is skipped when rows exist and neither the VST type nor the component name
        // has changed, which keeps edits made on an earlier visit. An empty configuration gives no
        // rows, so it is rebuilt on every visit.
        String shown = getVstType() + "/" + getWizard().getSettings().get( "Component name" );
        if ( rows.size() > 0 && shown.equals( rowsFor ) ) {
            return;
        }
        rows.clear();
        rowsFor = shown;

        VstExportBase vstExport = null;
        // Any type other than "Effect", including a missing one, builds the instrument
        // configuration.
        if ( "Effect".equals( getVstType() ) ) {
            vstExport  = new VstFxExport();
        } else {
            vstExport  = new VstiExport();
        }

        HashMap<String, HashMap<String, String>> contentsSets = vstExport.getConfig();

        HashMap<String, String> settings = getWizard().getSettings();
        for ( String fileName : contentsSets.keySet() ) {
            HashMap<String, String> contents = contentsSets.get( fileName );

            // Add the name of the component
            contents.put( "cfxname", Util.cify( getWizard().getSettings().get( "Component name" ) ) );
            contents.put( "capfxname", Util.capitaliseC( getWizard().getSettings().get( "Component name" ) ) );
            contents.put( "compname", Util.capitaliseC( getWizard().getSettings().get( "Component name" ) ) );

            // Names are hidden by prefix match: the three derived names, plus "<prefix>." for each
            // "repeat-<prefix>" key.
            HashSet<String> ignore = new HashSet<>();
            ignore.add( "cfxname" );
            ignore.add( "capfxname" );
            ignore.add( "compname" );

            // The members of each repeated section, before any of them is met
            for ( String sectionName : contents.keySet() ) {
                if ( sectionName.startsWith( "repeat-" ) ) {
                    ignore.add( sectionName.substring(7) + "." );
                }
            }

            for ( String sectionName : contents.keySet() ) {
                boolean found = false;

                // Check if it's a repeated section
                if ( sectionName.startsWith( "repeat-" ) ) {
                    String prefix = sectionName.substring(7);
                    ignore.add( prefix + "." );
                    found = true;
                }

                // Check if it's in the skip list
                for ( String skippy : ignore ) {
                    if ( sectionName.startsWith(skippy) ) {
                        found = true;
                        break;
                    }
                }

                // Is there a customised override for the column value?
                if ( settings.get( fileName + "___" + sectionName ) != null ) {
                    contents.put( sectionName, settings.get( fileName + "___" + sectionName) );
                }

                // Show options we're interested in
                if ( ! found ) {
                    rows.add( new Row( fileName, sectionName, contents.get( sectionName ) ) );
                }
            }

        }

        // Add all our rows into the table
        table.setItems( rows );

    }

    /**
     * Each row is stored under "file___name", the key that onEnter() looks up, so edited values
     * are used on later builds.
     */
    @Override
    public final void advance() {

        HashMap<String, String> settings = getWizard().getSettings();

        for ( Row row : rows ) {
            settings.put(row.getFile() + "___" +  row.getName(), row.getValue() );
        }

        super.advance();
    }

    /**
     * Any table contents are accepted, so this page never blocks advancing.
     */
    @Override
    public final String validate() {
        return null;
    }
}
