/*
 * Connects JavaFX mouse, drag, scroll and key events on the schematic view and on its symbols,
 * wires and ports to the SchematicModel, turning gestures into undoable actions run through the
 * UndoManager. The controller is a lazily created single instance. attachView must run first
 * because it sets both view and model, and setUndoManager must run before any gesture that builds
 * an action. Loading restores the model from a file and rebuilds the view with populateView:
 * symbols first, then wires from junctions, then the zoom and scroll restored later on the FX
 * thread, with model initialisation on a separate thread. Saving writes symbol positions and
 * viewport state into model attributes before writing the model out.
 */
package dsp.gui.schematic;

import dsp.graph.Component;
import dsp.graph.InputPort;
import dsp.graph.Junction;
import dsp.graph.OutputPort;
import dsp.graph.Port;
import dsp.gui.actions.schematic.AddConnectionAction;
import dsp.gui.actions.schematic.AddSymbolAction;
import dsp.gui.actions.schematic.DeleteOrCutSelectionAction;
import dsp.gui.actions.schematic.PasteAction;
import dsp.gui.actions.schematic.SelectionMoveAction;
import dsp.gui.app.DspAppController;
import dsp.gui.app.LibraryManager;
import dsp.gui.framework.AniAlertManager;
import dsp.gui.framework.Selectable;
import dsp.gui.framework.UndoManager;
import dsp.lib.LibraryItem;
import dsp.model.SchematicModel;
import dsp.runner.Runner;
import dsp.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.TransferMode;

/**
 * This controller takes user clicks on the view and requests that the model be updated.
 *
 * It is a singleton class.
 */
public class SchematicController implements SymbolChangeListener {
  SchematicModel model;   // Reference to the model
  SchematicView view;     // Reference to the view
  UndoManager undoManager;
  SignalPreview signalPreview;
  /**
   * Created on the first getInstance call; the null check and creation are not synchronized.
   */
  private static SchematicController instance = null; // This class is singular

  public static SchematicController getInstance() {
    if (instance == null) {
      instance = new SchematicController();
    }
    return instance;
  }

  KeyCombination debugShortcut = new KeyCodeCombination(KeyCode.D, KeyCombination.CONTROL_DOWN);

  private SchematicController() {
  }


