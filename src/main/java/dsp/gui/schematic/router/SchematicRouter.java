/*
 * Strategy that computes the drawn path of a wire connection in a view.
 */
package dsp.gui.schematic.router;

import dsp.gui.schematic.SchematicView;
import dsp.gui.schematic.WireConnection;

public interface SchematicRouter
{
    void route(SchematicView schematicView, WireConnection wire);
}
