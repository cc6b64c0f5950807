/*
 * Relays each change of an observed text value to the filter symbol given at construction, which
 * parses the new text as its coefficients; the previous text is unused.
 */
package dsp.gui.schematic.symbol;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class FirFilterSymbolCoefficientsListener implements ChangeListener<String> {
    private final FirFilterSymbol symbol;

    FirFilterSymbolCoefficientsListener(FirFilterSymbol firFilterSymbol) {
        this.symbol = firFilterSymbol;
    }

    @Override
    public void changed(ObservableValue<? extends String> observable, String oldText, String newText) {
        this.symbol.parseCoefficients(newText);
    }
}
