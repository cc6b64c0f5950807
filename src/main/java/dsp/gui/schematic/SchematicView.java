/*
 * Shows a schematic as a JavaFX pane of symbol and wire nodes, with a themed background, an
 * optional tiled grid and a dashed rectangle around the selection. Wires are placed by a
 * replaceable router and indexed by the assigned names of the components at both ends, so moving
 * or re-selecting a symbol can find and reroute its wires. Mouse handling runs in two steps:
 * beginDrag records a start point scaled by the app's zoom, and each dragSelection call moves the
 * selected symbols by the change since the previous event. Wire drawing uses a pending Line that
 * is started at a port, stretched to the pointer and removed on cancel. Renames go through accept
 * and dispatch, and dispatch moves the wire list to the new name.
 */
package dsp.gui.schematic;

import dsp.graph.Component;
import dsp.graph.GraphOutputPort;
import dsp.graph.InputPort;
import dsp.graph.OutputPort;
import dsp.gui.app.DspAppController;
import dsp.gui.app.ThemeChangeListener;
import dsp.gui.app.infra.Env;
import dsp.gui.framework.Clipboard;
import dsp.gui.framework.Selectable;
import dsp.gui.framework.Selection;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.ViewWithSelection;
import dsp.gui.schematic.router.GridRouter;
import dsp.gui.schematic.router.LabelledTagRouter;
import dsp.gui.schematic.router.MultiSplineRouter;
import dsp.gui.schematic.router.SchematicRouter;
import dsp.gui.schematic.router.SignalLabelRouter;
import dsp.gui.schematic.router.SimpleRouter;
import dsp.gui.schematic.router.SimpleSplineRouter;
import dsp.model.DataModel;
import dsp.model.SchematicModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javafx.collections.SetChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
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
import javafx.scene.paint.Paint;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

/**
 * The Schematic View provides a diagram with onscreen elements for Symbols,
 * Nested Graphs, and Wires linking them together and facilitates interactivity.
 *
 */
public class SchematicView extends Pane implements ThemeChangeListener, UndoContext, ViewWithSelection, SymbolChangeListener {

    /**
     * Static, so shared by every view. backgroundColor and strokeColor are recomputed from the
     * configured theme on each layout pass and in applyTheme; applyTheme also resets the accent
     * and secondary colours.
     */
    public static Color backgroundColor = SchematicView.backgroundColorForTheme();
    public static Color strokeColor = SchematicView.strokeColorForTheme();
    public static Color accentColor = Color.DARKORANGE;
    public static Color secondaryColor = Color.BLANCHEDALMOND;
    public static Paint hoverPaint = Color.AQUA;

    /**
     * Kept so layoutChildren can compare the current fill with the theme colour and rebuild the
     * background only when it differs.
     */
    private BackgroundImage gridBackgroundImage;
    private BackgroundFill backgroundFill;
    private Background background;
    private Image gridImage;

    /**
     * Dashed outline around the selection. clearAll removes every child, this one included, so
     * layoutChildren adds it back before drawing.
     */
    private Rectangle selectionRect = new Rectangle();

    SchematicModel model;
    SchematicController controller;
    private SchematicRouter router = new GridRouter();

    Selection selection;
    Clipboard clipboard;
    /**
     * Maps an assigned name to the wires touching that component. registerWire adds a wire under
     * both end names, so a wire between two symbols sits in two lists, or twice in one list if
     * both ends share a name.
     */
    private HashMap<String, List<WireConnection>> wiresByName = new HashMap<String, List<WireConnection>>();

    /**
     * dragSelection overwrites these after each event, so each move applies only the change since
     * the previous mouse event, not the change since the drag began.
     */
    private double dragStartX;  // for relative movement we store scene coords, not local
    private double dragStartY;

    /**
     * Layout origin of the dragged symbol, recorded by beginDrag only when the event source is a
     * Symbol.
     */
    double symbolStartX;
    double symbolStartY;

    /**
     * Minimum corner of the selection bounds when the drag began; isSelectionMoved compares the
     * current bounds with it.
     */
    private double selectionStartX;
    private double selectionStartY;


