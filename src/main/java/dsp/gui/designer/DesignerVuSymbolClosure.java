package dsp.gui.designer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class DesignerVuSymbolClosure implements ChangeListener<String> {
    private DesignerVuSymbol symbol;

    DesignerVuSymbolClosure(DesignerVuSymbol symbol) {
        this.symbol = symbol;
    }

    // a new size lays the meter out again
    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        symbol.refreshSize();
    }
}