  /**
   * Attach a view to the model.
   *
   * @param schView view to attach
   */
  public final void attachView(SchematicView schView) {
    this.view = schView;
    // The model is taken from the view, so the controller and the view always work on the same
    // model object.
    this.model = schView.model;
    view.controller = this;

    this.view.setOnDragDropped(new SchematicControllerDropHandler(this));

    this.view.setOnDragOver(new EventHandler<DragEvent>() {
      public void handle(DragEvent event) {
        /* data is dragged over the target */
        Dragboard db = event.getDragboard();
        // Only drags that carry string data are accepted; handleDrop reads that string as a
        // library item identifier.
        if (event.getGestureSource() != this && db.hasString()) {
          event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
          event.consume();
        }
      }
    });


    this.view.setOnMouseClicked(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent t) {
        view.requestFocus();
        if (view.contextMenu != null && view.contextMenu.isShowing()) {
          view.contextMenu.hide(); // Close the context menu if visible
        }

        // A click that ends a band selection only removes the band and keeps the items it
        // selected; otherwise a primary click clears the selection and a secondary click opens the
        // context menu.
        if (view.hasSelectionBounds()) {
          view.clearSelectionBounds();
          view.requestLayout();
        } else {
          if (t.getButton() == MouseButton.PRIMARY) {
            view.selection.clearSelection();
          } else if (t.getButton() == MouseButton.SECONDARY) {
            view.showContextMenu(t);
          }
        }
        // Any click on the empty canvas also aborts a wire that is being drawn.
        view.cancelWireDrawing();
        t.consume();
      }
    });

    this.view.setOnMouseMoved(new SchematicControllerMouseMoveHandler(this));

    this.view.setOnMouseDragged(new SchematicControllerMouseDragHandler(this));

    this.view.setOnMousePressed(new SchematicControllerSelectionBandHandler(this));
    // Secondary-button events are forwarded to the parent so its context-menu handling still
    // receives them; all other mouse events are consumed here and do not bubble past the view.
    this.view.addEventHandler(MouseEvent.ANY, new EventHandler<MouseEvent>() {
      public void handle(MouseEvent me) {
        switch (me.getButton()) {
          case SECONDARY:
            // Send to parent for context menu
             view.getParent().fireEvent(me);
            break;
          default:
            me.consume();
        }
      }
    });

    // Registered as a filter, so the zoom is handled on the way down, before any child node sees
    // the scroll.
    this.view.addEventFilter(ScrollEvent.SCROLL, new EventHandler<ScrollEvent>() {
      @Override
      public void handle(ScrollEvent t) {
        DspAppController.getInstance().doScrollZoom(t);
      }
    });

    this.view.addEventFilter(KeyEvent.KEY_PRESSED, new SchematicControllerDebugKeyHandler(this));
  }

  public final void setSignalPreview(SignalPreview sp) {
    this.signalPreview = sp;
  }

  public final void attachConnectionHandlers(WireConnection wire) {
    // Functions for connection interaction
    wire.setOnMouseClicked(new SchematicControllerWireClickHandler(this));

    wire.setOnMouseEntered(new SchematicControllerWireEnterHandler(this, wire));

    wire.setOnMouseExited(new EventHandler<MouseEvent> () {
      @Override
      public void handle(MouseEvent event) {
        // Removes the hover highlight from every wire driven by the same component output, and
        // passes null to the preview to detach it.
        for (WireConnection wireConnection : view.getOutputWires(wire.component, wire.outputPort)) {
          wireConnection.setWireHover(false);
        }
        if (signalPreview != null) {
          signalPreview.attach(null, event.getScreenX(), event.getScreenY());
        }

        event.consume();
      }
    });
  }

  public final void attachPortHandlers(IoPortView ioport) {

    // Ports functionality

    ioport.setOnMouseEntered(new EventHandler<MouseEvent> () {
      @Override
      public void handle(MouseEvent event) {
        ioport.setSelected(true);
        event.consume();
      }
    });

    ioport.setOnMouseExited(new EventHandler<MouseEvent> () {
      @Override
      public void handle(MouseEvent event) {
        ioport.setSelected(false);

        event.consume();
      }
    });

    ioport.setOnMouseClicked(new EventHandler<MouseEvent> () {
      @Override
      public void handle(MouseEvent event) {
        // A click on a port while a wire is being drawn completes the wire, from view.pendingPort
        // (where drawing started) to this port. Drawing is cancelled first, so a failed
        // AddConnectionAction only logs a warning and leaves no half-drawn wire.
        if (view.isDrawingWire()) {
          view.hoverPort = ioport; //  The port on which we are hovering
          view.cancelWireDrawing();
          try {
            AddConnectionAction action = new AddConnectionAction(model, view, view.pendingPort, view.hoverPort);
            undoManager.execute(action);
          } catch (Exception e) {
            Logger.logToGuiWarn(e);
          }
          view.requestLayout();
          event.consume();
        } else {
          // When no wire is in progress, only a primary click on a port starts one.
          if (event.getButton() == MouseButton.PRIMARY) {
            view.startWireDrawing(ioport); // Pass the port view to the start
            event.consume();

          }

        }
      }
    });
  }

  public final void attachSymbolHandlers(Symbol symbol) {
    symbol.setOnMouseClicked(new EventHandler<MouseEvent> () {
      @Override
      public void handle(MouseEvent event) {
        handleSymbolClick(event);
      }
    });

    symbol.setOnMousePressed(new EventHandler<MouseEvent> () {
      @Override
      public void handle(MouseEvent event) {
        // Pressing an unselected symbol either adds it to the selection (Ctrl or Shift) or makes
        // it the only selection. Pressing an already selected symbol keeps the group intact, so
        // the drag moves every selected item.
        if (!symbol.isSelected() && event.getSource() instanceof Symbol) {
          if (event.isControlDown() || event.isShiftDown()) {
            view.selection.addToSelection(symbol);
          } else {
            view.selection.select(symbol);
          }
        }
        view.beginDrag(event);
        event.consume();

      }
    });

    symbol.setOnMouseReleased(new EventHandler<MouseEvent> () {
      @Override
      public void handle(MouseEvent event) {
        if (event.getSource() instanceof Symbol) {
          for (Selectable sel : view.selection.getSelectables()) {
            if (sel instanceof Symbol) {
              // Snapping happens before the delta is computed, so the recorded move already
              // includes the snap adjustment.
              view.snapToGrid((Symbol) sel);
            }
          }
          view.selectionBounds = null;
          if (view.isSelectionMoved(symbol)) {
            // The delta is measured on the pressed symbol alone and applied to the whole
            // selection. For example, a start of (100, 40) and an end of (130, 40) give dx 30 and
            // dy 0.
            double dx = symbol.getLayoutX() - view.symbolStartX;
            double dy = symbol.getLayoutY() - view.symbolStartY;
            SelectionMoveAction action = new SelectionMoveAction(view, model, symbol, dx, dy);
            undoManager.execute(action);
          }
        }
      }
    });

    symbol.setOnMouseDragged(new EventHandler<MouseEvent> () {
      @Override
      public void handle(MouseEvent event) {
        if (event.getSource() instanceof Symbol) {
          view.dragSelection(event);
          event.consume();
        }
      }
    });

    // The symbol's own context menu, if it has one, opens at the pointer's screen position; the
    // request is consumed either way.
    symbol.setOnContextMenuRequested(context -> {
      if (symbol.getContextMenu() != null) {
        symbol.getContextMenu().show(symbol, context.getScreenX(), context.getScreenY());
      }
      context.consume();
    });

    // When a symbol changes, symbolChanged re-attaches these handlers; the view is also told, so
    // it can update its side.
    symbol.addSymbolChangeListener(this); // Relink handlers
    symbol.addSymbolChangeListener(view);

  }

  /**
   * Resolves the dragged string to a library item, builds a symbol, and places it at the drop
   * point. If creation fails, symbol stays null and nothing is added or recorded.
   */
  void handleDrop(DragEvent event) {
    /* if there is a string data on dragboard, read it and use it */
    Dragboard db = event.getDragboard();
    String identifier = db.getString();
    LibraryItem libItem = LibraryManager.getInstance().getItemByIdentifier(identifier); // Library item

    Symbol symbol = null;
    try {
      symbol = LibraryManager.getInstance().createSymbol(libItem); // The symbol from the library.
      symbol.setLayoutX(event.getX());
      symbol.setLayoutY(event.getY());
    } catch (Exception e) {
      e.printStackTrace();
      Logger.log(e, "Component not compatible");
    }
    if (symbol != null) {
      // The undo description joins the type name and the assigned name with a hyphen.
      String descr = "Add component " + symbol.getComponent().getTypeName() + "-" + symbol.getComponent().getAssignedName();
      AddSymbolAction action = new AddSymbolAction(model, view, descr, symbol);
      undoManager.execute(action);
      // Handlers are attached only after the action has added the symbol, and customSymbolInit
      // runs last, once the symbol is fully set up.
      attachSymbolHandlers(symbol);
      symbol.customSymbolInit();  // now it is set up
    }
  }

  /**
   * While a wire is being drawn, this only moves the wire's loose end. Otherwise it rebuilds the
   * band rectangle from the anchor and the pointer, using min and abs so that dragging in any
   * direction gives a positive width and height. For example, an anchor of (50, 80) and a pointer
   * at (20, 100) give x1 20, y1 80, w 30, h 20.
   */
  final void updateSelection(double x, double y) {
    if (view.isDrawingWire()) {
      view.updateWireDrawing(x, y);
    } else if (view.hasSelectionBounds()) {
      if (view.selectionBounds != null) {
        // Update the selection box coordinates
        double x1 = Math.min(x, view.anchorPoint.getX());
        double y1 = Math.min(y, view.anchorPoint.getY());
        double w = Math.abs(x - view.anchorPoint.getX());
        double h = Math.abs(y - view.anchorPoint.getY());
        view.selectionBounds = new Rectangle2D(x1, y1, w, h);
        // Update the selection; select the symbols and wires that intersect with the selection bounds
        view.selection.clearSelection();
        for (Node n : view.getChildren()) {
          if (n instanceof Symbol) {
            Symbol symbol = (Symbol) n;
            if (view.selectionBounds.intersects(symbol.getLayoutX(), symbol.getLayoutY(),
                symbol.getWidth(), symbol.getHeight())) {
              view.selection.addToSelection(symbol);
            }
          } else if (n instanceof WireConnection) {
            WireConnection conn = (WireConnection) n;
            // Wires are tested against their layout bounds, so any wire whose bounding box touches
            // the band is selected.
            if (view.selectionBounds.intersects(conn.getLayoutBounds().getMinX(), conn.getLayoutBounds().getMinY(),
                conn.getLayoutBounds().getWidth(), conn.getLayoutBounds().getHeight())) {
              view.selection.addToSelection(conn);
            }
          }
        }
        view.requestLayout(); // Update the view
      }
    }
  }

