/*
 * Undoable designer action that moves the selected symbols into a target container and can put
 * them back. On its first apply it snapshots the selection, each symbol's view origin and each
 * symbol's container parent, and later applies and undo work from those snapshots. Apply reparents
 * each non-container symbol whose parent differs from the target, rewriting its view origin so it
 * stays in place on screen, then resets the designer selection, requests layout and backs up the
 * data model. Undo returns each symbol to its recorded parent and sets its origin to the recorded
 * origin minus the move offset.
 */
package dsp.gui.actions.designer;

import dsp.gui.designer.DesignerContainerSymbol;
import dsp.gui.designer.DesignerSymbol;
import dsp.gui.designer.DesignerView;
import dsp.gui.designer.model.classes.cviewcontainer;
import dsp.gui.designer.model.propHelper;
import dsp.gui.designer.model.view;
import dsp.gui.framework.Selectable;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.model.DataModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javafx.geometry.Point2D;

public class SymbolsSelectionMoveAction extends UndoableAdapter {
    /**
     * Move delta, used only by undo, which subtracts it from each recorded origin.
     */
    private double offsetX;
    private double offsetY;
    private DesignerView designerView;
    /**
     * Container the selected symbols are moved into; when null, apply reparents nothing.
     */
    private DesignerContainerSymbol targetContainer;

    /**
     * Copy of the selection taken on the first apply; the reparenting loop and undo's selection
     * reset both use it.
     */
    private Set<Selectable> selection2;
    /**
     * Origins parsed from each symbol's view on the first apply, keyed by the selected item.
     */
    private HashMap<Selectable, Point2D> originalOrigins;
    /**
     * Parent of each symbol at the first apply; symbols whose parent is not a
     * DesignerContainerSymbol get no entry.
     */
    private HashMap<Selectable, DesignerContainerSymbol> originalParents;
    /**
     * Set after the first apply so that a later apply (a redo) first restores the recorded
     * origins.
     */
    private boolean applied = false;

    /**
     * Only the view, offsets and target are kept; the symbol supplies the undo name, and the model
     * and start point are not stored.
     */
    public SymbolsSelectionMoveAction(DesignerView designerView, DataModel model, DesignerContainerSymbol targetContainer, DesignerSymbol symbol, double startX, double startY, double offsetX, double offsetY) {
        super("Symbol selection move " + symbol.toString());
        this.designerView = designerView;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.targetContainer = targetContainer;
    }

    @Override
    public final void apply(UndoContext context) {
        // On redo, put each symbol's origin back to the value recorded on the first apply before
        // reparenting again.
        if (applied)
            for (Selectable item : selection) {
                if (item instanceof DesignerSymbol) {
                    DesignerSymbol symbol = (DesignerSymbol) item;
                    Point2D origin = originalOrigins.get(item);
                    view cView = symbol.getView();

                    cView.setOrigin(origin.getX() + "," + origin.getY());
                }
            }
        applied = true;

        // The three snapshots are taken once and kept across undo/redo cycles, so they reflect the
        // state before the first apply.
        if (selection2 == null) {
            selection2 = new HashSet<>();
            selection2.addAll(selection);
        }

        if (originalOrigins == null) {
            originalOrigins = new HashMap<>();
            for (Selectable item : selection)
                if (item instanceof DesignerSymbol) {
                    DesignerSymbol symbol = (DesignerSymbol) item;
                    view cView = symbol.getView();
                    Point2D origin = propHelper.parsePoint(cView.origin);
                    originalOrigins.put(item, origin);
                }
        }

        if (originalParents == null) {
            originalParents = new HashMap<>();
            for (Selectable item : selection) {
                if (item instanceof DesignerSymbol) {
                    DesignerSymbol symbol = (DesignerSymbol) item;
                    if (symbol.getParent() instanceof DesignerContainerSymbol)
                        originalParents.put(item, (DesignerContainerSymbol) symbol.getParent());
                }
            }
        }

        for (Selectable item : selection2) {
            // Container symbols are skipped by this loop; only plain symbols are reparented.
            if (item instanceof DesignerSymbol && !(item instanceof DesignerContainerSymbol)) {
                DesignerSymbol symbol = (DesignerSymbol) item;
                // The cast assumes every moved symbol's parent is a container symbol.
                DesignerContainerSymbol parent = (DesignerContainerSymbol) symbol.getParent();

                // Symbols already inside the target are left where they are.
                if (parent == targetContainer)
                    continue;

                if (targetContainer != null) {
                    parent.removeSymbol(symbol);
                    cviewcontainer parentCView = (cviewcontainer) parent.getView();
                    view symbolCView = symbol.getView();

                    // The view tree is updated alongside the symbol tree so the stored model and
                    // the display agree.
                    parentCView.removeView(symbolCView);

                    // Keep the symbol's position, now relative to the target container
                    symbolCView.setOrigin((parent.getLayoutX() + symbol.getLayoutX() - targetContainer.getLayoutX()) + ", " + (parent.getLayoutY() + symbol.getLayoutY() - targetContainer.getLayoutY()));

                    // The origin set above is the absolute layout position minus the target's,
                    // e.g. parent x 100 plus symbol x 20 minus target x 50 gives x 70.
                    cviewcontainer targetParentCView = (cviewcontainer) targetContainer.getView();
                    targetParentCView.addView(symbolCView);
                    targetContainer.addSymbol(symbol);
                }
            }
        }

        // Update designer
        designerView.getSelection().setSelection(getSelection());
        designerView.requestLayout();

        // A backup failure is only printed; the move still counts as applied.
        try {
            context.getDataModel().backupToString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setApplied(true);
    }

    @Override
    public final void undo(UndoContext context) {
        // Undo walks the current selection and looks up each symbol's recorded parent and origin.
        for (Selectable item : selection) {
            if (item instanceof DesignerSymbol) {
                DesignerSymbol symbol = (DesignerSymbol) item;
                DesignerContainerSymbol originalParent = originalParents.get(item);
                DesignerContainerSymbol parent = (DesignerContainerSymbol) symbol.getParent();

                // The symbol was reparented by apply, so it is detached from its current container
                // and view and re-added to the recorded parent.
                if (originalParent != parent) {
                    parent.removeSymbol(symbol);
                    cviewcontainer parentCView = (cviewcontainer) parent.getView();
                    view symbolCView = symbol.getView();

                    parentCView.removeView(symbolCView);

                    Point2D origin = originalOrigins.get(item);
                    // Example: recorded origin 30,40 with offset 5,5 gives 25,35.
                    symbolCView.setOrigin((origin.getX() - offsetX) + "," + (origin.getY() - offsetY));

                    cviewcontainer targetParentCView = (cviewcontainer) originalParent.getView();

                    targetParentCView.addView(symbolCView);
                    originalParent.addSymbol(symbol);

                    // Layout is requested on the symbol and on both containers, since both child
                    // lists changed.
                    symbol.requestLayout();
                    originalParent.requestLayout();
                    parent.requestLayout();
                } else {
                    // Parent unchanged: only the origin is rewritten.
                    Point2D origin = originalOrigins.get(item);
                    view cView = symbol.getView();
                    cView.setOrigin((origin.getX() - offsetX) + "," + (origin.getY() - offsetY));
                    symbol.requestLayout();
                }
            }
        }

        // Restores the selection captured on the first apply.
        designerView.getSelection().setSelection(selection2);
        designerView.requestLayout();
    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
