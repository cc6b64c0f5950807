package dsp.gui.schematic.symbol;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class FirFilterSymbolClosure implements ChangeListener<String> {
    private final FirFilterSymbol symbol;

    FirFilterSymbolClosure(FirFilterSymbol firFilterSymbol) {
        this.symbol = firFilterSymbol;
    }

    @Override
    public void changed(ObservableValue<? extends String> observable, String oldText, String newText) {
        this.symbol.parseCoefficients(newText);
    }
}
