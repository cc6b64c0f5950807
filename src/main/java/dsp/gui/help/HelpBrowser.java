/*
 * Runs the help window: a content tree of topics, a search box and a web view, wired to a help
 * content engine whose progress, rebuild and search callbacks arrive here. A single controller and
 * window are created lazily by open, which then loads a start page. The tree is rebuilt from the
 * engine's root topic, and each topic's data holds its tree item, so tree selection, page loads
 * and topic lookup can map to each other. Selecting a tree item loads its topic, and a finished
 * page load selects the matching topic back in the tree, with currentTopic ending that cycle.
 */
package dsp.gui.help;

import dsp.gui.app.DspAppController;
import dsp.gui.app.Main;
import dsp.gui.app.MainWrap;
import dsp.gui.app.ThemeChangeListener;
import dsp.gui.app.infra.Env;
import dsp.gui.help.engine.HelpContentEngine;
import dsp.gui.help.engine.HelpContentEngineListener;
import dsp.gui.help.engine.HelpEngineBuilder;
import dsp.gui.help.engine.Topic;
import dsp.util.Logger;
import dsp.util.Progress;

import java.io.File;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

public class HelpBrowser implements ThemeChangeListener, HelpContentEngineListener, Progress.Listener {
	@FXML // fx:id="home"
    private Button home;

    @FXML // fx:id="back"
    private Button back;
    
    @FXML // fx:id="forward"
    private Button forward;

    @FXML // fx:id="fontUp"
    private Button fontUp;

    @FXML // fx:id="fontDown"
    private Button fontDown;

    @FXML // fx:id="search"
    ComboBox<String> search;

    @FXML // fx:id="treePane"
    TreeView<Topic> treePane;

    @FXML // fx:id="contentPane"
    WebView contentPane;

    @FXML // fx:id="status"
    private Label status;

    @FXML // fx:id="lAddress"
    Label lAddress;

    @FXML // fx:id="splitPane"
    private SplitPane splitPane;

    @FXML // fx:id="progressIndicator"
    private ProgressIndicator progressIndicator;

    @FXML // fx:id="toggleFolders"
    private ToggleButton toggleFolders;

	HelpContentEngine engine;
	
	private Progress progress;

	Image docImage;
	Image multiDocImage;
	Image libraryDocImage;

	private static Scene scene;
	
	/**
	 * Divider position saved when the tree is hidden and restored when it is shown again.
	 */
	private double savedDividerPosition = 0;
	
	/**
	 * Current web view font scale, kept between 0.6 and 1.5 by setFontScale.
	 */
	private double fontScale = 1.0;

	/**
	 * Single controller, set by open from the FXML loader; the static getEngine reads through it.
	 */
	static HelpBrowser instance = null;
	private static Parent root;

	/**
	 * Page last passed to loadPage, which the Home button loads again.
	 */
	private String homeUrl = null;

	/**
	 * Topic last loaded by showTopic; used to skip reloading when the tree selection moves to the
	 * topic already shown.
	 */
	private Topic currentTopic = null;

	private Stage stage;

	/**
	 * Text typed in the search box, kept for building the all-results search URL.
	 */
	String searchText = "";

	/**
	 * Latest results from the engine, in the same order as the titles in the search drop-down, so
	 * a drop-down index picks the matching topic.
	 */
	private List<Topic> searchResults = null;
	
