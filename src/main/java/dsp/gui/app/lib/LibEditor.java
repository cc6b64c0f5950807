/*
 * Drives a modal dialog that lists the installed libraries and lets the user inspect, add or
 * remove them through the LibraryManager singleton. The list always begins with the manager's own
 * name, followed by the name of each library in its model; selecting an entry rebuilds the
 * description text. A toggle group chooses between adding from a local file and adding from a URL,
 * and each source enables only its own controls. URL installs go through Downloader, whose
 * completion callback installs the file and refreshes the list. Many UI updates are queued with
 * Platform.runLater, so they happen after the current event handler returns.
 */
package dsp.gui.app.lib;

import dsp.gui.app.LibraryManager;
import dsp.gui.app.Main;
import dsp.gui.app.MainWrap;
import dsp.gui.app.infra.Env;
import dsp.lib.Library;
import dsp.lib.LibraryItem;
import dsp.util.Logger;
import dsp.util.Progress;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * FXML controller for libEditor.fxml; show creates the window and sets stage, which onClose and
 * the file chooser use.
 */
public class LibEditor {

	private Stage stage;

    @FXML private ListView<String> lInstalledLibs;
    @FXML private TextArea taLibraryDescription;
    @FXML private Button bRemove;
    @FXML private Button bAddFile;
    @FXML private Button bAddUrl;
    @FXML private Button bBrowse;
    @FXML private RadioButton rbFromFile;
    @FXML private ToggleGroup addlib;
    @FXML private TextField tfFile;
    @FXML private RadioButton rbFromUrl;
    @FXML private TextField tfUrl;
    @FXML private Label lStatus;

	/**
	 * Backing list of lInstalledLibs; refreshLibraryList rebuilds it, and index 0 always holds the
	 * manager's own name.
	 */
	ObservableList<String> libraryItems = null;

	/**
	 * Captured in initialize so that setStatus can restore the normal colour after an error turned
	 * it red.
	 */
	private Paint defaultStatusFill;

	/**
	 * Starting folder for the file chooser; replaced by the user home when unset or no longer
	 * present.
	 */
	private File lastDirectory;
	private FileChooser.ExtensionFilter libraryFilter = new FileChooser.ExtensionFilter("Library files", "*.jar","*.zip","*.pck");

	public LibEditor() {
	}

