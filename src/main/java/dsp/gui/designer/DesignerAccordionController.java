/*
 * Drives the designer's left-hand accordion, loaded once from vstguiEditViewLeft.fxml through
 * getInstance, which keeps the FXML-created controller as a shared singleton. After injection,
 * initialize styles the buttons and defers building the design tree, theme chooser and library
 * tiles to a later UI pass. The design tree mirrors the template's containers and their views and
 * rebuilds through a RunOnce runner when those lists change. The resource tree lists the bitmaps,
 * fonts and colors of the design model and the current theme, and rebuilds whenever either model's
 * items change. Library tiles and control rows start drags, and schematic-graph presets are
 * listed, saved, applied and deleted (undoably) through PresetManager.
 */
package dsp.gui.designer;

import dsp.graph.Graph;
import dsp.graph.Preset;
import dsp.graph.PresetManager;
import dsp.gui.app.DspAppController;
import dsp.gui.app.MainWrap;
import dsp.gui.designer.menus.DesignerSymbolContextMenu;
import dsp.gui.designer.model.ViewFactory;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.bitmap;
import dsp.gui.designer.model.classes.ccontrol;
import dsp.gui.designer.model.classes.cviewcontainer;
import dsp.gui.designer.model.color;
import dsp.gui.designer.model.font;
import dsp.gui.designer.model.template;
import dsp.gui.designer.model.view;
import dsp.gui.designer.model.vstobjbase;
import dsp.gui.designer.theme.DesignerTheme;
import dsp.gui.framework.Selection;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.gui.io.IoManagerListener;
import dsp.gui.project.ProjectManager;
import dsp.gui.properties.BitmapPropertyEditor;
import dsp.gui.properties.ColorPropertyEditor;
import dsp.gui.properties.PropertiesPane;
import dsp.gui.schematic.SchematicController;
import dsp.gui.util.RunOnce;
import dsp.util.Logger;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.collections.ListChangeListener;
import javafx.css.PseudoClass;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.effect.InnerShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Region;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

import org.imgscalr.Scalr;

/**
 * Implements IoManagerListener, whose refresh callback rebuilds the design tree and the preset
 * list but not the resource tree.
 */
public class DesignerAccordionController implements IoManagerListener {

    @FXML // ResourceBundle that was given to the FXMLLoader
    private ResourceBundle resources;

    @FXML // URL location of the FXML file that was given to the FXMLLoader
    private URL location;

    @FXML // fx:id="bCloseDesign"
    private Button bCloseDesign; // Value injected by FXMLLoader

    @FXML // fx:id="treeDesign"
    private TreeView<DesignTreeEntry> treeDesign; // Value injected by FXMLLoader

    @FXML // fx:id="bAddText"
    private Button bAddText; // Value injected by FXMLLoader

    @FXML // fx:id="bAddImage"
    private Button bAddImage; // Value injected by FXMLLoader

    @FXML // fx:id="bAddFont"
    private Button bAddFont; // Value injected by FXMLLoader

    @FXML // fx:id="bAddColor"
    private Button bAddColor; // Value injected by FXMLLoader

    @FXML // fx:id="bDeleteResource"
    private Button bDeleteResource; // Value injected by FXMLLoader

    @FXML // fx:id="treeResources"
    private TreeView<Object> treeResources; // Value injected by FXMLLoader

    @FXML // fx:id="tpComponents"
    private TitledPane tpComponents; // Value injected by FXMLLoader

    @FXML // fx:id="tpDesign"
    private TitledPane tpDesign; // Value injected by FXMLLoader

    @FXML // fx:id="tpResources"
    private TitledPane tpResources; // Value injected by FXMLLoader

    @FXML // fx:id="tpProperties"
    private TitledPane tpProperties; // Value injected by FXMLLoader

    
    /**
     * Root of the loaded FXML; getGui hands it to whoever places the accordion in the window.
     */
    @FXML VBox gui;
    @FXML TilePane designerLibTiles;
    @FXML ChoiceBox<String> cbThemeChoice;

    @FXML ComboBox<String> comboPresets;
    @FXML Button bSavePreset;
    @FXML Button bDeletePreset;
    
    
    /**
     * Set by setDesignerView, which also builds the properties pane around it; configureDesignCell
     * reads the view from DesignerController instead.
     */
    private DesignerView designerView;
    /**
     * Filled by getInstance from the FXMLLoader's controller; getCurrentTheme reads it and returns
     * null until it is set.
     */
    private static DesignerAccordionController instance;
    PropertiesPane propertiesPane;

    /**
     * Null until applyTheme runs; refreshResourceTree reads its name and model, so a theme must be
     * applied before that method is called.
     */
    private DesignerTheme theme;
    /**
     * Pixel size for button icons and tree row icons; Tile declares its own iconSize derived from
     * tileSize.
     */
    int iconSize = 16;

    /**
     * Set on the first getInstance call and never cleared, so together with instance it tells a
     * first call apart from a repeated one that finds no controller.
     */
    private static AtomicBoolean initStarted = new AtomicBoolean(false);
    
    /**
     * Attached to the current theme's model by applyTheme and detached when another theme replaces
     * it, so only one theme model triggers resource tree rebuilds.
     */
    private ListChangeListener<vstobjbase> themeListener = new ListChangeListener<vstobjbase>() {
        @Override
        public void onChanged(javafx.collections.ListChangeListener.Change<? extends vstobjbase> arg0) {
            refreshResourceTree();
        }
    };
    
