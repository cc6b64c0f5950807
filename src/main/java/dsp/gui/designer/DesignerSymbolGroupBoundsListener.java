/*
 * Listens for bounds changes on a designer symbol group and does nothing with them, leaving the
 * bounds unchanged.
 */
package dsp.gui.designer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;

class DesignerSymbolGroupBoundsListener implements ChangeListener<Bounds> 
{   @Override
    public void changed(ObservableValue<? extends Bounds> observable, Bounds oldValue, Bounds newValue) 
    {   // Bounds changes are ignored.
    }
}