	@FXML
    void initialize() {
        // These checks run only when the JVM has assertions enabled.
        assert lInstalledLibs != null : "fx:id=\"lInstalledLibs\" was not injected: check your FXML file 'libEditor.fxml'.";
        assert taLibraryDescription != null : "fx:id=\"taLibraryDescription\" was not injected: check your FXML file 'libEditor.fxml'.";
        assert bRemove != null : "fx:id=\"bRemove\" was not injected: check your FXML file 'libEditor.fxml'.";
        assert rbFromFile != null : "fx:id=\"rbFromFile\" was not injected: check your FXML file 'libEditor.fxml'.";
        assert addlib != null : "fx:id=\"addlib\" was not injected: check your FXML file 'libEditor.fxml'.";
        assert rbFromUrl != null : "fx:id=\"rbFromUrl\" was not injected: check your FXML file 'libEditor.fxml'.";

		taLibraryDescription.setEditable(false);
		lInstalledLibs.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		// Any change of selected index, including a cleared selection, rebuilds the description.
		lInstalledLibs.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
			@Override
            public void changed(ObservableValue ov, Number oldValue, Number newValue) {
				showLibraryDetails();
			}
		});

		libraryItems = FXCollections.observableArrayList();
		lInstalledLibs.setItems(libraryItems);

		// Fills the list in a deferred task, after initialize has returned.
		refreshLibraryList();

		tfFile.textProperty().addListener((observable, oldValue, newValue) -> {
		    disableFileAdd();
		});
		tfUrl.textProperty().addListener((observable, oldValue, newValue) -> {
		    updateAddUrlButton(newValue);
		});
		addlib.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
		    onSourceToggled(newValue);
		});

		// Must run before any setStatus call, or there would be no default colour to restore.
		defaultStatusFill = lStatus.getTextFill();
		
		// Starts in file mode; the change itself is queued, so the controls switch after
		// initialize returns.
		onSourceToggled(rbFromFile);
	}

	/**
	 * Any toggle other than rbFromFile, null included, is handled as the URL source.
	 */
	private void onSourceToggled(Toggle toggle) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if(toggle == rbFromFile) {
					tfFile.setDisable(false);
					bBrowse.setDisable(false);
					disableFileAdd();
					tfUrl.setDisable(true);
					bAddUrl.setDisable(true);
				} else {
					tfFile.setDisable(true);
					bBrowse.setDisable(true);
					tfFile.setDisable(true);
					tfUrl.setDisable(false);
					updateAddUrlButton(tfUrl.getText());
				}
			}
		});
	}

	private void disableFileAdd() {
		// Enabled only when the path field has text; existence is checked later in onFileAdd.
		bAddFile.setDisable(tfFile.getText() == null || tfFile.getText().isEmpty());
	}

	/**
	 * Enabled for any text of at least one character; the URL is not checked here.
	 */
	private void updateAddUrlButton(String newValue) {
		if(newValue == null || newValue.length() <= 0) {
			bAddUrl.setDisable(true);
		} else {
			bAddUrl.setDisable(false);
		}
	}

	/**
	 * Looks the selected name up in the model; if several libraries share a name, the last match
	 * in iteration order is shown.
	 */
	private void showLibraryDetails() {
		LibraryManager libMgr = LibraryManager.getInstance();

		String selected = null;
		if((selected = lInstalledLibs.getSelectionModel().getSelectedItem()) == null) {
			taLibraryDescription.setText("");
			return;
		}
		Library selectedLib = null;
		// The entry for the manager itself cannot be removed, so Remove is disabled for it.
		if(selected.equals(libMgr.getName())) {
			selectedLib = libMgr;
			bRemove.setDisable(true);
		} else {
			for (Library l : libMgr.getModel().getLibraries()) {
				if(selected.equals(l.getName())) {
					selectedLib = l;
				}
			}
			bRemove.setDisable(false);
		}
		StringBuilder sb = new StringBuilder();
		if(selectedLib != null) {
			sb.append("Library: " + selected);
			sb.append(" (" + selectedLib.getLibraryType().toString() + ")\n");
			sb.append("  Source:\t" + selectedLib.getSource() + "\n");
			// Adds a separate line for a library with no components, because the loop below would
			// add nothing.
			if(!selectedLib.getComponents().iterator().hasNext()) {
				sb.append("    Has no components\n");
			}
			for (Iterator<LibraryItem> iterator = selectedLib.getComponents().iterator(); iterator.hasNext();) {
				LibraryItem ci = iterator.next();
				sb.append("    Component: " + ci.getComponentName() + "\n");
			}
		} else {
			// A name with no matching library still gets a short entry.
			sb.append("Library: " + selected + "\n");
			sb.append("    Has no components\n");
		}
		taLibraryDescription.setText(sb.toString());
	}

	@FXML
	void onClose(ActionEvent event) {
		stage.close();
	}

	@FXML
	void onFileAdd(ActionEvent p) {
		// The status shows at once, and the install runs in a later JavaFX task; a path that does
		// not exist returns without changing the status.
		setStatus(false, "Adding library, please wait...");
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					String libName = tfFile.getText();
					File libFile = null;
					if(!(libFile = new File(libName)).exists()) {
						return;
					}
					LibraryManager libMgr = LibraryManager.getInstance();
					libMgr.installLibrary(libFile);
					refreshLibraryList();	
					bAddFile.setDisable(true);	
					setStatus(false, "Library added.");
				} catch (Exception e) {
					setStatus(true, "Failed adding library " + e.getMessage());
				}
			}
		});
	}

	@FXML
	void onFileBrowse(ActionEvent actionEvent){
		FileChooser fileChooser = new FileChooser();

		fileChooser.setTitle("Select library file");
		fileChooser.getExtensionFilters().add(libraryFilter);
		if(lastDirectory == null || !lastDirectory.exists()) {
			// Resets to the user home when no usable folder is remembered.
			lastDirectory = dsp.System.getUserHome();
		}
		fileChooser.setInitialDirectory(lastDirectory);
		File file = fileChooser.showOpenDialog(stage);

		if(file != null) {
			tfFile.setText(file.getAbsolutePath());
		}

		// Runs the add step right after the chooser closes; if the chooser was cancelled, it uses
		// whatever path the field already held.
		onFileAdd(actionEvent);
	}

	@FXML
	void onUrlAdd(ActionEvent p) {
		Progress progress = new Progress();
		try {
			// Downloads into library/downloaded under the user home; the callback runs when the
			// download window is closed.
			Downloader.start(progress, tfUrl.getText(), new File(dsp.System.getUserHome(), "library/downloaded/").getAbsolutePath(), new Downloader.DownloadCompletionListener() {
				@Override
				public void onDownloaded(File fileName) {
					// A null file means the download was cancelled.
					if(fileName != null && fileName.exists()) {
						try {
							LibraryManager libMgr = LibraryManager.getInstance();
							libMgr.installLibrary(fileName);
							bAddUrl.setDisable(true);
							setStatus(false, "Library added.");
						} catch (Exception e) {
							setStatus(true, "Failed adding library " + e.getMessage());
							Logger.log(e);
						}
						// Refreshes in both cases, so the list matches the manager after success
						// or failure.
						refreshLibraryList();
					} else {
						setStatus(true, "Download failed");
					}
				}
			});
		} catch (IOException e) {
			// Reached when the progress window itself cannot be loaded.
			setStatus(true, "Failed adding library. Check log?");
			Logger.log(e);
		}
	}

	@FXML
	void onRemove(ActionEvent p) {
		try {
			String selected = null;
			if((selected = lInstalledLibs.getSelectionModel().getSelectedItem()) == null) {
				return;
			}
			LibraryManager libMgr = LibraryManager.getInstance();
			// Uses the selected name unless a library with that name exists, in which case its
			// source is passed to removeLibrary instead.
			String path = selected;
			for (Library l : libMgr.getModel().getLibraries()) {
				if (selected.equals(l.getName())) {
					path = l.getSource();
				}
			}
			libMgr.removeLibrary(path);
			refreshLibraryList();
			setStatus(false, "Library removed.");
		} catch (Exception e) {
			setStatus(true, "Failed removing library. Check log?");
			Logger.log(e);
		}
	}

	/**
	 * Red text marks errors; any other message uses the colour the label had at start.
	 */
	private void setStatus(boolean error, String message) {
		if(error) {
			lStatus.setTextFill(Color.RED);
		} else {
			lStatus.setTextFill(defaultStatusFill);
		}
		lStatus.setText(message);			
	}

	/**
	 * Rebuilds the list with the manager's name first, then selects index 0, which triggers
	 * showLibraryDetails; the size test always passes because that first entry was just added.
	 */
	private void refreshLibraryList() {
		Platform.runLater(new Runnable() {
			@Override public void run() {
				LibraryManager libMgr = LibraryManager.getInstance();
		   		Set<Library> libs = libMgr.getModel().getLibraries();
				libraryItems.clear();
				libraryItems.add(libMgr.getName());
				for (Library l : libs) {
					libraryItems.add(l.getName());			
				}
				if(libraryItems.size() > 0) {
					lInstalledLibs.getSelectionModel().select(0);
				}
			}
		});
	}

	/**
	 * Opens the editor as an application-modal, fixed-size window themed by the current
	 * configuration.
	 */
	public static void show() throws IOException {
		FXMLLoader loader = new FXMLLoader(LibEditor.class.getResource("libEditor.fxml"));
		Parent root = loader.load();		
		LibEditor controller = loader.getController();

		Scene scene = new Scene(root, 600, 400);
		if("Light".equals(Env.getCurrentConf().theme.getValue())) {
			scene.getStylesheets().add(MainWrap.class.getResource("ThemeLight.css").toExternalForm());
		} else {
			scene.getStylesheets().add(MainWrap.class.getResource("ThemeDark.css").toExternalForm());
		}
		scene.getStylesheets().add(MainWrap.class.getResource("app.css").toExternalForm());

		Stage stage = new Stage();
		controller.stage = stage;

		stage.setScene(scene);
		stage.getIcons().add(Main.appIcon);
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setTitle("Library editor");
		stage.sizeToScene();
		stage.resizableProperty().set(false);
		stage.show();
		stage.toFront();

		// Calls toFront again once pending JavaFX events have run.
		Platform.runLater(new Runnable() {
			@Override public void run() {
				stage.toFront();
			}
		});
	}

}
