/*
 * A zoomable JavaFX pane that holds the designer's symbols over a theme-colored background with an
 * optional tiled grid, and draws a dashed rectangle around the current selection. Top-level
 * container symbols are direct children and are also kept in the symbols list, whose index becomes
 * their view order (index 0 is drawn on top). Other symbols are handed to the container whose box
 * holds their position. Selection and theme changes request a layout, and layoutChildren rebuilds
 * the background and selection outline from the current state. Edits to model objects from the
 * property pane run as undoable actions on the controller's undo manager.
 */
package dsp.gui.designer;

import dsp.gui.actions.designer.PropertyChangeAction;
import dsp.gui.app.DspAppController;
import dsp.gui.app.ThemeChangeListener;
import dsp.gui.app.infra.Env;
import dsp.gui.designer.menus.DesignerMultiSymbolContextMenu;
import dsp.gui.designer.menus.DesignerSymbolContextMenu;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.classes.cviewcontainer;
import dsp.gui.designer.model.propHelper;
import dsp.gui.designer.model.property;
import dsp.gui.designer.model.view;
import dsp.gui.designer.model.vstobjbase;
import dsp.gui.framework.Clipboard;
import dsp.gui.framework.Selectable;
import dsp.gui.framework.Selection;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.ViewWithSelection;
import dsp.gui.properties.DesignerPane;
import dsp.gui.schematic.SchematicView;
import dsp.gui.schematic.SymbolChangeListener;
import dsp.model.DataModel;
import dsp.model.DataModelChangeListener;
import dsp.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.collections.SetChangeListener;
import javafx.geometry.BoundingBox;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.Scale;

public class DesignerView extends Pane implements ThemeChangeListener, UndoContext, ViewWithSelection, SymbolChangeListener, DataModelChangeListener {
	private BackgroundImage backgroundImage;
	private BackgroundFill backgroundFill;
	private Background background;
	private Image bgImage;
	/**
	 * Added as a child with view order 100, so it sits behind every container symbol.
	 */
	private Rectangle backgroundRect = new Rectangle();
	/**
	 * Dashed outline around the selection, placed and shown by layoutChildren; view order -1 keeps
	 * it above all symbols.
	 */
	private Rectangle selectionRect = new Rectangle();
	VstGuiModel model = null;
	DesignerController controller;
	Selection selection;
	Clipboard clipboard;
	/**
	 * Scene position of the last mouse event handled by dragSelection; each drag step moves the
	 * selection by the distance from this point.
	 */
	double lastSceneX;
	double lastSceneY;
	double pressLayoutX;
	double pressLayoutY;
	/**
	 * Top-left corner of the selection when the drag began, which hasMoved compares against; it
	 * must be set before a drag starts.
	 */
	double dragStartX;
	double dragStartY;
	private boolean gridVisible = true;
	private Scale scale = null;
	Point2D dropPoint = null;
	/**
	 * When set, this takes the place of the selection's own bounds for the outline, and it alone
	 * decides hasSelection.
	 */
	Rectangle2D selectionBounds = null;
	private DesignerSymbolContextMenu symbolMenu = null;
	private DesignerMultiSymbolContextMenu multiSymbolMenu = null;
	/**
	 * Top-level container symbols only, ordered from top (index 0) to bottom; restack copies each
	 * index into that container's view order.
	 */
	List<DesignerSymbol> symbols = new ArrayList<DesignerSymbol>();