    @FXML // This method is called by the FXMLLoader when initialization is complete
    void initialize() {
        assert home != null : "fx:id=\"home\" was not injected: check your FXML file 'helpBrowser.fxml'.";
        assert back != null : "fx:id=\"back\" was not injected: check your FXML file 'helpBrowser.fxml'.";
        assert forward != null : "fx:id=\"forward\" was not injected: check your FXML file 'helpBrowser.fxml'.";
        assert search != null : "fx:id=\"search\" was not injected: check your FXML file 'helpBrowser.fxml'.";
        assert treePane != null : "fx:id=\"treePane\" was not injected: check your FXML file 'helpBrowser.fxml'.";
        assert contentPane != null : "fx:id=\"contentPane\" was not injected: check your FXML file 'helpBrowser.fxml'.";
        assert status != null : "fx:id=\"status\" was not injected: check your FXML file 'helpBrowser.fxml'.";
        
        // Hidden until the first progress update arrives.
        progressIndicator.setVisible(false);
        
    	splitPane.setDividerPosition(0, .22);
    	treePane.setShowRoot(false);
    	
    	// The progress object is passed to the engine so that its updates reach update and
    	// complete below.
    	progress = new Progress();
    	progress.addListener(this);
    	try {
    		// create engine for listening
			engine = HelpEngineBuilder.getInstance().createEngine(progress);			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// Fills the tree from whatever root topic the engine has now, before listening for later
    	// rebuilds.
    	onRebuildStarted();
    	engine.addListener(this);
    	engine.setProgress(progress);
    	
		docImage = loadImage("Doc24.png");
		multiDocImage = loadImage("DocMulti24.png");
		libraryDocImage = loadImage("DocLibrary24.png");
		
		treePane.setCellFactory(p -> new HelpBrowserTopicCell(this));
		
		treePane.getSelectionModel().selectedItemProperty().addListener(
			    (observable, oldValue, newValue) -> {
			    		// Ignore cleared selections and reselection of the same item.
			    		if ( newValue == null || newValue.equals(oldValue) ) {
			    			return;
			    		}
			    		TreeItem<Topic> selection = treePane.getSelectionModel().getSelectedItem();
			    		if ( selection != null ) {
			    		    showTopic(selection.getValue());
			    		}
			    
		   } );
		
		search.editorProperty().get().setOnKeyTyped(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				// Clear the drop-down selection while typing so the action handler does not act on
				// an old index.
				search.getSelectionModel().clearSelection();
				searchText = search.editorProperty().get().getText();
				// An empty box closes the popup instead of searching; otherwise results arrive
				// later through onSearchResults.
				if ( "".equals(search.editorProperty().get().getText())) {
					search.hide();
				} else {
					engine.enqueueSearch(searchText,0,6);
				}
				
			}
		});
		
		search.setOnAction((event) -> {
			// Nothing to open until a search has returned results.
			if (searchResults == null ) {
				return;
			}
			int i = search.getSelectionModel().getSelectedIndex();
			if ( i < 0) {
				return;
			}
			// The All results row opens the search page through the search protocol that
			// CustomUrlHandlerFactory registers, rather than a single topic.
			if ( "All results".equals(search.getItems().get(i))) {
				showTopic(new Topic(null, "Search", "search://search/"+searchText));
			} else {
				showTopic(searchResults.get(i));
			}
			if ( "".equals(search.editorProperty().get().getText())) {
				search.hide();
			}
	    });
		
		search.focusedProperty().addListener((ChangeListener<Boolean>) (arg0, oldPropertyValue, newPropertyValue) -> {
	            // Gaining focus clears the box; any focus change closes the popup.
	            if (newPropertyValue) {
	            	search.setValue("");
	            }
	            search.hide();
	    });
		
		toggleFolders.setTooltip(new Tooltip("Show / hide content tree"));
		ImageView icon = new ImageView(libraryDocImage);
		icon.setSmooth(true);
		icon.setPreserveRatio(true);
		icon.setFitHeight(16);
		toggleFolders.setGraphic(icon);
		
		home.setTooltip(new Tooltip("Documentation home"));
		back.setTooltip(new Tooltip("Go back to previous topic"));

		forward.setTooltip(new Tooltip("Go froward to next topic"));

