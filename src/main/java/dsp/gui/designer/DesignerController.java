/*
 * Edits a VST GUI design on a JavaFX canvas. It turns model views into designer symbols and turns
 * mouse and keyboard input on the canvas and its symbols into selection changes. Edits such as
 * adds, pastes, deletes, cuts and moves run as undoable actions through the shared UndoManager.
 * One instance is reached through getInstance, and bindView must run first, because nearly every
 * method reads or writes the bound DesignerView's model, selection, clipboard and drag fields. A
 * symbol press records start positions, dragging moves the selection, and the release commits the
 * move as one action; designs load from ".des" files and are rebuilt later on the UI thread.
 */
package dsp.gui.designer;

import dsp.graph.ControlPort;
import dsp.graph.Graph;
import dsp.gui.actions.designer.AddDesignSymbolAction;
import dsp.gui.actions.designer.ContainerSelectionMoveAction;
import dsp.gui.actions.designer.DeleteOrCutSelectionAction;
import dsp.gui.actions.designer.MixedSelectionMoveAction;
import dsp.gui.actions.designer.PasteAction;
import dsp.gui.actions.designer.SelectionMoveAction;
import dsp.gui.actions.designer.SymbolsSelectionMoveAction;
import dsp.gui.app.DspAppController;
import dsp.gui.designer.model.ViewFactory;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.bitmap;
import dsp.gui.designer.model.classes.canimknob;
import dsp.gui.designer.model.classes.chorizontalswitch;
import dsp.gui.designer.model.classes.cknob;
import dsp.gui.designer.model.classes.cliveview;
import dsp.gui.designer.model.classes.conoffbutton;
import dsp.gui.designer.model.classes.crockerswitch;
import dsp.gui.designer.model.classes.cslider;
import dsp.gui.designer.model.classes.ctextlabel;
import dsp.gui.designer.model.classes.cverticalswitch;
import dsp.gui.designer.model.classes.cviewcontainer;
import dsp.gui.designer.model.classes.cvumeter;
import dsp.gui.designer.model.controltag;
import dsp.gui.designer.model.font;
import dsp.gui.designer.model.propHelper;
import dsp.gui.designer.model.view;
import dsp.gui.designer.theme.DesignerTheme;
import dsp.gui.designer.theme.Style;
import dsp.gui.framework.Selectable;
import dsp.gui.framework.Selection;
import dsp.gui.framework.UndoManager;
import dsp.gui.framework.UndoableAdapter;
import dsp.gui.schematic.SchematicController;
import dsp.runner.Runner;
import dsp.util.Logger;
import dsp.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class DesignerController {

    /**
     * Lazily created by getInstance; the static refreshControls checks it for null, so it can be
     * called before any designer exists.
     */
    private static DesignerController instance = null;
    /**
     * Null until bindView; getModel tolerates that, but the other members that dereference it
     * assume a view is bound.
     */
    private DesignerView view;

    /**
     * Every edit runs through this manager so it can be undone; it has to be set with
     * setUndoManager before the first edit, load or clear, since those call it without a null
     * check.
     */
    UndoManager undoManager;

    /**
     * These combinations need the Control key itself rather than the platform shortcut key, and
     * because no other modifier is marked as ignored, also holding Shift or Alt stops a match.
     */
    private KeyCombination copyKey = new KeyCodeCombination(KeyCode.C, KeyCombination.CONTROL_DOWN);

    private KeyCombination pasteKey = new KeyCodeCombination(KeyCode.V, KeyCombination.CONTROL_DOWN);

    private KeyCombination cutKey = new KeyCodeCombination(KeyCode.X, KeyCombination.CONTROL_DOWN);

    private KeyCombination saveKey = new KeyCodeCombination(KeyCode.S, KeyCombination.CONTROL_DOWN);

    private KeyCombination undoKey = new KeyCodeCombination(KeyCode.Z, KeyCombination.CONTROL_DOWN);

    /**
     * Creates the controller on the first call and returns the same one afterwards; no view is
     * bound yet, so callers still need bindView.
     */
    public static DesignerController getInstance() {
        if (instance == null) {
            instance = new DesignerController();
        }
        return instance;
    }

    DesignerController() {
    }

    /**
     * Links view and controller both ways and installs the canvas handlers. The key handler is
     * added as an event filter, so it sees key presses in the capture phase before any focused
     * symbol inside the view does.
     */
    public final void bindView(final DesignerView view) {
        this.view = view;
        this.view.controller = this;

        this.view.setOnDragDropped(new DesignerControllerDropHandler(this));
        this.view.setOnDragOver(new DesignerControllerDragOverHandler(this));
        this.view.setOnMouseClicked(new DesignerControllerClickHandler(this));
        this.view.setOnMouseMoved(new DesignerControllerMouseMoveHandler(this));
        this.view.setOnMouseDragged(new DesignerControllerRubberBandHandler(this));
        this.view.setOnMousePressed(new DesignerControllerBackgroundPressHandler(this));
        this.view.addEventFilter(KeyEvent.KEY_PRESSED, new DesignerControllerKeyHandler(this));
    }

    /**
     * The selection is copied to the clipboard before the action removes it; the true flag is what
     * separates a cut from deleteSelection, which passes false.
     */
    public final void cutSelection() {
        this.view.clipboard.copySelection();
        DeleteOrCutSelectionAction action = new DeleteOrCutSelectionAction(true, getModel(), this.view, "Cut selection");
        undoManager.execute(action);
    }

    public final void copySelection() {
        this.view.clipboard.copySelection();
    }

    /**
     * Decides whether a paste may go ahead, then runs it as an undoable PasteAction. The selection
     * pass counts selected containers in ccount, keeping the last one as target, and remembers the
     * container parent of the last selected leaf symbol; the clipboard pass counts leaf symbols in
     * lcount.
     */
    public final void pasteSelection() {
        int ccount = 0;
        int lcount = 0;
        DesignerContainerSymbol targetContainer = null;
        DesignerContainerSymbol parentContainer = null;

        for (Selectable sel : this.view.selection.getSelectables()) {
            if (!(sel instanceof DesignerContainerSymbol)) {
                if (sel instanceof DesignerSymbol) {
                    DesignerSymbol symbol = (DesignerSymbol) sel;
                    Node parent = symbol.getParent();

                    if (parent instanceof DesignerContainerSymbol) {
                        parentContainer = (DesignerContainerSymbol) parent;
                    }
                }
            } else {
                targetContainer = (DesignerContainerSymbol) sel;
                ccount++;
            }
        }

        // An empty clipboard stops here, after the selection pass but before any action is
        // created.
        if (this.view.clipboard.getItems().size() == 0) {
            Logger.logToGui("Clipboard is empty");
            return;
        }

        for (Selectable sel : this.view.clipboard.getItems()) {
            if (!(sel instanceof DesignerContainerSymbol)) {
                if (sel instanceof DesignerSymbol) {
                    lcount++;
                }
            }
        }

        // Pasting plain symbols without a selected container falls back to the container of the selection
        if (targetContainer == null || ccount == 0 && lcount > 0) {
            targetContainer = parentContainer;
        }

        // This groups as (target known and at most one container selected) or no leaf symbols on
        // the clipboard. Example: two containers selected and one knob on the clipboard give
        // ccount 2 and lcount 1, so the user is asked to pick one container; a clipboard holding
        // only containers always pastes.
        if (targetContainer != null && ccount <= 1 || lcount <= 0) {
            PasteAction action = new PasteAction(getModel(), this.view, "Paste");
            undoManager.execute(action);
        } else {
            Logger.logToGui("Please select a single container to paste into");
        }
    }

    /**
     * Same action as a cut but with the flag false and no clipboard copy, so the clipboard keeps
     * its earlier contents.
     */
    public final void deleteSelection() {
        DeleteOrCutSelectionAction action = new DeleteOrCutSelectionAction(false, getModel(), this.view, "Delete selection");
        undoManager.execute(action);
    }

    public final void setUndoManager(final UndoManager undoManager) {
        this.undoManager = undoManager;
    }

    public final UndoManager getUndoManager() {
        return this.undoManager;
    }

    /**
     * The only accessor here that guards against an unbound view; getSelection dereferences the
     * view directly.
     */
    public final VstGuiModel getModel() {
        if (this.view == null) {
            return null;
        }
        return this.view.model;
    }

    public final Selection getSelection() {
        return this.view.selection;
    }

    public final DesignerView getView() {
        return this.view;
    }

    /**
     * Rebuilds the canvas from a model and clears the undo history, so undo cannot reach back into
     * the previous design. A theme name stored as a custom property of the model wins; if it names
     * no known theme the model is left unthemed, and only when the property is absent is the
     * current accordion theme used.
     */
    public final void loadModel(final VstGuiModel model)
    {
        undoManager.clear();

        DesignerTheme theme;

        String themeName = model.getCustomProperty("spektar.theme", null);
        if (themeName != null) {
            theme = DesignerTheme.getTheme(themeName);
            if (theme != null) {
                DesignerAccordionController.getInstance().applyTheme(theme, true);
            }
        } else {
            theme = DesignerAccordionController.getCurrentTheme();
        }

        if (theme != null) {
            model.applyTheme(theme);
        }

        this.view.setModel(model);

        // Each container becomes a symbol in three steps (create from the model object, apply its
        // properties, wire events) before it is added to the view; createSymbol uses the same
        // order.
        for (cviewcontainer cntrnr : model.getContainers()) {
            final DesignerContainerSymbol symbol = new DesignerContainerSymbol(this.view);
            symbol.create(cntrnr);
            symbol.applyFromModel(null);
            symbol.setupEvents();
            this.view.addSymbol(symbol);
            // In JavaFX a larger viewOrder is drawn behind and picked after nodes with smaller
            // values, so containers stay under the view's other children.
            symbol.viewOrderProperty().set(Double.MAX_VALUE);

            List<view> views = cntrnr.getViews();
            for (Iterator i = views.iterator(); i.hasNext();) {
                // Child views go through createSymbol, which already runs the three setup steps,
                // and are nested inside their container symbol.
                symbol.addSymbol(createSymbol((view) i.next()));
            }
        }
    }

    /**
     * Resets the canvas to an empty design by clearing selection and undo history, removing every
     * child node and the symbol list, and detaching the model, then applies the current accordion
     * theme through getModel.
     */
    public final void clearDesign() {
        this.view.selection.clearSelection();

        undoManager.clear();
        this.view.selection.clearSelection();
        this.view.getChildren().clear();
        this.view.symbols.clear();
        this.view.setModel(null);

        DesignerTheme theme = DesignerAccordionController.getCurrentTheme();
        if (theme != null) {
            getModel().applyTheme(theme);
        }
    }

    /**
     * Maps a model view to the symbol class that edits it. The checks run in order and the first
     * match decides; both switch classes and the animated knob share DesignerAniSymbol. The
     * returned symbol is already created, filled from the model and wired for events, but is not
     * yet added to any parent.
     */
    public final DesignerSymbol createSymbol(view v) {
        DesignerSymbol symbol = null;

        if (v instanceof conoffbutton) {
            symbol = new DesignerOnOffSymbol(this.view);
        } else if (v instanceof crockerswitch) {
            symbol = new DesignerRockerSymbol(this.view);
        } else if (v instanceof chorizontalswitch || v instanceof cverticalswitch) {
            symbol = new DesignerAniSymbol(this.view);
        } else if (v instanceof cslider) {
            symbol = new DesignerSliderSymbol(this.view);
        } else if (v instanceof canimknob) {
            symbol = new DesignerAniSymbol(this.view);
        } else if (v instanceof cvumeter) {
            symbol = new DesignerVuSymbol(this.view);
        } else if (v instanceof cliveview) {
            symbol = new DesignerViewportSymbol(this.view);
        } else if (v instanceof cknob) {
            // A plain knob is bound to the ControlPort that the current schematic graph returns
            // for its control tag, so the schematic model must exist before such a knob is built.
            cknob knob = (cknob) v;

            String tag = knob.getControltag();
            Graph graph = SchematicController.getInstance().getModel().getGraph();
            ControlPort port = (ControlPort) graph.getPort(tag);
            symbol = new DesignerPotSymbol(this.view, port);
        } else if (v instanceof ctextlabel) {
            symbol = new DesignerEditableTextSymbol(this.view);

        } else if (v instanceof cviewcontainer) {
            symbol = new DesignerContainerSymbol(this.view);
        }

        symbol.create(v);
        symbol.applyFromModel(null);
        symbol.setupEvents();
        return symbol;
    }

    /**
     * Installs mouse and context menu handlers on a symbol. While Runner reports a running state
     * the design is frozen: mouse events are still consumed so they do not reach the canvas, but
     * nothing is selected or moved.
     */
    public final void addSymbolHandlers(DesignerSymbol symbol) {
        symbol.setOnMouseClicked((MouseEvent event) -> {
            if (!Runner.isRunning()) {
                onSymbolClicked(event);
            }
            event.consume();
        });
        symbol.setOnMousePressed((MouseEvent event) -> {
            if (!Runner.isRunning()) {
                onSymbolPressed(event);
            }
            event.consume();
        });
        symbol.setOnMouseReleased((MouseEvent event) -> {
            if (!Runner.isRunning()) {
                onSymbolReleased(event);
            }
            event.consume();
        });
        symbol.setOnMouseDragged((MouseEvent event) -> {
            if (!Runner.isRunning()) {
                onSymbolDragged(event);
            }
            event.consume();
        });

        // The running check returns before consuming, so while running the context menu request is
        // left to propagate.
        symbol.setOnContextMenuRequested((ContextMenuEvent event) -> {
            if (Runner.isRunning()) {
                return;
            }
            if (symbol.getContextMenu() != null) {
                symbol.getContextMenu().show(symbol, event.getScreenX(), event.getScreenY());
            }
            event.consume();
        });
    }

    /**
     * Removes exactly the five handlers that addSymbolHandlers sets; other handlers on the symbol
     * are untouched.
     */
    public static void clearSymbolHandlers(DesignerSymbol symbol) {
        symbol.setOnMouseClicked(null);
        symbol.setOnMousePressed(null);
        symbol.setOnMouseReleased(null);
        symbol.setOnMouseDragged(null);
        symbol.setOnContextMenuRequested(null);
    }

////////////////////////////////////////////////
// Events
////////////////////////////////////////////////
    final void onViewClicked(final MouseEvent event) {
        // Focus is pulled to the view so key presses reach it and its filter. With a selection,
        // the rubber band is dropped and the view relaid out; without one, a primary click that
        // did not land on a container clears the selection and hides menus.
        this.view.requestFocus();
        Object intersected = event.getPickResult().getIntersectedNode();

        if (this.view.hasSelection()) {
            this.view.selectionBounds = null;
            this.view.selection.getBounds();
            this.view.requestLayout();
        } else if (!(intersected instanceof DesignerContainerSymbol)) {
            if (event.getButton() == MouseButton.PRIMARY) {
                this.view.selection.clearSelection();
                this.view.hideMenus();
            }
        }

        event.consume();
    }

    /**
     * Builds a new symbol from a drag payload and adds it through an undoable action. The
     * dragboard string is split on colons, and only a payload of exactly three parts is used, the
     * second and third going to ViewFactory. Every exception, including one from a missing string,
     * is caught and printed.
     */
    void handleDrop(final DragEvent event) {
        final Dragboard dragboard = event.getDragboard();
        
        String content;
        try {
            content = dragboard.getString();
            String[] parts = content.split(":");

            DesignerSymbol symbol = null;
            Parent parent = null;
            String action = "";

            if (parts.length == 3) {
                view v = ViewFactory.createView(parts[1], parts[2]);

                DesignerTheme currentTheme = DesignerAccordionController.getCurrentTheme();
                // Views with a style filter get the matching style for the current theme; others
                // get the theme's default style for their kind. Either way the described style is
                // stored on the view before createSymbol runs.
                if (v.getStyleFilter() != null) {
                    Style style = Style.lookup(v, currentTheme.getName(), v.getStyleFilter());
                    v.setStyle(style.describe());
                } else {
                    Style style = currentTheme.getDefaultStyle(v);
                    v.setStyle(style.describe());
                }                

                symbol = createSymbol(v);
                Point2D sceneEvt = new Point2D(event.getSceneX(), event.getSceneY());
                DesignerContainerSymbol target;
                Point2D tPos;
                
                // The container under the drop point becomes the parent. Only a dropped container
                // may land outside every container, and it is then placed on the view relative to
                // the template origin; a leaf dropped on empty canvas is rejected with a message.
                if ((target = (this.view.containerAtScene(sceneEvt))) != null){
                    tPos = propHelper.parseCoordinates(target.getView().getOrigin());
                    parent = target;
                }else{
                    if (symbol instanceof DesignerContainerSymbol){
                        tPos = propHelper.parseCoordinates(getModel().getTemplate().getOrigin());
                        parent = this.view;
                    }else{
                        Logger.logToGui("No containers at drop location!");
                        return;
                    }
                }
                
                // The stored origin is relative to the parent. Example: a drop at event position
                // 250,120 into a container whose origin parses to 200,100 gives the origin string
                // "50.0,20.0".
                double x = event.getX() - tPos.getX();
                double y = event.getY() - tPos.getY();

                v.setOrigin(x + "," + y);
                symbol.applyFromModel(v.origin);

                action = "Drop " + parts[1] + " to designer";
            }
            // The symbol stays null when the payload did not have three parts, so nothing is
            // added.
            if (symbol != null) {
                AddDesignSymbolAction adst
                        = new AddDesignSymbolAction(
                                this.view.model, this.view, parent, action, symbol);

                this.undoManager.execute(adst);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a rubber band only for a primary press on the view itself with no symbol under the
     * point. The press point becomes the fixed corner in dropPoint, and a 1 by 1 selectionBounds
     * marks the band as active for updateRubberBand.
     */
    final void onBackgroundPressed(MouseEvent event) {
        Node clicked = this.view.symbolAt(new Point2D(event.getX(), event.getY()));
        if (event.getSource() == this.view && clicked == null) {
            if (event.getButton() == MouseButton.PRIMARY) {
                this.view.hideMenus();
                this.view.dropPoint = new Point2D(event.getX(), event.getY());
                this.view.selectionBounds = new Rectangle2D(event.getX(), event.getY(), 1, 1);
                this.view.selection.clearSelection();
                event.consume();
            }
        }
    }

    /**
     * Stretches the rubber band to x, y and reselects everything it touches; nothing happens
     * unless a background press set selectionBounds.
     */
    void updateRubberBand(double x, double y) {
        DesignerView dsv = this.view;

        if (dsv.selectionBounds != null) {
            double rx0, ry0, rx1, ry1;

            // The band starts at the smaller coordinates and uses absolute extents, so dragging up
            // or left works. Example: anchor 100,50 and pointer 40,80 give a rectangle at 40,50
            // that is 60 wide and 30 high.
            rx0 = Math.min(x, dsv.dropPoint.getX());
            ry0 = Math.min(y, dsv.dropPoint.getY());

            rx1 = Math.abs(x - dsv.dropPoint.getX());
            ry1 = Math.abs(y - dsv.dropPoint.getY());

            dsv.selectionBounds = new Rectangle2D(rx0, ry0, rx1, ry1);

            List<Selectable> list = new ArrayList<>();
            for (Node node : dsv.getChildren()) {
                if (node instanceof DesignerContainerSymbol) {
                    DesignerContainerSymbol container = (DesignerContainerSymbol) node;

                    ObservableList<Node> children = container.getChildren();
                    for (Node nd : children) {
                        if (nd instanceof DesignerSymbol) {
                            DesignerSymbol symbol = (DesignerSymbol) nd;

                            // A container's children are tested in view coordinates by adding the
                            // container's offset to the child's offset inside it; the containers
                            // themselves are never added to the list.
                            if (dsv.selectionBounds.intersects(
                                    container.getBoundsInParent().getMinX() + symbol.getBoundsInParent().getMinX(),
                                    container.getBoundsInParent().getMinY() + symbol.getBoundsInParent().getMinY(),
                                    symbol.getWidth(), symbol.getHeight())) {
                                list.add(symbol);
                            }
                        }
                    }
                } else {
                    // Symbols placed directly on the view are tested by their layout position.
                    if (node instanceof DesignerSymbol) {
                        DesignerSymbol symbol = (DesignerSymbol) node;
                        if (dsv.selectionBounds.intersects(symbol.getLayoutX(), symbol.getLayoutY(), symbol.getWidth(), symbol.getHeight())) {
                            list.add(symbol);
                        }
                    }
                }
            }
            // The whole selection is replaced on each drag step, so symbols that leave the band
            // drop out again.
            dsv.selection.setSelection(list);
            dsv.requestLayout();
        }
    }

    ////////////////////////////////////////////////
    // Accelerator key handling
    ////////////////////////////////////////////////
    protected final void handleKeyPressed(KeyEvent event) {
        // While a text symbol is being edited, every key, Delete and the arrows included, is left
        // for the text.
        if (DesignerEditableTextSymbol.focused) {
            return;
        }

        // Only one accelerator can fire per event, but the Delete and arrow checks below are
        // separate tests that run after this chain.
        if (undoKey.match(event)) {
            undoManager.undo();
            event.consume();
        } else if (copyKey.match(event)) {
            copySelection();
            event.consume();
        } else if (pasteKey.match(event)) {
            pasteSelection();
            event.consume();
        } else if (cutKey.match(event)) {
            cutSelection();
            event.consume();
        } else if (saveKey.match(event)) {
            DspAppController.getInstance().doFileSave(null);
            event.consume();
        }

        if (event.getCode() == KeyCode.DELETE) {
            deleteSelection();
            event.consume();
        }

        if (event.getCode() == KeyCode.DOWN) {
            // Arrow keys nudge the selection by 10 units as one undoable step; the last two
            // arguments are the x and y offsets, and y grows downward, so Down passes +10.
            SelectionMoveAction action = new SelectionMoveAction(this.view, getModel(), null, null, 0, 0, 0, 10);
            undoManager.execute(action);
            event.consume();
        }

        if (event.getCode() == KeyCode.UP) {
            SelectionMoveAction action = new SelectionMoveAction(this.view, getModel(), null, null, 0, 0, 0, -10);
            undoManager.execute(action);
            event.consume();
        }

        if (event.getCode() == KeyCode.LEFT) {
            SelectionMoveAction action = new SelectionMoveAction(this.view, getModel(), null, null, 0, 0, -10, 0);
            undoManager.execute(action);
            event.consume();
        }

        if (event.getCode() == KeyCode.RIGHT) {
            SelectionMoveAction action = new SelectionMoveAction(this.view, getModel(), null, null, 0, 0, 10, 0);
            undoManager.execute(action);
            event.consume();
        }
    }

    /**
     * A secondary click shows the context menu, first selecting the symbol if nothing is selected.
     * A primary click that did not end a move selects the symbol alone, or adds it when Control or
     * Shift is held; a click ending a drag leaves the selection as the drag made it.
     */
    private void onSymbolClicked(MouseEvent event) {
        Object source = event.getSource();
        if (source instanceof DesignerSymbol) {
            DesignerSymbol symbol = (DesignerSymbol) source;
            symbol.requestFocus();
            if (event.getButton() == MouseButton.SECONDARY) {
                if (!this.view.selection.hasSelection()) {
                    this.view.selection.select(symbol);
                }
                this.view.showContextMenu(event);
            } else if (!this.view.hasMoved(symbol)) {
                if (!event.isControlDown() && !event.isShiftDown()) {
                    this.view.selection.select(symbol);
                } else {
                    this.view.selection.addToSelection(symbol);
                }
                this.view.hideMenus();
            }
            event.consume();
        }
    }

    /**
     * A pressed, unselected symbol joins the selection by the same Control or Shift rule as a
     * click, so a drag can start on it at once; pressing an already selected symbol keeps the
     * whole selection for a group drag.
     */
    final void onSymbolPressed(MouseEvent event) {
        Object source = event.getSource();
        DesignerSymbol symbol = (DesignerSymbol) source;
        if (!symbol.isSelected() && source instanceof DesignerSymbol) {
            if (!event.isControlDown() && !event.isShiftDown()) {
                this.view.selection.select(symbol);
            } else {
                this.view.selection.addToSelection(symbol);
            }
            this.view.hideMenus();
        }

        // Remember the press position so the release can compute the move
        DesignerView dsv = this.view;
        // These press values are the reference points for dragging and releasing; onSymbolReleased
        // computes the move offset from pressLayoutX and pressLayoutY.
        dsv.lastSceneX = event.getSceneX();
        dsv.lastSceneY = event.getSceneY();
        Object pressedSource = event.getSource();
        if (pressedSource instanceof DesignerSymbol) {
            DesignerSymbol pressed = (DesignerSymbol) pressedSource;
            dsv.pressLayoutX = pressed.getLayoutX();
            dsv.pressLayoutY = pressed.getLayoutY();
        }
        // dragStart holds the top left of the selection bounds at press time, and it keeps its old
        // value when the selection has no bounds.
        Rectangle2D bounds = dsv.selection.getBounds();
        if (bounds != null) {
            dsv.dragStartX = bounds.getMinX();
            dsv.dragStartY = bounds.getMinY();
        }
    }

    /**
     * Commits a drag when a symbol is released. Every selected symbol's current layout position is
     * first written back to its model view as an "x,y" origin, then the rubber band is dropped.
     */
    final void onSymbolReleased(MouseEvent event) {
        Object source = event.getSource();
        if (source instanceof DesignerSymbol) {
            DesignerSymbol symbol = (DesignerSymbol) source;
            DesignerView dsv = this.view;
            for (Object selected : dsv.selection.getSelectables()) {
                ((DesignerSymbol) selected).getView().setOrigin(((DesignerSymbol) selected).getLayoutX() + "," + ((DesignerSymbol) selected).getLayoutY());
            }
            dsv.selectionBounds = null;
            // The offset is measured on the released symbol; for example, pressed at layout x 30
            // and released at 70 gives dx 40. The action type follows the selection's mix
            // (containers and leaves, leaves only, or containers only), and the container under
            // the pointer, possibly null, is passed as target.
            if (this.view.hasMoved(symbol)) {
                double dx = symbol.getLayoutX() - this.view.pressLayoutX;
                double dy = symbol.getLayoutY() - this.view.pressLayoutY;
                DesignerContainerSymbol target = this.view.containerAtScene(new Point2D(event.getSceneX(), event.getSceneY()));
                UndoableAdapter action = null;
                if (this.view.selection.containsDesignerContainer() && this.view.selection.containsDesignerLeaf()) {
                    action = new MixedSelectionMoveAction(this.view, this.view.model, target, symbol, event.getX(),
                            event.getY(), dx, dy);
                } else if (this.view.selection.containsDesignerLeaf()) {
                    action = new SymbolsSelectionMoveAction(this.view, this.view.model, target, symbol, event.getX(),
                            event.getY(), dx, dy);
                } else if (this.view.selection.containsDesignerContainer()) {
                    action = new ContainerSelectionMoveAction(this.view, this.view.model, target, symbol,
                            event.getX(), event.getY(), dx, dy);
                }
                if (action != null) {
                    undoManager.execute(action);
                }
                event.consume();
            }
        }
    }

    /**
     * Drags are ignored unless the selection holds a designer symbol; the view's dragSelection
     * then does the moving.
     */
    final void onSymbolDragged(MouseEvent event) {
        if (!getSelection().containsDesignerSymbol()) {
            return;
        }
        Object source = event.getSource();
        if (source instanceof DesignerSymbol) {
            this.view.dragSelection(event);
            event.consume();
        }
    }

    /**
     * Writes the model to name plus ".des" inside folder; failures are logged rather than thrown,
     * and an error while closing is ignored.
     */
    public final void saveDesign(File folder, String name) {
        File file = new File(folder, name + ".des");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            getModel().backupToStream(stream);
            stream.flush();
        } catch (Exception e) {
            Logger.logSevere(e, "Error saving design to " + file.getAbsolutePath());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Clears the canvas first, so a missing file leaves an empty design. If reading fails, the
     * model taken before clearing is reloaded instead. The rebuild is posted with
     * runMuchLaterOnUiThread, so it runs later on the UI thread rather than inside this call.
     */
    public final void loadDesign(File folder, String name) {
        VstGuiModel model = getModel();
        clearDesign();
        File file = new File(folder, name + ".des");
        if (!file.exists()) {
            Logger.logToGui("No designer file found for file " + name);
            return;
        }
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            VstGuiModel loaded = new VstGuiModel();
            loaded.restoreFromStream(stream);
            model = loaded;
        } catch (Exception e) {
            Logger.logSevere(e, "Error loading design to " + file.getAbsolutePath());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        // The final copy lets the anonymous Runnable capture whichever model was chosen.
        final VstGuiModel result = model;
        DspAppController.runMuchLaterOnUiThread(new Runnable() {
            @Override
            public void run() {
                DesignerController.this.loadModel(result);
            }
        });
    }

    /**
     * Static entry point that does nothing until an instance exists with a view bound.
     */
    public static void refreshControls() {
        if (instance != null && instance.view != null) {
            instance.updateSymbolsFromPorts();
        }
    }

    /**
     * Replaces the model's control tags with one tag per defined control of the schematic graph,
     * named after its port; the raw collection cast treats every defined control as a ControlPort.
     */
    public final void updateControlTags() {
        VstGuiModel model = this.view.model;
        Graph graph = SchematicController.getInstance().getModel().getGraph();
        List<controltag> list = new ArrayList<>();
        for (ControlPort port : (Collection<ControlPort>) (Collection) graph.getDefinedGraphControls()) {
            controltag tag = new controltag();
            tag.setName(port.getName());
            list.add(tag);
        }
        model.setControlTags(list);
    }

    public final void updateSymbolsFromPorts() {
        updateFromPorts(this.view.getChildren());
    }

    /**
     * Walks the view tree, descending into containers, and tells each control symbol its port
     * changed; containers themselves are not notified.
     */
    private void updateFromPorts(ObservableList<Node> list) {
        for (Node node : list) {
            if (node instanceof DesignerContainerSymbol) {
                updateFromPorts(((DesignerContainerSymbol) node).getChildren());
                continue;
            }
            if (node instanceof DesignerControlSymbol) {
                ((DesignerControlSymbol) node).onPortChanged(null);
            }
        }
    }

    /**
     * Reuses the click path by building a secondary-button MOUSE_CLICKED event with the symbol as
     * source and target, so the symbol is selected when nothing else is and its context menu opens
     * at the request's position.
     */
    public final void showSymbolMenu(DesignerSymbol symbol, ContextMenuEvent event) {
        onSymbolClicked(new MouseEvent(symbol, symbol, MouseEvent.MOUSE_CLICKED, event.getX(), event.getY(),
                event.getScreenX(), event.getScreenY(), MouseButton.SECONDARY, 1, false, false, false, false, false,
                false, true, false, false, true, true, false, null));
    }

    /**
     * Copies each bitmap and font file the model can resolve into folder, creating the folder
     * first, and rewrites the stored path to the bare file name. The rewrite follows the copy
     * attempt whether or not it succeeded; entries that do not resolve keep their path.
     */
    public final void exportResources(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        VstGuiModel model = this.view.model;
        ObservableList bitmaps = model.getBitmaps();
        ObservableList fonts = model.getFonts();
        for (Iterator i = bitmaps.iterator(); i.hasNext();) {
            bitmap bmp = (bitmap) i.next();
            File file = VstGuiModel.resolveBitmapFile(bmp);
            if (file != null) {
                try {
                    Util.copyFile(file, new File(folder, file.getName()));
                } catch (IOException e) {
                    Logger.logToGuiWarn(e, "Unable to save " + file + " to folder " + folder);
                    e.printStackTrace();
                }
                bmp.setPath(file.getName());
            }
        }
        for (Iterator i = fonts.iterator(); i.hasNext();) {
            font fnt = (font) i.next();
            File file = VstGuiModel.resolveFontFile(fnt);
            if (file != null) {
                try {
                    Util.copyFile(file, new File(folder, file.getName()));
                } catch (IOException e) {
                    Logger.logToGuiWarn(e, "Unable to save " + file + " to folder " + folder);
                    e.printStackTrace();
                }
                fnt.setFontfile(file.getName());
            }
        }
    }

}
