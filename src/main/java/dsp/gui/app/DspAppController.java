/*
 * Drives the main window. initialize runs when FXML loads: it builds the library palette, the
 * schematic view with its own undo manager and router, and the designer view with a second undo
 * manager, then wires search, tab switching, autosave and theme listeners. setStage must follow to
 * attach the stage, stylesheets, resize listeners and close handling. The controller is kept in a
 * static field, so static helpers such as the status setters, window title and focus reach the
 * live window or do nothing before it exists. Project and recent-file history are static and
 * shared, and edit, undo and zoom commands are routed by activePane to either the designer or the
 * schematic.
 */
package dsp.gui.app;

import dsp.gui.app.export.ExportWizard;
import dsp.gui.app.infra.ConfPanel;
import dsp.gui.app.infra.Env;
import dsp.gui.app.lib.LibEditor;
import dsp.gui.designer.DesignerAccordionController;
import dsp.gui.designer.DesignerController;
import dsp.gui.designer.DesignerParentController;
import dsp.gui.designer.DesignerView;
import dsp.gui.framework.AniAlertManager;
import dsp.gui.framework.UndoManager;
import dsp.gui.help.HelpBrowser;
import dsp.gui.io.IoManager;
import dsp.gui.project.History;
import dsp.gui.project.ProjectManager;
import dsp.gui.schematic.SchematicController;
import dsp.gui.schematic.SchematicView;
import dsp.gui.schematic.SignalPreview;
import dsp.gui.schematic.router.GridRouter;
import dsp.gui.settings.SettingsPanel;
import dsp.gui.util.Util;
import dsp.runner.Runner;
import dsp.util.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import javafx.animation.KeyFrame;
import javafx.animation.PauseTransition;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Rectangle2D;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * Controller of the main window (dspApp.fxml): library palette, schematic, designer,
 * docs preview, menus and status bar.
 */
public class DspAppController implements ControllerTag {

	/**
	 * Tracks which main tab is selected; edit, undo and zoom commands dispatch on it.
	 */
	public enum ActivePane { Schematic, Designer }

	/** Runs a task once after a delay; a new request replaces the pending one. */
	static class DelayedRunner {
		private PauseTransition pending;

		void runLater(long ms, Runnable r) {
			// Stopping the pending transition before replacing it means only the latest request
			// runs: three calls 300 ms apart with a 1000 ms delay run just the third task, 1000 ms
			// after it was made.
			if (pending != null) pending.stop();
			pending = new PauseTransition(Duration.millis(ms));
			pending.setOnFinished(e -> r.run());
			pending.play();
		}
	}

	/**
	 * Set by the constructor, so it refers to the controller FXMLLoader created most recently;
	 * static accessors check it for null first.
	 */
	private static DspAppController instance;
	/**
	 * Shared by the static helpers; its project file is null while the project is untitled.
	 */
	private static final ProjectManager project = new ProjectManager();
	private static final History history = new History();
	/**
	 * Created in initialize, after the tile size has been taken from the configuration.
	 */
	static LibraryManager library;
	public static String clientId = "0";

	@FXML SplitPane mainVerticalSplitPane;
	@FXML SplitPane leftSplitPane;
	@FXML BorderPane libraryPane;
	@FXML TextField tfSearch;
	@FXML ScrollPane libraryScroll;
	@FXML VBox libraryAccordion;
	@FXML Pane docPane;
	@FXML TabPane mainTabs;
	@FXML Tab tabSchematic;
	@FXML Tab tabDesigner;
	@FXML ScrollPane schematicScroll;
	@FXML ScrollPane schematicProperties;
	@FXML BorderPane designerPane;
	@FXML Menu menuRecent;
	@FXML RadioMenuItem miThemeLight;
	@FXML RadioMenuItem miThemeDark;
	@FXML Label statusLabel;
	@FXML ImageView statusIcon;

	Stage stage;
	private Scene scene;
	final DelayedRunner delayedRunner = new DelayedRunner();
	/**
	 * Kept apart from delayedRunner so an autosave request never replaces a pending task of the
	 * other runner, and the reverse.
	 */
	private final DelayedRunner autosaveRunner = new DelayedRunner();
	public final FileChooser.ExtensionFilter projectFileFilter = new FileChooser.ExtensionFilter("Wavetool project (*.dgml)", "*.dgml");
	Image busyImage = MainWrap.loadImage("busy.png");
	private Image readyImage = MainWrap.loadImage("ready.png");

