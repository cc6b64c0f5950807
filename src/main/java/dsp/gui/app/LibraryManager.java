/*
 * Builds and maintains the component palette: a column of titled sections, one per section name,
 * each holding clickable, draggable tiles for library items. init makes sure the user and
 * scripted-components libraries are installed, then rebuilds the palette by walking the model and
 * its nested libraries. installLibrary, removeLibrary and tile deletion each save or delete,
 * schedule that rebuild on the FX thread and notify registered listeners. Search temporarily swaps
 * the section panes for a single results pane. symbolFor, getIcon, initOnFxThread and applyTheme
 * go through the static instance set by the constructor, so a manager must exist before they are
 * used.
 */
package dsp.gui.app;

import dsp.graph.Component;
import dsp.gui.help.HelpPreview;
import dsp.gui.schematic.Symbol;
import dsp.gui.schematic.symbol.ViewportSymbol;
import dsp.lib.ExtendedLibrary;
import dsp.lib.Library;
import dsp.lib.LibraryBase;
import dsp.lib.LibraryItem;
import dsp.lib.LibraryManagerBase;
import dsp.lib.LibraryModel;
import dsp.lib.LibraryXmlCodec;
import dsp.lib.UserLibrary;
import dsp.util.Logger;
import dsp.util.OrderedSet;
import dsp.util.OsCheck;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.InnerShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Region;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

import javax.imageio.ImageIO;

import org.imgscalr.Scalr;

public class LibraryManager extends LibraryManagerBase implements ThemeChangeListener {
	/**
	 * Set by the constructor; every static helper in this class dereferences it, so they require a
	 * manager to have been constructed first.
	 */
	static LibraryManager instance;
	Image defaultImage;
	/**
	 * Tile width in pixels; 80 counts as the large size (see isLargeTileSize), and Tile derives
	 * its icon size, label height and font size from it.
	 */
	static int tileSize = 60;
	/**
	 * Holds the unscaled icon under a component class name, scaled copies under that name plus a
	 * size, and the scaled fallback image under "default-" plus a size.
	 */
	static HashMap<String,BufferedImage> iconCache = new HashMap<String, BufferedImage>();
	private VBox libraryAccordion;
	/**
	 * Rebuilt by applyTheme from the current symbol theme; the bench section gets its own tint.
	 */
	private static Background backgroundColor, backgroundColorBench;
	private List<LibraryChangeListener> listeners = new ArrayList<>();
	/**
	 * True while the single search pane replaces the section panes in the accordion.
	 */
	private boolean searchActive = false;
	private TitledPane searchPane = null;
	private TilePane searchTilePane = null;
	/**
	 * Maps a section name to its titled pane; one pane is shared by every library that offers a
	 * section of that name.
	 */
	private HashMap<String, TitledPane> sectionPanes = new HashMap<>();
	private HashMap<String, TilePane> sectionTilePanes = new HashMap<>();
	private DspAppController appController;
	
	public static LibraryManager getInstance() {
		return instance;
	}
	
	public LibraryManager(DspAppController appController) {
		instance = this;
		// Resolves the inherited relative libraryFile path against the user home directory.
		libraryFile = new File(dsp.System.getUserHome(), libraryFile).getAbsolutePath();
		this.appController = appController;
		this.libraryAccordion = appController.getLibraryAccordion();
		appController.addThemeChangeListener(this);
		// No sections exist yet, so this only computes the two backgrounds; it relies on instance
		// having been set just above.
		applyTheme(false);
		LibraryBase.registerFactory(this);
	}

