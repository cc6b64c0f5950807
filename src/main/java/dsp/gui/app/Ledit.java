/*
 * Controller for the license dialog defined in ledit.fxml. load2 loads the FXML, takes the
 * controller the loader created and stores the root node on it. doRegister passes the typed email
 * and key to the app controller, applies the license, refreshes the view and reports the result in
 * an alert. refreshStatus clears the inputs and shows either the registered email or an empty
 * status. doClose and applyTheme use the stage and scene fields, which load2 does not fill, so
 * those must be assigned before either runs.
 */
package dsp.gui.app;

import dsp.gui.app.infra.Env;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class Ledit implements ThemeChangeListener {

    @FXML    // ResourceBundle that was given to the FXMLLoader
    private ResourceBundle resources;

    @FXML        // URL location of the FXML file that was given to the FXMLLoader
    private URL location;

    @FXML        // fx:id="bClose"
    private Button bClose;    // Value injected by FXMLLoader

    @FXML        // fx:id="vbStatus"
    private VBox vbStatus;    // Value injected by FXMLLoader

    @FXML        // fx:id="taStatus"
    private TextArea taStatus;    // Value injected by FXMLLoader

    @FXML        // fx:id="vbEnterkey"
    private VBox vbEnterkey;    // Value injected by FXMLLoader

    @FXML        // fx:id="tfEmail"
    private TextField tfEmail;    // Value injected by FXMLLoader

    @FXML        // fx:id="taKey"
    private TextArea taKey;    // Value injected by FXMLLoader

    @FXML        // fx:id="bRegister"
    private Button bRegister;    // Value injected by FXMLLoader

    @FXML        // fx:id="hlBuy"
    private Hyperlink hlBuy;    // Value injected by FXMLLoader

    /**
     * Root node of the loaded FXML, set by load2.
     */
    Parent root;

    /**
     * Window that doClose closes.
     */
    Stage stage;

    /**
     * Scene whose stylesheet list applyTheme appends to.
     */
    Scene scene;

    @FXML
    void doClose( ActionEvent event ) {
        stage.close();
    }

    @FXML
    void doBuy( ActionEvent event ) {
        dsp.System.openInSysBrowser("https://wavetool.example");
    }

    @FXML
    void doRegister( ActionEvent event ) {
        try {
            // Details must be set before applyLicense, which works on them.
            DspAppController.getInstance().setLicenseDetails( tfEmail.getText(), taKey.getText() );
            DspAppController.getInstance().applyLicense();
    
            // Clears the inputs even when the key was not accepted, so the user must type them
            // again.
            refreshStatus();
            // An apply that throws nothing but leaves the app unlicensed gets a prompt for details
            // rather than the error alert.
            if ( DspAppController.getInstance().isLicensed() ) {
                Alert alert = new Alert( Alert.AlertType.INFORMATION, "Thank you for supporting Wavetool!" );
                alert.show();
            } else {
                Alert alert = new Alert( Alert.AlertType.INFORMATION, "Please enter email and license details" );
                alert.show();
            }
        } catch ( Exception ex ) {
            // Any exception from setting, applying or refreshing ends here; if applyLicense threw,
            // refreshStatus did not run and the typed text stays in the fields.
            Alert alert = new Alert( Alert.AlertType.ERROR, "Invalid key, email or product version" );
            alert.show();
        }
    }

    @FXML        // This method is called by the FXMLLoader when initialization is complete
    void initialize() {
        // These checks only run when assertions are enabled with -ea.
        assert bClose != null : "fx:id=\"bClose\" was not injected: check your FXML file 'ledit.fxml'.";
        assert vbStatus != null : "fx:id=\"vbStatus\" was not injected: check your FXML file 'ledit.fxml'.";
        assert taStatus != null : "fx:id=\"taStatus\" was not injected: check your FXML file 'ledit.fxml'.";
        assert vbEnterkey != null : "fx:id=\"vbEnterkey\" was not injected: check your FXML file 'ledit.fxml'.";
        assert tfEmail != null : "fx:id=\"tfEmail\" was not injected: check your FXML file 'ledit.fxml'.";
        assert taKey != null : "fx:id=\"taKey\" was not injected: check your FXML file 'ledit.fxml'.";
        assert bRegister != null : "fx:id=\"bRegister\" was not injected: check your FXML file 'ledit.fxml'.";

    }

    /**
     * Called after registering; the licensed state picks both the status text and the link text.
     */
    public final void refreshStatus() {
        tfEmail.setText( "" );
        taKey.setText( "" );

        if ( DspAppController.getInstance().isLicensed() ) {
            // The email shown comes from the current configuration's licenseemail value, not from
            // the text field, which was just cleared.
            taStatus.setText( "Registered to : " + Env.getCurrentConf().licenseemail.getValue() );

            hlBuy.setText( "Visit us at wavetool.example" );
        } else {
            taStatus.setText( "" );

            hlBuy.setText( "Buy Wavetool on wavetool.example" );
        }
    }

    public static Ledit load2() throws IOException {
        final FXMLLoader loader = new FXMLLoader( Ledit.class.getResource( "ledit.fxml" ) );

        // The controller only exists after load, so getController must follow it.
        final Parent root = loader.load();

        final Ledit lController = loader.getController();

        lController.root = root;

        return lController;
    }

    @Override
    public final void applyTheme( boolean light ) {
        if ( light ) {
            scene.getStylesheets().add( MainWrap.class.getResource( "ThemeLight.css" ).toExternalForm() );
        } else {
            scene.getStylesheets().add( MainWrap.class.getResource( "ThemeDark.css" ).toExternalForm() );
        }

        scene.getStylesheets().add( MainWrap.class.getResource( "app.css" ).toExternalForm() );
    }
}
