/*
 * Wraps adding one designer resource to the model as an undoable step: apply adds the resource
 * through the model method matching its runtime type (color, font or bitmap), and undo removes it
 * through the matching remove method.
 */
package dsp.gui.actions.designer;

import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.bitmap;
import dsp.gui.designer.model.color;
import dsp.gui.designer.model.font;
import dsp.gui.designer.model.vstobjbase;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;

public class AddResourceAction extends UndoableAdapter {
    private VstGuiModel model;
    private vstobjbase resource;


    public AddResourceAction(VstGuiModel model, vstobjbase resource) {
        // The action name is built from the resource, so a null resource fails here with a
        // NullPointerException.
        super("Add resource " + resource.toString());
        this.model = model;
        this.resource = resource;

    }


    @Override
    public final void apply(UndoContext context) {
        // Each type check stands alone, so a resource of none of the three types makes both apply
        // and undo do nothing.
        if (this.resource instanceof color) this.model.addColor((color) this.resource);
        if (this.resource instanceof font) this.model.addFont((font) this.resource, true);

        if (this.resource instanceof bitmap) this.model.addBitmap((bitmap) this.resource, true);

    }

    @Override
    public final void undo(UndoContext context) {

        if (this.resource instanceof color) this.model.removeColor((color) this.resource);
        if (this.resource instanceof font) this.model.removeFont((font) this.resource);
        if (this.resource instanceof bitmap) this.model.removeBitmap((bitmap) this.resource, false);

    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
