/*
 * Shows a modal window that lists the design model's fonts. The user can pick a font, or add or
 * replace a font entry from a TrueType file or an installed font name, and the result goes to a
 * callback. show() loads the FXML layout and attaches its Controller to this pane. attach
 * registers a listener so the list is rebuilt whenever model items change. Selecting an entry
 * fills the form, form edits redraw a preview, and additions and replacements run through the
 * designer's undo manager. Cancel and choose both unregister the listener, close the window and
 * pass selectedFont (null on cancel) to the callback.
 */
package dsp.gui.controls;

import dsp.gui.actions.designer.AddResourceAction;
import dsp.gui.app.DspAppController;
import dsp.gui.app.Main;
import dsp.gui.app.MainWrap;
import dsp.gui.app.infra.Env;
import dsp.gui.designer.DesignerController;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.font;
import dsp.gui.designer.model.vstobjbase;
import dsp.gui.designer.theme.DesignerTheme;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.util.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

public class FontChooser extends StackPane {
	Stage stage;
	
	/**
	 * Scene size in pixels; sizeToScene then fixes the window to it, and resizing is turned off.
	 */
	private double width = 605;
	private double height = 475;
	
	/**
	 * Resolved against this class's package by getResource in show().
	 */
	private String layoutFile = "fontChooser.fxml";
	
	private Controller controller;
	
	VstGuiModel model;
	
	/**
	 * Preselected when the list is built, then kept in step with the list selection and set by the
	 * buttons before being handed to the callback.
	 */
	font selectedFont;
	
	/**
	 * Called with selectedFont after the stage closes; its return value is not used.
	 */
	private Callback<font, font> resultCallback;

	public FontChooser(VstGuiModel model, font selectedFont) {
		super();
		
		this.model = model;
		this.selectedFont = selectedFont;
	}

	public final void setResultCallback(Callback<font, font> result) {
		resultCallback = result;
	}
	