// --------------------------------------------------------------------------------------
// Handle click on symbol
// --------------------------------------------------------------------------------------

  public final void handleSymbolClick(MouseEvent event) {
    Object source = event.getSource();
    if (source instanceof Symbol) {
      Symbol symbol = (Symbol) source;
      symbol.requestFocus();
      symbol.toFront();
      // The symbol's wires are brought forward as well, so they stay drawn above the symbol that
      // was just raised.
      if (view.getWires(symbol) != null) {
        view.getWires(symbol).stream().forEach((w) -> w.toFront());
      }

      // A right click selects the symbol only if it is not already selected, so opening the menu
      // on one member of a multi-selection keeps the group.
      if (event.getButton() == MouseButton.SECONDARY) {
        if (!view.selection.isSelected(symbol)) {
          view.selection.select(symbol);
        }
        view.showContextMenu(event);
      } else {
        // A click that ends a drag-move does not change the selection, so releasing after a group
        // move does not shrink the group to one symbol.
        if (!view.isSelectionMoved(symbol)) {
          if (event.isControlDown() || event.isShiftDown()) {
            view.selection.addToSelection(symbol);
          } else {
            view.selection.select(symbol);
          }
        }
      }
      event.consume();
    }
  }

  public final void setUndoManager(UndoManager undoManager) {
    this.undoManager = undoManager;
  }

  public final void deselectAll() {
    view.selection.clearSelection();
  }

  public final void cutSelection() {
    // The selection is copied before the cut action deletes it; the true flag marks the action as
    // a cut rather than a plain delete.
    view.clipboard.copySelection();
    DeleteOrCutSelectionAction action = new DeleteOrCutSelectionAction(true, model, view, " selection");
    undoManager.execute(action);
  }

  public final void deleteSelection() {
    DeleteOrCutSelectionAction action = new DeleteOrCutSelectionAction(false, model, view, " selection");
    undoManager.execute(action);
  }

  public final void pasteFromClipboard() {
    PasteAction action = new PasteAction(model, view, "Paste from clipboard");
    undoManager.execute(action);
  }

  /**
   * Clears the selection first, then the undo history, the model, and the view, and only then
   * resets the library factory ids for the now-empty model.
   */
  public final void clearDiagram() {
    view.selection.clearSelection();
    undoManager.clear();
    model.clearAll();
    view.clearAll();
    LibraryManager.resetFactoryId(model);
  }

  /**
   * Any error during restore or drawing is logged as severe. The finally block always closes the
   * stream and returns the status bar to ready.
   */
  public final void loadFile(File file) {
    Logger.log("Opening file " + file);
    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(file);
      Logger.log("Loading... ");
      model.restoreFromStream(inputStream);
      // The absolute path is stored as the "file" attribute, the same key that saveFile writes.
      model.setAttribute("file", file.getAbsolutePath());
      DspAppController.setStatusBusy("Drawing");
      Logger.log("Initialising diagram...");
      populateView();
      Logger.log("Done loading.");
    } catch (Exception e) {
      Logger.logSevere(e, "Error loading." + file);

    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (Exception ignore) {
      }
      DspAppController.setStatusReady();
    }
  }

  public final void saveFile(File file) {
    // Set position data back
    for (Node n : view.getChildren()) {
      if (n instanceof Symbol) {
        Symbol symbol = (Symbol) n;
        Component component = symbol.getComponent();
        // Each position is stored as "x y", for example "120.0 45.5"; populateView splits this on
        // the space to place the symbol again.
        component.setAttribute("visualcues", "" + symbol.getLayoutX() + " " + symbol.getLayoutY());
      }
    }
    model.setAttribute("file", file.getAbsolutePath());
    // Zoom and scroll positions are stored as strings so that the deferred task in populateView
    // can restore the viewport.
    model.setAttribute("visualcues-zoom", "" + DspAppController.getInstance().getScaleLevel());
    model.setAttribute("visualcues-x", "" + DspAppController.getInstance().getHScrollPos());
    model.setAttribute("visualcues-y", "" + DspAppController.getInstance().getVScrollPos());

    FileOutputStream outputStream = null;
    try {
      outputStream = new FileOutputStream(file);
      model.backupToStream(outputStream);
      Logger.log("File " + file + " saved.");
    } catch (Exception e) {
      Logger.logSevere(e, "Failed to save file " + file);
    } finally {
      try {
        if (outputStream != null) {
          outputStream.close();
        }
      } catch (Exception ignore) {
      }
    }
  }

  /**
   * Populate the diagram view with symbols and wires by reading the model
   */
  public final void populateView() {
    // The undo history is cleared along with the diagram, so no earlier action can run against
    // symbols that are no longer shown.
    undoManager.clear();
    this.view.clearAll();  // Clears diagram
    Map<Component, Symbol> compToSymbolMap = new HashMap<Component, Symbol>();
    Set<Component> componentSet = model.getAllComponents();
    List<Symbol> symbolList = new ArrayList<Symbol>();


    // Component symbols must be added before the wires, so we will treat them in two stages

    for (Component comp : componentSet) {
      Symbol symbol;
      try {
        // If the library has no symbol for the component's type, a plain Symbol is built so the
        // component still appears.
        symbol = LibraryManager.getInstance().symbolFor(comp);
      } catch (Exception e) {
        Logger.logToGui(e, "Missing symbol for component type " + comp.getTypeName());
        // Add default symbol
        symbol = new Symbol(comp);
      }
      compToSymbolMap.put(comp, symbol); // For later
      symbolList.add(symbol);
      String config = comp.getAttribute("visualcues");
      if (config != null) {
        String frags[] = config.split(" ");
        // A missing or malformed coordinate throws here and is ignored, so the symbol keeps its
        // default position.
        try {
          double x = Double.parseDouble(frags[0]);
          double y = Double.parseDouble(frags[1]);
          symbol.setLayoutX(x);
          symbol.setLayoutY(y);
        } catch (Exception e) {
        }
      }
      // we have not carried out initialisation of the Symbol yet (it is in customSymbolInit)
      attachSymbolHandlers(symbol);
      symbol.addSymbolChangeListener(this);
      symbol.customSymbolInit();
    }
    // Now we have position data for the symbols, so we can initialise the wires properly
    this.view.getChildren().addAll(symbolList);
    Set<Junction> juncSet = model.getAllJunctions();
    // Each junction yields one WireConnection per drain, running from the junction's driving
    // output port to each input port.
    for (Junction junc : juncSet) {
      OutputPort driver = (OutputPort) junc.getSource();
      if (driver == null) {
        Logger.log("Junction without driver "); // Misconfigured model
      } else {
        Symbol driverSymbol = compToSymbolMap.get(driver.getParentComponent());
        if (driverSymbol == null) {
          Logger.log("No symbol for parent component: Output port " + driver.getName() + ", parentComponent:" + driver.getParentComponent() + ", parent:" + driver.getParent());
        } else {
          // The port view is looked up by the name of the driver's target port, not by the driver
          // port itself.
          IoPortView outputPortView = driverSymbol.getOutputPortViewFor(driver.getTargetPort().getName());
          Set<Port> drains = junc.getDrains();
          for (Port drain : drains) {
            InputPort inPort = (InputPort) drain;
            Symbol targetSymbol = compToSymbolMap.get(inPort.getParentComponent());
            IoPortView inputPortView = targetSymbol.getInputPortViewFor(inPort.getTargetPort().getName());
            WireConnection wireConn = new WireConnection(inPort, driver, inputPortView, outputPortView);
            attachConnectionHandlers(wireConn);
            view.addWire(wireConn);
          }
        }
      }
    }
    // Runs later on the FX thread. Any one of the three viewport attributes counts as restored; if
    // none is present, the diagram is zoomed to fit.
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        String vals;
        boolean restoredPosition = false;
        if ((vals = model.getAttribute("visualcues-zoom")) != null) {
          DspAppController.getInstance().setScale(Double.parseDouble(vals));
          restoredPosition = true;
        }
        if ((vals = model.getAttribute("visualcues-x")) != null) {
          DspAppController.getInstance().setHScrollPos(Double.parseDouble(vals));
          restoredPosition = true;
        }
        if ((vals = model.getAttribute("visualcues-y")) != null) {
          DspAppController.getInstance().setVScrollPos(Double.parseDouble(vals));
          restoredPosition = true;
        }
        if (!restoredPosition) { // no data restored
          DspAppController.getInstance().doZoomFit(null);
        }
      }
    });
    LibraryManager.resetFactoryId(model);
    // The model is initialised on its own thread so the UI stays responsive. Failures show a
    // high-severity dialog and are also logged.
    Thread t = new Thread("Model init temp") {
      public void run() {

        try {
          model.init(Runner.getInstance());
        } catch (Exception ex) {
          AniAlertManager.showAlert(Logger.Severity.High_GuiDialog, ex.getMessage());
          Logger.log(ex, "Model initialisation error");
        }
      }
    };
    t.start();
  }

  public final SchematicModel getModel() {
    return model;
  }

  public final SchematicView getView() {
    return view;
  }

  @Override
  public final void symbolChanged(Selectable sym) {
    // Called by a symbol after it changes, to re-attach all of this controller's handlers to it.
    attachSymbolHandlers((Symbol) sym);
  }

} // End of controller class