	private final List<ThemeChangeListener> themeListeners = new ArrayList<>();
	private SchematicView schematicView;
	private UndoManager schematicUndoManager;
	private DesignerView designerView;
	private ActivePane activePane = ActivePane.Schematic;
	/**
	 * Schematic zoom factor; setScale keeps it within 0.1 to 4.0 and applies it to the view.
	 */
	public double scaleLevel = 1.0;
	/**
	 * A daemon timer, so its scheduled library refreshes do not keep the JVM running.
	 */
	private final Timer timer = new Timer("Library refresh", true);
	/**
	 * Polls the designer controls every 200 ms; doRun makes it repeat indefinitely and doStop
	 * halts it, while pausing leaves it playing.
	 */
	private final Timeline liveControls = new Timeline(new KeyFrame(Duration.millis(200), e -> DesignerController.refreshControls()));

	private String licenseEmail, licenseKey;

	public DspAppController() {
		instance = this;
	}

	public static DspAppController getInstance() {
		return instance;
	}

	public static Stage getStage() {
		return instance == null ? null : instance.stage;
	}

	@FXML
	void initialize() throws IOException {
		// Settings are loaded first so the history is ready when setLastFilesMenu runs at the end.
		loadSettings();
		// The tile size is static and must be set before the LibraryManager is constructed: 80
		// with large icons enabled, otherwise 60.
		LibraryManager.tileSize = Env.getCurrentConf().liblargeicons.isEnabled() ? 80 : 60;
		library = new LibraryManager(this);
		library.init();
		tfSearch.setVisible(Env.getCurrentConf().libsearch.isEnabled());
		// Managed follows visibility so a hidden search field takes no layout space; the tab
		// listener later changes only visibility.
		tfSearch.setManaged(tfSearch.isVisible());
		tfSearch.textProperty().addListener((o, a, n) -> {
			// Null or empty text hides the results rather than searching for an empty string.
			if (n == null || n.isEmpty()) library.hideSearchResults();
			else library.showSearchResults(n);
		});

		schematicView = new SchematicView();
		// Wrapping the view in a Group makes the scroll pane size to its transformed bounds, so
		// setScale also changes the scrollable area.
		schematicScroll.setContent(new Group(schematicView));
		schematicProperties.setContent(new dsp.gui.properties.PropertiesPane(schematicView));
		schematicUndoManager = new UndoManager(schematicView);
		SchematicController sc = SchematicController.getInstance();
		sc.attachView(schematicView);
		sc.setUndoManager(schematicUndoManager);
		sc.setSignalPreview(new SignalPreview());
		schematicView.setRouter(new GridRouter());

		DesignerParentController dpc = DesignerParentController.getInstance();
		dpc.setupView();
		designerView = dpc.getDesignerView();
		DesignerController.getInstance().setUndoManager(new UndoManager(designerView));
		DesignerAccordionController.getInstance().setDesignerView(designerView);
		DesignerAccordionController.getInstance().setLargeTiles(Env.getCurrentConf().liblargeicons.isEnabled());
		// Both undo managers feed autosave: when either becomes modified while autosave is on and
		// the project has a file, a background save is queued 1 s later, and each further change
		// within that second restarts the wait.
		for (UndoManager um : List.of(schematicUndoManager, DesignerController.getInstance().getUndoManager())) {
			um.modifiedProperty().addListener((o, a, n) -> {
				if (n && Env.getCurrentConf().autosave.isEnabled() && project.getProjectFile() != null) autosaveRunner.runLater(1000, project::saveInBackground);
			});
		}
		designerPane.setCenter(dpc.getDesignerParentPane());

		mainTabs.getSelectionModel().selectedItemProperty().addListener((o, a, n) -> {
			// Any tab other than the designer tab counts as Schematic.
			activePane = n == tabDesigner ? ActivePane.Designer : ActivePane.Schematic;
			// The left pane shows the designer accordion on the designer tab and the library
			// scroll otherwise.
			libraryPane.setCenter(activePane == ActivePane.Designer ? DesignerAccordionController.getInstance().getGui() : libraryScroll);
			tfSearch.setVisible(activePane == ActivePane.Schematic && Env.getCurrentConf().libsearch.isEnabled());
		});
		leftSplitPane.setDividerPositions(Env.getCurrentConf().hsplit.getDoubleValue());
		Env.getCurrentConf().theme.addListener((o, a, n) -> applyTheme());

		Platform.runLater(new DspAppControllerHelpPreviewTask(this));
		// The first library refresh comes 10 s after start, then every 10 s on the timer's own
		// thread.
		timer.schedule(new DspAppControllerLibraryRefreshTask(), 10000, 10000);
		setLastFilesMenu();
		setStatusReady();
		(isLight() ? miThemeLight : miThemeDark).setSelected(true);
	}