	public final void show() throws IOException {
		
		// The model passed to the constructor is replaced here by the designer's current model, so
		// attach and every later model call work on that one.
		model = DesignerController.getInstance().getModel();
		
		FXMLLoader loader = new FXMLLoader(this.getClass().getResource(layoutFile));
		Parent root = loader.load();
		controller = loader.getController();
		// attach has to run after load, because it uses the injected list and button and the
		// owner's model.
		controller.attach(this);
		getChildren().add(root);
		
		stage = new Stage();
		stage.getIcons().add(Main.appIcon);
		stage.setTitle("Choose color...");
		Scene scene = new Scene(this, width, height);
		
		// The theme sheet goes first and app.css after it, so rules in app.css win where both
		// match with equal specificity.
		if("Light".equals(Env.getCurrentConf().theme.getValue())) {
			scene.getStylesheets().add(MainWrap.class.getResource("ThemeLight.css").toExternalForm());
		}
		else {
			scene.getStylesheets().add(MainWrap.class.getResource("ThemeDark.css").toExternalForm());
		}
		scene.getStylesheets().add(MainWrap.class.getResource("app.css").toExternalForm());
		
		stage.setScene(scene);
		
		stage.getIcons().add(Main.appIcon);
		
		// Blocks input to the application's other windows until this one closes.
		stage.initModality(Modality.APPLICATION_MODAL);
		
		stage.sizeToScene();
		stage.resizableProperty().set(false);
		stage.show();
		stage.toFront();
		
		// Raised again on a later pulse, after the show has been processed.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				stage.toFront();
			}
		});
	}
	
	/**
	 * Closes first, then reports; with no callback set the choice is dropped.
	 */
	public final void closeWithSelection() {
		stage.close();
		
		if (resultCallback != null) resultCallback.call(selectedFont);
	}
	
	/**
	 * FXML controller for the layout; its owner back reference is set in attach and used by every
	 * handler.
	 */
	public static class Controller {
		private FontChooser owner;

		// refreshes the list whenever the items of the model change
		private ListChangeListener<? super vstobjbase> itemsListener = new ListChangeListener<vstobjbase>() {
			@Override
			public void onChanged(javafx.collections.ListChangeListener.Change<? extends vstobjbase> c) {
				refreshFontList();
			}
		};
		
	    @FXML // ResourceBundle that was given to the FXMLLoader
	    private ResourceBundle resources;

	    @FXML // URL location of the FXML file that was given to the FXMLLoader
	    private URL location;

	    @FXML // fx:id="lFonts"
	    ListView<font> lFonts; // Value injected by FXMLLoader

	    @FXML // fx:id="bChooseSelected"
	    private Button bChooseSelected; // Value injected by FXMLLoader

	    @FXML // fx:id="tfFontFile"
	    private TextField tfFontFile; // Value injected by FXMLLoader

	    @FXML // fx:id="tfFontSize"
	    private TextField tfFontSize; // Value injected by FXMLLoader

	    @FXML // fx:id="tfFontName"
	    private TextField tfFontName; // Value injected by FXMLLoader

	    @FXML // fx:id="tfDesignName"
	    private TextField tfDesignName; // Value injected by FXMLLoader

	    @FXML // fx:id="cbBold"
	    private CheckBox cbBold; // Value injected by FXMLLoader

	    @FXML // fx:id="cbItalic"
	    private CheckBox cbItalic; // Value injected by FXMLLoader

	    @FXML // fx:id="lPreview"
	    private Label lPreview; // Value injected by FXMLLoader

	    @FXML // fx:id="bAddToDesign"
	    private Button bAddToDesign; // Value injected by FXMLLoader
	    
	    /**
	     * Builds a font from the form and either adds it as a new resource or replaces the entry
	     * with the same design name. A path to an existing file is passed to addToProject and
	     * stored as projectName/fileName; any other path clears fontfile so the font is referenced
	     * by name only. Size text such as "12.7" is stored as "12". Any exception, including size
	     * text that does not parse, is logged and ends the method before anything is added.
	     */
	    @FXML
	    void doAddToDesign(ActionEvent event) {
	    	font newFont = new font();
	    	
	    	// set when no font with the same name exists yet
	    	boolean addAsNew = false;
	    	
	    	try {
	    		String fontFile = tfFontFile.getText();
	    		
	    		File selectedFile = null;
	    		
	    		if(fontFile != null) {
	    			selectedFile = new File(fontFile);
	    		}
	    		
	    		// A null or nonexistent path falls through to the name-only branch.
	    		if(selectedFile != null && selectedFile.exists()) {
	        		File addedFile = DspAppController.addToProject(selectedFile);
	        		String addedName = addedFile.getAbsolutePath();
	        		
	    			newFont.setFontfile(DspAppController.getProjectNameNoExt() + "/" + addedFile.getName());
	    			newFont.setBold(Boolean.toString(cbBold.isSelected()));
	    			newFont.setItalic(Boolean.toString(cbItalic.isSelected()));
	    			newFont.setFontname(tfFontName.getText());
	    			newFont.setName(tfDesignName.getText());
	    			newFont.setSize(Integer.toString((int)Double.parseDouble(tfFontSize.getText())));
	    			
	    			// Test-loads the project copy; if it does not load as a font, the method logs
	    			// and returns after addToProject has already run.
	    			if(DesignerTheme.loadFont(new File(addedName)) == null) {
	    				Logger.logToGui("Seems like this font is not compatible with Spektar.");
	    				return;
	    			}
	    			
	    			// add undo
	    			font theExisting = null;
	    			
	    			// iterate font list, if the name is identical, replace it
	    			for(font f : lFonts.getItems()) {
	    				// check if the name is correct
	    				if(newFont.getName().equals(f.getName())) {
	    					// -> found the replacement location
	    					
	    					// a) if all attributes are identical, show an error and don't add it
	    					if(		newFont.getFontname().equals(f.getFontname())
	    							&& newFont.getFontfile().equals(f.getFontfile())
	    							&& newFont.getSize().equals(f.getSize())
	    							&& newFont.getBold().equals(f.getBold())
	    							&& newFont.getItalic().equals(f.getItalic())
	    					) {
	    						// Only an exact match on every attribute stops here; a match on
	    						// the name alone leads to a replacement.
	    						Logger.log("This font is already in the list");
	    						return;
	    					}
	    					
	    					// b) if the name is same but filename, pt size, bold or italic is different, replace it
	    					
	    					theExisting = f;
	    					// The first entry with the same design name is the one replaced.
	    					break;
	    				}
	    			}
	    			
	    			if(theExisting == null) {
	    				addAsNew = true;
	    			}
	    			else {
	    				final font existingFont = theExisting;
	    				final font addedFont = newFont;
	    				
		    			// apply snapshots the existing font into savedCopy and then copies the new
		    			// values into that same object, so the model's instance is edited in
		    			// place; undo copies the snapshot back. Removing and reinserting at the
		    			// same index makes the ListView redraw the row for the changed object.
		    			UndoableAdapter change = new UndoableAdapter("Change font " + newFont.getName()) {
		    				private font savedCopy;
		    				@Override
		    				public final void apply(UndoContext context) {
		    					// The index is looked up on each call, and indexOf finds
		    					// existingFont as long as the current list holds that same object.
		    					int theIndex = lFonts.getItems().indexOf(existingFont);
		    					
		    					font theFont = null;
		    					
		    		    		// update the DAO accordingly
		    					theFont = existingFont;
		    	    			
		    					// save the previous font to undo
		    					savedCopy = new font();
		    					savedCopy.copyFrom(theFont);
		    				
		    					// apply the new font
		    					theFont.copyFrom(addedFont);
		    					
		    					// replace the local View List with the new freshly updated material
		    					lFonts.getItems().remove(theIndex);
		    					lFonts.getItems().add(theIndex, theFont);
		    					
		    					lFonts.getSelectionModel().select(theFont);
		    				}

		    				@Override
		    				public final void undo(UndoContext context) {
		    					int theIndex = lFonts.getItems().indexOf(existingFont);

		    		    		// restore the font based on current back up
		    					font theFont = existingFont;
		    					theFont.copyFrom(savedCopy);
		    					
		    					// replace the local View List with the old material
		    					lFonts.getItems().remove(theIndex);
		    					lFonts.getItems().add(theIndex, theFont);
		    					
		    					lFonts.getSelectionModel().select(theFont);
		    				};

		    				@Override
		    				public final boolean isDelta() {
		    					return true;
		    				}
		    			};
		    			
		    			DesignerController.getInstance().getUndoManager().execute(change);
	    			}
	    		}
	    		else {
	    			// Name-only branch: the font is not test-loaded, and an entry with the same
	    			// design name is replaced even when every value matches.
	    			newFont.setBold(Boolean.toString(cbBold.isSelected()));
	    			newFont.setItalic(Boolean.toString(cbItalic.isSelected()));
	    			newFont.setFontname(tfFontName.getText());
	    			newFont.setName(tfDesignName.getText());
	    			newFont.setSize(Integer.toString((int)Double.parseDouble(tfFontSize.getText())));
	    			// Set through the property so the stored value is null rather than a path
	    			// string.
	    			newFont.fontfile.setValue(null);

	    			// add undo
	    			font theExisting = null;
	    			
	    			// iterate font list, if the name is identical, replace it
	    			for(font f : lFonts.getItems()) {
	    				// check if the name is correct
	    				if(newFont.getName().equals(f.getName())) {
	    					theExisting = f;
	    					break;
	    				}
	    			}
	    			
	    			if(theExisting == null) {
	    				addAsNew = true;
	    			}
	    			else {
	    				final font existingFont = theExisting;
	    				final font addedFont = newFont;
	    				
		    			// Same in-place replacement with snapshot undo as in the file branch.
		    			UndoableAdapter change = new UndoableAdapter("Change font " + newFont.getName()) {
		    				private font savedCopy;
		    				@Override
		    				public final void apply(UndoContext context) {
		    					int theIndex = lFonts.getItems().indexOf(existingFont);
		    					
		    					font theFont = null;
		    					
		    		    		// update the DAO accordingly
		    					theFont = existingFont;
		    	    			
		    					// save the previous font to undo
		    					savedCopy = new font();
		    					savedCopy.copyFrom(theFont);
		    				
		    					// apply the new font
		    					theFont.copyFrom(addedFont);
		    					
		    					// replace the local View List with the new freshly updated material
		    					lFonts.getItems().remove(theIndex);
		    					lFonts.getItems().add(theIndex, theFont);
		    					
		    					lFonts.getSelectionModel().select(theFont);
		    				}

		    				@Override
		    				public final void undo(UndoContext context) {
		    					int theIndex = lFonts.getItems().indexOf(existingFont);

		    		    		// restore the font based on current back up
		    					font theFont = existingFont;
		    					theFont.copyFrom(savedCopy);
		    					
		    					// replace the local View List with the old material
		    					lFonts.getItems().remove(theIndex);
		    					lFonts.getItems().add(theIndex, theFont);
		    					
		    					lFonts.getSelectionModel().select(theFont);
		    				};

		    				@Override
		    				public final boolean isDelta() {
		    					return true;
		    				}
		    			};
		    			
		    			DesignerController.getInstance().getUndoManager().execute(change);
	    			}
	    		}
	    		
	    	}
	    	catch(Exception ex) {
	    		Logger.logSevere(ex, "Adding font to design failed");
	    		return;
	    	}
	    	
	    	// if the name is unique, create a new font entry
	    	if(addAsNew) {
	    		// Runs after the try completes; the new entry goes through the undo manager like
	    		// the replacement path.
	    		AddResourceAction action = new AddResourceAction(owner.model, newFont);
	    		DesignerController.getInstance().getUndoManager().execute(action);
	    	}
	    }
	    
	    @FXML
	    void doCancel(ActionEvent event) {
	    	// A cancel reports null to the callback.
	    	owner.selectedFont = null;
	    	
	    	// Unregistered before closing so the closed dialog stops reacting to model changes.
	    	owner.model.removeItemListener(itemsListener);
	    	
	    	owner.closeWithSelection();
	    }

	    @FXML
	    void doChooseSelected(ActionEvent event) {
	    	// Can be null when nothing is selected, though the choose button is disabled in that
	    	// state.
	    	owner.selectedFont = lFonts.getSelectionModel().getSelectedItem();
	    	
	    	owner.model.removeItemListener(itemsListener);
	    	
	    	owner.closeWithSelection();
	    }

	    
	    public final void attach(FontChooser owner) {
	    	// Removing first means a repeated attach does not register the listener twice; owner
	    	// must be set before refreshFontList, which reads owner.model and owner.selectedFont.
	    	owner.model.removeItemListener(itemsListener);
	    	
	    	this.owner = owner;
	    	
	    	refreshFontList();
	    	
	    	owner.model.addItemListener(itemsListener);
	    }
	    
	    @FXML
	    void doBrowseFile(ActionEvent event) {
	        // The file dialog is opened on a later pulse rather than inside the button's action
	        // handler.
	        Platform.runLater(new Runnable() {
	            @Override
	            public void run() {
	                chooseFontFile();
	            }
	        });
	    }

	    /**
	     * Opens a dialog limited to .ttf files, starting in the folder from the application's
	     * history. For a loadable file it fills the path, the family name, and a design name made
	     * from the family's first word, so family "Open Sans" gives "Open". Returns the file, or
	     * null on cancel or when reading the family fails; in that failure case the path field has
	     * already been set.
	     */
	    public final Object chooseFontFile() {
	    	// create new file chooser dialog
	        final FileChooser fileChooser = new FileChooser();
	        fileChooser.setTitle("Choose font file");
	        fileChooser.setInitialDirectory(DspAppController.getHistory().getFolder());

	        FileChooser.ExtensionFilter filter;
	            
            // TrueType fonts only
        	filter = new FileChooser.ExtensionFilter("Cross platform font", "*.ttf");
	        fileChooser.getExtensionFilters().addAll(filter);

	        // show open file dialog
	        File file = fileChooser.showOpenDialog(new Stage());
	        
	        if(file == null)
	        	return null;
	        
	        try {
	        	javafx.scene.text.Font temp = DesignerTheme.loadFont(file);
	        	
	    		tfFontFile.setText(file.getAbsolutePath());
	    		tfDesignName.setText(temp.getFamily().split(" ")[0]);
	    		tfFontName.setText(temp.getFamily());
	    		return file;
	        }
	        catch(Exception ex) {
	        	// not a proper font file
	    		return null;
	        }
	    }
	    
	    @FXML // This method is called by the FXMLLoader when initialization is complete
	    void initialize() {
	        assert lFonts != null : "fx:id=\"lFonts\" was not injected: check your FXML file 'fontChooser.fxml'.";
	        assert bChooseSelected != null : "fx:id=\"bChooseSelected\" was not injected: check your FXML file 'fontChooser.fxml'.";
	        assert tfFontFile != null : "fx:id=\"tfFontFile\" was not injected: check your FXML file 'fontChooser.fxml'.";
	        assert cbBold != null : "fx:id=\"cbBold\" was not injected: check your FXML file 'fontChooser.fxml'.";
	        assert cbItalic != null : "fx:id=\"cbItalic\" was not injected: check your FXML file 'fontChooser.fxml'.";
	        assert lPreview != null : "fx:id=\"lPreview\" was not injected: check your FXML file 'fontChooser.fxml'.";
	        assert bAddToDesign != null : "fx:id=\"bAddToDesign\" was not injected: check your FXML file 'fontChooser.fxml'.";

	        // Default size; setting it also triggers no preview yet, since the listeners are added
	        // below.
	        tfFontSize.setText("11");
	        
	        // Clamped to 4..70 only when Enter is pressed: 90 becomes 70, 2.5 becomes 4, and text
	        // that does not parse resets to 11.
	        tfFontSize.setOnAction(event -> {
	        	try {
		        	double size = Double.parseDouble(tfFontSize.getText());
		        	if(size < 4.0) {
		        		// don't allow too small fonts
		        		tfFontSize.setText("4");
		        	}
		        	else if(size > 70.0) {
		        		// don't allow too big fonts
		        		tfFontSize.setText("70");
		        	}
	        	}
	        	catch(Exception ex) {
	        		tfFontSize.setText("11");
	        	}
	        });

	        // Any change to a field that affects appearance redraws the preview.
	        tfFontName.textProperty().addListener(it -> updatePreview());
	        tfFontFile.textProperty().addListener(it -> updatePreview());
	        tfFontSize.textProperty().addListener(it -> updatePreview());
	        cbBold.selectedProperty().addListener(it -> updatePreview());
	        cbItalic.selectedProperty().addListener(it -> updatePreview());
	    }

	    /**
	     * Copies the selected entry into the form. A stored fontfile, which doAddToDesign writes
	     * as projectName/fileName, is resolved to an absolute path when the model can resolve it;
	     * otherwise the stored text is shown unchanged.
	     */
	    private void loadSelectedFont() {
	    	font theFont = lFonts.getSelectionModel().getSelectedItem();
	    	if (theFont == null) return; // the design has no fonts yet
	    	
	    	String fontFile = theFont.getFontfile();
	    	if (theFont.getFontfile() != null && theFont.getFontfile().length() > 0) {
		    	File font = VstGuiModel.resolveFontFile(theFont);
		    	
		    	if (font != null) fontFile = font.getAbsolutePath(); // doAddToDesign reads the form's file as a path
	    	}
	    	
	    	// fill the form with existing selected values
	    	tfFontFile.setText(fontFile);
	    	tfFontName.setText(theFont.getFontname());
	    	tfDesignName.setText(theFont.getName());
	    	tfFontSize.setText(theFont.getSize());
	    	cbBold.setSelected("true".equals(theFont.getBold()));
	    	cbItalic.setSelected("true".equals(theFont.getItalic()));
	    }
	    
		/**
		 * Acts on the list's current selection.
		 */
		private void removeSelectedFont() {
			font existing = lFonts.getSelectionModel().getSelectedItem();


			// remove it
			owner.model.removeFont(existing);
		}

	    /**
	     * Builds a throwaway font from the form, converts it through the model and applies it to
	     * the preview label, with italic and bold also set as inline style. Any exception, such as
	     * partly typed size text, leaves the preview as it was; the result is always null.
	     */
	    private Object updatePreview() {
	    	try {
	    		font temp = new font();
	    		temp.setFontfile(tfFontFile.getText());
	    		temp.setFontname(tfFontName.getText());
	    		temp.setBold(Boolean.toString(cbBold.isSelected()));
	    		temp.setItalic(Boolean.toString(cbItalic.isSelected()));
	    		temp.setSize(Integer.toString((int)Double.parseDouble(tfFontSize.getText())));
	    		temp.setName(tfDesignName.getText());
	    		
	    		javafx.scene.text.Font fx = owner.model.toFxFont(temp);
	    		
	    		lPreview.setFont(fx);
	    		lPreview.setStyle((cbItalic.isSelected() ? "-fx-font-style: italic;" : "") + (cbBold.isSelected() ? "-fx-font-weight: bold;" : ""));
	    	}
	    	catch(Exception ex) {
	    	}
	    	
			return null;
		}

		/**
		 * Replaces the items with a new list built from the model's fonts and reselects
		 * owner.selectedFont. Each call sets the cell factory again and adds one more listener to
		 * the same selection model.
		 */
		private void refreshFontList() {
			ObservableList<font> fonts = FXCollections.observableArrayList(owner.model.getFonts());
	    	
	    	lFonts.setItems(fonts);
	    	lFonts.getSelectionModel().select(owner.selectedFont);
	    	
	    	lFonts.setCellFactory(new Callback<ListView<font>, ListCell<font>>() {
				@Override
				public ListCell<font> call(ListView<font> param) {
					return new FontRectCell(Controller.this);
				}
			});
	    	
	    	// Stays disabled until the selection listener sees a non-empty selection.
	    	bChooseSelected.setDisable(true);
	    	
	    	// Keeps owner.selectedFont in step with the list and fills the form from each new
	    	// selection.
	    	lFonts.getSelectionModel().selectedIndexProperty().addListener(it -> {
	    		bChooseSelected.setDisable(lFonts.getSelectionModel().isEmpty());
	    		
	    		if(lFonts.getSelectionModel().isEmpty()) {
	    			owner.selectedFont = null;
	    		}
	    		else {
	    			owner.selectedFont = lFonts.getSelectionModel().getSelectedItem();
	    			loadSelectedFont();
	    		}
	    	});

	    	// On a later pulse, falls back to the first entry when nothing is selected and then
	    	// fills the form; with an empty list nothing gets selected and loadSelectedFont
	    	// returns early.
	    	Platform.runLater(new Runnable() {
				@Override
				public void run() {
			    	if(lFonts.getSelectionModel().getSelectedItem() == null) {
				    	lFonts.getSelectionModel().select(0);
			    	}
			    	
			    	loadSelectedFont();
				}
			});
	    	
		}
	}
	
	/**
	 * List row showing a font's design name drawn in that font, a summary such as "12, bold,
	 * italic", and a delete icon; both labels carry a tooltip with their own text.
	 */
	static class FontRectCell extends ListCell<font> {
		private HBox row = new HBox(2);
		
		private StackPane deleteButton;

		private Label nameLabel;

		private Label detailLabel;

		public FontRectCell(Controller controller) {
			
			row.setFillHeight(true);
			
			// Widths add up to the row: name 90, detail at most 70, icon 16, plus two 2-pixel
			// gaps, gives 180.
			row.setMaxWidth(180);
			row.setMinWidth(180);
			row.setPrefWidth(180);
			
			nameLabel = new Label();
			nameLabel.setMaxWidth(90);
			nameLabel.setMinWidth(90);
			nameLabel.setPrefWidth(90);

			detailLabel = new Label();
			detailLabel.setMaxWidth(70);
			detailLabel.setMinWidth(50);
			
			HBox.setHgrow(detailLabel, Priority.ALWAYS);
			
			deleteButton = new StackPane();
			deleteButton.setMaxWidth(16);
			deleteButton.setMinWidth(16);
			deleteButton.setPrefWidth(16);
			
			javafx.scene.image.ImageView imageView;
			imageView = new javafx.scene.image.ImageView(MainWrap.loadImage("icon-delete-01.png"));
			imageView.setFitWidth(16);
			imageView.setPreserveRatio(true);
			deleteButton.getChildren().add(imageView);

			// Deletes through the controller, which removes the list's selected font from the
			// model.
			deleteButton.setOnMouseClicked(evt -> {
				controller.removeSelectedFont();
			});

			// Hover highlight for the delete icon, cleared again on exit.
			deleteButton.setOnMouseEntered(evt -> {
				deleteButton.setBackground(new Background(new BackgroundFill(Color.CORNSILK, CornerRadii.EMPTY, null)));
			});

			deleteButton.setOnMouseExited(evt -> {
				deleteButton.setBackground(Background.EMPTY);
			});
			
			row.getChildren().addAll(nameLabel, detailLabel, deleteButton);
		}

		@Override
		public void updateItem(font item, boolean empty) {
			super.updateItem(item, empty);
			
			if (item != null) {
				nameLabel.setText(item.getName());
				
				// A tooltip is created once per cell and then given new text, since a cell is
				// reused for other items.
				if(nameLabel.getTooltip() == null)
					nameLabel.setTooltip(new Tooltip(nameLabel.getText()));
				else
					nameLabel.getTooltip().setText(nameLabel.getText());
				
				// Uses the designer's current model; when no font comes back, the label keeps the
				// font it already had.
				javafx.scene.text.Font temp = DesignerController.getInstance().getModel().createDefaultFont(item);
				
				if(temp != null) {
					nameLabel.setFont(temp);
				}
				
				detailLabel.setText(item.getSize() + ("true".equals(item.getBold()) ? ", bold" : "") + ("true".equals(item.getItalic()) ? ", italic" : ""));
				
				if(detailLabel.getTooltip() == null)
					detailLabel.setTooltip(new Tooltip(detailLabel.getText()));
				else
					detailLabel.getTooltip().setText(detailLabel.getText());
				
				this.setGraphic(row);
			}
		}

	}
}