	public DesignerView() {
		// The large minimum size leaves room to place and drag symbols well beyond the visible
		// area.
		setMinSize(6400, 1800);
		// getResourceAsStream with a relative name resolves against SchematicView's package, so
		// the grid tile is the one stored next to that class.
		bgImage = new Image(SchematicView.class.getResourceAsStream("bg.png")); //$NON-NLS-1$
		backgroundImage = new BackgroundImage(bgImage, BackgroundRepeat.REPEAT,
				BackgroundRepeat.REPEAT, BackgroundPosition.DEFAULT, BackgroundSize.DEFAULT);
		backgroundFill = new BackgroundFill(SchematicView.backgroundColorForTheme(), CornerRadii.EMPTY, Insets.EMPTY);
		background = new Background(new BackgroundFill[]{backgroundFill}, new BackgroundImage[]{backgroundImage});
		setBackground(background);

		getChildren().add(selectionRect);
		getChildren().add(backgroundRect);
		// In JavaFX a lower view order is drawn in front, so -1 keeps the outline above the
		// containers, which use 0 and upward.
		selectionRect.viewOrderProperty().set(-1);
		backgroundRect.viewOrderProperty().set(100);
		selection = new Selection();
		clipboard = new Clipboard(this);

		setCache(false);
		selectionRect.setFill(null);

		// Any change to the selection requests a layout, so the dashed outline follows the
		// selection.
		selection.addSelectionListener(new SetChangeListener<Selectable>() {

			@Override
			public void onChanged(Change<? extends Selectable> c) {
				requestLayout();
			}
		});
		DspAppController.getInstance().addThemeChangeListener(this);
		// The pivot at 0,0 makes zooming scale from the pane's top-left corner, leaving layout
		// coordinates unchanged.
		scale = new Scale(1.0, 1.0, 0, 0);
		getTransforms().add(scale);
	}

	public final void setZoom(double zoomFactor) {
		scale.setX(zoomFactor);
		scale.setY(zoomFactor);
	}

	public final void setModel(VstGuiModel model) {
		// Detaches from the previous model so it stops notifying this view.
		if (this.model != null)
			this.model.removeChangeListener(this);
		// This also removes selectionRect and backgroundRect; layoutChildren adds the selection
		// outline back when there are bounds to show.
		getChildren().clear();
		symbols.clear();

		// With no model given, a fresh one is created, and a container symbol is built for its
		// first container; this assumes the new model has at least one container.
		if (model == null) {
			model = new VstGuiModel();

			DesignerContainerSymbol symbol = new DesignerContainerSymbol(this);
			view vstView = (view) model.getContainers().iterator().next();
			symbol.create(vstView);
			symbol.applyFromModel(null);
			symbol.setupEvents();
			addSymbol(symbol);

			// addSymbol gave this container order 0; Double.MAX_VALUE moves it behind everything,
			// although a later restack will overwrite this value with its list index.
			symbol.viewOrderProperty().set(Double.MAX_VALUE);

		}

		this.model = model;
		selection.clearSelection();
		requestLayout();
		model.addChangeListener(this);
	}

	@Override
	protected void layoutChildren() {
		Color bgColor = SchematicView.backgroundColorForTheme();
		Color strokeColor = SchematicView.strokeColorForTheme();
		// The background is rebuilt only when the theme color or the grid setting has changed, so
		// most layout passes create no new Background.
		if (!backgroundFill.getFill().equals(bgColor) ||
				gridVisible != Env.getCurrentConf().viewgrid.isEnabled()) {

			gridVisible = Env.getCurrentConf().viewgrid.isEnabled();
			BackgroundImage[] images = new BackgroundImage[0];
			if (gridVisible) {
				backgroundImage = new BackgroundImage(bgImage, BackgroundRepeat.REPEAT,
						BackgroundRepeat.REPEAT, BackgroundPosition.DEFAULT, BackgroundSize.DEFAULT);
				images = new BackgroundImage[]{backgroundImage};
			}
			backgroundFill = new BackgroundFill(bgColor, CornerRadii.EMPTY, Insets.EMPTY);
			background = new Background(
					new BackgroundFill[]{backgroundFill},
					images
			);
			setBackground(background);
		}

		// An explicitly set selectionBounds takes precedence over the bounds computed from the
		// selected symbols.
		Rectangle2D bounds = selectionBounds != null ? selectionBounds : selection.getBounds();
		if (bounds != null) {
			// Re-adds the outline after setModel has cleared the children.
			if (!getChildren().contains(selectionRect))
				getChildren().add(selectionRect);
			selectionRect.setLayoutX(bounds.getMinX());
			selectionRect.setLayoutY(bounds.getMinY());
			selectionRect.setWidth(bounds.getWidth());
			selectionRect.setHeight(bounds.getHeight());
			selectionRect.setVisible(true);
			selectionRect.setStroke(strokeColor);
			selectionRect.setStrokeWidth(1.0);
			selectionRect.getStrokeDashArray().setAll(10d, 10d);
		} else {
			selectionRect.setVisible(false);
		}
	}

