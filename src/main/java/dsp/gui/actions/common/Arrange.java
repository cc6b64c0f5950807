/*
 * Reorders the selected symbols in the designer's drawing order. The enum picks one of four moves
 * and supplies the action's label, and apply walks the inherited selection, calling the matching
 * DesignerView method for each symbol in turn.
 */
package dsp.gui.actions.common;

import dsp.gui.designer.DesignerController;
import dsp.gui.designer.DesignerView;
import dsp.gui.framework.Selectable;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;

/** Changes the drawing order of the selected symbols (in the design and on the canvas). */
public class Arrange extends UndoableAdapter {
    public enum type {
        BringToFront("Bring to front"), BringForward("Bring forward"), SendBackward("Send backward"), SendToBack("Send to back");

        private String label;

        type(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public static type[] getTypes() {
            return values();
        }
    }

    private type arrangeType;

    public Arrange(type arrangeType) {
        // The enum's label doubles as the action name handed to the adapter.
        super(arrangeType.getLabel());
        this.arrangeType = arrangeType;
    }

    // undone by restoring the design saved before
    @Override
    public void apply(UndoContext context) {
        DesignerView view = DesignerController.getInstance().getView();
        // Each selected symbol is moved separately, in the order the selection yields them, so
        // moves of several symbols compound one after another.
        for (Selectable s : selection) {
            switch (arrangeType) {
                case BringToFront: view.bringToFront(s); break;
                case BringForward: view.bringForward(s); break;
                case SendBackward: view.sendBackward(s); break;
                case SendToBack: view.sendToBack(s); break;
            }
        }
    }
}
