/*
 * Builds the export wizard page where the user chooses a library export (native or graph, into a
 * chosen library) or a source export (script, Java, C or C++, with an optional VST wrapper for C,
 * into a folder). FXML injection and initialize() wire the listeners and derive a default export
 * folder from the project file. onEnter() fills the library list on the first visit only, restores
 * earlier choices from the wizard's shared settings map and then sets which controls are enabled.
 * advance() writes the choices back into that same map under fixed string keys, and validate()
 * blocks a source export that has no folder.
 */
package dsp.gui.app.export;

import dsp.gui.app.DspAppController;
import dsp.gui.app.LibraryManager;
import dsp.gui.controls.WizardPage;
import dsp.lib.Library;

import java.io.File;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.stage.DirectoryChooser;

public class ExWizOptionsPage extends WizardPage {

    @FXML // fx:id="rbLibrary"
    private RadioButton rbLibrary; // Value injected by FXMLLoader

    @FXML // fx:id="exportTypeGroup"
    private ToggleGroup exportTypeGroup; // Value injected by FXMLLoader

    @FXML // fx:id="rbNative"
    private RadioButton rbNative; // Value injected by FXMLLoader

    @FXML // fx:id="libraryGroup"
    private ToggleGroup libraryGroup; // Value injected by FXMLLoader

    @FXML // fx:id="rbGraph"
    private RadioButton rbGraph; // Value injected by FXMLLoader

    @FXML // fx:id="lLibraryList"
    private ListView<String> lLibraryList; // Value injected by FXMLLoader

    @FXML // fx:id="lLibName"
    private Label lLibName; // Value injected by FXMLLoader

    @FXML // fx:id="rbSource"
    private RadioButton rbSource; // Value injected by FXMLLoader

    @FXML // fx:id="rbScript"
    private RadioButton rbScript; // Value injected by FXMLLoader

    @FXML // fx:id="rbJava"
    private RadioButton rbJava; // Value injected by FXMLLoader

    @FXML // fx:id="exportSourceGroup"
    private ToggleGroup exportSourceGroup; // Value injected by FXMLLoader

    @FXML // fx:id="rbC"
    private RadioButton rbC; // Value injected by FXMLLoader

    @FXML // fx:id="rbCpp"
    private RadioButton rbCpp; // Value injected by FXMLLoader

    @FXML // fx:id="cbVst"
    private CheckBox cbVst; // Value injected by FXMLLoader

    @FXML // fx:id="tfExportFolder"
    private TextField tfExportFolder; // Value injected by FXMLLoader

    @FXML // fx:id="bExportFolder"
    private Button bExportFolder; // Value injected by FXMLLoader

    @FXML // fx:id="cbVstType"
    private ChoiceBox<String> cbVstType; // Value injected by FXMLLoader

    /**
     * Library names in the order the library manager's set returned them; updateLibraryName reads
     * it by list index, so it must stay the list view's backing list.
     */
    private ObservableList<String> items = null;

