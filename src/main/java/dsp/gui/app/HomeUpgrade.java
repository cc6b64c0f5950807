/*
 * Asks the user in a modal dialog whether to upgrade the home folder or exit, and whether to keep
 * a backup. The answer goes back to a caller waiting on another thread. `showAndWait` posts
 * `openDialog` to the JavaFX thread and blocks on the shared `Result` monitor. `openDialog` loads
 * the FXML, gives the controller that `Result`, and shows the window. When the window closes, or
 * if loading fails, it calls notifyAll to wake the caller. `doAction` copies the choices into
 * `Result` before closing.
 */
package dsp.gui.app;

import dsp.gui.app.infra.Env;
import dsp.util.Logger;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class HomeUpgrade {

	/**
	 * The defaults, continue with a backup, are what the caller gets if the FXML fails to load.
	 */
	public static class Result {
		boolean exit = false;
		boolean backup = true;
	}
	
	@FXML
	private ResourceBundle resources;

	@FXML // URL location of the FXML file that was given to the FXMLLoader
	private URL location;

	@FXML // fx:id="upgradeOrExitGroup"
	private ToggleGroup upgradeOrExitGroup; // Value injected by FXMLLoader

	@FXML // fx:id="upgrade"
	private RadioButton upgrade; // Value injected by FXMLLoader

	@FXML // fx:id="exit"
	private RadioButton exit; // Value injected by FXMLLoader

	@FXML // fx:id="backup"
	private CheckBox backup; // Value injected by FXMLLoader

	@FXML // fx:id="upgradeImageView"
	private ImageView upgradeImageView; // Value injected by FXMLLoader

	private Result result;
	
	@FXML
	void doAction(ActionEvent event) {
		// The chosen radio button and checkbox are copied into the shared result before the window
		// closes, so the waiting caller sees them.
		result.exit = this.exit.isSelected();
		result.backup = this.backup.isSelected();
		
		Node source = (Node) event.getSource();
		Stage window = (Stage) source.getScene().getWindow();
		window.close();
	}

	@FXML // This method is called by the FXMLLoader when initialization is
			// complete
	void initialize() {
		assert upgrade != null : "fx:id=\"upgrade\" was not injected: check your FXML file 'home-upgrade.fxml'.";
		assert exit != null : "fx:id=\"exit\" was not injected: check your FXML file 'home-upgrade.fxml'.";
		assert backup != null : "fx:id=\"backup\" was not injected: check your FXML file 'home-upgrade.fxml'.";
		assert upgradeOrExitGroup != null : "fx:id=\"upgradeOrExitGroup\" was not injected: check your FXML file 'home-upgrade.fxml'.";
		assert upgradeImageView != null : "fx:id=\"upgradeOrExitGroup\" was not injected: check your FXML file 'home-upgrade.fxml'.";

		upgradeImageView.setImage(MainWrap.loadImage("upgradeHome.png"));
	}

	/**
	 * This blocks until the dialog's work on the JavaFX thread finishes, so it must be called from
	 * another thread; on the JavaFX thread the posted task could never run.
	 */
	public static Result showAndWait() {
		final Result result = new Result();
		
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				openDialog(result);
			}
		});
		
		synchronized (result) {
			try {
				// An interrupt or other exception only ends the wait, and the result is returned
				// with whatever values it holds.
				result.wait();
			} catch (Exception ex) {
			}
		}
		
		return result;
	}
	
	public static void openDialog(Result result) {
		FXMLLoader loader = new FXMLLoader(HomeUpgrade.class.getResource("home-upgrade.fxml"));
		Pane pane;
		try {
			pane = loader.load();
		} catch (IOException e) {
			Logger.log(e);
			// Wakes the caller even on failure, so it does not wait forever for a dialog that will
			// never appear.
			synchronized (result) {
				result.notifyAll();
			}
			return;
		}
		
		HomeUpgrade controller = loader.getController();
		// The result must be attached before the window is shown, because `doAction` writes into
		// it.
		controller.result = result;
		

		Scene scene=new Scene(pane, 454, 410);
		Stage stage = new Stage();
		
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.getIcons().add(Main.appIcon);
		stage.setTitle(Main.productName + " Home Folder Upgrade");
		
		stage.setScene(scene);
		stage.sizeToScene();
		stage.resizableProperty().set(Boolean.FALSE);
		
		// Closing with the window's close box counts as exit without backup; `Stage.close()` from
		// `doAction` fires no close request, so that path keeps the user's selections.
		stage.setOnCloseRequest((event) -> {
			result.exit = true;
			result.backup = false;
		});
		
		if ("Light".equals(Env.getCurrentConf().theme.getValue())) {
			scene.getStylesheets().add(HomeUpgrade.class.getResource("ThemeLight.css").toExternalForm());
		} else {
			scene.getStylesheets().add(HomeUpgrade.class.getResource("ThemeDark.css").toExternalForm());
		}
		
		stage.showAndWait();
		
		// Reached once the window is closed by either path, releasing the thread blocked in
		// `showAndWait`.
		synchronized (result) {
			result.notifyAll();
		}

	}
}
