/*
 * Sets a wire's SVG content to a single cubic Bézier path from the centre of its input view to the
 * centre of its output view, with horizontal tangents at both ends.
 */
package dsp.gui.schematic.router;

import dsp.gui.schematic.SchematicView;
import dsp.gui.schematic.WireConnection;

/**
 * The Simple router produces a spline from the input wire connector to the output with horizontal tangents.
 */
public class SimpleRouter implements SchematicRouter {


  public SimpleRouter() {

  }

  @Override
  public final void route(final SchematicView schematic, final WireConnection wire) {

    StringBuilder sb = new StringBuilder();

    sb.append("M");
    sb.append(wire.getInputView().getCenterX());
    sb.append(",");
    sb.append(wire.getInputView().getCenterY());

    sb.append(" C");
    // Both control points keep their own end's y, so the curve leaves and arrives horizontally;
    // for example, input centre (100,50) and output centre (300,80) give control points (52,50)
    // and (348,80).
    sb.append(wire.getInputView().getCenterX() - 48);
    sb.append(",");
    sb.append(wire.getInputView().getCenterY());

    sb.append(",");
    sb.append(wire.getOutputView().getCenterX() + 48);
    sb.append(",");
    sb.append(wire.getOutputView().getCenterY());
    sb.append(",");
    sb.append(wire.getOutputView().getCenterX());
    sb.append(",");
    sb.append(wire.getOutputView().getCenterY());

    wire.setSvgContent(sb.toString());
  }

}