    /**
     * Set only at the end of the first onEnter(), so the list fill and the settings restore run
     * once even if the user returns to this page.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    @FXML // This method is called by the FXMLLoader when initialization is complete
    void initialize() {
        assert rbLibrary != null : "fx:id=\"rbLibrary\" was not injected: check your FXML file 'exWizOptions.fxml'.";
        assert exportTypeGroup != null : "fx:id=\"exportTypeGroup\" was not injected: check your FXML file 'exWizOptions.fxml'.";
        assert rbNative != null : "fx:id=\"rbNative\" was not injected: check your FXML file 'exWizOptions.fxml'.";
        assert libraryGroup != null : "fx:id=\"libraryGroup\" was not injected: check your FXML file 'exWizOptions.fxml'.";
        assert rbGraph != null : "fx:id=\"rbGraph\" was not injected: check your FXML file 'exWizOptions.fxml'.";
        assert lLibraryList != null : "fx:id=\"lLibraryList\" was not injected: check your FXML file 'exWizOptions.fxml'.";
        assert lLibName != null : "fx:id=\"lLibName\" was not injected: check your FXML file 'exWizOptions.fxml'.";
        assert rbSource != null : "fx:id=\"rbSource\" was not injected: check your FXML file 'exWizOptions.fxml'.";
        assert rbJava != null : "fx:id=\"rbJava\" was not injected: check your FXML file 'exWizOptions.fxml'.";
        assert exportSourceGroup != null : "fx:id=\"exportSourceGroup\" was not injected: check your FXML file 'exWizOptions.fxml'.";
        assert rbC != null : "fx:id=\"rbC\" was not injected: check your FXML file 'exWizOptions.fxml'.";
        assert rbCpp != null : "fx:id=\"rbCpp\" was not injected: check your FXML file 'exWizOptions.fxml'.";
        assert cbVst != null : "fx:id=\"cbVst\" was not injected: check your FXML file 'exWizOptions.fxml'.";
        assert tfExportFolder != null : "fx:id=\"tfExportFolder\" was not injected: check your FXML file 'exWizOptions.fxml'.";
        assert bExportFolder != null : "fx:id=\"bExportFolder\" was not injected: check your FXML file 'exWizOptions.fxml'.";

        // Single selection keeps the label showing one library; the listener copies the newly
        // selected index's name into it.
        lLibraryList.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        lLibraryList.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
            public void changed(ObservableValue ov, Number old_val, Number new_val) {
                updateLibraryName( new_val.intValue() );
            }
        });

        // The two VST kinds, with "Effect" preselected; onEnter() may switch it to a restored
        // value, and advance() stores the selected string as "VST type".
        cbVstType.getItems().clear();
        cbVstType.getItems().add("Effect");
        cbVstType.getItems().add("Instrument");
        cbVstType.getSelectionModel().select("Effect");

        // Any change to the export type or to the C choice re-runs the enablement rules, so the
        // VST controls follow the C radio button.
        rbLibrary.selectedProperty().addListener( (ov, oldValue, newValue) -> updateEnablement() );
        rbSource.selectedProperty().addListener( (ov, oldValue, newValue) -> updateEnablement() );
        rbC.selectedProperty().addListener( (ov, oldValue, newValue) -> updateEnablement() );

        // Default export folder
        DspAppController controller = DspAppController.getInstance();
        // Default folder is the export home plus the project file name without its last extension.
        // For example, "filter.v2.dsp" becomes "filter.v2", while ".dsp" is kept whole because its
        // only dot is at index 0.
        File designFile = controller.getProjectFile();
        String title = designFile.getName();
        if ( title.indexOf(".") > 0 ) {
            title = title.substring( 0, title.lastIndexOf('.') );
        }
        File exportFolder = new File(dsp.System.getExportHome(), title + "/");
        // The folder is created up front so the path shown already exists; the boolean result of
        // mkdirs is not checked.
        exportFolder.mkdirs();
        tfExportFolder.setText( exportFolder.getAbsolutePath() );
    }

    /** Update visibility depending on what export style is selected. */
    private void updateEnablement() {

        // Both export-type buttons are always enabled; the branch then enables only the controls
        // of the chosen type and disables the other type's controls.
        rbLibrary.setDisable(false);
        rbSource.setDisable(false);

        if ( rbLibrary.selectedProperty().get() ) {
            rbNative.setDisable(false);
            rbGraph.setDisable(false);
            lLibraryList.setDisable(false);
            rbScript.setDisable(true);
            rbJava.setDisable(true);
            rbC.setDisable(true);
            rbCpp.setDisable(true);
            cbVst.setDisable(true);
            cbVstType.setDisable(true);
            tfExportFolder.setDisable(true);
            bExportFolder.setDisable(true);
        } else {
            rbNative.setDisable(true);
            rbGraph.setDisable(true);
            lLibraryList.setDisable(true);
            rbScript.setDisable(false);
            rbJava.setDisable(false);
            rbC.setDisable(false);
            // C++ is disabled in both branches, so only a restored setting can select it.
            rbCpp.setDisable(true);
            // The VST wrapper checkbox and its type are usable only while C is the selected
            // language.
            cbVst.setDisable(! rbC.selectedProperty().get());
            cbVstType.setDisable(! rbC.selectedProperty().get());
            tfExportFolder.setDisable(false);
            bExportFolder.setDisable(false);
        }
    }

    public ExWizOptionsPage() {
        super("Export options");
    }

    /**
     * On revisits it only refreshes enablement; the first visit loads the list, restores settings
     * and then refreshes enablement.
     */
    @Override
    public final void onEnter() {
        // Only load the libraries from the library manager once.
        if ( loaded.get() ) {
            // Still need to get the enablement  right though...
            updateEnablement();
            return;
        }
        LibraryManager libraryManager = LibraryManager.getInstance();
        Set<Library> libraries = libraryManager.getModel().getLibraries();

        // A fresh observable list replaces whatever the FXML list held, and the list view is bound
        // to it.
        items = FXCollections.observableArrayList();
        for (Library library : libraries) {
            items.add( library.getName() );
        }
        lLibraryList.setItems( items );

        // Auto select the first library
        lLibraryList.getSelectionModel().select(0);
        lLibName.setText( items.get(0) );

        // Recall settings from previous use
        HashMap<String, String> settings = getWizard().getSettings();

        if ( "Source".equals( settings.get( "Export type" ) ) ) {
            rbSource.setSelected(true);

            if ( "Java".equals( settings.get( "Export language" ) ) ) {
                rbJava.setSelected(true);
            } else if ( "C".equals( settings.get( "Export language" ) ) ) {
                rbC.setSelected(true);
                cbVst.setSelected( "Yes".equals( settings.get( "Include VST wrapper" ) ) );
                // A VST type other than the two known strings leaves the choice box on its current
                // selection.
                if ( "Effect".equals( settings.get( "VST type" ) ) ) {
                    cbVstType.getSelectionModel().select( "Effect" );
                } else if ( "Instrument".equals( settings.get( "VST type" ) ) ) {
                    cbVstType.getSelectionModel().select( "Instrument" );
                }
            } else if ( "Script".equals( settings.get( "Export language" ) ) ) {
                rbScript.setSelected(true);
            } else if ( "C++".equals( settings.get( "Export language" ) ) ) {
                rbCpp.setSelected(true);
            }
            // A stored folder replaces the default one from initialize(); without it the derived
            // default stays.
            if ( settings.get( "Target folder" ) != null ) {
                tfExportFolder.setText( settings.get( "Target folder" ) );
            }

        } else if ( "Library".equals( settings.get( "Export type" ) ) ) {
            rbLibrary.setSelected(true);

            if ( "Graph".equals( settings.get( "Export method" ) ) ) {
                rbNative.setSelected(false);
            }

            // The label takes the stored library name directly, and the list is asked to select
            // the item equal to that name.
            if ( settings.get( "Target library" ) != null ) {
                lLibraryList.getSelectionModel().select( settings.get( "Target library" ) );
                lLibName.setText( settings.get( "Target library" ) );
            }
        }
        // Enablement is applied after every restored selection so the enabled controls match the
        // restored state.
        updateEnablement();

        loaded.set(true);
    }