    /**
     * Non-null only while a wire is being drawn; isDrawingWire and cancelWireDrawing test it.
     */
    private Line pendingWireLine = null;
    /**
     * Port where the pending wire started; cancelWireDrawing deselects it.
     */
    IoPortView pendingPort;


    /**
     * When set, cancelWireDrawing also deselects this port.
     */
    IoPortView hoverPort;


    /**
     * Last grid setting applied to the background. It starts true because the constructor always
     * installs the grid image, and layoutChildren compares it with the configuration to detect a
     * toggle.
     */
    private boolean gridVisible = true;

    Point2D anchorPoint = null;
    // the bounds to put around the current selection of symbols
    Rectangle2D selectionBounds = null;

    /**
     * One menu reused for the life of the view; showContextMenu clears and refills its items each
     * time.
     */
    ContextMenu contextMenu = new ContextMenu();

    /**
     * Only the exact theme value "Light" gives the light grey 0.8; any other value, null included,
     * gives the dark 0.2.
     */
    public static Color backgroundColorForTheme() {
        if ("Light".equals(Env.getCurrentConf().theme.getValue())) {
            return Color.gray(0.8);
        }
        return Color.gray(0.2);
    }

    /**
     * Mirror of the background choice (0.2 on light, 0.8 otherwise), so strokes always contrast
     * with the fill.
     */
    public static Color strokeColorForTheme() {
        if ("Light".equals(Env.getCurrentConf().theme.getValue())) {
            return Color.gray(0.2);
        }
        return Color.gray(0.8);
    }

    public SchematicView() {
        // Minimum size is 6400 by 1800 units.
        setMinSize(200 * 32, 50 * 36);

        // bg.png is loaded from the classpath beside this class and tiled in both directions.
        gridImage = new Image(getClass().getResourceAsStream("bg.png"));
        gridBackgroundImage = new BackgroundImage(gridImage, BackgroundRepeat.REPEAT, BackgroundRepeat.REPEAT, BackgroundPosition.DEFAULT, BackgroundSize.DEFAULT);
        // The grid is always shown at first, which matches the initial gridVisible value of true.
        backgroundFill = new BackgroundFill(backgroundColorForTheme(), CornerRadii.EMPTY, Insets.EMPTY);
        background = new Background(new BackgroundFill[]{backgroundFill}, new BackgroundImage[]{gridBackgroundImage});
        setBackground(background);


        // add selection rectangle
        getChildren().add(selectionRect);

        // Each view starts with its own empty model and selection, and a clipboard bound to this
        // view.
        model = new SchematicModel();
        selection = new Selection();
        clipboard = new Clipboard(this);

        this.setCache(false);
        // Null fill, so only the dashed outline is drawn and the symbols under it stay visible.
        this.selectionRect.setFill(null);

        // Any change to the selected set triggers a layout pass, and layoutChildren then moves or
        // hides the rectangle.
        selection.addSelectionListener(new SetChangeListener<Selectable>() {
            @Override
            public void onChanged(SetChangeListener.Change<? extends Selectable> change) {

                requestLayout();  // redraws the selection rectangle
            }
        });

        // Registers for theme changes, which arrive through applyTheme.
        DspAppController.getInstance().addThemeChangeListener(this);
    }

