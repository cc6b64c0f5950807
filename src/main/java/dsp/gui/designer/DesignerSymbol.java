package dsp.gui.designer;

import dsp.gui.actions.designer.DesignerSymbolResizeAction;
import dsp.gui.designer.model.propHelper;
import dsp.gui.designer.model.property;
import dsp.gui.designer.model.view;
import dsp.gui.framework.Selectable;
import dsp.gui.schematic.SchematicView;
import dsp.runner.Runner;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.control.ContextMenu;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/** The canvas node of one VSTGUI view: placed and sized from the view's origin and size,
 * drawn with its bitmap or colour, selectable, movable and resizable from its corner handle. */
public class DesignerSymbol extends Pane implements Selectable, PropertyChangeListener {
	private static final double HANDLE = 7;

	protected DesignerView designerView;
	protected view modelView;
	/** Frame of the symbol; subclasses fill it or hide its stroke. */
	protected Rectangle backgroundShape = new Rectangle();
	/** Background from the bitmap; null means load it again. */
	protected Background scaledBackground;
	/** Background used when there is no bitmap (e.g. a container's colour). */
	protected Background fillBackground;
	protected Image bitmapImage;
	protected Object cache, layoutCache, styleCache;
	/** Clickable frame around an editor inside the symbol. */
	protected double margin = 6;

	private boolean selected = false;
	private DesignerSymbolGroup group;
	private Rectangle handle = new Rectangle(HANDLE, HANDLE, SchematicView.accentColor);
	private double lastX, lastY;
	private Bounds resizeFrom;

	public DesignerSymbol(DesignerView designerView) {
		this.designerView = designerView;
		backgroundShape.setFill(Color.TRANSPARENT);
		backgroundShape.setStroke(Color.gray(0.5, 0.6));
		backgroundShape.setManaged(false);
		handle.setManaged(false);
		handle.setMouseTransparent(true);
		getChildren().add(backgroundShape);
	}

	/** Binds the model view and takes its origin and size. */
	public void create(view v) {
		modelView = v;
		applyGeometry();
	}

	/** Takes the given property from the model, or all of them when it is null. */
	public void applyFromModel(property p) {
		if (p == null || p == modelView.origin || p == modelView.size) {
			applyGeometry();
		}
		if (p == null || p == modelView.bitmap || p == modelView.style) {
			scaledBackground = null;
		}
		requestLayout();
	}

	/** Follows the model's property changes; installs the resize and live-control gestures. */
	public void setupEvents() {
		modelView.addPropertyChangeListener(this);
		addEventFilter(MouseEvent.MOUSE_PRESSED, this::handlePressed);
		addEventFilter(MouseEvent.MOUSE_DRAGGED, this::handleDragged);
		addEventFilter(MouseEvent.MOUSE_RELEASED, this::handleReleased);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		applyFromModel(e == null ? null : modelView.getProperty(e.getPropertyName()));
	}

	private void applyGeometry() {
		Point2D origin = propHelper.parsePoint(modelView.getOrigin());
		if (origin != null) {
			setLayoutX(origin.getX());
			setLayoutY(origin.getY());
		}
		Point2D size = propHelper.parsePoint(modelView.getSize());
		if (size != null) {
			setPrefSize(size.getX(), size.getY());
			setWidth(size.getX());
			setHeight(size.getY());
		}
	}

	@Override
	protected void layoutChildren() {
		if (backgroundShape.getParent() != this) {
			getChildren().add(0, backgroundShape);
		}
		backgroundShape.setWidth(getWidth());
		backgroundShape.setHeight(getHeight());
		if (scaledBackground == null && modelView != null && modelView.getBitmap() != null) {
			Image image = designerView.model.loadImage(modelView.getBitmap());
			if (image != null) {
				scaledBackground = new Background(new BackgroundImage(image, BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT,
						null, new BackgroundSize(1, 1, true, true, false, false)));
			}
		}
		Background background = scaledBackground != null ? scaledBackground : fillBackground;
		if (getBackground() != background) {
			setBackground(background);
		}
		super.layoutChildren();
		if (selected && handle.getParent() != this) {
			getChildren().add(handle);
		}
		handle.relocate(getWidth() - HANDLE, getHeight() - HANDLE);
	}

	// Mouse: the corner handle of a selected symbol resizes it; while the graph runs, gestures go to the control.
	void handlePressed(MouseEvent e) {
		lastX = e.getSceneX();
		lastY = e.getSceneY();
		if (Runner.isRunning()) {
			onMousePressed(e);
		} else if (selected && e.getX() >= getWidth() - HANDLE && e.getY() >= getHeight() - HANDLE) {
			resizeFrom = modelBounds();
			e.consume();
		}
	}

	void handleDragged(MouseEvent e) {
		double dx = e.getSceneX() - lastX, dy = e.getSceneY() - lastY;
		lastX = e.getSceneX();
		lastY = e.getSceneY();
		if (Runner.isRunning()) {
			onDrag(dx, dy);
		} else if (resizeFrom != null) {
			double zoom = designerView.getZoom();
			modelView.setSize(Math.max(HANDLE, getWidth() + dx / zoom) + "," + Math.max(HANDLE, getHeight() + dy / zoom));
			onResized(dx / zoom, dy / zoom);
			e.consume();
		}
	}

	void handleReleased(MouseEvent e) {
		if (resizeFrom != null) {
			designerView.controller.getUndoManager().execute(new DesignerSymbolResizeAction(designerView.model, designerView,
					"Resize " + this, this, resizeFrom, modelBounds()));
			resizeFrom = null;
			e.consume();
		}
	}

	private Bounds modelBounds() {
		return new BoundingBox(getLayoutX(), getLayoutY(), getWidth(), getHeight());
	}

	/** Hooks for the controls: mouse press and drag while the graph runs, size changed by the handle. */
	protected void onMousePressed(MouseEvent e) {
	}

	protected void onDrag(double dx, double dy) {
	}

	protected void onResized(double dw, double dh) {
	}

	@Override
	public void select() {
		selected = true;
		setBorder(new Border(new BorderStroke(SchematicView.accentColor, BorderStrokeStyle.SOLID, null, BorderWidths.DEFAULT)));
		requestLayout();
	}

	@Override
	public void deselect() {
		selected = false;
		setBorder(null);
		getChildren().remove(handle);
	}

	public boolean isSelected() {
		return selected;
	}

	/** Bounds in the coordinates of the DesignerView (a symbol inside a container is offset by it). */
	@Override
	public Bounds getSelectableBoundsInParentView() {
		double x = getLayoutX(), y = getLayoutY();
		if (getParent() instanceof DesignerContainerSymbol) {
			x += getParent().getLayoutX();
			y += getParent().getLayoutY();
		}
		return new BoundingBox(x, y, getWidth(), getHeight());
	}

	public view getView() {
		return modelView;
	}

	public void themeChanged() {
		requestLayout();
	}

	/** The designer's menus are shown by DesignerView.showContextMenu; a symbol has none of its own. */
	public ContextMenu getContextMenu() {
		return null;
	}

	public DesignerSymbolGroup getGroup() {
		return group;
	}

	@Override
	public String toString() {
		return modelView == null ? super.toString() : modelView.friendlyString();
	}
}