	/** Called by Main once the window exists. */
	final void setStage(Stage stage, Scene scene) throws IOException {
		this.stage = stage;
		this.scene = scene;
		// applyTheme skips the stylesheets while scene is null, so this is the first call that
		// actually styles the window.
		applyTheme();
		stage.showingProperty().addListener(new DspAppControllerDividerListener(this));
		stage.widthProperty().addListener(new DspAppControllerResizeListener(this));
		stage.heightProperty().addListener(new DspAppControllerResizeListener(this));
		stage.maximizedProperty().addListener(new DspAppControllerMaximizeListener(this));
		DesignerParentController.getInstance().bindToStage(stage, scene);
		// Consuming the request keeps the window open when askToSave returns false, i.e. on Cancel
		// or an abandoned Save As.
		stage.setOnCloseRequest(e -> {
			if (!askToSave()) e.consume();
		});
		// Once hidden, any run is stopped and history and divider positions are written to the
		// configuration.
		stage.setOnHidden(e -> {
			Runner.stop();
			saveSettings();
		});
		setWindowTitle();
	}

	void updateLayout() {
		mainVerticalSplitPane.requestLayout();
	}

	private static boolean isLight() {
		// Any theme value other than exactly "Light" is treated as dark.
		return "Light".equals(Env.getCurrentConf().theme.getValue());
	}

	private void applyTheme() {
		(isLight() ? miThemeLight : miThemeDark).setSelected(true);
		if (scene != null) {
			// The theme sheet comes first and app.css second, so app.css wins among rules of equal
			// specificity.
			scene.getStylesheets().setAll(MainWrap.class.getResource(isLight() ? "ThemeLight.css" : "ThemeDark.css").toExternalForm(),
					MainWrap.class.getResource("app.css").toExternalForm());
		}
		// Iterates over a copy so a listener may register another listener during the callback
		// without a ConcurrentModificationException.
		for (ThemeChangeListener l : new ArrayList<>(themeListeners)) {
			l.applyTheme(isLight());
		}
	}

	public final void addThemeChangeListener(ThemeChangeListener l) {
		// A listener already registered is not added twice, so it is called once per theme change.
		if (!themeListeners.contains(l)) themeListeners.add(l);
	}

	@FXML
	void doThemeLight(ActionEvent e) {
		// Only sets and saves the value; the theme listener added in initialize then calls
		// applyTheme.
		Env.getCurrentConf().theme.setValue("Light");
		Env.getCurrentConf().save();
	}

	@FXML
	void doThemeDark(ActionEvent e) {
		Env.getCurrentConf().theme.setValue("Dark");
		Env.getCurrentConf().save();
	}

	public final VBox getLibraryAccordion() {
		return libraryAccordion;
	}

	// status bar

	private static void onUi(Runnable r) {
		// Runs r at once on the FX thread, otherwise queues it there, so the status setters can be
		// called from any thread.
		if (Platform.isFxApplicationThread()) r.run();
		else Platform.runLater(r);
	}

	/**
	 * Touches controls directly and so must run on the FX thread; the busy and ready wrappers go
	 * through onUi. An explicit icon wins, otherwise busy picks the busy image and not busy the
	 * ready image.
	 */
	public static void setStatusSync(boolean busy, String text, Image icon) {
		if (instance == null) return;
		instance.statusLabel.setText(text);
		instance.statusIcon.setImage(icon != null ? icon : busy ? instance.busyImage : instance.readyImage);
	}

	public static void setStatusBusy(String text) {
		onUi(() -> setStatusSync(true, text, null));
	}

	public static void setStatusReady() {
		onUi(() -> setStatusSync(false, "Ready", null));
	}

	public static void runMuchLaterOnUiThread(Runnable r) {
		// The double post makes r run after the tasks queued before this call and after any tasks
		// those queue in turn.
		Platform.runLater(() -> Platform.runLater(r));
	}

