/*
 * Builds a wire's path from cubic Bézier curves between the centres of its output and input port
 * views, then hands the elements to setElements. When the output lies left of the input, one
 * S-curve joins them. Otherwise the wire must run backwards: a three-curve loop leaves the output
 * to the right, crosses between two corner heights and enters the input from the left.
 */
package dsp.gui.schematic.router;

import dsp.gui.schematic.SchematicView;
import dsp.gui.schematic.WireConnection;

import java.util.ArrayList;
import java.util.List;

public class MultiSplineRouter implements SchematicRouter
{

  enum HorizontalDirection
  {
    LEFT,
    RIGHT
  }

  enum VerticalDirection
  {
    UP,
    DOWN
  }

  @Override
  public final void route(SchematicView view, WireConnection connection)
  {
    List<javafx.scene.shape.PathElement> r;
    // Horizontal handles 48 px (32 times 1.5) out from each port make the curve leave and enter
    // the ports level. This path starts at the input and ends at the output.
    if(connection.getOutputView().getCenterX() < connection.getInputView().getCenterX())
    {
      final WireConnection c = connection;

      r = new ArrayList<javafx.scene.shape.PathElement>();

      //simple bezier spline
      javafx.scene.shape.MoveTo moveTo = new javafx.scene.shape.MoveTo(c.getInputView().getCenterX(), c.getInputView().getCenterY());
      javafx.scene.shape.CubicCurveTo cubicCurveTo =
              new javafx.scene.shape.CubicCurveTo(
                      c.getInputView().getCenterX() - 32 * (1.5),
                      c.getInputView().getCenterY(),
                      c.getOutputView().getCenterX() + 32 * (1.5),
                      c.getOutputView().getCenterY(),
                      c.getOutputView().getCenterX(),
                      c.getOutputView().getCenterY());

      r.add(moveTo);
      r.add(cubicCurveTo);
    }
    else
    {
            final WireConnection c = connection;

            //bend around
            double x1 = c.getInputView().getCenterX();
            double y1 = c.getInputView().getCenterY();
            double x2 = c.getOutputView().getCenterX();
            double y2 = c.getOutputView().getCenterY();

            // Top and bottom edges of the output symbol, then of the input symbol, in the same
            // coordinates as the port centres.
            double ty1=c.getOutputView().getSymbol().getLayoutY();
            double ty2=ty1+c.getOutputView().getSymbol().getHeight();

            double ty3=c.getInputView().getSymbol().getLayoutY();
            double ty4=ty3+c.getInputView().getSymbol().getHeight();

            double symHeight=c.getOutputView().getSymbol().getHeight();
            double symHeight2=c.getInputView().getSymbol().getHeight();

            // dy is positive when the output sits lower on screen than the input. With a dy of 0,
            // both corners fall on ym and the loop flattens to a level run.
            double dy = y2 - y1;
            double dist = 3;
            float dir = (float) ((dy > 0) ? 1.0 : ((dy < 0) ? -1.0 : 0.0));
            double ym = y2 - dy / 2;//mid point of line (i.e. ignoring control point Y offsets
            double y01;//y position of upper corner
            double y00;//y position of lower corner

            // Each corner moves from the midpoint toward its own port by up to a third of dy. The
            // amount is weighted by the port's distance from the edge of its symbol that faces
            // away from the other port. Example: input y 100, output y 200, both symbols 100 high,
            // output symbol top 150, input symbol top 50. Then ym is 150, y01 is 150+33.3·0.5 ≈
            // 166.7 and y00 is 150−33.3·0.5 ≈ 133.3.
            if(dir>0)
            {
                y01 = ym + (dy / dist) * Math.abs(y2 - ty2) / symHeight;
                y00 = ym - (dy / dist) * Math.abs(y1 - ty3) / symHeight2;
            }
            else
            {
                y01 = ym + (dy / dist) * Math.abs(ty1 - y2) / symHeight;
                y00 = ym - (dy / dist) * Math.abs(y1 - ty4) / symHeight2;
            }


            List<javafx.scene.shape.PathElement> elems=new ArrayList<javafx.scene.shape.PathElement>();
            elems.add( new javafx.scene.shape.MoveTo(x2, y2) );//output port(right)
            elems.add( new javafx.scene.shape.CubicCurveTo(x2+24, y2, x2+24, y2, x2+24, y01) );//control points vertical from port, leading round to upper corner
            // The inner control points swap the corner heights, with x2+24 at y00 and x1−24 at
            // y01. This gives an S-shaped crossing from the output side to the input side.
            elems.add( new javafx.scene.shape.CubicCurveTo(x2+24, y01-(y01-y00), x1-24, y00+(y01-y00),x1-24, y00) );
            elems.add( new javafx.scene.shape.CubicCurveTo(x1-24, y1, x1-24, y1, x1, y1) );//input port(left)

            r=elems;
    }

    connection.setElements(r);
  }
}