	public final boolean hasSelection() {
		if (selectionBounds != null)
			return true;
		return false;
	}

	@Override
	public final boolean accept(Object target, String label, String value) {
		property p = null;
		if (target instanceof vstobjbase) {
			vstobjbase vstObj = (vstobjbase) target;
			p = vstObj.getProperty(label);
		} else if (target instanceof DesignerPane.BeanSetWrapper) {
			DesignerPane.BeanSetWrapper wrapper = (DesignerPane.BeanSetWrapper) target;
			p = wrapper.getDescriptor();
		}
		return property.isAcceptable(p, value);
	}

	@Override
	public final void dispatch(Object target, String label, String value) {
		if (target instanceof vstobjbase) {
			PropertyChangeAction action = new PropertyChangeAction(target, label, value);
			controller.undoManager.execute(action);
		} else if (target instanceof DesignerPane.BeanSetWrapper) {
			DesignerPane.BeanSetWrapper wrapper = (DesignerPane.BeanSetWrapper) target;
			wrapper.getValueProperty().setValue(value);
		}
	}

	@Override
	public final DataModel getDataModel() {
		return model;
	}

	@Override
	public final Selection getSelection() {
		return selection;
	}

	@Override
	public final void applyTheme(boolean osIsDark) {
		// The loop iterates over a copy of the children, so changes to the child list made by
		// themeChanged cannot disturb it.
		Set<Node> children = new HashSet<>();
		children.addAll(getChildren());

		for (Node child : children) {
			if (child instanceof DesignerContainerSymbol) {
				DesignerContainerSymbol designerContainerSymbol = (DesignerContainerSymbol) child;
				for (Node n : designerContainerSymbol.getChildren()) {
					if (n instanceof DesignerSymbol) {
						DesignerSymbol designerSymbol = (DesignerSymbol) n;
						designerSymbol.themeChanged();
					}
				}
			}

			// Containers pass both checks, so each container is notified after its direct
			// children. Only one level of nesting is visited.
			if (child instanceof DesignerSymbol) {
				DesignerSymbol designerSymbol = (DesignerSymbol) child;
				designerSymbol.themeChanged();
			}
		}
		requestLayout();
	}

	@Override
	public final void symbolChanged(Selectable target) {
		DesignerAccordionController.getInstance().refreshDesignTree();
	}

	/**
	 * Returns the first hit in child-list order, not in drawing order. Each symbol inside a
	 * container is tested against its bounds shifted by the container's corner: for a container at
	 * (100,50) and a child at (10,20) sized 30x40, the box runs from (110,70) to (140,110), so the
	 * point (120,80) hits. A container itself is never returned, because of the continue.
	 */
	public final Node symbolAt(Point2D point) {
		List<Node> children = new ArrayList<>();
		children.addAll(getChildren());

		for (Node child : children) {
			if (child instanceof DesignerContainerSymbol) {
				DesignerContainerSymbol designerContainerSymbol = (DesignerContainerSymbol) child;
				for (Node n : designerContainerSymbol.getChildren()) {
					if (n instanceof DesignerSymbol) {
						DesignerSymbol designerSymbol = (DesignerSymbol) n;
						BoundingBox b = new BoundingBox(designerContainerSymbol.getBoundsInParent().getMinX() + designerSymbol.getBoundsInParent().getMinX(),
								designerContainerSymbol.getBoundsInParent().getMinY() + designerSymbol.getBoundsInParent().getMinY(),
								designerSymbol.getWidth(), designerSymbol.getHeight());
						if (b.contains(point)) {
							return designerSymbol;
						}
					}
				}
				continue;
			}

			if (child instanceof DesignerSymbol) {
				DesignerSymbol c = (DesignerSymbol) child;
				if (c.getBoundsInParent().contains(point)) {
					return c;
				}
			}
		}
		return null;
	}