    /**
     * Shared by every Tile and read when a Tile is constructed, so a change shows only after
     * populateLibraryTiles recreates the tiles; setLargeTiles switches it between 60 and 80.
     */
    static int tileSize = 60; // 80 for large tiles
    
    /**
     * Initialize method called by the fxml loader
     */
	@FXML
    void initialize() {
        // These checks only run when assertions are enabled; otherwise a missing injection
        // surfaces later as a NullPointerException.
        assert bCloseDesign != null : "fx:id=\"bCloseDesign\" was not injected: check your FXML file 'vstguiEditViewLeft.fxml'.";
        assert treeDesign != null : "fx:id=\"treeDesign\" was not injected: check your FXML file 'vstguiEditViewLeft.fxml'.";
        assert bAddText != null : "fx:id=\"bAddText\" was not injected: check your FXML file 'vstguiEditViewLeft.fxml'.";
        assert bAddImage != null : "fx:id=\"bAddImage\" was not injected: check your FXML file 'vstguiEditViewLeft.fxml'.";
        assert bAddFont != null : "fx:id=\"bAddFont\" was not injected: check your FXML file 'vstguiEditViewLeft.fxml'.";
        assert bAddColor != null : "fx:id=\"bAddColor\" was not injected: check your FXML file 'vstguiEditViewLeft.fxml'.";
        assert treeResources != null : "fx:id=\"treeResources\" was not injected: check your FXML file 'vstguiEditViewLeft.fxml'.";
        assert gui != null : "fx:id=\"gui\" was not injected: check your FXML file 'vstguiEditViewLeft.fxml'.";

		// Each toolbar button trades its text for an icon and a tooltip; loadIcon returns null for
		// an image it cannot load, and since the text is cleared such a button is left blank.
		ImageView colorIcon = DesignerAccordionController.loadIcon("color-icon.png", iconSize);
		bAddColor.setGraphic(colorIcon);
		bAddColor.setText("");
		bAddColor.setTooltip(new Tooltip("Add color"));
		
		ImageView bitmapIcon = DesignerAccordionController.loadIcon("bitmap-icon.png", iconSize);
		bAddImage.setGraphic(bitmapIcon);
		bAddImage.setText("");
		bAddImage.setTooltip(new Tooltip("Add bitmap"));

		
		ImageView fontIcon = DesignerAccordionController.loadIcon("font-icon.png", iconSize);
		bAddFont.setGraphic(fontIcon);
		bAddFont.setText("");
		bAddFont.setTooltip(new Tooltip("Add font"));

		
		ImageView saveIcon = DesignerAccordionController.loadIcon("icon-save-01.png", iconSize);
		bSavePreset.setGraphic(saveIcon);
		bSavePreset.setText("");
		bSavePreset.setTooltip(new Tooltip("Save preset"));

		
		ImageView deleteIcon = DesignerAccordionController.loadIcon("icon-delete-01.png", iconSize);
		bDeletePreset.setGraphic(deleteIcon);
		bDeletePreset.setText("");
		bDeletePreset.setTooltip(new Tooltip("Delete preset"));
		

		
		// Deferred so the trees and tiles are built after FXML loading has returned;
		// initDesignTree asks DesignerController for its view and selection at that time.
		DspAppController.runMuchLaterOnUiThread(new Runnable() {
			@Override
			public void run() {
				initDesignTree();
		        initThemeSelector();
		        populateLibraryTiles();
		     }
			});
        
        // when the preset editor loses focus, take over the typed text as the combo value
        comboPresets.getEditor().focusedProperty().addListener((val, oldV, newV) -> {
        	// Copying the editor text on focus loss makes comboPresets.getValue, which the save,
        	// delete and change handlers read, hold what the user typed.
        	if (newV != true) {
        		comboPresets.setValue(comboPresets.getEditor().getText());
        	}
        });

	}
	
    /**
     * getAndSet marks the first call. A later call returns the stored controller, and a call that
     * finds the flag already set but no controller (for example after a failed load) throws. An
     * IOException during loading is logged and null is returned, after which every further call
     * throws.
     */
    public static DesignerAccordionController getInstance() {
    	boolean started = initStarted.getAndSet(true);
    	if (instance != null) return instance;
    	if (started) {
    		throw new RuntimeException("double init on DesignerAccordionController");
    	}

    	// The FXML is resolved relative to this class; load creates the controller and runs
    	// initialize before getController hands it back.
    	FXMLLoader fxmll = new FXMLLoader(DesignerAccordionController.class.getResource("vstguiEditViewLeft.fxml"));
    	try {
			fxmll.load();
			instance = fxmll.getController();
		} catch (IOException e) {
			Logger.logSevere(e);
		}
    	return instance;
    }
    
	@FXML
    void doAddColor(ActionEvent event) {
    	// No refresh is called here or in the two handlers below; the resource tree is rebuilt
    	// only by modelListener or themeListener when a model's item list changes.
    	ColorPropertyEditor.chooseColor(null, null);
    }

    @FXML
    void doAddFont(ActionEvent event) {
    	dsp.gui.properties.FontPropertyEditor.chooseFont(null, null);
    }