		contentPane.getEngine().getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {

            @Override
            public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
        		Worker.State state = newValue;
        		
				if (state == Worker.State.SUCCEEDED) {

					lAddress.setText(contentPane.getEngine().getLocation());
					String content = contentPane.getEngine().getLocation().replace("///", "/");
					Topic t = engine.findTopic(content);
					if ( t != null ) {
						Logger.logDebug("Matched " + content + " to topic " + t.getTitle() + " [" + t.getContent() + "] ");
						// get topic tree item
						TreeItem treeItem = (TreeItem) t.getData();
						// update tree selection
						if ( treeItem != null ) {
							// Collapse each top-level branch that does not contain the loaded
							// topic, then select its item; the selection listener then calls
							// showTopic, which loads nothing when that topic is already current.
							Topic root = engine.getRootTopic();
							for ( Topic child : root.getChildren()) {
								if (! t.isDescendantOf(child)) {
									((TreeItem) child.getData()).expandedProperty().set(false);
								}
							}
							treePane.getSelectionModel().select(treeItem);
						}
					}
				} else if (state == Worker.State.FAILED) {
					lAddress.setText("Failed to load: " + contentPane.getEngine().getLocation());
				} else if (state == Worker.State.CANCELLED) {
					lAddress.setText("Cancelled");
				} else {
					lAddress.setText("Loading " + contentPane.getEngine().getLocation());
				}
				
            }
        });
    }
    
	@FXML
 	public void onDebug() {

	}
	@FXML
	public void doToggleFolders() {
		// collapse / restore splitter
		if ( toggleFolders.selectedProperty().get()) {
			// Remember where the divider was before collapsing the tree to zero width.
			savedDividerPosition = splitPane.getDividerPositions()[0];	
			splitPane.setDividerPositions(0.0);
		} else {
			splitPane.setDividerPositions(savedDividerPosition);
		}
	}
	
    private static Image loadImage(String iconFile) {
		// Icons are read as resources from this class's package.
		return new Image(HelpBrowser.class.getResourceAsStream(iconFile));
	}

	/**
	 * Builds an icon 18 pixels wide that keeps its aspect ratio and is cached for repeated
	 * drawing.
	 */
	static Node createIcon(Image image) {
		ImageView icon = new ImageView(image);
		icon.setFitWidth(18);
		icon.setPreserveRatio(true);
		icon.setSmooth(true);
		icon.setCache(true);
		return icon;
	}
	
    @FXML
    void doBack(ActionEvent event) {
        // navigate through the page's history object
    	Platform.runLater(() -> {
    		contentPane.getEngine().executeScript("history.back()");
    	});    	
    }

    @FXML
    void doForward(ActionEvent event) {
        // navigate through the page's history object
    	Platform.runLater(() -> {
    		contentPane.getEngine().executeScript("history.forward()");
    	});    	
    }


	@FXML
    void doHome(ActionEvent event) {
		// Returns to the page last opened through open.
		loadPage(homeUrl);
	}

    @FXML
    void doSearch(ActionEvent event) {

    }

    @FXML
    void doFontUp(ActionEvent event) {
    	// Each step changes the scale by 0.1, and setFontScale clamps the result.
    	setFontScale(fontScale + .1);
    }

    @FXML
    void doFontDown(ActionEvent event) {
     	setFontScale(fontScale - .1);
     }
    
    private void setFontScale(final double scale) {
    	// Clamp to the range 0.6 to 1.5; e.g. at 1.5 another step up gives 1.6, which is stored as
    	// 1.5.
    	double newScale = scale;
     	if (newScale > 1.5 ) {
    		newScale = 1.5;
    	}
    	if ( newScale < .6 ) {
    		newScale = 0.6;
    	}
    	fontScale = newScale;
     	this.contentPane.setFontScale(fontScale);
    }

	public static void open(String startPage) throws Exception {
		// The first call loads the FXML, registers for theme changes, applies the current theme
		// and builds the stage; later calls reuse the same window.
		if ( instance == null ) {

			FXMLLoader loader = new FXMLLoader(LaunchTips.class.getResource("helpBrowser.fxml"));
			root = loader.load();

			instance = loader.getController();
			DspAppController.getInstance().addThemeChangeListener(instance);			
			scene = new Scene(root, 850,550);

			// The theme is applied only after the scene exists, because applyTheme adds
			// stylesheets to that scene.
			instance.applyTheme("Light".equals(Env.getCurrentConf().theme.getValue()));

			Stage stage = new Stage();
			stage.setScene(scene);
			stage.getIcons().add(Main.appIcon);
			stage.setTitle("Welcome");

			HelpBrowser.instance.stage = stage;
			stage.sizeToScene();
		}
		
		// The page load is deferred to the JavaFX thread on the first call and on every later one.
		Platform.runLater(new Runnable() {
			@Override
			public void run() { 			
				HelpBrowser.instance.loadPage(startPage);
			}
		});
	}

	public static HelpContentEngine getEngine() {
		// Works only after open has created the instance.
		return HelpBrowser.instance.engine;
	}
	
	private void loadPage(final String page) {
		
		String url = page;
		
		// Null falls back to the documentation index.
		if ( url == null  ) {
			url = "docs/index.html";
		}
		this.homeUrl = url;
		WebEngine webEngine = contentPane.getEngine();

		// Sets the base font through a user style sheet given as an inline data URL.
		webEngine.setUserStyleSheetLocation("data:," + "body { font: 90%; }");

		// A relative path resolves against the process's working directory when it is turned into
		// a file URI.
		webEngine.load(new File(url).toURI().toString());

		stage.setTitle(Main.appName + " Help");
		// The title is set on every load, replacing the one given at creation, and the window is
		// brought to the front and shown.
		stage.toFront();

		
		stage.show();

	}

	private void showTopic(Topic t) {

		// Stops at once when the topic is already current, which also ends the cycle between tree
		// selection and page loading.
		while (	!t.equals(currentTopic)) {
			// descend to the first child until a topic with its own uri or no children is reached;
			// nothing is loaded if the topic is already shown
			if (( t.getUri() != null && t.getUri().length() != 0 ) || (t.getChildren() == null || t.getChildren().size() <= 0 ) ) {
				try { 
					// The topic's content string is loaded as the URI; a topic without one gets
					// the local 404 page.
					String uri = t.getContent();
					if ( uri == null ) {
						uri = new File("docs/404.html").toURI().toString();  	
					}
					WebEngine webEngine = contentPane.getEngine();

					webEngine.load(uri);
					currentTopic = t;											// update the cached topic
					// The tree item comes from the topic's data, set during onRebuildStarted.
					TreeItem treeItem = (TreeItem) t.getData();

					// update tree selection
					if ( ! treeItem.equals(treePane.getSelectionModel().getSelectedItem()) ) {
						treePane.getSelectionModel().select(treeItem);
					}
				} catch (Exception e) {
					// Load or selection errors are logged, and the method still returns.
					Logger.log("Error showing topic " + t.getTitle() + "(" + t.getUri() + ")"+ e.getMessage());
				}
				return;
			}
			// E.g. for a folder topic without a uri whose first child A has one, the next pass
			// loads A's content and selects A in the tree.
			t = t.getChildren().get(0);
		}
		
	}


	public void update(int percentComplete, String task) {
		// Progress callbacks are moved onto the JavaFX thread, since controls may only be changed
		// there.
		Platform.runLater(new Runnable() { 
			@Override
			public void run() { 
				if ( ! progressIndicator.isVisible()) {
					progressIndicator.setVisible(true);
				}
				// Percent is mapped to the indicator's 0 to 1 range, e.g. 45 becomes 0.45.
				progressIndicator.setProgress(percentComplete / 100.0);
				status.setText(task);
			}
		});
	}

	public void complete(String status) {
		Platform.runLater(new Runnable() { 
			@Override
			public void run() { 
				// HelpBrowser.this is needed because the parameter named status hides the label
				// field.
				HelpBrowser.this.status.setText(status);
				progressIndicator.setVisible(false);
			}
		});
		
	}

	@Override
	final public void onRebuildStarted() {
		   Platform.runLater(new Runnable() { 
				@Override
				public void run() {
					// On a rebuild the existing root item is reused and only its children are
					// cleared, so the tree keeps the same root.
					TreeItem rootItem = treePane.getRoot();
					
					if ( rootItem == null) {
						rootItem = new TreeItem (engine.getRootTopic()); 
					  	treePane.setRoot(rootItem);
					} else {
						rootItem.getChildren().clear();
					}


					Topic root = engine.getRootTopic();
					// Each topic's data is set to its tree item here, and showTopic and the load
					// listener read it back.
					root.setData(rootItem);
					for (Topic t : root.getChildren() ) {
						addTreeItem(rootItem, t);
					}
				}

				// Recursively copies the topic tree into tree items, depth first.
				private void addTreeItem(TreeItem<Topic> item, Topic topic) {
			 
					TreeItem  ti = new TreeItem(topic); 
					topic.setData(ti);
					
					item.getChildren().add(ti);
					if ( topic.hasChildren() ) {
						for (Topic t : topic.getChildren() ) {
							addTreeItem(ti, t);
						}
					}
					
				}
			});
	}
	
	
	@Override
	final public void onSearchResults(final List<Topic> results) {
		// Results are stored before the UI update so the action handler indexes the same list the
		// titles come from.
		searchResults = results;
		Platform.runLater(new Runnable() { 
			@Override
			public void run() {
				if ( results.size() == 0 ) {
					search.hide();
				} else {
					final ObservableList<String> items = FXCollections.observableArrayList();
					// At most seven titles are listed, because the break comes after index 6 is
					// added; with more than four results an All results row follows, e.g. 10
					// results give 7 titles plus All results, 8 rows.
					for (int i = 0;  i < results.size(); i++ ) {
						Topic t = results.get(i);
						items.add(t.getTitle());
						if ( i > 5 ) {
							break;
						}
					}
					if ( results.size() > 4 ) {
						items.add("All results");
					}
					  
					search.setItems(items);
					// One more visible row than there are items.
					search.setVisibleRowCount(items.size()+1);
					search.show();
				}
			}
		});
		
	}

	@Override
	final public void applyTheme(boolean lightTheme) {
		// The theme sheet is added before app.css, so app.css comes later in the stylesheet list.
		if ( lightTheme ) {
			scene.getStylesheets().add(MainWrap.class.getResource("ThemeLight.css").toExternalForm());
		} else {	
			scene.getStylesheets().add(MainWrap.class.getResource("ThemeDark.css").toExternalForm());
		}
		scene.getStylesheets().add(MainWrap.class.getResource("app.css").toExternalForm());
	}
	
}
