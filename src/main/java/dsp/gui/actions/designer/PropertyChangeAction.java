/*
 * Undoable change of one named property on a vstobjbase target. apply records the current value
 * and writes the new one; undo writes the recorded value back. The view's style property is set
 * through setStyle instead of setProperty. Failures of setProperty are logged as GUI warnings
 * rather than passed on.
 */
package dsp.gui.actions.designer;

import dsp.gui.designer.model.property;
import dsp.gui.designer.model.view;
import dsp.gui.designer.model.vstobjbase;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;
import dsp.util.Logger;

/**
 * Class that encapsulates the property change event currently performed
 */
public class PropertyChangeAction extends UndoableAdapter {
    private String propertyName;
    private String newValue;

    //internal store for initial value
    private String oldValue = "";

    /**
     * Typed as Object but cast to vstobjbase in apply and undo; any other type fails with a
     * ClassCastException.
     */
    private Object target;

    public PropertyChangeAction(Object target, String propertyName, String value) {
        super("Property change : " + propertyName + ": " + value);

        this.target = target;
        this.propertyName = propertyName;
        this.newValue = value;
    }

    @Override
    public final void apply(UndoContext context) {

        vstobjbase prop = (vstobjbase) this.target;

        property p = prop.getProperty(this.propertyName);
        this.oldValue = p.getValue();

        //set the property on the target, the style property goes through setStyle
        if (prop instanceof view && ((view) prop).style == p) ((view) prop).setStyle(this.newValue);

        else try {
            prop.setProperty(this.propertyName, this.newValue);
        } catch (Exception e) {
            Logger.logToGuiWarn(e);
        }
    }

    @Override
    public final void undo(UndoContext context) {
        vstobjbase prop = (vstobjbase) this.target;

        //set the old property on the target
        try {
            // This is an identity comparison: only the very property object held in the view's
            // style field takes the setStyle path.
            if (prop instanceof view && ((view) prop).style == prop.getProperty(this.propertyName)) ((view) prop).setStyle(this.oldValue); else
            prop.setProperty(this.propertyName, this.oldValue);
        } catch (Exception e) {
            Logger.logToGuiWarn(e);
        }
    }

    @Override
    public final boolean isDelta() {
        return true;
    }
}