	public final void addSymbol(DesignerSymbol s) {
		// Handlers are attached before the symbol is placed, so even a symbol that finds no
		// container has them.
		controller.addSymbolHandlers(s);
		if (s instanceof DesignerContainerSymbol) {
			getChildren().add(s);
			// New containers go to the top of the stacking order.
			for (DesignerSymbol c : symbols)
				c.viewOrderProperty().set(c.getViewOrder() + 1);
			s.viewOrderProperty().set(0);
			symbols.add(0, s);
		} else {
			view context = s.getView();
			// A non-container is placed by its absolute position in the template. If no container
			// holds that point, the symbol is only logged and is not added anywhere.
			Point2D p = context.getAbsolutePos(model.getTemplate());
			DesignerContainerSymbol targetContainer = containerAt(p);
			if (targetContainer != null) {
				targetContainer.addSymbol(s);
			} else {
				Logger.logToGui("No container at drop location");
			}
		}
		requestLayout();
	}

	private DesignerContainerSymbol containerAt(Point2D point) {
		// Scans the list from top to bottom, so the topmost container that holds the point wins.
		// The box size comes from the view's size property rather than from the node's layout
		// size: a container at (0,0) with size "400,300" holds (200,100).
		DesignerContainerSymbol result = null;
		for (Node child : symbols) {
			if (!(child instanceof DesignerContainerSymbol))
				continue;
			DesignerContainerSymbol c = (DesignerContainerSymbol) child;
			Point2D size = propHelper.parsePoint(c.getView().size);
			BoundingBox b = new BoundingBox(c.getBoundsInParent().getMinX(), c.getBoundsInParent().getMinY(), size.getX(), size.getY());
			if (b.contains(point)) {
				result = c;
				break;
			}
		}
		return result;
	}

	public final DesignerContainerSymbol containerAtScene(Point2D scenePoint) {
		// Converting to local coordinates undoes the zoom scale before the container lookup.
		return containerAt(sceneToLocal(scenePoint));
	}

	public final void removeSymbol(DesignerSymbol s) {

		DesignerController.clearSymbolHandlers(s);

		if (s instanceof DesignerContainerSymbol) {
			getChildren().remove(s);
			symbols.remove(s);
		} else {
			// A non-container is normally removed through its parent node. Failing that, the
			// parent is found by looking up the view's origin string as a point.
			if (s.getParent() instanceof DesignerContainerSymbol) {
				DesignerContainerSymbol parent = (DesignerContainerSymbol) s.getParent();
				parent.removeSymbol(s);
			} else {
				Point2D p = propHelper.parsePoint(s.getView().getOrigin());
				DesignerContainerSymbol targetContainer = containerAt(p);
				if (targetContainer != null) {
					targetContainer.removeSymbol(s);
				} else {
					Logger.logToGui("No container to remove the symbol from");
				}
			}


		}
		requestLayout();
	}

	public final boolean hasMoved(DesignerSymbol symbol) {
		// True only when the symbol is selected and the selection's top-left corner differs from
		// dragStartX/Y.
		if (!selection.isSelected(symbol))
			return false;
		Rectangle2D bounds = selection.getBounds();
		if (bounds == null)
			return false;
		if (dragStartX == bounds.getMinX() && dragStartY == bounds.getMinY())
			return false;
		return true;
	}

	public final void dragSelection(MouseEvent event) {
		Rectangle2D bounds = selection.getBounds();
		if (bounds == null)
			return;
		// The deltas are measured in scene units between successive mouse events, not from the
		// start of the drag.
		double deltaX = event.getSceneX() - lastSceneX;
		double deltaY = event.getSceneY() - lastSceneY;
		lastSceneX = event.getSceneX();
		lastSceneY = event.getSceneY();

		double selectionX = bounds.getMinX() + deltaX;
		double selectionY = bounds.getMinY() + deltaY;

		// Stops any further leftward or upward move once the selection would go past the pane's
		// edge. For example, minX 5 with deltaX -10 gives selectionX -5, so deltaX becomes 0.
		if (selectionX < 0 && deltaX < 0)
			deltaX = 0;
		if (selectionY < 0 && deltaY < 0)
			deltaY = 0;

		// Dragging past the right or bottom edge grows the pane so the selection stays inside it.
		if (bounds.getMaxX() + deltaX > getWidth()) {
			setWidth(selectionX + bounds.getWidth());
		}
		if (bounds.getMaxY() + deltaY > getHeight()) {
			setHeight(selectionY + bounds.getHeight());
		}

		for (Selectable selected : selection.getSelectables()) {
			if (selected instanceof DesignerSymbol) {
				DesignerSymbol symbol = (DesignerSymbol) selected;
				symbol.relocate(symbol.getLayoutX() + deltaX, symbol.getLayoutY() + deltaY);
			}
		}
	}