    /**
     * Runs on every JavaFX layout pass. It refreshes the static colours, rebuilds the background
     * only if the fill colour or the grid toggle changed, and places the selection rectangle. It
     * does not call super, so Pane's default resizing of managed children is not done here.
     */
    @Override
    protected void layoutChildren() {
        backgroundColor = backgroundColorForTheme();
        strokeColor = strokeColorForTheme();

        if ("Light".equals(Env.getCurrentConf().theme.getValue())) {
        }
        // first layout or background changed to new color
        if (!backgroundFill.getFill().equals(backgroundColor) || (gridVisible != Env.getCurrentConf().viewgrid.isEnabled())) {
            // Example: switching from dark to light makes backgroundColor grey 0.8, which differs
            // from the stored grey 0.2 fill, so the background is rebuilt once and later passes
            // skip this block.
            gridVisible = Env.getCurrentConf().viewgrid.isEnabled();
            // An empty image array leaves only the colour fill when the grid is turned off.
            BackgroundImage[] images = new BackgroundImage[]{};
            if (gridVisible) {
                gridBackgroundImage = new BackgroundImage(gridImage, BackgroundRepeat.REPEAT, BackgroundRepeat.REPEAT, BackgroundPosition.DEFAULT, BackgroundSize.DEFAULT);
                images = new BackgroundImage[]{gridBackgroundImage};
            }
            backgroundFill = new BackgroundFill(backgroundColorForTheme(), CornerRadii.EMPTY, Insets.EMPTY);
            background = new Background(new BackgroundFill[]{backgroundFill}, images);
            setBackground(background);
        }

        // An explicitly set selectionBounds takes priority over the bounds computed from the
        // selection; if both are null, the rectangle is hidden.
        Rectangle2D bounds = selectionBounds;
        if (bounds == null) {
            bounds = selection.getBounds();
        }

        if (bounds != null) {
            // Checked because clearAll may have removed the rectangle along with every other
            // child.
            if (!getChildren().contains(selectionRect)) {
                getChildren().add(selectionRect);
            }

            selectionRect.setLayoutX(bounds.getMinX());
            selectionRect.setLayoutY(bounds.getMinY());
            selectionRect.setWidth(bounds.getWidth());
            selectionRect.setHeight(bounds.getHeight());
            selectionRect.setVisible(true);
            selectionRect.setStroke(strokeColor);
            selectionRect.setStrokeWidth(1);
            selectionRect.getStrokeDashArray().addAll(10d, 10d);
        } else {
            // With nothing to outline, the rectangle stays a child but is hidden.
            selectionRect.setVisible(false);
        }
    }

    /**
     * Routes or reroutes the wire with the current router, then raises it above the symbols. A
     * wire counts as registered once it is a child, so repeated calls from select and setRouter
     * only reroute and never duplicate map entries.
     */
    public final void addWire(WireConnection wc) {
        router.route(this, wc);
        wc.toFront();   // ensure wires are always drawn on top of symbols
        if (!containsWire(wc)) {
            registerWire(wc);
        }
    }

    /**
     * Starts an interactive wire as a zero-length line at the port centre. updateWireDrawing moves
     * its end and cancelWireDrawing removes it.
     */
    final void startWireDrawing(IoPortView startPort) {
        pendingPort = startPort;
        pendingWireLine = new Line();
        double startX = startPort.getCenterX();
        double startY = startPort.getCenterY();
        pendingWireLine.setStartX(startX);
        pendingWireLine.setStartY(startY);
        pendingWireLine.setEndX(startX);
        pendingWireLine.setEndY(startY);
        pendingWireLine.setStroke(strokeColor);
        this.getChildren().add(pendingWireLine);
    }

    // removes the wire being drawn and unmarks its ports
    final void cancelWireDrawing() {
        // Makes cancel a no-op when no wire is being drawn, so callers need not check first.
        if (pendingWireLine != null) {
            if (pendingPort != null) {
                pendingPort.setSelected(false);
            }
            if (hoverPort != null) {
                hoverPort.setSelected(false);
            }
            this.getChildren().remove(pendingWireLine);
            pendingWireLine = null;
        }
    }

    /**
     * The coordinates are used as given for the line end, and the line is a child of this pane, so
     * they must be in this pane's coordinate space.
     */
    public final void updateWireDrawing(double mouseX, double mouseY) {
        if (pendingWireLine != null) {
            pendingWireLine.setEndX(mouseX);
            pendingWireLine.setEndY(mouseY);
        }
    }

    public final boolean isDrawingWire() {
        return (pendingWireLine != null);
    }

    /**
     * Afterwards layoutChildren falls back to the bounds computed from the current selection.
     */
    public final void clearSelectionBounds() {
        this.selectionBounds = null;
        selection.getBounds();
    }

    public final boolean hasSelectionBounds() {
        return selectionBounds != null;
    }