	@Override
	public void init() {
		try {
			// Loaded before anything else because tiles built later in this method fall back to it
			// when an item has no icon.
			defaultImage = MainWrap.loadImage("defaultImage.png");
		}catch (Exception ignore) { Logger.log(ignore); }
		super.init();
		
		String userJar = new File(dsp.System.getUserHome(), "library/user/User.jar").getAbsolutePath();
		Library lib = model.getLibrary("User");
		// On first run, creates an empty user library jar under the user home and saves the model
		// so the library persists.
		if (lib == null) {
			
			UserLibrary ulib = new UserLibrary(userJar);
			try {
				ulib.createUserLibrary("User", userJar);
				model.addLibrary(ulib);
				save();
			}catch(Exception e) {
				Logger.log(e, "Error creating user library!");
			}
		}
		lib = model.getLibrary("Scripted components");
		if (lib == null) {
			// Looks for the bundled scripted-components jar next to the application, in a
			// different folder on macOS. Only the first matching jar is tried, and the loop stops
			// whether installing it succeeds or fails.
			File lf = new File("libs/");
			if (OsCheck.OSType.MacOS == OsCheck.getOperatingSystemType())
				lf = new File("Java/libs/");
			if (lf.exists()) {
				File[] libs = lf.listFiles();
				if (libs != null) {
					for (File f : libs) {
						String n = f.getName();
						if (n.startsWith("cosmic-dsp-scripted")) {
							if (n.endsWith(".jar")) {
								try {
									ExtendedLibrary elib = new ExtendedLibrary(f.getAbsolutePath());
									elib.init();
									model.addLibrary(elib);
									save();
									break;
								}catch(Exception e) {
									Logger.log(e, "Error installing scripted components library!");
									break;
								}
							}
						}
					}
				}
			}
		}
		setAutosave(false);
		if (appController!=null) {
			// Old tile panes are emptied and forgotten so loadSections creates fresh ones, while
			// the titled panes are kept with null content. Any section still offered receives new
			// content, so content that is still null afterwards marks a section that has gone.
			for (TilePane sectionPane : sectionTilePanes.values()) {
				sectionPane.getChildren().clear();
			}
			sectionTilePanes.clear();
			for (TitledPane pane : sectionPanes.values()) {
				pane.contentProperty().set(null);
			}
			loadSections(this);
			// sections no library has any more leave the palette
			libraryAccordion.getChildren().removeIf(n -> n instanceof TitledPane && ((TitledPane) n).getContent() == null);
			sectionPanes.values().removeIf(pane -> pane.getContent() == null);
		}
	}
	
	/**
	 * Recursive: adds the given library's sections, then those of every library its model holds.
	 * Items under one section name from different libraries end up in the same tile pane, in
	 * traversal order.
	 */
	private void loadSections(Library library) {
		LibraryModel model = library.getModel();
		Set<String> sections = model.getSectionNames();
		for (String section : sections) {
			TitledPane tp = sectionPanes.get(section);
			if (tp == null) {
				tp = new TitledPane();
				tp.setText(section);
				tp.setExpanded(true);
				sectionPanes.put(section, tp);
				libraryAccordion.getChildren().add(tp);
			}
			TilePane tilep = sectionTilePanes.get(section);
			if (tilep == null) {
				tilep = new TilePane(Orientation.HORIZONTAL); 
				sectionTilePanes.put(section, tilep);
				// The bench section is tinted with the bench colour; the name check ignores case.
				if ("bench".equalsIgnoreCase(section)) {
		    		tilep.setBackground(backgroundColorBench);
		    	}else {
		    		tilep.setBackground(backgroundColor);
		    	}
				tp.setContent(tilep);
			}
			LinkedHashSet<LibraryItem> items = model.getSection(section);
			for (LibraryItem i : items) {
				final Tile tile = new Tile(i);
				// A click shows the item's documentation in the help preview.
				tile.setOnMouseClicked(event -> {	
	        		HelpPreview.getInstance().showLibraryItem(i);
				});
				tilep.getChildren().add(tile);
			}
		}
		
		Set<Library> libraries = library.getModel().getLibraries();
		for (Library lib : libraries) {
				loadSections(lib);		
		}		
	}

	@Override
	public final void applyTheme(boolean reload) {
		Symbol.themeColors();
		backgroundColorBench = new Background(new BackgroundFill(new Color(Symbol.backgroundColorBench.getRed(), Symbol.backgroundColorBench.getGreen(), Symbol.backgroundColorBench.getBlue(), 0.3), null, null));
    	backgroundColor = new Background(new BackgroundFill(new Color(Symbol.backgroundColor.getRed(), Symbol.backgroundColor.getGreen(), Symbol.backgroundColor.getBlue(), 0.3), null, null));
    	for (Node n : instance.libraryAccordion.getChildren()) {
			if (n instanceof TitledPane) {
				TitledPane tp = (TitledPane) n;
				TilePane tilepane = (TilePane)tp.getContent();
				if ("bench".equalsIgnoreCase(tp.getText())) {
					tilepane.setBackground(backgroundColorBench);
		    	}else {
		    		tilepane.setBackground(backgroundColor);
		    	}
			}
		}
	}
	
