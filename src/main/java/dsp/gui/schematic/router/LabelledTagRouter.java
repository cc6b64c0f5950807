/*
 * Draws a wire as two matching labelled tags rather than a line between ports. One pentagon
 * outline sits beside the output port, and a mirrored one sits beside the input port. Both carry
 * the output junction's id as text. The two outlines share one path list, joined by a second
 * MoveTo, so nothing is drawn between the ports.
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

public class LabelledTagRouter implements SchematicRouter
{

  @Override
  public final void route(SchematicView view, WireConnection connection)
  {
    final WireConnection c = connection;

    List<javafx.scene.shape.PathElement> r = new ArrayList<javafx.scene.shape.PathElement>();
    String lab = "" + c.getOutputPortRef().getJunction().getId();
    // The box width allows 4.5 per label character plus 10 of padding. For a one-character id it
    // is 14.5, so the output box spans ox+15 to ox+29.5.
    double rectLength = 10 + lab.length() * 4.5;

    double ox = c.getOutputView().getCenterX();
    double oy = c.getOutputView().getCenterY();
    r.add(new javafx.scene.shape.MoveTo(ox, oy));
    // The outline runs to the tip at ox+10, down to the box corner at oy+5, along the bottom, up
    // to oy-5, back left, then diagonally to the tip, closing the shape.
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
    // The text is shifted left by its estimated width so it sits inside the mirrored box. For one
    // character it starts at x1-24.5, inside a box from x1-15 to x1-29.5.
    text.setLayoutX(x1 - 20 - lab.length() * 4.5);
    text.setLayoutY(y1 + 3);
    connection.setLabel(text, true);

    connection.setElements(r);
  }
}