    /**
     * Undoes zoom. Example: sceneX 300 at scaleLevel 1.5 gives 200, so drag deltas match layout
     * units.
     */
    private static double scaledX(MouseEvent mouseEvent) {
        return mouseEvent.getSceneX() / DspAppController.getInstance().scaleLevel;
    }

    private static double scaledY(MouseEvent mouseEvent) {
        return mouseEvent.getSceneY() / DspAppController.getInstance().scaleLevel;
    }

    /**
     * Records the pointer start, the dragged symbol's origin and the selection's origin, which
     * later calls to dragSelection and isSelectionMoved rely on.
     */
    public final void beginDrag(MouseEvent ev) {
        dragStartX = scaledX(ev);
        dragStartY = scaledY(ev);

        Object o = ev.getSource();
        if (o instanceof Symbol) {
            Symbol symbol = (Symbol) o;
            symbolStartX = symbol.getLayoutX();
            symbolStartY = symbol.getLayoutY();
        }

        // With no selection the method returns early, so selectionStartX and selectionStartY keep
        // their values from an earlier drag.
        Rectangle2D bounds = selection.getBounds();
        if (bounds == null) {
            return;
        }

        selectionStartX = bounds.getMinX();
        selectionStartY = bounds.getMinY();
    }

    /**
     * Moves every selected symbol by the pointer change since the last event. Example: bounds min
     * X 10, pointer moves by -15, so newMinX is -5, changeX is set to 0 and the selection stops at
     * the left edge instead of going negative. Because the start point was already updated, that
     * blocked motion is dropped, not carried into later events.
     */
    public final void dragSelection(MouseEvent ev) {
        Rectangle2D bounds = selection.getBounds();
        if (bounds == null) {
            return;
        }
        double changeX = scaledX(ev) - dragStartX;
        double changeY = scaledY(ev) - dragStartY;

        dragStartX = scaledX(ev);
        dragStartY = scaledY(ev);

        // this stops dragging to the top and left if no movement space.
        double newMinX = bounds.getMinX() + changeX;
        double newMinY = bounds.getMinY() + changeY;

        if (newMinX < 0 && changeX < 0) {
            changeX = 0;
        }
        if (newMinY < 0 && changeY < 0) {
            changeY = 0;
        }

        // Grows the pane when the selection would pass its right or bottom edge; the new size is
        // the moved selection's far edge.
        if ((bounds.getMaxX() + changeX > this.getWidth())) {
            this.setWidth(newMinX + bounds.getWidth());
        }
        if (bounds.getMaxY() + changeY > this.getHeight()) {
            this.setHeight(newMinY + bounds.getHeight());
        }

        // Only Symbols move. select then reroutes each moved symbol's wires and stores its new
        // position.
        for (Selectable s : selection.getSelectables()) {
            if (s instanceof Symbol) {
                Symbol som = (Symbol) s;
                som.setLayoutX(som.getLayoutX() + changeX);
                som.setLayoutY(som.getLayoutY() + changeY);
                select(som);
            }
        }
    }

    /**
     * Returns true only when som is selected and the selection's minimum corner differs from the
     * one recorded in beginDrag. The doubles are compared exactly, so any fractional shift counts
     * as a move.
     */
    public final boolean isSelectionMoved(Symbol som) {
        if (!selection.isSelected(som)) {
            return false;
        }

        Rectangle2D bounds = selection.getBounds();
        if (bounds == null) {
            return false;
        }

        if (selectionStartX == bounds.getMinX() && selectionStartY == bounds.getMinY()) {
            return false;
        }

        return true;
    }

    /**
     * Despite the name, this does not add s to the Selection. It casts to Symbol, so any other
     * Selectable throws ClassCastException, reroutes the symbol's wires, and stores its layout
     * position as "x y" in the visualcues attribute.
     */
    @Override
    public final void select(Selectable s) {
        Symbol som = (Symbol) s;
        // find the connected wires
        List<WireConnection> wcs = getWires(som);

        if (wcs != null) {
            // Loops over a copy so that, if addWire registers the wire and appends it to this same
            // list, no ConcurrentModificationException occurs.
            List<WireConnection> copy = new ArrayList<>();
            copy.addAll(wcs);
            for (WireConnection wc : copy) {
                addWire(wc);  // reroute wire
            }
        }
        // record the current locus on screen
        som.getComponent().setAttribute("visualcues", som.getLayoutX()+" "+som.getLayoutY());

    }

