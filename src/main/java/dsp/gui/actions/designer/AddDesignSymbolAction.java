/*
 * Undoable action that places a designer symbol and its view either inside a container symbol or
 * at the template root, depending on the kind of parent node given. apply attaches the view to the
 * model and the symbol to the view tree, then selects it. undo detaches the symbol, or every
 * member of its group, from the model and the designer view, then clears the selection.
 */
package dsp.gui.actions.designer;

import dsp.gui.designer.DesignerContainerSymbol;
import dsp.gui.designer.DesignerSymbol;
import dsp.gui.designer.DesignerView;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.classes.cviewcontainer;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.model.DataModel;

import javafx.scene.Parent;

public class AddDesignSymbolAction extends UndoableAdapter {
    private DataModel model;
    private DesignerView designerView;
    private DesignerSymbol symbol;
    private Parent parentView;

    public AddDesignSymbolAction(DataModel model, DesignerView designerView, Parent parentView, String name, DesignerSymbol symbol) {
        super(name);
        this.model = model;
        this.designerView = designerView;
        this.symbol = symbol;
        this.parentView = parentView;
    }

    @Override
    public final void apply(UndoContext context) {

        // The data model must be a VstGuiModel; any other DataModel fails this cast with a
        // ClassCastException.
        VstGuiModel guiModel = (VstGuiModel) this.model;

        // Inside a container, both the container's view list and its symbol children are updated,
        // so the model and the display stay in step.
        if (this.parentView instanceof DesignerContainerSymbol) {
            DesignerContainerSymbol parent = (DesignerContainerSymbol) this.parentView;
            cviewcontainer container = (cviewcontainer) parent.getView();
            container.addView(symbol.getView());
            parent.addSymbol(symbol);
            designerView.requestLayout();

        } else if (this.parentView instanceof DesignerView) {

            //only toplevel controls can be added directly to the template
            guiModel.addView(symbol.getView());

            designerView.addSymbol(symbol);

            designerView.requestLayout();

        }

        // This runs after either branch. If the parent is neither kind, nothing is attached, but
        // the symbol is still selected and the action is marked applied.
        designerView.getSelection().select(symbol);

        setApplied(true);
    }

    @Override
    public final void undo(UndoContext context) {

        VstGuiModel guiModel = (VstGuiModel) model;

        if (this.symbol.getGroup() != null) {
            //multiple symbols have been added
            for (DesignerSymbol ds : this.symbol.getGroup().getSymbols()) {
                guiModel.removeView(ds.getView());
                designerView.removeSymbol(ds);
            }
        } else {
            //single symbol
            guiModel.removeView(this.symbol.getView());
            designerView.removeSymbol(this.symbol);
        }

        setApplied(false);

        context.getSelection().clearSelection();
    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