	public static void showError(String text) {
		AniAlertManager.showAlert(Logger.Severity.High_GuiDialog, text);
	}

	public static void focusActiveView() {
		// Before setStage there is no stage, and focusing is skipped.
		if (instance != null && instance.stage != null) {
			(instance.activePane == ActivePane.Designer ? instance.designerView : instance.schematicView).requestFocus();
		}
	}

	public static void setWindowTitle() {
		if (getStage() != null) {
			File f = project.getProjectFile();
			getStage().setTitle(Main.appName + " - " + (f == null ? "Untitled" : f.getName()));
		}
	}

	// project

	public static ProjectManager getProject() {
		return project;
	}

	public static History getHistory() {
		return history;
	}

	public final File getProjectFile() {
		return project.getProjectFile();
	}

	public static String getProjectNameNoExt() {
		File f = project.getProjectFile();
		return f == null ? "Untitled" : Util.getBaseName(f.getName());
	}

	public static File getProjectFolder(boolean create) {
		File f = project.getProjectFile();
		// Untitled projects use Untitled under the projects home; otherwise the folder is named
		// after the project file's base name next to it, e.g. /p/song.dgml gives /p/song.
		File folder = f == null ? new File(dsp.System.getProjectsHome(), "Untitled") : new File(f.getParentFile(), getProjectNameNoExt());
		// The folder is created only on request; an existing folder is left as is.
		if (create) folder.mkdirs();
		return folder;
	}

	public static File getProjectFolderIfExists() {
		File folder = getProjectFolder(false);
		return folder.exists() ? folder : null;
	}

