/*
 * Lines up the selected designer symbols on one edge or centre line of the box that bounds them
 * all, as an undoable step. apply first takes the union of the symbols' bounds in designer-view
 * coordinates. It then gives each symbol an offset on one axis and passes it to moveBy, which
 * records the symbol's origin before moving it. undo writes the recorded origins back. The static
 * helpers are shared with Distribute.
 */
package dsp.gui.actions.common;

import dsp.gui.designer.DesignerSymbol;
import dsp.gui.framework.Selectable;
import dsp.gui.framework.UndoContext;
import dsp.gui.framework.UndoableAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.geometry.Bounds;

/** Aligns the selected symbols on the edge or centre line of the whole selection. */
public class Align extends UndoableAdapter {
    public enum type {
        Left, Center, Right, Top, Middle, Bottom;

        public static type[] getTypes() {
            return values();
        }
    }

    private type alignType;
    private Map<DesignerSymbol, String> oldOrigins = new HashMap<>();

    public Align(type alignType) {
        super("Align " + alignType.name());
        this.alignType = alignType;
    }

    @Override
    public void apply(UndoContext context) {
        List<DesignerSymbol> symbols = symbols(selection);
        // Extremes start inverted so that the first symbol sets all four; -Double.MAX_VALUE is
        // used because Double.MIN_VALUE is positive. An empty selection moves nothing.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (DesignerSymbol symbol : symbols) {
            Bounds b = symbol.getSelectableBoundsInParentView();
            minX = Math.min(minX, b.getMinX());
            minY = Math.min(minY, b.getMinY());
            maxX = Math.max(maxX, b.getMaxX());
            maxY = Math.max(maxY, b.getMaxY());
        }
        for (DesignerSymbol symbol : symbols) {
            Bounds b = symbol.getSelectableBoundsInParentView();
            double dx = 0, dy = 0;
            switch (alignType) {
                case Left: dx = minX - b.getMinX(); break;
                // Puts the symbol's centre on the selection's centre: a selection spanning 0..100
                // and a symbol at 10..30 give dx = (0 + 100 - 10 - 30) / 2 = 30, so the symbol
                // then spans 40..60.
                case Center: dx = (minX + maxX - b.getMinX() - b.getMaxX()) / 2; break;
                case Right: dx = maxX - b.getMaxX(); break;
                case Top: dy = minY - b.getMinY(); break;
                case Middle: dy = (minY + maxY - b.getMinY() - b.getMaxY()) / 2; break;
                case Bottom: dy = maxY - b.getMaxY(); break;
            }
            moveBy(symbol, dx, dy, oldOrigins);
        }
    }

    @Override
    public void undo(UndoContext context) {
        undoMoves(oldOrigins);
    }

    @Override
    public boolean isDelta() {
        return true;
    }

    static List<DesignerSymbol> symbols(Set<Selectable> selection) {
        List<DesignerSymbol> symbols = new ArrayList<>();
        for (Selectable s : selection) {
            if (s instanceof DesignerSymbol) {
                symbols.add((DesignerSymbol) s);
            }
        }
        return symbols;
    }

    /** Moves the symbol's view by the offset, remembering its origin; the symbol follows its view. */
    static void moveBy(DesignerSymbol symbol, double dx, double dy, Map<DesignerSymbol, String> oldOrigins) {
        // putIfAbsent keeps the origin from before the first move, so undo returns to the start
        // even if one action moves a symbol more than once.
        oldOrigins.putIfAbsent(symbol, symbol.getView().getOrigin());
        symbol.getView().setOrigin((symbol.getLayoutX() + dx) + "," + (symbol.getLayoutY() + dy));
    }

    static void undoMoves(Map<DesignerSymbol, String> oldOrigins) {
        oldOrigins.forEach((symbol, origin) -> symbol.getView().setOrigin(origin));
        // Cleared so that a later apply records fresh origins.
        oldOrigins.clear();
    }
}
