/*
 * Undoable paste of the clipboard's designer symbols as fresh copies. The first apply picks a
 * target container from the current selection and clones each clipboard item. It attaches the
 * copies either to that container or to the template root, registers their handlers and selects
 * them. Later applies (redo) reattach the same copies instead of cloning again. undo removes the
 * copies and restores the selection that was active before pasting.
 */
package dsp.gui.actions.designer;

import dsp.gui.designer.DesignerContainerSymbol;
import dsp.gui.designer.DesignerController;
import dsp.gui.designer.DesignerSymbol;
import dsp.gui.designer.DesignerView;
import dsp.gui.designer.model.ViewFactory;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.classes.cviewcontainer;
import dsp.gui.designer.model.propHelper;
import dsp.gui.designer.model.property;
import dsp.gui.designer.model.view;
import dsp.gui.framework.Clipboard;
import dsp.gui.framework.Selectable;
import dsp.gui.framework.Selection;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javafx.geometry.Point2D;
import javafx.scene.Parent;

public class PasteAction extends UndoableAdapter {
    private VstGuiModel model;
    private DesignerView designerView;
    private DesignerController controller;

    /**
     * Set after the first apply, so redo reuses pastedSymbols rather than making new copies.
     */
    private boolean pasted = false;

    private Set<DesignerSymbol> pastedSymbols;
    private DesignerContainerSymbol pasteParent; //the container pasted into, null for the template root
    private Set<Selectable> copiedSelection;
    /**
     * Maps each clipboard original to the copy made from it.
     */
    private HashMap<DesignerSymbol, DesignerSymbol> copyMapping = new HashMap<DesignerSymbol, DesignerSymbol>(); //only for symbols

    public PasteAction(VstGuiModel model, DesignerView designerView, String name) {
        super(name);
        this.designerView = designerView;
        this.model = model;

        this.controller = DesignerController.getInstance();
    }

    @Override
    public final void apply(UndoContext context) {

        if (!pasted) {
            //copy
            this.copiedSelection = new HashSet<Selectable>();

            Selection sel = this.designerView.getSelection();
            this.copiedSelection.addAll(sel.getSelectables());
            sel.clearSelection();

            //remember old parent before we relocate this guy
            DesignerContainerSymbol oldParent = null;
            DesignerContainerSymbol dcStored = null;

            //first pass over selection to see if we have to store old parents
            for (Selectable item : this.copiedSelection) {
                // A selected container becomes the paste target itself, so copies land inside it,
                // and the loop stops there.
                if (item instanceof DesignerContainerSymbol) {
                    oldParent = (DesignerContainerSymbol) item;
                    break; //the first container in the selection wins
                }

                if (item instanceof DesignerSymbol) {
                    DesignerSymbol ds = (DesignerSymbol) item;
                    Parent parent = ds.getParent();
                    if (parent instanceof DesignerContainerSymbol) {
                        // This is overwritten for each symbol, so the last symbol seen before any
                        // container decides the fallback; with several symbols, HashSet order
                        // leaves that choice unspecified.
                        dcStored = (DesignerContainerSymbol) parent;
                    }
                }
            }

            // With no selected container, the target falls back to a selected symbol's parent;
            // null sends the copies to the template root. Example: selecting a button inside panel
            // P makes P the target.
            if (oldParent == null) oldParent = dcStored;
            this.pasteParent = oldParent;

            Clipboard cb = this.designerView.getClipboard();

            // The clipboard's items, not the selection, are what get copied; the selection only
            // decides where the copies go.
            Set<Selectable> items = cb.getItems();

            //second pass to copy items and put them into their container if
            //applicable
            this.pastedSymbols = new HashSet<DesignerSymbol>();

            for (Selectable item : items) {
                if (item instanceof DesignerContainerSymbol) {

                    DesignerContainerSymbol ds = (DesignerContainerSymbol) item;

                    // Containers are always offset by 40 pixels, wherever they land.
                    DesignerContainerSymbol ds2 = (DesignerContainerSymbol) copySymbol(ds, true);
                    this.copyMapping.put(ds, ds2);

                    this.pastedSymbols.add(ds2);

                    //without a parent container the copy goes to the template root
                    if (oldParent == null) {
                        // At the root, a container is registered through the template's
                        // addContainer, whereas plain symbols go through model.addView.
                        this.model.getTemplate().addContainer((cviewcontainer) ds2.getView());

                        designerView.addSymbol(ds2);
                    } else {
                        //standard containership
                        cviewcontainer parentContainer = (cviewcontainer) oldParent.getView();
                        parentContainer.addView(ds2.getView());
                        oldParent.addSymbol(ds2);
                    }

                    // Each copy is a new symbol object and needs its own event handlers.
                    this.controller.addSymbolHandlers(ds2);

                    //select all that were added
                    sel.addToSelection(ds2);
                } else if (item instanceof DesignerSymbol) {
                    DesignerSymbol ds = (DesignerSymbol) item;

                    //offset the copy when it lands in the same container as the original
                    DesignerSymbol ds2 = copySymbol(ds, ds.getParent() == oldParent);
                    this.copyMapping.put(ds, ds2);

                    this.pastedSymbols.add(ds2);

                    if (oldParent != null) {
                        //standard containership
                        cviewcontainer parentContainer = (cviewcontainer) oldParent.getView();
                        parentContainer.addView(ds2.getView());

                        oldParent.addSymbol(ds2);
                    } else {
                        this.model.addView(ds2.getView());
                        designerView.addSymbol(ds2);
                    }

                    this.controller.addSymbolHandlers(ds2);

                    //select all that were added
                    sel.addToSelection(ds2);
                }
            }
        } else {

            Selection sel = this.designerView.getSelection();
            sel.clearSelection();

            // Redo path: the copies made on the first apply are reattached to the remembered
            // pasteParent, or to the root when it is null.
            for (DesignerSymbol pasted : this.pastedSymbols) {
                if (this.pasteParent != null) {
                    //back into the container pasted into
                    ((cviewcontainer) this.pasteParent.getView()).addView(pasted.getView());
                    this.pasteParent.addSymbol(pasted);
                } else {
                    designerView.addSymbol(pasted);

                    this.model.addView(pasted.getView());
                }

                sel.addToSelection(pasted);
            }

        }

        pasted = true;
        setApplied(true);

    }