    /**
     * Snaps down to a 12-unit grid offset by 1, because the int cast truncates. Example: layoutX
     * 30 gives (int) 2.5 = 2, so 2 * 12 + 1 = 25; layoutX 25 stays 25. It returns true and
     * reroutes the symbol's wires only if it moved the symbol.
     */
    public final boolean snapToGrid(Symbol s) {
        if (!Env.getCurrentConf().viewgridsnap.isEnabled()) {
            return false;
        }
        boolean reselect = false;
        double targetLayoutX = 1 + ((int) (s.getLayoutX() / 12.0) * 12.0);
        double targetLayoutY = 1 + ((int) (s.getLayoutY() / 12.0) * 12.0);
        if (targetLayoutX != s.getLayoutX()) {
            s.setLayoutX(targetLayoutX);
            reselect = true;
        }
        if (targetLayoutY != s.getLayoutY()) {
            s.setLayoutY(targetLayoutY);
            reselect = true;
        }
        if (reselect) {
            select(s);
        }
        return reselect;
    }



    // getters and setters

    @Override
    public final DataModel getDataModel() {
        return model;
    }

    public final SchematicModel getSchematicModel() {
        return model;
    }

    public final SchematicController getController() {
        return controller;
    }

    @Override
    public final Selection getSelection() {
        return selection;
    }

    public final Clipboard getClipboard() {
        return clipboard;
    }

    /**
     * Swaps the routing strategy and reroutes every wire child. It iterates a copy because addWire
     * calls toFront, which reorders this pane's children during the loop.
     */
    public final void setRouter(SchematicRouter sr) {
        this.router = sr;

        List<javafx.scene.Node> copy = new LinkedList<>();
        copy.addAll(this.getChildren());
        copy.stream().forEach((n) -> {
            if (n instanceof WireConnection) {
                WireConnection wc = (WireConnection) n;
                addWire(wc); // reroute with wire appropriate to new router
            }
        });
    }

    // Wire handling

    private boolean containsWire(WireConnection wc) {
        // Membership in the children list is the registration test. unregisterWire removes the
        // child, so a later addWire registers the wire again.
        return (this.getChildren().contains(wc));
    }

    // add a wire to the view and to the internal maps of connections
    public final void registerWire(WireConnection wire) {
        // Keys the wire under the assigned names of the components behind its input and output
        // views, so it can be found from either end.
        this.getChildren().add(wire);
        List<WireConnection> inputWires = getOrCreateWires(wire.inputView.symbol.getComponent().getAssignedName());
        List<WireConnection> outputWires = getOrCreateWires(wire.outputView.symbol.getComponent().getAssignedName());

        inputWires.add(wire);
        outputWires.add(wire);
    }

    // unregister a removed wire and erase it
    public final void unregisterWire(WireConnection wire) {
        // Layout is requested on both port views so they redraw without the wire.
        wire.inputView.requestLayout();
        wire.outputView.requestLayout();
        this.getChildren().remove(wire);

        // getOrCreateWires never returns null; for a name with no entry it inserts an empty list.
        List<WireConnection> inputWires = getOrCreateWires(wire.inputView.symbol.getComponent().getAssignedName());
        List<WireConnection> outputWires = getOrCreateWires(wire.outputView.symbol.getComponent().getAssignedName());


        if (inputWires != null) {
            inputWires.remove(wire);
        }

        if (outputWires != null) {
            outputWires.remove(wire);
        }

    }

    // add a symbol to the view
    public final void addSymbol(Symbol s) {
        // Adds only the node. The symbol has no wire-map entry until a wire is registered for its
        // name.
        this.getChildren().add(s);

    }

    /**
     * Returns the live list held by the map, or null if no list was ever created for that name;
     * select checks for null.
     */
    public final List<WireConnection> getWires(Symbol destination) {
        return wiresByName.get(destination.getComponent().getAssignedName());
    }