	public final void showContextMenu(MouseEvent event) {
		if (!selection.hasSelection())
			return;
		if (selection.hasMultipleDesignerSymbols()) {
			// Each menu is created once, on first use. fillMultiSelectionMenu runs only at that
			// point, while fillMenu refreshes the items for the current selection every time.
			if (multiSymbolMenu == null) {
				multiSymbolMenu = new DesignerMultiSymbolContextMenu(controller.undoManager);
				multiSymbolMenu.fillMultiSelectionMenu(selection);
			}
			multiSymbolMenu.fillMenu(selection);
			multiSymbolMenu.show(this, event.getScreenX(), event.getScreenY());
		} else if (selection.containsDesignerSymbol()) {
			if (symbolMenu == null) {
				symbolMenu = new DesignerSymbolContextMenu(controller.undoManager);
				symbolMenu.addEditItems();
			}
			symbolMenu.fillMenu(selection);
			symbolMenu.show(this, event.getScreenX(), event.getScreenY());
		}
	}

	public final void hideMenus() {
		if (symbolMenu != null)
			symbolMenu.hide();
		if (multiSymbolMenu != null)
			multiSymbolMenu.hide();
	}

	public final Clipboard getClipboard() {
		return clipboard;
	}

	@Override
	public final void select(Selectable s) {
		// Only container symbols are handled: their layout position is written to the view's
		// origin as "x,y", so layoutX 120.0 and layoutY 40.0 give "120.0,40.0".
		if (s instanceof DesignerContainerSymbol) {
			// Write the container symbol's position back to its view.
			DesignerSymbol designerSymbol = (DesignerSymbol) s;
			view container = designerSymbol.getView();
			container.setOrigin(designerSymbol.getLayoutX() + "," + designerSymbol.getLayoutY()); //$NON-NLS-1$
			return;
		}
	}

	public final void bringForward(Selectable selectable) {
		// selectables are symbols. Modify their order in the view.
		if (selectable instanceof DesignerContainerSymbol) {
			DesignerContainerSymbol dsymb = (DesignerContainerSymbol) selectable;
			cviewcontainer cview = (cviewcontainer) dsymb.getView();

			if (cview.getParentView() != null) {
				cviewcontainer parent = (cviewcontainer) cview.getParentView();
				parent.toFrontOne(cview);
			} else if (cview.getTemplate() != null) {
				cview.getTemplate().toFrontOne(cview);
			}
			int o = symbols.indexOf(dsymb);
			// At index 0 the container is already on top, so only the model order has changed.
			if (o <= 0)
				return;
			DesignerSymbol swap = symbols.get(o - 1);
			symbols.set(o - 1, dsymb);
			symbols.set(o, swap);
			restack();
			requestLayout();
			return;
		}
		if (selectable instanceof DesignerSymbol) {
			DesignerSymbol dsymb = (DesignerSymbol) selectable;
			view cview = dsymb.getView();
			if (cview.getParentView() != null) {
				cviewcontainer parent = (cviewcontainer) cview.getParentView();
				parent.toFrontOne(cview);
			}
			DesignerContainerSymbol parent = (DesignerContainerSymbol) dsymb.getParent();
			// A non-container is reordered among the children of its parent container node.
			parent.bringForward(dsymb);
		}
	}