	public static boolean isLargeTileSize() {
		if (tileSize == 80) {
			return true;
		}
		return false;
	}
	
	/**
	 * Manufactures a fresh component for the item and wraps it in the symbol chosen by symbolFor.
	 */
	public final Symbol createSymbol(LibraryItem item) throws Exception {
		Component component = manufactureComponent(item);
		
		return symbolFor(component);
	}

	/**
	 * If the component's library item names a symbol class, that class is loaded by name and
	 * instantiated through its public constructor taking a Component; a missing class or
	 * constructor propagates as an exception. Otherwise a component with a graphics context gets a
	 * ViewportSymbol and any other component a plain Symbol. The item, which may be null, is
	 * attached to the result.
	 */
	public static Symbol symbolFor(Component component) throws Exception {
		LibraryItem libItem = instance.getItemByComponent(component);
		
		String symbolString = null;
		if (libItem != null) {
			symbolString = libItem.getComponentSymbol();
		}
		Symbol symbolInstance = null;
		if (symbolString != null && symbolString.length() > 0) {
			Class<?> cls = Class.forName(symbolString);
			Class<?>[] cArg = new Class<?>[1];
			cArg[0] = Component.class;

			Constructor<?> ct = cls.getConstructor(cArg);
			Object[] params = new Object[1];
			params[0] = component;

			symbolInstance = (Symbol)ct.newInstance(params);
		}else {
			if (component.getGraphicsContext() != null) {
				symbolInstance = new ViewportSymbol(component);
			}else {
				symbolInstance = new Symbol(component);
			}
		}
		symbolInstance.setLibItem(libItem);
		
		return symbolInstance;
	}

	/**
	 * Two-level cache: a hit on the scaled key returns at once, and a hit on the unscaled key is
	 * resized and stored. A miss also caches the default image under the class name, so later
	 * calls take the second path. For example, class a.B uses the keys "a.B" and "a.B48".
	 */
	public static BufferedImage getIcon(Component component, int iconSize) {
		String key = component.getClass().getName();
		// the requested size is ignored, icons are always scaled to 48 pixels
		iconSize = 48;
		BufferedImage image = iconCache.get(key + iconSize);
		if (image != null) {
			return image;
		}
		image = iconCache.get(key);
		if (image != null) {
			BufferedImage iconImg = Scalr.resize(image, Scalr.Method.BALANCED, Scalr.Mode.AUTOMATIC, iconSize, iconSize, new BufferedImageOp[] { null });
			iconCache.put(key + iconSize, iconImg);
			return iconImg;
		}
		image = SwingFXUtils.fromFXImage(instance.defaultImage, null);
		iconCache.put(key, image);
		BufferedImage iconImg = Scalr.resize(image, Scalr.Method.BALANCED, Scalr.Mode.AUTOMATIC, iconSize, iconSize, new BufferedImageOp[] { null });
		iconCache.put(key + iconSize, iconImg);
		return iconImg;
	}
	
