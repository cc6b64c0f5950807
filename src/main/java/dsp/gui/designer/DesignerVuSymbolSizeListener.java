/*
 * Ties a VU symbol to a string-valued observable: every change, whatever its old and new values,
 * calls the symbol's refreshSize.
 */
package dsp.gui.designer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class DesignerVuSymbolSizeListener implements ChangeListener<String> {
    private DesignerVuSymbol symbol;

    DesignerVuSymbolSizeListener(DesignerVuSymbol symbol) {
        this.symbol = symbol;
    }

    // a new size lays the meter out again
    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        symbol.refreshSize();
    }
}