    @Override
    public final void undo(UndoContext context) {

        // Each copy's view is removed through the model, whether it was pasted into a container or
        // at the root.
        for (DesignerSymbol pasted : this.pastedSymbols) {

            //remove from model view
            this.model.removeView(pasted.getView());

            designerView.removeSymbol(pasted);
        }

        //restore original selection
        Selection sel = this.designerView.getSelection();
        sel.clearSelection();
        // copiedSelection is the selection taken at the start of the first apply.
        sel.setSelection(this.copiedSelection);

        setApplied(false);
    }

    @Override
    public final boolean isDelta() {
        return true;
    }

    /**
     * Builds a new symbol from a clone of ds's view and can shift its origin by 40 pixels on each
     * axis. Example: origin "10, 20" becomes "50.0, 60.0", because the doubles are concatenated
     * back into the string. For a container, each child view of the original is rebuilt from its
     * class and style filter, its properties are copied by name, and a child symbol is created for
     * it. Any failure is logged with the view class and rethrown as a RuntimeException.
     */
    private static DesignerSymbol copySymbol(DesignerSymbol ds, boolean offsetPoint) {
        try {
            DesignerController controller = DesignerController.getInstance();

            //manufacture new symbol based on the old one's view
            DesignerSymbol copyDS = controller.createSymbol(ViewFactory.cloneView(ds.getView()));

            //offset the copy by 40 pixels
            Point2D pt = propHelper.parsePoint(copyDS.getView().getOrigin());

            if (offsetPoint) pt = new Point2D(pt.getX() + 40, pt.getY() + 40);

            // The origin is rewritten even without an offset, so it always ends up in the "x, y"
            // form with double values.
            copyDS.getView().setOrigin(pt.getX() + ", " + pt.getY());

            //container symbols also get copies of their child views
            view copyCView = copyDS.getView();
            if (copyCView instanceof cviewcontainer) {
                cviewcontainer origContainer = (cviewcontainer) ds.getView();

                for (view v : origContainer.getViews()) {
                    //copy the view
                    view originalView = v;

                    // Child views are rebuilt from their class, their style filter and a by-name
                    // copy of every property.
                    view copyView = ViewFactory.createView(originalView.getVclass(), originalView.getStyleFilter());

                    //copy the properties over
                    for (property prop : originalView.getProperties())
                        copyView.getProperty(prop.getName()).setValue(prop.getValue());

                    cviewcontainer amc = (cviewcontainer) copyCView;
                    amc.addView(copyView);

                    //also add ui stuff using the view as delegate
                    DesignerSymbol copyDS2 = DesignerController.getInstance().createSymbol(copyView);
                    ((DesignerContainerSymbol) copyDS).addSymbol(copyDS2);
                }
            }

            return copyDS;
        } catch (Exception e) {
            Logger.log(e, "Problem manufacturing symbol for " + ds.getView().getVclass());
            throw new RuntimeException(e);
        }
    }
}
