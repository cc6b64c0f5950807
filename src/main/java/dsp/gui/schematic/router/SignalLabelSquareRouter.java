/*
 * Routes a wire in one of two ways, depending on whether the output port lies left of the input
 * port. If it does, a right-angled three-segment line is drawn and the wire is marked LINE.
 * Otherwise, tags holding the output junction's id are drawn beside each port, and the wire is
 * marked LABEL, with no line between them. This uses the same tag geometry as the curved variant;
 * only the line form differs.
 */
package dsp.gui.schematic.router;

import dsp.gui.schematic.SchematicView;
import dsp.gui.schematic.WireConnection;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Point2D;
import javafx.scene.shape.PathElement;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

public class SignalLabelSquareRouter implements SchematicRouter
{

  @Override
  public final void route(SchematicView view, WireConnection connection)
  {
    List<PathElement> r;
    // The line form applies only when the output x is strictly less than the input x. Otherwise
    // the tag form is used.
    if(connection.getOutputView().getCenterX() < connection.getInputView().getCenterX())
    {
      final WireConnection c = connection;

      r = new ArrayList<PathElement>();

      r.add(new javafx.scene.shape.MoveTo(c.getInputView().getCenterX(), c.getInputView().getCenterY()));

      Point2D in = new Point2D(c.getInputView().getCenterX(), c.getInputView().getCenterY());
      Point2D out = new Point2D(c.getOutputView().getCenterX(), c.getOutputView().getCenterY());
      // Only the x of this halfway point is used, as the column for the vertical run. With input x
      // 200 and output x 100, the path goes horizontally to 150, vertically to the output's y,
      // then horizontally to 100.
      Point2D midPoint = new Point2D(c.getInputView().getCenterX() + (c.getOutputView().getCenterX() - c.getInputView().getCenterX()) / 2,
              c.getInputView().getCenterY() + (c.getOutputView().getCenterY() - c.getInputView().getCenterY()) / 2);
      r.add(new javafx.scene.shape.HLineTo(midPoint.getX()));
      r.add(new javafx.scene.shape.VLineTo(out.getY()));
      r.add(new javafx.scene.shape.HLineTo(out.getX()));

      // Labels from an earlier tag routing are cleared, so a plain line shows no text.
      connection.clearLabels();
      connection.setType(WireConnection.Type.LINE);
      connection.setElements(r);
    }
    else
    {
      final WireConnection c = connection;

      r = new ArrayList<PathElement>();
      String lab = "" + c.getOutputPortRef().getJunction().getId();
      // Each id character adds 4.5 to the box width, on top of 10 of padding.
      double rectLength = 10 + lab.length() * 4.5;


      double ox = c.getOutputView().getCenterX();
      double oy = c.getOutputView().getCenterY();
      r.add(new javafx.scene.shape.MoveTo(ox, oy));
      r.add(new javafx.scene.shape.HLineTo(ox + 10));
      r.add(new javafx.scene.shape.LineTo(ox + 15, oy + 5));
      r.add(new javafx.scene.shape.HLineTo(ox + 15 + rectLength));
      r.add(new javafx.scene.shape.VLineTo(oy - 5));
      r.add(new javafx.scene.shape.HLineTo(ox + 15));
      r.add(new javafx.scene.shape.LineTo(ox + 10, oy));

      Text text;
      text = new Text(lab);
      text.setFont(Font.font("sys", FontWeight.EXTRA_LIGHT, FontPosture.REGULAR, 8));
      text.setFill(SchematicView.strokeColorForTheme());
      text.setLayoutX(ox + 20);
      text.setLayoutY(oy + 3);
      connection.setLabel(text, false);

      double x1 = c.getInputView().getCenterX();
      double y1 = c.getInputView().getCenterY();
      r.add(new javafx.scene.shape.MoveTo(x1, y1));
      r.add(new javafx.scene.shape.HLineTo(x1 - 10));
      r.add(new javafx.scene.shape.LineTo(x1 - 15, y1 + 5));
      r.add(new javafx.scene.shape.HLineTo(x1 - 15 - rectLength));
      r.add(new javafx.scene.shape.VLineTo(y1 - 5));
      r.add(new javafx.scene.shape.HLineTo(x1 - 15));
      r.add(new javafx.scene.shape.LineTo(x1 - 10, y1));

      text = new Text(lab);
      text.setFont(Font.font("sys", FontWeight.EXTRA_LIGHT, FontPosture.REGULAR, 8));
      text.setFill(SchematicView.strokeColorForTheme());
      // The text is offset by its estimated width so it fits inside the box to the left of the
      // input port.
      text.setLayoutX(x1 - 20 - lab.length() * 4.5);
      text.setLayoutY(y1 + 3);
      connection.setLabel(text, true);

      // The type is set to LABEL here and to LINE in the other branch, so the wire's type follows
      // whichever form was last drawn.
      connection.setType(WireConnection.Type.LABEL);
      connection.setElements(r);
    }
  }
}
