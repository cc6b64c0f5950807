/*
 * Shows launch tips in a WebView whose controller is loaded from launchTips.fxml. showTips loads
 * the FXML once, keeps the view and controller in static fields for reuse, and queues loadPage to
 * run on the JavaFX thread. The checkbox starts from the tips flag of the current configuration
 * and writes it back when the close handler runs.
 */
package dsp.gui.help;

import dsp.gui.app.infra.Env;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

/**
 * Controller class for the Launch Tips HTML viewer.
 *
 */
public class LaunchTips {


	/** Web View */
	@FXML
	private WebView			browser;
	/** ShowOnStartup flag */
	@FXML
	private CheckBox		cbShowOnStartup;

	/** Launch Tip object instance */
	static LaunchTips		instance	= null;
	/** Data view */
	private static Parent	view;
	/** Stage */
	private Stage			stage;


	/**
	 * Initializes the controller class. This method is automatically called after the fxml file has been loaded.
	 */
	@FXML
	void initialize() {

		assert browser != null : "fx:id=\"browser\" was not injected: check your FXML file 'launchTips.fxml'.";
		cbShowOnStartup.setSelected(Env.getCurrentConf().tips.isEnabled());

	}


	/** {@code OnClose} button handler */
	@FXML
	void onClose ( final ActionEvent event ) {
		Env.getCurrentConf().tips.setEnabled(cbShowOnStartup.isSelected());
		( (Stage) browser.getScene().getWindow() ).close();
	}


	/**
	 * Display launch tips.
	 */
	public static Node showTips ( final String page ) {
		if ( instance == null ) {
			try {
				FXMLLoader l;
				view = ( l = new FXMLLoader(LaunchTips.class.getResource("launchTips.fxml")) ).load();
				instance = l.getController();
			} catch ( final IOException e ) {
				// When loading fails, nothing is cached, so the next call tries again; callers
				// must handle a null node.
				return null;
			}
		}
		// The view is returned at once, and the page loads later on the JavaFX application thread.
		Platform.runLater(new Runnable() {
			@Override
			public void run () {
				instance.loadPage("", page, false);
			}
		});
		return view;
	}


	protected final void loadPage ( String title, final String uri, final boolean hideStartupOption ) {
		final WebEngine engine = browser.getEngine();
		engine.setUserStyleSheetLocation("data:,body { font: 10px; }");
		// The uri is treated as a local file path and turned into a file: URL before loading, so a
		// relative path resolves against the working directory.
		final File f = new File(uri);
		engine.getLoadWorker().stateProperty().addListener(( value, oldState, newState ) -> {
			// Once the page has loaded, its first header element, if there is one, is hidden.
			if ( newState == Worker.State.SUCCEEDED ) {
				/** Hide Any Header ?? */
				engine.executeScript("var element = document.getElementsByTagName('header')[0] ;" +
						"if ( element != null ) element.style.display = 'none';\r\n");
				}
		});
		engine.load(f.toURI().toString());

		cbShowOnStartup.setVisible(!hideStartupOption);

		if ( stage != null ) {
			stage.setTitle(title);
			stage.toFront();
			stage.show();
		}
	}

}
