package dsp.gui.framework;

import dsp.model.DataModel;

/**
 * Makes components able to be used by the UndoManager class
 */
public interface UndoContext {
    Selection getSelection();
    public DataModel getDataModel();
}
