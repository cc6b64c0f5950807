package dsp.gui.actions.designer;

import dsp.gui.designer.DesignerContainerSymbol;
import dsp.gui.designer.DesignerSymbol;
import dsp.gui.designer.DesignerView;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.model.DataModel;

public class MixedSelectionMoveAction extends UndoableAdapter {
    public MixedSelectionMoveAction(DesignerView designerView, DataModel model,
                                    DesignerContainerSymbol container, DesignerSymbol selectable,
                                    double startX, double startY, double deltaX, double deltaY) {

        super("Selection move " + selectable.toString());
    }

    @Override
    public final void apply(UndoContext context) {
    }
}
