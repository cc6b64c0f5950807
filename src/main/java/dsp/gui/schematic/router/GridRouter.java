package dsp.gui.schematic.router;

import dsp.gui.schematic.SchematicView;
import dsp.gui.schematic.WireConnection;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.shape.HLineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.VLineTo;

/**
 * The Grid router draws wires of horizontal and vertical segments whose turns lie on the 12 px grid.
 */
public class GridRouter implements SchematicRouter
{
  private static final double GRID = 12;

  private static double snap(double v)
  {
    return Math.round(v / GRID) * GRID;
  }

  @Override
  public final void route(SchematicView view, WireConnection connection)
  {
    double ox = connection.getOutputView().getCenterX();
    double oy = connection.getOutputView().getCenterY();
    double ix = connection.getInputView().getCenterX();
    double iy = connection.getInputView().getCenterY();

    List<PathElement> r = new ArrayList<PathElement>();
    r.add(new MoveTo(ox, oy));
    double x1 = snap(ox) + GRID;
    double x2 = snap(ix) - GRID;
    if (x1 <= x2)
    {
      // forward: turn once on a grid column between the ports
      double midX = Math.min(Math.max(snap((ox + ix) / 2), x1), x2);
      r.add(new HLineTo(midX));
      r.add(new VLineTo(iy));
    }
    else
    {
      // backward: leave to the right, cross over on a grid row, come in from the left
      double midY = snap((oy + iy) / 2);
      if (Math.abs(oy - iy) < GRID)
        midY = snap(Math.max(oy, iy)) + 2 * GRID;
      r.add(new HLineTo(x1));
      r.add(new VLineTo(midY));
      r.add(new HLineTo(x2));
      r.add(new VLineTo(iy));
    }
    r.add(new HLineTo(ix));

    connection.clearLabels();
    connection.setType(WireConnection.Type.LINE);
    connection.setElements(r);
  }
}