	/** Copies the file into the project folder and returns the copy (the file itself when already there). */
	public static File addToProject(File file) {
		// The copy keeps the source file's name, so a same-named file already in the folder is
		// overwritten.
		File dest = new File(getProjectFolder(true), file.getName());
		try {
			// Comparing absolute paths prevents copying a file onto itself when it already lives
			// in the project folder.
			if (!dest.getAbsoluteFile().equals(file.getAbsoluteFile())) {
				Files.copy(file.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return dest;
		} catch (IOException ex) {
			Logger.logToGuiWarn(ex, "Cannot copy " + file + " into the project");
			// Null tells the caller the copy failed, after the warning has been logged.
			return null;
		}
	}

	private static void loadSettings() {
		String folder = Env.getCurrentConf().historylast.getValue();
		// The last used folder is restored only while it still exists as a directory.
		if (folder != null && new File(folder).isDirectory()) history.setFolder(new File(folder));
		LinkedList<String> entries = new LinkedList<>();
		// History uses ten slots, history.0 to history.9; null or empty slots are skipped, so gaps
		// close up on load.
		for (int i = 0; i < 10; i++) {
			String s = Env.getCurrentConf().get("history." + i);
			if (s != null && !s.isEmpty()) entries.add(s);
		}
		history.setHistory(entries);
	}

	public static void saveSettings() {
		if (history.getFolder() != null) Env.getCurrentConf().historylast.setValue(history.getFolder().getAbsolutePath());
		List<String> entries = history.getHistory();
		for (int i = 0; i < 10; i++) {
			// All ten slots are written, and those past the list's end are blanked so entries left
			// from a longer earlier list disappear.
			Env.getCurrentConf().put("history." + i, i < entries.size() ? entries.get(i) : "");
		}
		if (instance != null) {
			// Only the first divider of each split pane is stored.
			Env.getCurrentConf().vsplit.setValue(String.valueOf(instance.mainVerticalSplitPane.getDividerPositions()[0]));
			Env.getCurrentConf().hsplit.setValue(String.valueOf(instance.leftSplitPane.getDividerPositions()[0]));
		}
		Main.saveConf();
	}

	public final void setLastFilesMenu() {
		// The menu is rebuilt from scratch, one item per history entry in history order.
		menuRecent.getItems().clear();
		for (String s : history.getHistory()) {
			MenuItem mi = new MenuItem(s);
			mi.setOnAction(new DspAppControllerRecentFileHandler(this, mi));
			menuRecent.getItems().add(mi);
		}
	}

	/** Starts a project at f (null: unnamed) from the template NewController opened just before, else empty. */
	public final void createProject(File f) {
		File current = project.getProjectFile();
		// A current file inside the templates home marks a template just opened by NewController:
		// its content stays loaded and only its path leaves the history. Otherwise both the
		// diagram and the design are cleared.
		if (current != null && current.getAbsolutePath().startsWith(dsp.System.getTemplatesHome().getAbsolutePath())) {
			history.getHistory().remove(current.getAbsolutePath());
		} else {
			SchematicController.getInstance().clearDiagram();
			DesignerController.getInstance().clearDesign();
		}
		// Dropping the file leaves the project untitled, so later saves cannot write back to the
		// template.
		project.setProjectFile(null);
		if (f != null) {
			runMuchLaterOnUiThread(() -> saveProjectAs(f)); // after loadDesign hands the template's design to the designer, as late
		}
		setWindowTitle();
		setLastFilesMenu();
	}

	void saveProjectAs(File f) {
		// Saves first, then records the folder and path in history and persists settings so the
		// stored recent list includes the new file.
		project.saveAs(f);
		history.setFolder(f.getParentFile());
		history.addToHistory(f.getAbsolutePath());
		saveSettings();
		setWindowTitle();
		setLastFilesMenu();
	}

	/** Asks whether to save the unsaved schematic or designer changes first; false when the user cancels. */
	final boolean askToSave() {
		// When neither undo manager reports changes, no dialog appears and the caller may proceed.
		if (!schematicUndoManager.modifiedProperty().get() && !DesignerController.getInstance().getUndoManager().modifiedProperty().get()) return true;
		ButtonType save = new ButtonType("Save", ButtonBar.ButtonData.YES), dontSave = new ButtonType("Don't save", ButtonBar.ButtonData.NO);
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Save the changes to " + getProjectNameNoExt() + " first?", save, dontSave, ButtonType.CANCEL);
		alert.initOwner(stage);
		alert.showAndWait();
		if (alert.getResult() == save) {
			// Save As may be cancelled and leave no file; the next line then returns false, so the
			// close, open or new is abandoned.
			if (project.getProjectFile() == null) doFileSaveAs(null);
			else project.save();
			return project.getProjectFile() != null;
		}
		// Cancel or dismissing the dialog yields false; only Don't save proceeds without saving.
		return alert.getResult() == dontSave;
	}

	@FXML
	void doFileNew(ActionEvent e) {
		if (askToSave()) Platform.runLater(new DspAppControllerNewDialogTask(this));
	}

	@FXML
	public void doFileOpen(ActionEvent e) {
		if (!askToSave()) return;
		FileChooser fc = new FileChooser();
		fc.setTitle("Open project");
		fc.getExtensionFilters().add(projectFileFilter);
		if (history.getFolder() != null && history.getFolder().isDirectory()) fc.setInitialDirectory(history.getFolder());
		File f = fc.showOpenDialog(stage);
		if (f != null) openProject(f);
	}

	void openProject(File f) {
		// Any run is stopped before the model is replaced, and the status shows Loading while the
		// open proceeds in the background.
		Runner.stop();
		setStatusBusy("Loading");
		project.openInBackground(f);
	}

	@FXML
	public void doFileSave(ActionEvent e) {
		if (project.getProjectFile() == null) {
			doFileSaveAs(e);
		} else {
			project.saveInBackground();
		}
	}

	@FXML
	void doFileSaveAs(ActionEvent e) {
		FileChooser fc = new FileChooser();
		fc.setTitle("Save project as");
		fc.getExtensionFilters().add(projectFileFilter);
		// Save As always starts in the projects home, unlike Open, which starts in the last used
		// folder.
		fc.setInitialDirectory(dsp.System.getProjectsHome());
		File f = fc.showSaveDialog(stage);
		if (f != null) {
			// Appends .dgml when the chosen name lacks it, e.g. song becomes song.dgml; the test
			// is case-sensitive.
			if (!f.getName().endsWith(".dgml")) f = new File(f.getParentFile(), f.getName() + ".dgml");
			saveProjectAs(f);
		}
	}

	@FXML
	void doExport(ActionEvent e) {
		if (project.getProjectFile() == null) {
			showError("Save the project before exporting it.");
			return;
		}
		// Exporting needs a saved project file, checked above.
		new ExportWizard(new Stage()).show();
	}

	@FXML
	void doExit(ActionEvent e) {
		if (askToSave()) stage.close();
	}

	// edit

	public final UndoManager getSchematicUndoManager() {
		return schematicUndoManager;
	}

	public final SchematicView getSchematicPane() {
		return schematicView;
	}

	public final ActivePane getActivePane() {
		return activePane;
	}

	private boolean designer() {
		return activePane == ActivePane.Designer;
	}

	@FXML
	void doUndo(ActionEvent e) {
		(designer() ? DesignerController.getInstance().getUndoManager() : schematicUndoManager).undo();
	}

	@FXML
	void doRedo(ActionEvent e) {
		(designer() ? DesignerController.getInstance().getUndoManager() : schematicUndoManager).redo();
	}

	@FXML
	void doCut(ActionEvent e) {
		if (designer()) DesignerController.getInstance().cutSelection();
		else SchematicController.getInstance().cutSelection();
	}

	@FXML
	void doCopy(ActionEvent e) {
		// Schematic copy goes through the view's clipboard, whereas cut and paste go through the
		// schematic controller.
		if (designer()) DesignerController.getInstance().copySelection();
		else schematicView.getClipboard().copySelection();
	}

	@FXML
	void doPaste(ActionEvent e) {
		if (designer()) DesignerController.getInstance().pasteSelection();
		else SchematicController.getInstance().pasteFromClipboard();
	}

	@FXML
	void doDelete(ActionEvent e) {
		if (designer()) DesignerController.getInstance().deleteSelection();
		else SchematicController.getInstance().deleteSelection();
	}

	@FXML
	void doSelectAll(ActionEvent e) {
		// Select all and invert act only on the schematic; on the designer tab they do nothing.
		if (!designer()) schematicView.selectAll();
	}

	@FXML
	void doInvertSelection(ActionEvent e) {
		if (!designer()) schematicView.invertSelection();
	}

	public final void refreshDesigner() {
		// Deferred twice so the designer tags and accordion are refreshed after pending UI work
		// settles.
		runMuchLaterOnUiThread(() -> {
			DesignerController.getInstance().updateControlTags();
			DesignerAccordionController.getInstance().refresh();
			DesignerAccordionController.getInstance().refreshResourceTree();
		});
	}

	// zoom and scroll

	public final double getScaleLevel() {
		return scaleLevel;
	}

	public final void setScale(double scale) {
		// Clamped to 0.1 to 4.0, e.g. 3.5 × 1.25 = 4.375 becomes 4.0, and repeated zooming out
		// stops at 0.1.
		scaleLevel = Math.max(0.1, Math.min(4.0, scale));
		schematicView.setScaleX(scaleLevel);
		schematicView.setScaleY(scaleLevel);
	}

	public final double getHScrollPos() {
		return schematicScroll.getHvalue();
	}

	public final double getVScrollPos() {
		return schematicScroll.getVvalue();
	}

	public final void setHScrollPos(double v) {
		schematicScroll.setHvalue(v);
	}

	public final void setVScrollPos(double v) {
		schematicScroll.setVvalue(v);
	}

	public final void doScrollZoom(ScrollEvent e) {
		if (e.isControlDown() && e.getDeltaY() != 0) {
			// Ctrl plus wheel scales by 1.1 per event in either direction, and consuming keeps the
			// scroll pane from also scrolling; plain wheel events pass through untouched.
			setScale(scaleLevel * (e.getDeltaY() > 0 ? 1.1 : 1 / 1.1));
			e.consume();
		}
	}

	@FXML
	void doZoomIn(ActionEvent e) {
		// The designer has its own zoom, stepped by 1.25 without the schematic clamp applied here.
		if (designer()) designerView.setZoom(designerView.getZoom() * 1.25);
		else setScale(scaleLevel * 1.25);
	}

	@FXML
	void doZoomOut(ActionEvent e) {
		if (designer()) designerView.setZoom(designerView.getZoom() / 1.25);
		else setScale(scaleLevel / 1.25);
	}

	@FXML
	void doZoomReset(ActionEvent e) {
		if (designer()) designerView.setZoom(1.0);
		else setScale(1.0);
	}

	@FXML
	public void doZoomFit(ActionEvent e) {
		Rectangle2D b = schematicView.getContentBounds();
		// Empty content resets to 100% scrolled to the top-left corner.
		if (b.getWidth() <= 0 || b.getHeight() <= 0) {
			setScale(1.0);
			setHScrollPos(0);
			setVScrollPos(0);
			return;
		}
		double vw = schematicScroll.getViewportBounds().getWidth(), vh = schematicScroll.getViewportBounds().getHeight();
		// Fits the content plus a 20 px margin on each side, capped at 1.0 so fitting never
		// enlarges: 2000×500 content in an 800×600 viewport gives min(800/2040, 600/540) ≈ 0.392.
		// An unknown viewport size falls back to 1.0.
		setScale(vw > 0 && vh > 0 ? Math.min(1.0, Math.min(vw / (b.getWidth() + 40), vh / (b.getHeight() + 40))) : 1.0);
		// Forces layout so the scroll pane's content size reflects the new scale before the scroll
		// fractions are computed.
		schematicScroll.layout();
		// The scrollable extents in scaled pixels; the scroll values below are fractions of them.
		double w = schematicView.getWidth() * scaleLevel - vw, h = schematicView.getHeight() * scaleLevel - vh;
		// Puts the content's left and top edge, less the 20 px margin, at the viewport edge,
		// clamped to 0 to 1; with no scroll range the position is 0.
		setHScrollPos(w > 0 ? Math.min(1, Math.max(0, (b.getMinX() - 20) * scaleLevel / w)) : 0);
		setVScrollPos(h > 0 ? Math.min(1, Math.max(0, (b.getMinY() - 20) * scaleLevel / h)) : 0);
	}

	@FXML
	void doWireStyle(ActionEvent e) {
		schematicView.cycleRouter();
	}

	// run

	@FXML
	void doRun(ActionEvent e) {
		// While paused the runner keeps its model so the run resumes; otherwise it gets the
		// current schematic model.
		if (!Runner.isPaused()) Runner.getInstance().setModel(SchematicController.getInstance().getModel());
		Runner.getInstance().setForceTiming(Env.getCurrentConf().runforcetiming.isEnabled());
		Runner.start();
		liveControls.setCycleCount(Timeline.INDEFINITE);
		liveControls.play();
		// Called directly, as this handler already runs on the FX thread.
		setStatusSync(false, "Running", null);
	}

	@FXML
	void doPause(ActionEvent e) {
		// The live controls timeline keeps polling while paused; only doStop halts it.
		Runner.pause();
		setStatusSync(false, "Paused", null);
	}

	@FXML
	void doStop(ActionEvent e) {
		Runner.stop();
		liveControls.stop();
		setStatusReady();
	}

	// dialogs

	private static void open(String what, Opener o) {
		// Any exception from opening a window is logged to the GUI instead of escaping the FX
		// event handler.
		try {
			o.open();
		} catch (Exception ex) {
			Logger.logToGui(ex, "Cannot open " + what);
		}
	}

	private interface Opener {
		void open() throws Exception;
	}

	@FXML
	void doLibEditor(ActionEvent e) {
		open("the library editor", LibEditor::show);
	}

	@FXML
	void doIoManager(ActionEvent e) {
		open("the I/O manager", IoManager::show);
	}

	@FXML
	void doPreferences(ActionEvent e) {
		open("the preferences", ConfPanel::show);
	}

	@FXML
	void doAudioSettings(ActionEvent e) {
		open("the audio settings", SettingsPanel::show);
	}

	@FXML
	void doHelp(ActionEvent e) {
		open("the help", () -> HelpBrowser.open("docs/index.html"));
	}

	@FXML
	void doAbout(ActionEvent e) {
		open("the about box", AboutDialogController::showDialog);
	}

	@FXML
	void doLicence(ActionEvent e) {
		open("the licence dialog", () -> {
			// The licence window is built here from the loaded object: its scene and stage are
			// set, owned by the main window, themed, and shown until closed.
			Ledit l = Ledit.load2();
			l.scene = new Scene(l.root);
			l.stage = new Stage();
			l.stage.setScene(l.scene);
			l.stage.getIcons().add(Main.appIcon);
			l.stage.setTitle(Main.appName + " Licence");
			l.stage.initOwner(stage);
			l.applyTheme(isLight());
			l.refreshStatus();
			l.stage.showAndWait();
		});
	}

	// licence: there is no key check to be had, so no key is ever accepted

	public final void setLicenseDetails(String email, String key) {
		licenseEmail = email;
		licenseKey = key;
	}

	public final void applyLicense() throws Exception {
		// The stored email appears only in the exception message; the key is never read.
		throw new Exception("Licence key not accepted for " + licenseEmail);
	}

	public final boolean isLicensed() {
		return false;
	}
}
