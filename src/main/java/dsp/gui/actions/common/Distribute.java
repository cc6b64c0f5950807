/*
 * Spreads three or more selected symbols along one axis so the gaps between neighbours are equal,
 * keeping the outermost symbols fixed. The symbols are sorted by their leading edge. The free
 * space is the span from the first symbol's start to the last symbol's end, minus all their sizes.
 * Each symbol is placed at a running position that then advances by its size plus the gap. Moves
 * and undo go through Align's helpers and this class's origin map.
 */
package dsp.gui.actions.common;

import dsp.gui.designer.DesignerSymbol;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.Bounds;

/** Spaces the selected symbols evenly between the first and the last one. */
public class Distribute extends UndoableAdapter {
    public enum type {
        Horizontally, Vertically;

        public static type[] getTypes() {
            return values();
        }
    }

    private type distributeType;
    private Map<DesignerSymbol, String> oldOrigins = new HashMap<>();

    public Distribute(type distributeType) {
        super("Distribute " + distributeType.name());
        this.distributeType = distributeType;
    }

    @Override
    public void apply(UndoContext context) {
        boolean horizontal = distributeType == type.Horizontally;
        List<DesignerSymbol> symbols = Align.symbols(selection);
        // With fewer than three symbols there is nothing between the two ends to move.
        if (symbols.size() < 3) {
            return;
        }
        symbols.sort(Comparator.comparingDouble(s -> horizontal ? s.getSelectableBoundsInParentView().getMinX() : s.getSelectableBoundsInParentView().getMinY()));
        Bounds first = symbols.get(0).getSelectableBoundsInParentView();
        Bounds last = symbols.get(symbols.size() - 1).getSelectableBoundsInParentView();
        double start = horizontal ? first.getMinX() : first.getMinY();
        double space = (horizontal ? last.getMaxX() : last.getMaxY()) - start;
        for (DesignerSymbol symbol : symbols) {
            Bounds b = symbol.getSelectableBoundsInParentView();
            space -= horizontal ? b.getWidth() : b.getHeight();
        }
        // For example, a span of 0..100 with widths 10, 20 and 10 leaves 60 spare, so gap = 60 / 2
        // = 30 and the symbols start at 0, 40 and 90.
        double gap = space / (symbols.size() - 1);
        for (DesignerSymbol symbol : symbols) {
            Bounds b = symbol.getSelectableBoundsInParentView();
            Align.moveBy(symbol, horizontal ? start - b.getMinX() : 0, horizontal ? 0 : start - b.getMinY(), oldOrigins);
            start += (horizontal ? b.getWidth() : b.getHeight()) + gap;
        }
    }

    @Override
    public void undo(UndoContext context) {
        Align.undoMoves(oldOrigins);
    }

    @Override
    public boolean isDelta() {
        return true;
    }
}
