/*
 * Applies a drag or key move to the designer selection. The first apply snapshots the selected
 * items and their top-left positions in the parent view. Every apply then either shifts all
 * selected symbols by the delta or moves symbols into the target container. It finally reselects
 * the selection and requests a layout. isDelta reports false.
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
import dsp.gui.framework.Undoable;
import dsp.gui.framework.UndoableAdapter;
import dsp.model.DataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;

/**
 * Class representing a selection move
 */
public class SelectionMoveAction extends UndoableAdapter implements Undoable {
    /**
     * Move delta in pixels, applied only in the shift branch.
     */
    private double offsetX;
    private double offsetY;

    /**
     * Drop point in designer coordinates; (0, 0) together with a null container selects the shift
     * branch.
     */
    private double startX;
    private double startY;

    private DesignerView designerView;
    /**
     * Target container of a drop, or null.
     */
    private DesignerContainerSymbol container;

    private Set<Selectable> selectedItems;
    /**
     * Top-left corner of each selected symbol's selectable bounds in its parent view, taken on the
     * first apply only.
     */
    private HashMap<Selectable, Point2D> originalBounds;

    public SelectionMoveAction(DesignerView designerView, DataModel model, DesignerContainerSymbol container,
                               Selectable selectable, double startX, double startY, double deltaX, double deltaY) {

        super("Selection move " + (selectable != null ? selectable.toString() : "key event"));
        this.designerView = designerView;

        this.offsetX = deltaX;
        this.offsetY = deltaY;

        this.startX = startX;
        this.startY = startY;

        this.container = container;
    }

    @Override
    public final void apply(UndoContext context) {

        // The null checks make both snapshots one-time, so a repeated apply keeps the values from
        // the first run.
        if (this.selectedItems == null) {
            //these are the selected items at the time the action is recorded (op 1)
            this.selectedItems = new HashSet<Selectable>();
            this.selectedItems.addAll(this.selection);
        }

        if (this.originalBounds == null) {
            this.originalBounds = new HashMap<Selectable, Point2D>();
            for (Selectable next : this.selection) {
                //store original position of all selection items
                if (next instanceof DesignerSymbol) {
                    DesignerSymbol ds = (DesignerSymbol) next;
                    Bounds b = ds.getSelectableBoundsInParentView();
                    Point2D originalPos = new Point2D(b.getMinX(), b.getMinY());
                    this.originalBounds.put(next, originalPos);
                }
            }
        }

        // Selected containers are collected so that children of a selected container are skipped
        // below.
        ArrayList<DesignerContainerSymbol> containersInSelection = new ArrayList<DesignerContainerSymbol>();

        //check if the selection contains a container
        for (Selectable s : getSelection()) {
            if (s instanceof DesignerContainerSymbol) {
                DesignerContainerSymbol dc = (DesignerContainerSymbol) s;
                containersInSelection.add(dc);
            }
        }

        // Shift branch, used when there is no target container and the start is (0, 0): each
        // selected symbol's origin moves by the delta. Example: origin "100, 50" with delta (5,
        // -3) becomes "105.0, 47.0".
        if (this.container == null && (this.startX == 0 && this.startY == 0)) {
            for (Selectable next : getSelection()) {
                if (next instanceof DesignerSymbol) {
                    DesignerSymbol ds = (DesignerSymbol) next;

                    view cv = ds.getView();
                    Point2D pt = propHelper.parsePoint(cv.getOrigin());
                    cv.setOrigin((pt.getX() + this.offsetX) + ", " + (pt.getY() + this.offsetY));

                    designerView.select(ds);
                }
            }
        } else {

            if (this.container != null) {
                for (Selectable next : getSelection()) {
                    if (next instanceof DesignerSymbol) {
                        // Selected containers themselves are never reparented here.
                        if (next instanceof DesignerContainerSymbol) continue;
                        DesignerSymbol ds = (DesignerSymbol) next;
                        // Each moved symbol's parent must be a container symbol; a parent at the
                        // root level fails this cast.
                        DesignerContainerSymbol dcParent = (DesignerContainerSymbol) ds.getParent();

                        //children of a container that is itself selected are left alone
                        if (containersInSelection.contains(dcParent)) continue;

                        if (dcParent != this.container && this.container != null) {
                            //we're moving to another container, detach from the old parent
                            dcParent.removeSymbol(ds);
                            cviewcontainer oldContainer = (cviewcontainer) dcParent.getView();
                            view view = ds.getView();
                            oldContainer.removeView(view);
                            // The new origin is the drop point made relative to the target
                            // container. Example: start (300, 200) with the container laid out at
                            // (120, 80) gives "180.0, 120.0".
                            view.setOrigin((this.startX - this.container.getLayoutX()) + ", " + (this.startY - this.container.getLayoutY()));
                            cviewcontainer cv = (cviewcontainer) this.container.getView();
                            cv.addView(view);
                            this.container.addSymbol(ds);

                        } else {
                            // Symbols already in the target container are not moved, only
                            // reselected.
                            designerView.select(ds);
                        }
                    }
                }

            }
        }

        //restore to the original selection upon apply (op 2)
        designerView.getSelection().setSelection(getSelection());
        // A layout is requested so the display picks up the changes of origin and parent.
        designerView.requestLayout();

        setApplied(true);
    }

    @Override
    public final boolean isDelta() {
        return false;
    }

}