    /**
     * Stores the page's choices in the wizard settings before moving on; later pages, such as the
     * VST settings page, read keys like "VST type" from the same map.
     */
    @Override
    public final void advance() {

        String value = "Library";
        if ( rbSource.isSelected() ) {
            value = "Source";
        }
        getWizard().putSetting( "Export type", value );

        // value still holds "Library" or "Source" here, so this test picks the branch from the
        // export type just stored.
        if ( "Library".equals(value) ) {
            // Library-specific
            value = "Graph";
            if ( rbNative.isSelected() ) {
                value = "Native";
            }
            getWizard().putSetting( "Export method", value );
            getWizard().putSetting( "Target library", lLibName.getText() );
            // A library export always records "No" for the wrapper, clearing a "Yes" left from an
            // earlier source export.
            getWizard().putSetting( "Include VST wrapper", "No" );
        } else {
            // Source-specific
            value = "Script";
            if ( rbJava.isSelected() ) {
                value = "Java";
            }
            if ( rbC.isSelected() ) {
                value = "C";
            } else if ( rbCpp.isSelected() ) {
                value = "C++";
            }
            getWizard().putSetting( "Export language", value );
            // "VST type" is written only with a "Yes" wrapper; otherwise any older "VST type"
            // value stays in the map.
            if ( rbC.isSelected() && cbVst.isSelected() ) {
                getWizard().putSetting( "Include VST wrapper", "Yes" );
                String vsttype = cbVstType.getSelectionModel().getSelectedItem();
                getWizard().putSetting( "VST type", vsttype );
            } else {
                getWizard().putSetting( "Include VST wrapper", "No" );
            }
            getWizard().putSetting( "Target folder", tfExportFolder.getText() );
        }

        // The settings are stored first so the base class moves on with the updated map.
        super.advance();
    }

    /**
     * Returns an error message, or null when the page may advance; a library export always passes,
     * and a source export needs a non-empty folder text.
     */
    @Override
    public final String validate() {
        if ( rbSource.isSelected() && tfExportFolder.getText().length() == 0 ) {
            return "Target for source export must be selected";
        }
        return null;
    }



    /**
     * A negative index (-1) means the selection was cleared; the label keeps its last name instead
     * of failing on items.get(-1).
     */
    private void updateLibraryName( int newSelected )
    {
        if ( newSelected < 0 ) {
            return;
        }
        lLibName.setText(items.get( newSelected ));
    }

    /**
     * Only asks the wizard to run validate() again; the enablement listeners in initialize()
     * handle enabling and disabling.
     */
    @FXML
    void exportChoiceChanged(ActionEvent event) {
        revalidate();
    }

    private File lastDirectory;

    @FXML
    void onBrowseFolder(ActionEvent event) {
        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle("Select library file");

        // Starts in the user's home when no earlier directory is known or it no longer exists on
        // disk, because the chooser's initial directory must exist.
        if ( lastDirectory==null || ! lastDirectory.exists() ) {
            lastDirectory = dsp.System.getUserHome();
        }

        chooser.setInitialDirectory( lastDirectory );

        File selectedFile = chooser.showDialog( getWizard().getStage() );
        // Cancelling the dialog returns null and leaves the current folder text unchanged.
        if ( selectedFile != null ) {
            tfExportFolder.setText( selectedFile.getAbsolutePath() );
        }
        revalidate();
    }



    @FXML
    void onGraphChanged(ActionEvent event) {
        revalidate();
    }

    @FXML
    void onNativeChanged(ActionEvent event) {
        revalidate();
    }
}
