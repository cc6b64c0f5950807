/*
 * Ties a slider symbol to a string-valued observable: every change, whatever its old and new
 * values, calls the symbol's updateLayout.
 */
package dsp.gui.designer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class DesignerSliderSymbolSizeListener implements ChangeListener<String> {
    private DesignerSliderSymbol symbol;

    DesignerSliderSymbolSizeListener(DesignerSliderSymbol symbol) {
        this.symbol = symbol;
    }

    // a new size lays the slider out again
    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        symbol.updateLayout();
    }
}