    @FXML
    void doAddImage(ActionEvent event) {
    	BitmapPropertyEditor.chooseBitmap();
    }
    
    @FXML
    void doDeleteSelected(ActionEvent event) {
    	// the tree is root, design and theme, their Bitmaps, Fonts and Colors, each resource, its details
    	TreeItem<Object> item = treeResources.getSelectionModel().getSelectedItem();
    	// Depth counts steps up to the root: Design and Theme are 1, the Bitmaps, Fonts and Colors
    	// groups 2, a resource 3, a detail row 4.
    	int depth = 0;
    	for (TreeItem<Object> up = item; up != null && up.getParent() != null; up = up.getParent()) depth++;
    	// A detail row stands for its resource, so selecting "Path: ..." deletes that bitmap.
    	if (depth == 4) item = item.getParent();
    	// Group rows, branch rows, no selection (depth 0) and anything under the Theme branch are
    	// ignored; the short-circuit keeps item.getParent() from being reached below depth 3.
    	if (depth < 3 || item.getParent().getParent() != treeResources.getRoot().getChildren().get(0)) return;
    	VstGuiModel designModel = DesignerController.getInstance().getModel();
    	// Row positions match model list positions because addModelResources adds one row per
    	// element in list order; e.g. "Size: 12" under the second font gives depth 4, item becomes
    	// that font at index 1, its group is child 1, so removeFont(getFonts().get(1)) runs.
    	int index = item.getParent().getChildren().indexOf(item);
    	switch (item.getParent().getParent().getChildren().indexOf(item.getParent())) {
    	case 0: designModel.removeBitmap(designModel.getBitmaps().get(index), false); break;
    	case 1: designModel.removeFont(designModel.getFonts().get(index)); break;
    	case 2: designModel.removeColor(designModel.getColors().get(index)); break;
    	}
    }

	public final VBox getGui() {
		return gui;
	}

	public final DesignerTheme getTheme() {
		return theme;
	}

	/**
	 * Get current theme
	 * @return the current theme, or null when no controller exists yet
	 */
	public static DesignerTheme getCurrentTheme() {
		if (instance == null) return null;
		return instance.theme;
	}

	/**
	 * Apply theme to Designer and select it in the theme chooser when select is true
	 * @param theme
	 * @param select
	 */
	final void applyTheme(DesignerTheme theme, boolean select) {
		// Detaching from the old theme's model first keeps themeListener on one model only; theme
		// must not be null because its model is read right away.
		if (this.theme != null) {
			VstGuiModel themeModel = this.theme.getModel();
			themeModel.removeItemListener(themeListener);
		}
		this.theme = theme; 
		VstGuiModel themeModel = theme.getModel();
		themeModel.addItemListener(themeListener);
		// Selecting by name works because initThemeSelector fills the chooser with the keys of
		// DesignerTheme.getThemes.
		if (select) {
			cbThemeChoice.getSelectionModel().select(theme.getName());
		}
	}

