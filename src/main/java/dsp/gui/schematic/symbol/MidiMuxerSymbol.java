/*
 * A Symbol subclass that only passes its Component to Symbol's constructor.
 */
package dsp.gui.schematic.symbol;

import dsp.graph.Component;
import dsp.gui.schematic.Symbol;

public class MidiMuxerSymbol extends Symbol {
    public MidiMuxerSymbol(Component component) {
        super(component);
    }
}
