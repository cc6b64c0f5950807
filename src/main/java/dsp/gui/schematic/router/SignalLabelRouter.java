/*
 * Routes a wire in one of two ways, depending on whether the output port lies left of the input
 * port. If it does, a single cubic curve is drawn and the wire is marked LINE. Otherwise the port
 * positions are not joined at all. Instead, pentagon tags holding the output junction's id are
 * drawn beside each port, and the wire is marked LABEL. Each call rebuilds the path list from
 * scratch.
 */
package dsp.gui.schematic.router;

import dsp.gui.schematic.SchematicView;
import dsp.gui.schematic.WireConnection;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

public class SignalLabelRouter implements SchematicRouter
{

  @Override
  public final void route(SchematicView view, WireConnection connection)
  {
    List<javafx.scene.shape.PathElement> r;
    // The curve is used only when the output is strictly left of the input. Equal x positions, or
    // an output further right, fall to the tag form.
    if(connection.getOutputView().getCenterX() < connection.getInputView().getCenterX())
    {
      final WireConnection c = connection;

      r = new ArrayList<javafx.scene.shape.PathElement>();

      //simple bezier spline, ending in a straight run into the output port
      double np = (c.getInputView().getCenterX() - c.getOutputView().getCenterX());
      javafx.scene.shape.MoveTo moveTo = new javafx.scene.shape.MoveTo(c.getInputView().getCenterX(), c.getInputView().getCenterY());
      // The path starts at the input and heads back toward the output. With output x 100 and input
      // x 200, np is 100. The control points are then (150, input y) and (180, output y), and the
      // curve ends at (130, output y). From there the HLineTo finishes at 100.
      javafx.scene.shape.CubicCurveTo cubicCurveTo =
              new javafx.scene.shape.CubicCurveTo(
                      c.getInputView().getCenterX() - np * 0.5,
                      c.getInputView().getCenterY(),
                      c.getOutputView().getCenterX() + np * 0.8f,
                      c.getOutputView().getCenterY(),
                      c.getOutputView().getCenterX() + np * 0.3f,
                      c.getOutputView().getCenterY());

      javafx.scene.shape.HLineTo lineTo = new javafx.scene.shape.HLineTo(c.getOutputView().getCenterX());

      r.add(moveTo);
      r.add(cubicCurveTo);
      r.add(lineTo);

      // Labels left over from an earlier tag routing of this wire are removed, since a curve
      // carries no text.
      connection.clearLabels();
      connection.setType(WireConnection.Type.LINE);
      connection.setElements(r);
    }
    else
    {
      final WireConnection c = connection;

      r = new ArrayList<javafx.scene.shape.PathElement>();
      String lab = "" + c.getOutputPortRef().getJunction().getId();
      // The box width allows 4.5 per id character plus 10. A two-character id gives 19.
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
      // The text starts 5 past the box's left edge at ox+15, and 3 below the port's centre line.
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
      // The text is moved left by its estimated width so it lands inside the box that extends
      // leftwards from x1-15.
      text.setLayoutX(x1 - 20 - lab.length() * 4.5);
      text.setLayoutY(y1 + 3);
      connection.setLabel(text, true);

      // Both tags are built before the type and path are set on the wire.
      connection.setType(WireConnection.Type.LABEL);
      connection.setElements(r);
    }
  }
}