	final public void setDesignerView(DesignerView designerView) {
		this.designerView = designerView;
		// Each call builds a new PropertiesPane; installing it into DesignerParentController is
		// posted to the UI thread, while refreshDesignTree runs at once on the calling thread.
		this.propertiesPane = new PropertiesPane(designerView);
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					DesignerParentController.getInstance().contProperties.setCenter(propertiesPane);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}} );
		this.refreshDesignTree();
	}

	
    /**
     * Clears and recreates one Tile per ViewFactory entry, so it can be called again; tile order
     * follows HashMap key iteration, not insertion or alphabetical order.
     */
    private void populateLibraryTiles() {
        designerLibTiles.setOrientation(Orientation.HORIZONTAL);        
        designerLibTiles.setPadding(new Insets(12));

        designerLibTiles.getChildren().clear();
        
        HashMap<String, view> classMap = ViewFactory.getViews();
        // Mid grey at 40% opacity, painted behind a tile while the pointer is over it.
        final Color tileHighlight = new Color(0.5, 0.5, 0.5, 0.4);
        for (String cl : classMap.keySet()) {
        	view view = classMap.get(cl);
	        Tile tile = new Tile();
	        tile.setup(cl, view);
	        designerLibTiles.getChildren().add(tile);

	        tile.setOnMouseEntered((me) -> {
	        	tile.setBackground(new Background(new BackgroundFill(tileHighlight, null, null)));
	        });
	        tile.setOnMouseExited((me) -> {
	        	tile.setBackground(null);
	        });

	        // drag detection handler
	        tile.setOnDragDetected((me) -> {
	            // The payload carries the view class and style filter after a "view:" prefix,
	            // which keeps it apart from the "DesignTree internal" marker used by tree drags;
	            // the tile icon is shown 20 pixels off the pointer.
	            Dragboard db = tile.startDragAndDrop(TransferMode.COPY_OR_MOVE);
	            /* Put a String on a dragboard */
	            ClipboardContent content = new ClipboardContent();
	            Image image = tile.iconView.getImage();
	            db.setDragView(image);
	            db.setDragViewOffsetX(20);
	            db.setDragViewOffsetY(20);
	            content.putString("view:" + tile.view.getVclass() + ":" + tile.view.getStyleFilter());
	            db.setContent(content);
	            me.consume();
	        });
        }
    }

    public final void setLargeTiles(boolean val) {
    	// Tile sizes are read at construction, so the tiles are rebuilt after changing the static
    	// size; true gives 80-pixel tiles, false 60.
    	if (val) {
    		tileSize = 80;
    		populateLibraryTiles();
    	} else {
    		tileSize = 60;
    		populateLibraryTiles();
    	}
    } 
    
    /**
     * Field initializers read tileSize at construction: at 60 the icon and label height are 30
     * each, at 80 they are 40.
     */
    class Tile extends VBox {
        view view;
        private int padding = 4;
        private int iconSize = tileSize / 2;
        private int labelHeight = tileSize / 2;
        ImageView iconView;
        
		public final void setup(String title, view view) {
        	this.view = view;
        	// The icon is scaled to half the tile, the Tile's own iconSize.
        	this.iconView = new ImageView( ViewFactory.getScaledImage(view, iconSize));
        	InnerShadow shadow = new InnerShadow();
			shadow.setRadius(3.0);
			iconView.setEffect(shadow);
			iconView.setCache(true);
			
        	// A 10-pixel spacer whose minimum width equals the tile width, keeping every tile
        	// equally wide.
        	Region region = new Region();
        	region.setPrefHeight(10);
        	region.setMinWidth(tileSize);
        	
        	Label label = new Label();
        	label.setWrapText(true);
        	// The label is fixed at tile width minus the 4-pixel padding and at half the tile in
        	// height, so long names wrap and are then cut at a word with an ellipsis.
        	label.setMaxWidth(tileSize - padding);
        	label.setMinWidth(tileSize - padding);
        	label.setMinHeight(labelHeight);
        	label.setMaxHeight(labelHeight);
        	label.setTextOverrun(OverrunStyle.WORD_ELLIPSIS);
        	label.setAlignment(Pos.TOP_CENTER);
        	label.setTextAlignment(TextAlignment.CENTER);
        	label.setText(title);
        	// Integer arithmetic runs before the cast: 12*60/80 = 9 and 12*80/80 = 12, so the text
        	// scales with the tile.
        	label.setStyle("-fx-font-size: " + (float) (12 * tileSize / 80) + ";");
        	super.getChildren().addAll(region, iconView, label);
        	super.setAlignment(Pos.CENTER);
        }
    }
	

	
    private void initThemeSelector() {
		treeResources.setCellFactory(resourceTree -> new DesignerAccordionControllerResourceCell(this));
		
		// A fixed cell height lets the listener below compute the tree height exactly: 10 expanded
		// rows give 280 pixels.
		treeResources.setFixedCellSize(28.0);
		
		// Update TreeView based on the number of expanded items
		treeResources.expandedItemCountProperty().addListener((InvalidationListener) observable -> {
			double prefH = treeResources.getFixedCellSize() * treeResources.getExpandedItemCount(); 
		    treeResources.setPrefHeight(prefH);
		});
		
		HashMap<String, DesignerTheme> themes = DesignerTheme.getThemes();
		// Chooser entries follow HashMap key order, so select(0) below picks whichever key comes
		// first, not a fixed default theme.
		cbThemeChoice.getItems().addAll(themes.keySet());

        // add a change listener to handle user selections
        cbThemeChoice.getSelectionModel().selectedItemProperty()
                .addListener(new DesignerAccordionControllerThemeListener(this, themes));

        // Posted once more so the selection happens after this setup; it fires the listener added
        // above, and with no themes nothing is selected and theme stays null.
        Platform.runLater(new Runnable() {
			@Override
			public void run() {
		        // select the first entry, implicitly setting default value
                if (themes.size() > 0) {
                    cbThemeChoice.getSelectionModel().select(0);
                }
			}});
	}

    /**
     * Rebuild resource tree
     */
    public final void refreshResourceTree() {
    	File project = DspAppController.getInstance().getProjectFile();
    	String designName = "Untitled design";
    	// Without a project file the design branch is labelled "Untitled design".
    	if (project != null) {
    		designName = project.getName();
    	}
    	// Builds a fresh tree each call with a hidden root holding Design then Theme;
    	// doDeleteSelected depends on Design being the first child.
    	TreeItem<Object> root = new TreeItem<Object>(new ResourceTreeEntry("Resources: " + theme.getName(), "theme", null));
    	TreeItem<Object> design = new TreeItem<Object>(new ResourceTreeEntry("Design: " + designName, "theme", null));
    	TreeItem<Object> tTheme = new TreeItem<Object>(new ResourceTreeEntry("Theme: " + theme.getName(), "theme", null));
    	
    	VstGuiModel designModel = DesignerController.getInstance().getModel();
    	// Removing before adding keeps modelListener registered once on the design model even
    	// though this runs on every rebuild, and moves it to a new model if DesignerController now
    	// returns one.
    	designModel.removeItemListener(modelListener);
    	designModel.addItemListener(modelListener);
    	addModelResources(designModel, design);
    	VstGuiModel themeModel = theme.getModel();
    	addModelResources(themeModel, tTheme);
    	  
    	root.getChildren().add(design);
    	root.getChildren().add(tTheme);    	
    	
        treeResources.setRoot(root);
        // The root is hidden but expanded, so the Design and Theme branches appear as top-level
        // rows.
        treeResources.getRoot().expandedProperty().set(true);
        treeResources.showRootProperty().set(false);
    }

    /**
     * Add model resources to a tree item
     * @param vstguiModel
     * @param dTree
     */
	private void addModelResources(VstGuiModel vstguiModel, TreeItem<Object> dTree) {
    	// Each bitmap gets a Path child, each font four children (name, size, bold, italic) and
    	// each color a hex child; the rows show the current theme's image for the resource, also
    	// for design-model resources.
    	List<bitmap> b1 = vstguiModel.getBitmaps();    	
    	TreeItem<Object> bitmapRoot = new TreeItem<>(new ResourceTreeEntry("Bitmaps", "bitmap", null));
    	
    	for (bitmap b : b1) {
			TreeItem bitmapItem = new TreeItem<>(new ResourceTreeEntry(b.getName(), "bitmapdetail", b, theme.getImage(b, iconSize)));
			TreeItem bitmapPath = new TreeItem<>(new ResourceTreeEntry("Path: " + b.getPath(), "bitmapdetail", b, theme.getImage(b, iconSize)));
			bitmapItem.getChildren().add(bitmapPath);
			bitmapRoot.getChildren().add(bitmapItem);
		}
    	dTree.getChildren().add(bitmapRoot);
		
    	// Group rows use the constructor that loads "<iconName>-icon.png" instead of a theme
    	// image.
    	TreeItem fontRoot = new TreeItem<>(new ResourceTreeEntry("Fonts", "font", null));
    	for (font f : vstguiModel.getFonts()) {
    		TreeItem fontItem = new TreeItem<>(new ResourceTreeEntry(f.getName(), "font", f));
    		TreeItem fontNameItem = new TreeItem<>(new ResourceTreeEntry("Font: "+ f.getFontname(), "fontdetail", f,theme.getImage(f, iconSize)));
    		TreeItem fontSizeItem = new TreeItem<>(new ResourceTreeEntry("Size: "+ f.getSize(), "fontdetail", f, theme.getImage(f, iconSize)));
    		TreeItem fontBoldItem = new TreeItem<>(new ResourceTreeEntry("Bold: "+ f.getBold(), "fontdetail", f, theme.getImage(f, iconSize)));
    		TreeItem fontItalicItem = new TreeItem<>(new ResourceTreeEntry("Italic: "+ f.getItalic(), "fontdetail", f, theme.getImage(f, iconSize)));

    		fontItem.getChildren().add(fontNameItem);
    		fontItem.getChildren().add(fontSizeItem);
    		fontItem.getChildren().add(fontBoldItem);
    		fontItem.getChildren().add(fontItalicItem);
    		fontRoot.getChildren().add(fontItem);
    	}
    	dTree.getChildren().add(fontRoot);
    	
    	TreeItem<Object> colorRoot = new TreeItem<>(new ResourceTreeEntry("Colors", "color",  null));

		for (color c : vstguiModel.getColors()) {
			TreeItem colorItem = new TreeItem<>(new ResourceTreeEntry(c.getName(), "colordetail", c, theme.getImage(c, iconSize)));
			TreeItem colorItemHex = new TreeItem<>(new ResourceTreeEntry("Color: " + c.toHashHex(), "colordetail", c, theme.getImage(c, iconSize)));
			colorItem.getChildren().add(colorItemHex);
			colorRoot.getChildren().add(colorItem);
		}
		dTree.getChildren().add(colorRoot);
    }

	private void initDesignTree() {

        // Inline rules for the tree: cells lose padding and get a small indent, leaf cells are
        // pulled left with negative padding and indent, and the hiddenleaf state collapses a cell
        // to zero height; the matching PseudoClass constants are declared below.
        final String cellStyle = ".tree-cell {\r\n"
                + "    -fx-background-insets: 0;\r\n"
                + "    -fx-padding: 0;\r\n"
                + "    -fx-indent:  4;\r\n"		// indent amount
                + "}\r\n"
                + "\r\n"
                + ".tree-cell:leaf {\r\n"
                + "    -fx-padding: 0 0 0 -34px;\r\n"
                + "    -fx-indent:  -8;\r\n"
                + "}\r\n"
                + "\r\n"
                + ".tree-cell:hiddenleaf {\r\n"
                + "    -fx-min-height:  0;\r\n"
                + "    -fx-pref-height: 0;\r\n"
                + "    -fx-max-height:  0;\r\n"
                + "}\r\n"
                ;

        treeDesign.setStyle(cellStyle);
        
        // One context menu is shared by every design cell, with its edit items added once here.
        DesignerSymbolContextMenu scm = new DesignerSymbolContextMenu();
        DesignerView designerView2 = DesignerController.getInstance().getView();
        Selection selection = designerView2.selection;
        scm.addEditItems();
        
    	treeDesign.setCellFactory(item -> {
    	        new Tooltip();
    	        return new DesignerAccordionControllerDesignCell(this, cellStyle, scm);
            });
		
		// Update TreeView based on the number of expanded items
		treeDesign.expandedItemCountProperty().addListener((InvalidationListener) observable -> {
			// Each expanded row reserves 200 pixels, e.g. 3 rows give 600, and the same height is
			// pushed to the titled pane.
			double prefH = 200 * treeDesign.getExpandedItemCount(); 
			treeDesign.setPrefHeight(prefH);
			tpDesign.setPrefHeight(prefH);
		});
		
    }
	

    
    /**
     * Set when a control row starts a drag and read by a container row on drop; the drag payload
     * only carries a marker string, so this field is what names the dragged view.
     */
    private DesignTreeEntry draggedEntry = null;
    
    /**
     * Installs the click, drag and drop handlers on a design tree cell
     */
    void configureDesignCell(TreeCell<DesignTreeEntry> cell) {
    	DesignTreeEntry entry = cell.getItem();
    	if (entry == null) return;
    	
        final DesignerView designerView = DesignerController.getInstance().getView();

        cell.setOnMouseClicked(
        		(me) -> {
	        		if (cell.isEmpty()) return;
	        		// Any click count of one or more selects, so double clicks select as well.
	        		if (me.getClickCount() <= 0) return;
	
	        		vstobjbase selected = cell.getItem().element;
	        		
	        		// find the symbol that shows the selected element
	        		DesignerSymbol designerSymbol = null; 
	        	    // Searches the canvas two levels deep: a top-level container symbol matching
	        	    // the element is taken directly, otherwise its direct children are checked;
	        	    // plain top-level symbols are compared too. The labelled break leaves both
	        	    // loops on a child hit, and when nothing matches the click does nothing.
	        	    search:
	        	    for(Node node : designerView.getChildren()) { 
	        	    	if (node instanceof DesignerContainerSymbol) {
	        	    		DesignerContainerSymbol ds = (DesignerContainerSymbol) node;
	        	    		if (ds.getView() == selected) {
	        	    			designerSymbol = ds;
	        	    			break;
	        	    		}
	        	    		for(Node cnode : ds.getChildren()) {
	        	    			if (cnode instanceof DesignerSymbol) {
	        	    				DesignerSymbol csym = (DesignerSymbol) cnode;
	        	    				if (csym.getView() == selected) {
	        	    					designerSymbol = csym;
	        	    					break search;
	        	    				}
	        	    			}
	        	    		}
	        	    	} else {
	        	    		if (node instanceof DesignerSymbol) {
	        	    			DesignerSymbol csym = (DesignerSymbol) node;
	        	    			if (csym.getView() == selected) {
	        					designerSymbol = csym;
	        					break;
	        	    			}
	        	    		}
	        	    	}
	        	    }
	        		if (designerSymbol == null) return;

	        
	        		// select designer symbol here
	        		designerView.selection.clearSelection();
	        		// Clearing first makes the click replace the canvas selection rather than add
	        		// to it.
	        		designerView.selection.select(designerSymbol);
	        		
        		});
        
        
        cell.setOnDragOver(new EventHandler <DragEvent>() {
            @Override
            public void handle(DragEvent event) {
            	Dragboard db = event.getDragboard();
                // Only drags carrying the "DesignTree internal" marker are accepted, so library
                // tile drags with "view:" strings cannot land on tree rows.
                if (event.getGestureSource() != this && db.hasString() && "DesignTree internal".equals(db.getString())) {
                    /* allow for both copying and moving, whatever user chooses */
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                    event.consume();
                }
            }
        });
        
        if (entry.element instanceof ccontrol) {
            cell.setOnDragDetected(
            		(me) -> {
		            Dragboard db = cell.startDragAndDrop(TransferMode.COPY_OR_MOVE);
		            /* Put a String on a dragboard */
		            ClipboardContent content = new ClipboardContent();
		            // The cast expects the cell's graphic to be an ImageView, whose image becomes
		            // the drag image.
		            ImageView imageView = (ImageView) cell.getGraphic();
		            Image image = imageView.getImage();
		            db.setDragView(image);
		            db.setDragViewOffsetX(20);
		            db.setDragViewOffsetY(20);
		            
		            draggedEntry = cell.getItem();
		            content.putString("DesignTree internal");
		            db.setContent(content);
		            me.consume();
		        });
        }
        
        if (entry.element instanceof cviewcontainer) {
        	
        	// Moves the view in the model first (out of its old parent, into the target
        	// container), then mirrors the move on the canvas through moveSymbol.
        	cell.setOnDragDropped((at) -> {
        		
        		cviewcontainer targetContainer = (cviewcontainer) entry.element;

		    	// move into dropped container
	    		view dView = (view) draggedEntry.element;
	    		cviewcontainer od = (cviewcontainer) dView.getParentView();
	    		od.removeView(dView);
	    		targetContainer.addView(dView);
	    		moveSymbol(designerView, dView, targetContainer);
        	});
        	
        }
        
    }

    // moves the canvas symbol of a view into the symbol of its new container
    private static void moveSymbol(DesignerView designerView, view v, cviewcontainer target) {
    	// Scans every top-level container symbol for the target and, among its children, for the
    	// moved view's symbol; if either is missing the canvas is left unchanged while the model
    	// has already moved.
    	DesignerSymbol moved = null;
    	DesignerContainerSymbol into = null;
    	for (Node node : designerView.getChildren()) {
    		if (!(node instanceof DesignerContainerSymbol)) continue;
    		DesignerContainerSymbol ds = (DesignerContainerSymbol) node;
    		if (ds.getView() == target) into = ds;
    		for (Node cnode : ds.getChildren()) {
    			if (cnode instanceof DesignerSymbol && ((DesignerSymbol) cnode).getView() == v) moved = (DesignerSymbol) cnode;
    		}
    	}
    	if (moved != null && into != null) {
    		((DesignerContainerSymbol) moved.getParent()).removeSymbol(moved);
    		into.addSymbol(moved);
    	}
    }

    @Override
	public final void refresh() {
		// Called through IoManagerListener; the resource tree is left to its model listeners.
		refreshDesignTree();
		refreshPresets();
	}

	/**
	 * Rebuild designer tree
	 */
	public final void refreshDesignTree() {
		// Expansion state is keyed by model object, so rows for the same container or view reopen
		// after the rebuild; e.g. an expanded container that gains a view is shown expanded again.
		HashSet<vstobjbase> expanded = new HashSet<vstobjbase>();
		if (designRoot != null) {
			collectExpanded(designRoot, expanded);
		}

		VstGuiModel designModel = DesignerController.getInstance().getModel();
		template template = designModel.getTemplate();

		// design
		ImageView rootIcon = new ImageView(ViewFactory.getScaledImage(new cviewcontainer(), iconSize));
		DesignTreeEntry rootEntry = new DesignTreeEntry("Template", template, rootIcon);
		designRoot = new TreeItem<>(rootEntry);
		
		for (cviewcontainer container : template.getContainers()) {
			ImageView icon = new ImageView(ViewFactory.getScaledImage(container, iconSize));
			DesignTreeEntry containerEntry = new DesignTreeEntry("Container", container, icon);
			TreeItem<DesignTreeEntry> containerNode = new TreeItem<>(containerEntry);
			containerNode.setExpanded(expanded.contains(container));
			designRoot.getChildren().add(containerNode);

			for (view view : container.getViews()) {
				ImageView viewIcon = new ImageView(ViewFactory.getScaledImage(view, iconSize));
				DesignTreeEntry viewEntry = new DesignTreeEntry(view
						.getVclass(), view, viewIcon);
				TreeItem<DesignTreeEntry> viewNode = new TreeItem<>(viewEntry);
				viewNode.setExpanded(expanded.contains(view));
				containerNode.getChildren().add(viewNode);
			}
		}

		// expand the root
		designRoot.setExpanded(true);

		treeDesign.setShowRoot(true);
		treeDesign.setRoot(designRoot);
		DesignerController.getInstance().updateSymbolsFromPorts();
		
		// detect changes
		template.getContainers().removeListener(containerListener);
		template.getContainers().addListener(containerListener);
		for (cviewcontainer c : template.getContainers()) {
			c.getViews().removeListener(containerListener);
			c.getViews().addListener(containerListener);
		}
	}

	/**
	 * Schedules the rebuild task for containerListener, so list changes go through it rather than
	 * calling refreshDesignTree directly.
	 */
	RunOnce refreshRunner = new RunOnce();
	
    /**
     * Registered on the design model by refreshResourceTree; any item change rebuilds the whole
     * resource tree.
     */
    private ListChangeListener<vstobjbase> modelListener = new ListChangeListener<vstobjbase>() {
		@Override
		public void onChanged(javafx.collections.ListChangeListener.Change<? extends vstobjbase> arg0) {
			refreshResourceTree();
		}
	};

	/**
	 * Last built design root; null before the first build, when there is no expansion state to
	 * keep.
	 */
	private TreeItem<DesignTreeEntry> designRoot = null;
	/**
	 * These names match the :leaf and :hiddenleaf rules in the style set by initDesignTree.
	 */
	final static PseudoClass leafPseudoClass = PseudoClass.getPseudoClass("leaf");
	final static PseudoClass hiddenLeafPseudoClass = PseudoClass.getPseudoClass("hiddenleaf");

	
    private ListChangeListener<view> containerListener = new ListChangeListener<view>() {
		@Override
		public void onChanged(Change<? extends view> arg0) {
			// Every change to a watched container or views list hands a rebuild task to
			// refreshRunner.
			refreshRunner.schedule(new DesignerAccordionControllerRefreshTask(DesignerAccordionController.this));
		}
    };
		
	
	/**
	 * Adds the element of each expanded child and recurses into that child's children; collapsed
	 * rows and everything beneath them are skipped.
	 */
	private void collectExpanded(TreeItem<DesignTreeEntry> parent, HashSet<vstobjbase> containers) {
		for (Iterator<TreeItem<DesignTreeEntry>> iterator = parent.getChildren().iterator(); iterator.hasNext();) {
			TreeItem<DesignTreeEntry> ti = iterator.next();
			if (!ti.isExpanded()) continue;
			DesignTreeEntry entry = ti.getValue();
			
			containers.add(entry.element);
			for (Iterator<TreeItem<DesignTreeEntry>> iterator2 = ti.getChildren().iterator(); iterator2.hasNext();) {
				TreeItem<DesignTreeEntry> ti2 = iterator2.next();
				collectExpanded(ti2, containers);
			}
		} 
	}

    /**
     * Row value of the design tree; element is what the click, drag and drop handlers act on.
     */
    public class DesignTreeEntry {
    	vstobjbase element;
    	ImageView icon;

		public DesignTreeEntry(String tip, vstobjbase element, ImageView icon) {
			this.element = element;
			this.icon = icon;
		}
    }
    
    /**
     * Row value of the resource tree: a label and an icon, loaded from "<iconName>-icon.png" (so
     * "bitmap" gives "bitmap-icon.png") or wrapped from a given image.
     */
    public class ResourceTreeEntry {
    	String text;
    	ImageView icon;

		public ResourceTreeEntry(String tip, String iconName, vstobjbase element) {
			this.text = tip;
			this.icon = loadIcon(iconName + "-icon.png", iconSize);
		}
		
		public ResourceTreeEntry(String tip, String iconName, vstobjbase element, Image image) {
			this.text = tip;
			this.icon = new ImageView(image);
		}
    }

	/**
	 * Returns null when the image cannot be loaded. Scalr's AUTOMATIC mode fits the longer side to
	 * iconSize and keeps the aspect ratio, so a 32x16 image at size 16 becomes 16x8.
	 */
	public static ImageView loadIcon(String string, int iconSize) {
		BufferedImage bmp = MainWrap.loadBufferedImage(string);
		if (bmp == null) return null;
		
        BufferedImage scaledImage = Scalr.resize(bmp, Scalr.Method.BALANCED, Scalr.Mode.AUTOMATIC, iconSize, iconSize, (BufferedImageOp) null);        
		WritableImage fxi = SwingFXUtils.toFXImage(scaledImage, null);
        ImageView iv = new ImageView(fxi);
		iv.setPreserveRatio(true);
		iv.setSmooth(true);
		iv.setCache(true);
		return iv;
	}

	
	// ***********************************************************
	// presets handling
	// ***********************************************************

	public final void refreshPresets() {

		// populate combo
		
		ProjectManager pm = DspAppController.getProject();
		// Presets are looked up for the project's presets folder and the current schematic graph;
		// the combo items are cleared and refilled with their names.
		Graph gr = SchematicController.getInstance().getModel().getGraph();
		List<Preset> presets = PresetManager.getPresets(pm.getPresetsFolder(), gr);
		comboPresets.getItems().clear();
		for (Preset preset : presets) {
			comboPresets.getItems().add(preset.getName());
		}
	}
	
	
    @FXML
    public void doSavePreset() {
    	String presetName = comboPresets.getValue();
    	// An empty or missing name only logs a message; failures while adding are logged as GUI
    	// warnings and the list is refreshed either way.
    	if (presetName != null && presetName.length() > 0) {
    		ProjectManager pm = DspAppController.getProject();
    		Graph gr = SchematicController.getInstance().getModel().getGraph();

    		try {
				PresetManager.addPreset(presetName, pm.getPresetsFolder(), gr);
			} catch (Exception e) {
				Logger.logToGuiWarn(e);
			}
    		
    		refreshPresets(); // add to combo
    	} else {
    		Logger.logToGui("Need preset name to save");
    	}
   }


    @FXML
   public void doDeletePreset() {
    	
        // The deleted preset, folder and graph are kept in this object, so undo can re-add the
        // same preset after apply has removed it.
        UndoableAdapter deletePresetAction = new UndoableAdapter("Delete preset")
        {
        	private String presetName;
    		private File pf;
    		private Preset preset;
    		private Graph gr;

    		@Override
    		public final void apply(UndoContext context)
            { 
            	presetName = comboPresets.getValue();
            	if (presetName != null && presetName.length() > 0) {
            		pf = DspAppController.getProject().getPresetsFolder();
            		gr = SchematicController.getInstance().getModel().getGraph();

            		try {
            			// The preset is read before deleting so undo has something to restore.
            			preset = PresetManager.getPreset(presetName, pf, gr);
    					PresetManager.deletePreset(presetName, pf, gr);
    				} catch (Exception e) {
    					Logger.logToGuiWarn(e);
    				}
            		
            		refreshPresets(); // add to combo
            	} else {
            		Logger.logToGui("Need preset name to save");
            	}
            }

    		@Override
    		public final void undo(UndoContext context) {
    			try {
    				// Re-adds the preset saved by apply against the same graph and refreshes the
    				// combo.
    				PresetManager.addPreset(preset, gr);
    			} catch (Exception e) {
    				Logger.logToGuiWarn(e);
    			}
	    		refreshPresets(); // add to combo
    		}

    		@Override
    		public final boolean isDelta() {
    			return true;
    		}

        };
        
        DesignerController designerController = DesignerController.getInstance();
        // The action is handed to the designer's undo manager rather than applied here, so it can
        // be undone.
        designerController.undoManager.execute(deletePresetAction);          
    
   }
   
   @FXML
   public void doPresetChanged() {
	   String presetName = comboPresets.getValue();
	   // A name with no matching preset gives null and leaves the graph as it is; errors while
	   // loading or applying are logged as GUI warnings.
	   if (presetName != null && presetName.length() > 0) {
		   ProjectManager pm = DspAppController.getProject();
		   Graph gr = SchematicController.getInstance().getModel().getGraph();

		   try {
			   Preset preset = PresetManager.getPreset(presetName, pm.getPresetsFolder(), gr);
			   if (preset != null) {
				   preset.apply(gr);
			   }
		   } catch (Exception e) {
			   Logger.logToGuiWarn(e);
		   }
	   }
   }
}
