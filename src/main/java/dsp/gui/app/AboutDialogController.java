/*
 * Builds and shows the modal About window and acts as its FXML controller. `showDialog` loads
 * about.fxml, which makes the FXMLLoader inject the annotated fields and call `initialize`.
 * `initialize` fills the about.html template with the product name, version and current year and
 * shows it in the web view. The stylesheet is picked from the configured theme, and `onClose`
 * shuts whichever window owns the clicked control.
 */
package dsp.gui.app;

import dsp.gui.app.infra.Env;
import dsp.script.Template;

import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class AboutDialogController implements ControllerTag {
    
    
    /**
     * Runs the whole dialog lifecycle and returns only after the user closes the window.
     */
    public static void showDialog() throws IOException {
        FXMLLoader loader = new FXMLLoader(AboutDialogController.class.getResource("about.fxml"));
        Parent root = loader.load();
        Scene scene=new Scene(root, 450, 320);
        
        Stage stage = new Stage();
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.getIcons().add(Main.appIcon);
        stage.setTitle("About " + Main.displayName);
        
        stage.setScene(scene);
        stage.sizeToScene();
        stage.resizableProperty().set(Boolean.FALSE);
        
        // Only the exact value "Light" selects the light stylesheet; any other value, including
        // null, falls through to the dark one.
        if ("Light".equals(Env.getCurrentConf().theme.getValue())) {
            scene.getStylesheets().add(DspAppController.getInstance().getClass().getResource("ThemeLight.css").toExternalForm());
        } else {
            scene.getStylesheets().add(DspAppController.getInstance().getClass().getResource("ThemeDark.css").toExternalForm());
        }
        
        // showAndWait blocks this caller until the window closes and, per JavaFX rules, must be
        // called on the JavaFX Application Thread.
        stage.showAndWait();
    }

    @FXML // ResourceBundle that was given to the FXMLLoader
    private ResourceBundle resources;

    @FXML // URL location of the FXML file that was given to the FXMLLoader
    private URL location;

    @FXML // fx:id="bClose"
    private Button bClose; // Value injected by FXMLLoader

    @FXML
        // fx:id="topPane"
    private Pane topPane; // Value injected by FXMLLoader

    @FXML
        // fx:id="aboutView"
    private WebView aboutView; // Value injected by FXMLLoader

    @FXML
    void onClose(ActionEvent event) {
        // The stage is found through the clicked node's scene, so the handler needs no stored
        // reference to its own window.
        Node source = (Node) event.getSource();
        Stage window = (Stage) source.getScene().getWindow();
        window.close();
    }

    @FXML // This method is called by the FXMLLoader when initialization is complete
    void initialize() {
        assert bClose != null : "fx:id=\"bClose\" was not injected: check your FXML file 'Untitled'.";
        assert topPane != null : "fx:id=\"topPane\" was not injected: check your FXML file 'Untitled'.";
        assert aboutView != null : "fx:id=\"aboutView\" was not injected: check your FXML file 'Untitled'.";

        // If reading or filling the template throws for any reason, the raw about.html resource is
        // loaded instead, showing it with its placeholders unfilled.
        try {
            Template template = new Template(this.getClass().getResourceAsStream("about.html"));
            
            template.putVariable("productName", Main.productName);
            template.putVariable("productVersion", Main.productVersion);
            // The year comes from the running clock, so the displayed year always matches the
            // current date.
            template.putVariable("year", "" + Calendar.getInstance().get(Calendar.YEAR));
            
            aboutView.getEngine().loadContent(template.get());
        }
        catch (Exception ex) {
            aboutView.getEngine().load(this.getClass().getResource("about.html").toString());
        }
    }
}
