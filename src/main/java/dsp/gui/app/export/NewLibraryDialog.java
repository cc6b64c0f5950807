/*
 * JavaFX controller for a dialog holding one name text field and Create and Cancel buttons, wired
 * by FXMLLoader from newLibraryDialog.fxml.
 */
package dsp.gui.app.export;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

public class NewLibraryDialog {

	    @FXML // fx:id="tfName"
	    private TextField tfName; // Value injected by FXMLLoader

	    @FXML // fx:id="bCreate"
	    private Button bCreate; // Value injected by FXMLLoader

	    @FXML // fx:id="bCancel"
	    private Button bCancel; // Value injected by FXMLLoader
	    

	    @FXML
	    void onCreate(ActionEvent event) {

	    }

	    @FXML
	    void onCancel(ActionEvent event) {

	    }

		@FXML
	    void initialize() {
	        // These checks run only with assertions enabled (-ea); otherwise a missing injection
	        // shows up later as a NullPointerException.
	        assert tfName != null : "fx:id=\"tfName\" was not injected: check your FXML file 'newLibraryDialog.fxml'.";
	        assert bCreate != null : "fx:id=\"bCreate\" was not injected: check your FXML file 'newLibraryDialog.fxml'.";
	        assert bCancel != null : "fx:id=\"bCancel\" was not injected: check your FXML file 'newLibraryDialog.fxml'.";

	    }
	    
}
