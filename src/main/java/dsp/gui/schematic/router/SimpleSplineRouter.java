/*
 * Builds the same horizontal-tangent cubic Bézier path as a wire's SVG content, but from the
 * absolute positions of its input and output views, with numbers separated by spaces and an
 * adjustable control offset.
 */
package dsp.gui.schematic.router;

import dsp.gui.schematic.SchematicView;
import dsp.gui.schematic.WireConnection;

/**
 * The Simple router produces a spline from the input wire connector to the output with horizontal tangents.
 */
public class SimpleSplineRouter implements SchematicRouter {

  /**
   * Horizontal distance of each control point from its end: the first lies this far left of the
   * input, and the second lies this far right of the output.
   */
  private double controlOffset = 28;

  public SimpleSplineRouter() {

  }

  @Override
  public final void route(final SchematicView schematic, final WireConnection wire) {

    StringBuilder sb = new StringBuilder();

    sb.append("M");
    sb.append(wire.getInputView().getAbsoluteX());
    sb.append(' ');
    sb.append(wire.getInputView().getAbsoluteY());

    sb.append(" C");
    sb.append(wire.getInputView().getAbsoluteX() - controlOffset);
    sb.append(' ');
    sb.append(wire.getInputView().getAbsoluteY());

    sb.append(' ');
    sb.append(wire.getOutputView().getAbsoluteX() + controlOffset);
    sb.append(' ');
    sb.append(wire.getOutputView().getAbsoluteY());
    sb.append(' ');
    sb.append(wire.getOutputView().getAbsoluteX());
    sb.append(' ');
    sb.append(wire.getOutputView().getAbsoluteY());

    wire.setSvgContent(sb.toString());
  }

}