	public static void initOnFxThread() {
		// Defers init to the FX application thread because init rebuilds scene-graph nodes;
		// callers return before the rebuild happens.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				instance.init();
			}
		});
	}
	
	/**
	 * The jar's library XML is read first only to learn its type, and user-type libraries are
	 * reopened as UserLibrary. A name that is already installed throws before anything is added or
	 * saved. Listeners are notified without waiting for the scheduled palette rebuild.
	 */
	public final void installLibrary(File libFile) throws Exception {
		ExtendedLibrary lib = new ExtendedLibrary(libFile.getAbsolutePath());
		LibraryModel model = LibraryXmlCodec.load(null, lib.getResourceAsStream(lib.getLibraryFile()));
		if (model.getLibType() == Library.LibraryType.User) {
			lib = new UserLibrary(libFile.getAbsolutePath());
		}
		lib.init();
		Set<Library> libs = this.model.getLibraries();
		for (Library l : libs) {
			if (l.getName().equals(lib.getName())) {
				throw new Exception("Library already installed");
			}
		}
		this.model.addLibrary(lib);
		
		save();
		
		initOnFxThread();
		notifyLibraryChanged();
	}
	
	/**
	 * Removes the library by absolute path, then saves, rebuilds and notifies as installLibrary
	 * does.
	 */
	public final void removeLibrary(String absolutePath) throws Exception {
		this.model.removeLibrary(absolutePath);
		
		save();

		initOnFxThread();
		notifyLibraryChanged();
	}
	
	public final void notifyLibraryChanged() {
		// Iterates over a copy, so a listener may register further listeners during its callback
		// without disturbing the loop.
		List<LibraryChangeListener> tmp = new ArrayList<>();
		tmp.addAll(listeners);
		for (LibraryChangeListener libraryChangeListener : tmp) {
			libraryChangeListener.onLibraryChanged();
		}
	}
	
	public final void addLibraryChangeListener(LibraryChangeListener l) {
		listeners.add(l);
	}
	
	/**
	 * Gathers the section from this manager's own model and from the libraries installed directly
	 * in it; unlike loadSections it does not descend further. Libraries are visited in HashSet
	 * order, so the order of items across libraries is not fixed.
	 */
	public final Set<LibraryItem> getItemsInSection(String sectionName) {
		Set<LibraryItem> items = new OrderedSet<>();
		Set<Library> libraries = new HashSet<>();
		libraries.add(this);
		libraries.addAll(model.getLibraries());
		for (Library library : libraries) {
			LinkedHashSet<LibraryItem> section = library.getModel().getSection(sectionName);
			if (section != null) {
				items.addAll(section);
			}
		}
		return items;
	}
	
	/**
	 * Case-insensitive substring match on component names across the same libraries as
	 * getItemsInSection; an empty text matches every item.
	 */
	private Set<LibraryItem> searchItems(String text) {
		String search = text.toLowerCase();
		Set<LibraryItem> items = new OrderedSet<>();
		Set<Library> libraries = new HashSet<>();
		libraries.add(this);
		libraries.addAll(model.getLibraries());
		for (Library library : libraries) {
			LinkedHashMap<String, LinkedHashSet<LibraryItem>> itemsMap = library.getModel().getItems();
			Collection<LinkedHashSet<LibraryItem>> itemsMapCols = itemsMap.values();
			for (LinkedHashSet<LibraryItem> itemsSet : itemsMapCols) {
				for (LibraryItem item : itemsSet) {
					if (item.getComponentName().toLowerCase().contains(search)) {
						items.add(item);
					}
				}
			}
			
		}
		
		return items;
	}
	
	/**
	 * The first call removes the section panes and adds one Search pane. Later calls made while
	 * search is active only refill that pane with the current matches.
	 */
	public final void showSearchResults(String search) {
		if (!searchActive) {
			for (TitledPane pane : sectionPanes.values()) {
				libraryAccordion.getChildren().remove(pane);
			}
			searchPane = new TitledPane();
			searchPane.setText("Search");
			searchPane.setExpanded(true);
			VBox.getVgrow(searchPane);
			searchTilePane = new TilePane(Orientation.HORIZONTAL); 
			searchTilePane.setBackground(backgroundColor);
			searchPane.setContent(searchTilePane);
			libraryAccordion.getChildren().add(searchPane);
			searchActive = true;
		}
		Set<LibraryItem> items = searchItems(search);
		searchTilePane.getChildren().clear();
		for (LibraryItem item : items) {
			final Tile tile = new Tile(item);
			tile.setOnMouseClicked(event -> {
        		HelpPreview.getInstance().showLibraryItem(item);
			});
			searchTilePane.getChildren().add(tile);
		}
	}
	
	/**
	 * Puts the section panes back in the order of this model's section names.
	 */
	public final void hideSearchResults() {
		libraryAccordion.getChildren().remove(searchPane);
		Set<String> sections = model.getSectionNames();
		for (String section : sections) {
			TitledPane tp = sectionPanes.get(section);
			libraryAccordion.getChildren().add(tp);
		}
		searchActive = false;
	}
	
	/**
	 * One palette entry: an icon, a wrapped name label, a context menu with item details and
	 * actions, a hover highlight, and a drag source carrying the item identifier.
	 */
	class Tile extends VBox{
		private LibraryItem item;
		private ImageView iconView;
		/**
		 * With tileSize 60, iconSize is 60/2-4 = 26 and labelHeight is 26+4 = 30; with 80 they are
		 * 36 and 40.
		 */
		private int 	padding = 2, iconSize = tileSize/2-(2*padding),
						labelHeight = iconSize + (2*padding);
		private ContextMenu contextMenu;
		private LibraryManager owner;
		private Label label;
		
		/**
		 * null becomes "_"; otherwise the text is lower-cased and spaces become underscores, so
		 * "Low Pass.png" gives "low_pass.png".
		 */
		private static String normalizeIconName(String aText) {
			if (aText == null) {
				return "_";
			}
			return aText.toLowerCase().replace(' ', '_');
		}
		
		/**
		 * Manufactures the component to read its icon streams and, as a side effect, copies its
		 * description onto the item for the context menu built later. Each candidate is tried
		 * lower-cased and then as given, and the first image that decodes wins. Returns null if
		 * the component cannot be built or no candidate loads.
		 */
		private BufferedImage loadIcon(LibraryItem item, String ...icons) {
			Component component = null;
			try {
				component = owner.manufactureComponent(item);
			} catch (Exception ignore) {
				return null;
			}
			item.setComponentDescription(component.getDescription());
			BufferedImage img = null;
			for (String symbol : icons) {
				try {
					img = ImageIO.read(component.iconStream(symbol.toLowerCase()));
					if (img != null) {
						return img;
					}
				} catch (Exception ignore) {
					// just ignore exception and try next symbol
				}
				try {
					img = ImageIO.read(component.iconStream(symbol));
					if (img != null) {
						return img;
					}
				} catch (Exception ignore) {
					// just ignore exception and try next symbol
				}
			}
			return null;
		}

		public Tile(LibraryItem item) {
			super();
			this.owner = LibraryManager.this;
			InnerShadow effect = new InnerShadow();
			effect.setRadius(3);
			iconView = new ImageView();
			iconView.setEffect(effect);
			iconView.setCache(true);
			iconView.resize(iconSize, iconSize);
			Region vspace = new Region();
			vspace.setPrefHeight(10);
			vspace.setMinWidth(tileSize);
			label = new Label();
			label.setWrapText(true);
			label.setMaxWidth(tileSize-padding);
			
			label.setMinWidth(tileSize - padding);
			label.setMinHeight(labelHeight);
			label.setMaxHeight(labelHeight);
			label.setTextOverrun(OverrunStyle.WORD_ELLIPSIS);

			label.setAlignment(Pos.TOP_CENTER);
			label.setTextAlignment(TextAlignment.CENTER);
			// The arithmetic is integer before widening: 12*60/80 gives 9, so the label font is
			// 9.0; at tile size 80 it is 12.0.
			float fs = 12 * tileSize/80;
			label.setStyle("-fx-font-size: "+fs+";");
			getChildren().addAll(vspace, iconView, label);
			setAlignment(Pos.CENTER);
			this.item = item;
			BufferedImage img;
			String compName = this.item.getComponentName();
			
			String compIcon = this.item.getComponentIcon();
			// Candidates come from the icon name and the component name, bare or with .png or
			// -01.png appended, first verbatim and then normalized.
			img = this.loadIcon(item, compIcon, compIcon +".png", compIcon+"-01.png", compName +".png", compName +"-01.png"
					,Tile.normalizeIconName(compIcon), Tile.normalizeIconName(compIcon +".png"), Tile.normalizeIconName(compIcon+"-01.png")
					,Tile.normalizeIconName(compName +".png"), Tile.normalizeIconName(compName +"-01.png")
			);
			
			BufferedImage iconImg;
			if (img != null) {
				// The unscaled image is cached under the item's component class so getIcon can
				// rescale it later.
				LibraryManager.iconCache.put(this.item.getComponentClazz(), img);
				iconImg = Scalr.resize(img, Scalr.Method.QUALITY, Scalr.Mode.AUTOMATIC, iconSize, iconSize, new BufferedImageOp[] { null });
			}
			else {
				Logger.logDebug("LibraryManager: no icon for "+compName+" icon "+compIcon);
				// All icon-less tiles of the same size share one scaled default image, for example
				// under "default-26".
				iconImg = LibraryManager.iconCache.get("default-"+iconSize);
				if (iconImg == null) {
					BufferedImage orig = SwingFXUtils.fromFXImage(this.owner.defaultImage, null);
					iconImg = Scalr.resize(orig, Scalr.Method.QUALITY, Scalr.Mode.AUTOMATIC,
						iconSize, iconSize, new BufferedImageOp[] { null });
					LibraryManager.iconCache.put("default-"+iconSize, iconImg);
				}
			}
			
			Image fxIcon = SwingFXUtils.toFXImage(iconImg, null);
			iconView.setImage(fxIcon);
			label.setText(compName);
			label.setTooltip(new Tooltip(compName));
			
			contextMenu = new ContextMenu();
			// Disabled menu entries act as an information header: the name, the description if
			// there is one, and the library name plus the graph file if one is set.
			StringBuilder libDesc = new StringBuilder();
			libDesc.append("Lib: " + this.item.getLibrary().getName());
			String gf = this.item.getComponentGraphFile();
			if (gf != null && gf.length() > 0) {
				libDesc.append(", Graph: " + item.getComponentGraphFile());
			}
			MenuItem mi = new MenuItem(this.item.getComponentName());
			mi.setDisable(true);
			contextMenu.getItems().add(mi);
			if (this.item.getComponentDescription() != null && this.item.getComponentDescription().length() > 0) {
				mi = new MenuItem(this.item.getComponentDescription());
				mi.setDisable(true);
				contextMenu.getItems().add(mi);
			}
			mi = new MenuItem(libDesc.toString());
			mi.setDisable(true);
			contextMenu.getItems().add(mi);
			contextMenu.getItems().add(new SeparatorMenuItem());
			mi = new MenuItem("Show docs");
			mi.setOnAction(e -> {
				// Reuses the click handler, which is set right after construction and ignores its
				// event, so passing null works.
				this.getOnMouseClicked().handle(null);
			});
			contextMenu.getItems().add(mi);
			if (this.item.getLibrary() instanceof UserLibrary) {
				mi = new MenuItem("Delete from user library");
				mi.setOnAction(e -> {
					// Captures owner and item before deferring the dialog. Only an explicit YES
					// deletes the item, after which the palette is rebuilt and listeners are
					// notified; failures are logged, not shown.
					LibraryManager owner = this.owner;
					LibraryItem deleted = this.item;
					Platform.runLater(() -> {
						Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Are you sure to delete this component from Library?\nThis operation cannot be undone.", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
						alert.showAndWait();
						if (alert.getResult() == ButtonType.YES) {
							Library lib = deleted.getLibrary();
							if (lib instanceof UserLibrary) {
								UserLibrary ulib = (UserLibrary)lib;
								try {
									ulib.deleteItem(deleted);
									initOnFxThread();
									owner.notifyLibraryChanged();
								} catch (Exception ignore) {
									Logger.log(ignore, "While deleting item from user library");
								}
							}
						}
					});		
				});
				contextMenu.getItems().add(mi);
			}

			setOnMouseEntered(event -> {
				Color bc = new Color(0.5,0.5,0.5,.4);
				setBackground(new Background(new BackgroundFill(bc, null, null)));
			});
			setOnMouseExited(event -> {
				setBackground(null);
			});
			setOnDragDetected(event -> {
				// The identifier string is the payload a drop target uses to find the item; the
				// drag image is the tile's icon, offset by 20 pixels.
				Dragboard db = Tile.this.startDragAndDrop(TransferMode.COPY_OR_MOVE);
				if (item!=null){ // only if an item is set
					ClipboardContent content = new ClipboardContent();
					db.setDragView(iconView.getImage());
					db.setDragViewOffsetX(20);
					db.setDragViewOffsetY(20);
					content.putString(item.getIdentifier()); // setting component's identifier
					db.setContent(content);
					event.consume();
				}
			});
			setOnContextMenuRequested((ContextMenuEvent event) -> {
				if (contextMenu != null) {
					contextMenu.show(Tile.this, event.getScreenX(), event.getScreenY());
				}
			});
		}
	}
}