	public final void sendBackward(Selectable selectable) {
		// selectables are symbols. Modify their order in the view.
		if (selectable instanceof DesignerContainerSymbol) {
			DesignerContainerSymbol dsymb = (DesignerContainerSymbol) selectable;
			cviewcontainer cview = (cviewcontainer) dsymb.getView();
			if (cview.getParentView() != null) {
				cviewcontainer parent = (cviewcontainer) cview.getParentView();
				parent.toBackOne(cview);
			} else if (cview.getTemplate() != null) {
				cview.getTemplate().toBackOne(cview);
			}
			int o = symbols.indexOf(dsymb);
			// Never swaps into the last position, so the bottom entry of the list stays last. With
			// three entries, only index 0 can move down, to index 1.
			if (o >= symbols.size() - 2)
				return;
			DesignerSymbol swap = symbols.get(o + 1);
			symbols.set(o + 1, dsymb);
			symbols.set(o, swap);
			restack();
			requestLayout();
			return;
		}
		if (selectable instanceof DesignerSymbol) {
			DesignerSymbol dsymb = (DesignerSymbol) selectable;
			view cview = dsymb.getView();
			if (cview.getParentView() != null) {
				cviewcontainer parent = (cviewcontainer) cview.getParentView();
				parent.toBackOne(cview);
			}
			DesignerContainerSymbol parent = (DesignerContainerSymbol) dsymb.getParent();
			parent.sendBackward(dsymb);
		}
	}

	public final void sendToBack(Selectable selectable) {
		// selectables are symbols. Modify their order in the view.
		if (selectable instanceof DesignerContainerSymbol) {
			DesignerContainerSymbol dsymb = (DesignerContainerSymbol) selectable;
			cviewcontainer cview = (cviewcontainer) dsymb.getView();
			if (cview.getParentView() != null) {
				cviewcontainer parent = (cviewcontainer) cview.getParentView();
				parent.toBack(cview);
			} else if (cview.getTemplate() != null) {
				cview.getTemplate().toBack(cview);
			}
			int o = (int) dsymb.viewOrderProperty().get();
			// The target index is computed before removal: with three entries it is 1, so the
			// container lands just above the last entry.
			int toIndex = Math.max(0, symbols.size() - 2);    // Bottom of containers.
			symbols.remove(dsymb);
			symbols.add(toIndex, dsymb);
			restack();
			requestLayout();
			return;
		}
		if (selectable instanceof DesignerSymbol) {
			DesignerSymbol dsymb = (DesignerSymbol) selectable;
			view cview = dsymb.getView();
			if (cview.getParentView() != null) {
				cviewcontainer parent = (cviewcontainer) cview.getParentView();
				parent.toBack(cview);
			}
			DesignerContainerSymbol parent = (DesignerContainerSymbol) dsymb.getParent();
			parent.sendToBack(dsymb);
		}
	}

	public final void bringToFront(Selectable selectable) {
		// Selectable elements are symbols. Modify their order in the view.
		if (selectable instanceof DesignerContainerSymbol) {
			DesignerContainerSymbol dsymb = (DesignerContainerSymbol) selectable;
			cviewcontainer cview = (cviewcontainer) dsymb.getView();
			if (cview.getParentView() != null) {
				cviewcontainer parent = (cviewcontainer) cview.getParentView();
				parent.toFront(cview);
			} else if (cview.getTemplate() != null) {
				cview.getTemplate().toFront(cview);
			}
			symbols.remove(dsymb);
			// Index 0 becomes view order 0 after restack, which puts the container above all
			// others.
			int toIndex = 0;    // Top of containers.
			symbols.add(toIndex, dsymb);
			restack();
			requestLayout();
			return;
		}
		if (selectable instanceof DesignerSymbol) {
			DesignerSymbol dsymb = (DesignerSymbol) selectable;
			view cview = dsymb.getView();
			if (cview.getParentView() != null) {
				cviewcontainer parent = (cviewcontainer) cview.getParentView();
				parent.toFront(cview);
			}
			DesignerContainerSymbol parent = (DesignerContainerSymbol) dsymb.getParent();
			parent.bringToFront(dsymb);
		}

	}

	/** Gives each container the view order of its place in symbols (0 is the top). */
	private void restack() {
		for (int i = 0; i < symbols.size(); i++)
			symbols.get(i).viewOrderProperty().set(i);
	}

	public final double getZoom() {
		return scale.getX();    // We set and read same values.
	}

	@Override
	public void modelLoaded() {
		// Passes the currently loaded model to the controller.
		controller.loadModel(model);
	}
}