    /**
     * Returns the first wire whose input port is inPort or its peer, compared by identity, or null
     * if none matches.
     */
    public final WireConnection findInputWire(Symbol destination, InputPort inPort) {
        List<WireConnection> wires = wiresByName.get(destination.getComponent().getAssignedName());
        if (wires == null) {
            return null;
        }

        for (WireConnection candidate : wires) {
            if (candidate.inputPort == inPort || candidate.inputPort == inPort.getPeer()) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Always returns a new set, empty when nothing matches. If the destination has no list and
     * outPort is a GraphOutputPort, it searches under the name of the wrapped port's parent
     * instead. Matching is by identity on outPort or its peer, and the lookup may leave empty map
     * entries behind.
     */
    public final Set<WireConnection> getOutputWires(Component destination, OutputPort outPort) {
        Set<WireConnection> results = new HashSet<>();
        List<WireConnection> wires = wiresByName.get(destination.getAssignedName());
        if (wires == null) {
            if (outPort instanceof GraphOutputPort) {
                Component parent = ((GraphOutputPort) outPort).getWrappedPort().getParent();
                this.getOrCreateWires(parent.getAssignedName());
                wires = wiresByName.get(parent.getAssignedName());
                if (wires == null) {
                    return results;
                }
            } else {
                this.getOrCreateWires(destination.getAssignedName());
                wires = wiresByName.get(destination.getAssignedName());
                if (wires == null) {
                    return results;
                }
            }
        }

        for (WireConnection candidate : wires) {
            if (candidate.outputPort == outPort || candidate.outputPort == outPort.getPeer()) {
                results.add(candidate);
            }
        }
        return results;
    }

    // drop the wire list kept for a symbol
    public final void forgetSymbolWires(Symbol toForget) {
        // Removes only this name's list; the same wires stay in the other end's list and as
        // children.
        wiresByName.remove(toForget.getComponent().getAssignedName());
    }

    // removes a single symbol from the schematic
    public final void removeSymbol(Symbol toRemove) {
        // Leaves the wires untouched; callers use removeWires and forgetSymbolWires for those.
        this.getChildren().remove(toRemove);
        toRemove.removed();
    }

    /**
     * A null set is accepted as a no-op.
     */
    public final void removeWires(Set<WireConnection> wcs) {
        if (wcs == null) {
            return;
        }

        for (WireConnection wc : wcs) {
            unregisterWire(wc);
        }
    }

    // get existing or create new empty list
    private List<WireConnection> getOrCreateWires(String symName) {
        // The empty list is stored before it is returned, so later plain lookups of the same name
        // find it.
        List<WireConnection> r = wiresByName.get(symName);
        if (r == null) {
            r = new ArrayList<>();
            wiresByName.put(symName, r);
        }

        return r;
    }

    /**
     * Clears the selection first, calls removed() on each symbol as removeSymbol does, then drops
     * every child, the selection rectangle included, and empties the wire map.
     */
    public final void clearAll() {
        selection.clearSelection();
        for (javafx.scene.Node n : this.getChildren()) if (n instanceof Symbol) ((Symbol) n).removed(); // as removeSymbol does
        this.getChildren().clear();
        wiresByName.clear();
    }

    /**
     * p is in this pane's coordinates. The first hit in child order wins. Since addWire moves
     * wires to the end of the list, a symbol under a wire is found before the wire. Wires are
     * tested by bounding box, so points near a wire but inside its box also hit it.
     */
    public final javafx.scene.Node nodeAt(javafx.geometry.Point2D p) {
        List<javafx.scene.Node> copy = new ArrayList<>();
        copy.addAll(this.getChildren());
        for (javafx.scene.Node n : copy) {
            if (n instanceof Symbol) {
                Symbol s = (Symbol) n;
                if (s.getBoundsInParent().contains(p)) {
                    return s;
                }
            }
            if (n instanceof WireConnection) {
                WireConnection wc = (WireConnection) n;
                if (wc.getBoundsInParent().contains(p)) {
                    return wc;
                }
            }
        }
        return null;
    }

    /**
     * Recomputes the static colours, then lets each symbol and wire restyle itself. Iteration
     * order over the HashSet copy is unspecified, and only wires receive newdark.
     */
    @Override
    public final void applyTheme(boolean newdark) {
        // browse Symbols and WireConnections
        backgroundColor = "Light".equals(Env.getCurrentConf().theme.getValue()) ? Color.gray(0.8) : Color.gray(0.2);
        strokeColor = "Light".equals(Env.getCurrentConf().theme.getValue()) ? Color.gray(0.2) : Color.gray(0.8);
        accentColor = Color.DARKORANGE;
        secondaryColor = Color.BLANCHEDALMOND;

        Set<javafx.scene.Node> ns = new HashSet<>();
        ns.addAll(this.getChildren());
        for (javafx.scene.Node n : ns) {
            if (n instanceof Symbol) {
                Symbol s = (Symbol) n;
                s.themeChanged();
            } else if (n instanceof WireConnection) {
                WireConnection w2 = (WireConnection) n;
                w2.applyTheme(newdark);
            }
        }
        this.requestLayout(); // take changed colours into account
    }

    /**
     * Unites the bounds of all symbol children. Example: symbols spanning x 100..180 and 300..360
     * give minX 100 and width 260. With no symbols, minX stays at the pane width and maxX at 0, so
     * EMPTY is returned.
     */
    public final Rectangle2D getContentBounds() {
        double minX = this.getWidth();
        double minY = this.getHeight();
        double maxX = 0, maxY = 0;
        for (javafx.scene.Node n : this.getChildren()) {
            if (n instanceof Symbol) {
                Symbol s = (Symbol) n;
                minX = Math.min(minX, s.getBoundsInParent().getMinX());
                minY = Math.min(minY, s.getBoundsInParent().getMinY());
                maxX = Math.max(maxX, s.getBoundsInParent().getMaxX());
                maxY = Math.max(maxY, s.getBoundsInParent().getMaxY());
            }
        }
        if (maxX < minX || maxY < minY) return Rectangle2D.EMPTY; // no symbol
        return new Rectangle2D(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Reroutes the changed symbol's wires and drops any explicit bounds, so the rectangle again
     * follows the selection.
     */
    @Override
    public final void symbolChanged(Selectable symbol) {
        select(symbol);
        selectionBounds = null;
        selection.getBounds();
        requestLayout();
    }


    // general handling for dispatched dialog entries
    @Override
    public final boolean accept(Object obj, String property, String inputValue) {
        // reject duplicate and empty names
        if ("assignedName".equals(property)) {
            if (inputValue == null) {
                return false;
            }
            if (inputValue.length() <= 0) {
                return false;
            }
            // Names are compared exactly, so "Gain" and "gain" count as different. Only symbols in
            // this view are checked.
            Symbol s = findSymbol(inputValue);
            if (s == null) {
                return true;
            }
        } // in all other cases, give up
        return false;
    }

    /**
     * Precondition: obj is a Component and a symbol with its old name is in this view. The symbol
     * and the wire list are looked up before the rename because both are keyed by the old name.
     * Example: renaming a to b moves a's list, or null if a had none, to key b.
     */
    @Override
    public final void dispatch(Object obj, String property, String inputValue) {
        Component conn = (Component) obj;
        if ("assignedName".equals(property)) {
            Symbol s = findSymbol(conn.getAssignedName());
            List<WireConnection> wcs = wiresByName.get(conn.getAssignedName());
            wiresByName.remove(conn.getAssignedName());
            conn.setAssignedName(inputValue);
            wiresByName.put(conn.getAssignedName(), wcs);
            s.requestLayout(); // redraw label
        }
    }

    /**
     * Linear scan returning the first symbol with that exact name, or null. The argument must not
     * be null, because equals is called on it.
     */
    public final Symbol findSymbol(String newAssignedName) {
        for (javafx.scene.Node n : this.getChildren()) {
            if (n instanceof Symbol) {
                Symbol s2 = (Symbol) n;
                if (newAssignedName.equals(s2.getComponent().getAssignedName())) {
                    return s2;
                }
            }
        }
        return null;
    }

    /**
     * Shows no menu unless the selection holds a symbol or the clipboard has content. The items
     * are rebuilt on every call.
     */
    public final void showContextMenu(MouseEvent ev) {

        if (!(selection.containsSymbol() || clipboard.isNotEmpty())) {
            return;
        }

        contextMenu.getItems().clear();

        MenuItem cutItem = new MenuItem("Cut");
        // Bound, not set once, so the enabled state follows the selection and clipboard while the
        // menu is open.
        cutItem.disableProperty().bind(selection.containsSymbolProperty().not());
        cutItem.setOnAction((ae) -> {
            controller.cutSelection();
        });

        MenuItem copyItem = new MenuItem("Copy");
        copyItem.disableProperty().bind(selection.containsSymbolProperty().not());
        copyItem.setOnAction((ae) -> {
            clipboard.copySelection();
        });

        MenuItem pasteItem = new MenuItem("Paste");
        pasteItem.disableProperty().bind(clipboard.containsSymbolsProperty().not());
        pasteItem.setOnAction((ae) -> {
            controller.pasteFromClipboard();
        });

        MenuItem deleteItem = new MenuItem("Delete");
        deleteItem.disableProperty().bind(selection.anySelectedProperty().not());
        deleteItem.setOnAction((ae) -> {
            controller.deleteSelection();
        });

        MenuItem graphItem = new MenuItem("Wrap in a graph");
        graphItem.disableProperty().bind(selection.multipleSymbolsProperty().not());
        graphItem.setOnAction((ae) -> {
        });

        contextMenu.getItems().add(cutItem);
        contextMenu.getItems().add(copyItem);
        contextMenu.getItems().add(pasteItem);
        contextMenu.getItems().add(deleteItem);

        // if a single symbol is selected, allow adding more menu items
        if (selection.getSelectables().size() == 1) {
            Selectable sel = selection.getSelectables().iterator().next();
            if (sel instanceof Symbol) {
                ((Symbol) sel).addSymbolContextMenuItems(contextMenu);
            }
        }

        // Placed at the mouse's screen coordinates.
        contextMenu.show(this, ev.getScreenX(), ev.getScreenY());
    }

    /**
     * Clears the selection, then adds every child that implements Selectable.
     */
    public final void selectAll() {
        selection.clearSelection();
        for (javafx.scene.Node n : new ArrayList<>(this.getChildren())) {
            if (n instanceof Selectable) {
                selection.addToSelection((Selectable) n);
            }
        }
    }

    /**
     * The complement is collected before clearSelection, so the test against the old selection
     * runs while it still holds its old entries.
     */
    public final void invertSelection() {
        Set<Selectable> toSelect = new HashSet<>();
        Set<Selectable> prevSelected = selection.getSelectables();
        for (javafx.scene.Node n : this.getChildren()) {
            if (n instanceof Selectable && !prevSelected.contains(n)) {
                toSelect.add((Selectable) n);
            }
        }
        selection.clearSelection();
        for (Selectable sn : toSelect) {
            selection.addToSelection(sn);
        }
    }

    /**
     * Created once on first use; list order sets the cycle order.
     */
    private List<SchematicRouter> routers = null;
    public final void cycleRouter() {
        if (routers == null) {
            routers = new ArrayList<>();
            routers.add(new GridRouter());
            routers.add(new LabelledTagRouter());
            routers.add(new MultiSplineRouter());
            routers.add(new SignalLabelRouter());
            routers.add(new SimpleRouter());
            routers.add(new SimpleSplineRouter());
        }
        System.out.println("nextRouter");
        // Finds the current router by class and installs the next one, wrapping at the end.
        // Example: SimpleSplineRouter at index 5 gives (5 + 1) % 6 = 0, which is GridRouter. If
        // the current class is not in the list, nothing changes.
        for (int ri = 0; ri < routers.size(); ri++) {
            if (this.router.getClass().equals(routers.get(ri).getClass())) {
                int next_ri = (ri + 1) % routers.size();
                this.setRouter(routers.get(next_ri));
                System.out.println("  Router: " + this.router.getClass());
                this.requestLayout();
                break;
            }
        }
    }

}
