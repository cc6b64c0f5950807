/*
 * Callback for reporting that a selectable component has changed.
 */
package dsp.gui.schematic;

import dsp.gui.framework.Selectable;

public interface SymbolChangeListener
{

    void symbolChanged(Selectable component);
}
