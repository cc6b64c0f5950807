/*
 * Records a drag of designer symbols as an undoable step, working on the inherited selection. The
 * first apply snapshots the selection and each symbol's current view origin. Undo sets every
 * symbol's origin to that snapshot minus the drag delta, and a later apply writes the snapshot
 * back. Every apply then makes the designer view's selection match this action's and asks for a
 * layout.
 */
package dsp.gui.actions.designer;

import dsp.gui.designer.DesignerContainerSymbol;
import dsp.gui.designer.DesignerSymbol;
import dsp.gui.designer.DesignerView;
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

public class ContainerSelectionMoveAction extends UndoableAdapter {
    private double offsetX;
    private double offsetY;
    private DesignerView designerView;

    /**
     * Set by the first apply, so only later applies move symbols back to their recorded positions.
     */
    private boolean initialized = false;

    private Set<Selectable> selectedItems;
    /**
     * Filled once on the first apply and never refreshed; undo reads it, so undo needs at least
     * one apply before it.
     */
    private HashMap<Selectable, Point2D> originalPositions;

    public ContainerSelectionMoveAction(DesignerView designerView, DataModel model,
                                        DesignerContainerSymbol container, DesignerSymbol selectable,
                                        double startX, double startY, double deltaX, double deltaY) {
        super("Selection move " + selectable.toString());
        this.designerView = designerView;
        this.offsetX = deltaX;
        this.offsetY = deltaY;
    }

    @Override
    public final void apply(UndoContext context) {
        //on re-apply, put the symbols back at their stored original positions
        if (initialized) {
            for (Selectable next : selection) {
                if (next instanceof DesignerSymbol) {
                    DesignerSymbol ds = (DesignerSymbol) next;
                    Point2D originalPos = originalPositions.get(next);
                    view cView = ds.getView();
                    cView.setOrigin(originalPos.getX() + "," + originalPos.getY());
                    // Both the view model's origin text and the node's position are set, which
                    // keeps the stored value and the on-screen location in step.
                    ds.relocate(originalPos.getX(), originalPos.getY());
                }

            }
        }

        initialized = true;

        if (selectedItems == null) {
            //these are the selected items at the time the action is recorded (op 1)
            selectedItems = new HashSet<Selectable>();
            selectedItems.addAll(selection);
        }

        if (originalPositions == null) {
            originalPositions = new HashMap<Selectable, Point2D>();
            for (Selectable next : selection) {
                //store original position of all selection items
                if (next instanceof DesignerSymbol) {
                    DesignerSymbol ds = (DesignerSymbol) next;
                    // The origin is kept in the view as "x,y" text and parsed into a point; only
                    // DesignerSymbol entries get a stored position.
                    Point2D originalPos = propHelper.parsePoint(ds.getView().origin);
                    originalPositions.put(next, originalPos);
                }
            }
        }

        //restore to the original selection upon apply (op 2)
        designerView.getSelection().setSelection(getSelection());
        designerView.requestLayout();

        setApplied(true);
    }

    @Override
    public final void undo(UndoContext context) {
        for (Selectable next : selection) {
            if (next instanceof DesignerSymbol) {
                DesignerSymbol ds = (DesignerSymbol) next;
                Point2D originalPos = originalPositions.get(next);

                view cView = ds.getView();
                // For a recorded origin of 120,80 and a delta of 20,10, this writes "100.0,70.0".
                // Unlike apply, this requests a layout instead of relocating the node.
                cView.setOrigin((originalPos.getX() - offsetX) + "," + (originalPos.getY() - offsetY));
                ds.requestLayout();
            }
        }
    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
