/*
 * A segment button symbol on the designer view that ignores changes to its control port, so its
 * display stays the same.
 */
package dsp.gui.designer;

import dsp.graph.ControlPort;

public class DesignerSegmentButtonSymbol extends DesignerControlSymbol
{   
    public DesignerSegmentButtonSymbol(DesignerView designerView)
    {   super(designerView);  }

    /**
     * Marked final, so subclasses cannot add port-driven updates.
     */
    @Override
    protected final void onPortChanged(ControlPort ctlPort)
    {
        // Segment buttons don't reflect port values.
    }


}
