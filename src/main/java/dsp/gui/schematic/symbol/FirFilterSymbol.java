/*
 * Builds an editable text area for FIR coefficients above a small canvas plot of them. Each text
 * change is handed to a listener created with this symbol. parseCoefficients turns valid text into
 * the component's coefs and num-coefs attributes, redraws the plot, and colours the text red when
 * a token is not a number.
 */
package dsp.gui.schematic.symbol;

import dsp.graph.Component;
import dsp.gui.schematic.Symbol;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javafx.geometry.Pos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * The FIR filter symbol displays the FIR filter coefficients and permits the user to edit them.
 */
public class FirFilterSymbol extends Symbol {

  private static final Color BACKGROUND_COLOR = new Color(11.0 / 255, 11.0 / 255, 11.0 / 255, 1.0);
  private static final Color LINE_COLOR = new Color(83.0 / 255, 255.0 / 255, 26.0 / 255, 0.6).darker();
  private static final Color GRID_COLOR = new Color(83.0 / 255, 255.0 / 255, 26.0 / 255, 0.6).darker().darker().darker().darker();

  private StackPane container;
  private Canvas canvas;
  private TextArea coefsArea;

  /**
   * Constructs a FIR filter symbol
   * @param component - the component
   */
  public FirFilterSymbol(Component component) {
    super(component);
  }

  @Override protected final Pane buildNode() {

    if (container == null) {
      container = new StackPane();

      VBox vbox = new VBox();
      String coefs = component.getAttribute("coefs");
      if (coefs == null) {
        coefs = "";
      }
      coefsArea = new TextArea(coefs);
      coefsArea.setPromptText("Enter / paste coeffs as a comma, space or newline separated list");
      coefsArea.resize(150, 50);
      coefsArea.setStyle("-fx-font: 9 arial;");
      coefsArea.setWrapText(true);

      canvas = new Canvas(150, 30);

      StackPane.setAlignment(vbox, Pos.CENTER);
      vbox.getChildren().addAll(coefsArea, canvas);

      container.resize(152, 84);
      container.getChildren().addAll(vbox);

      coefsArea.textProperty().addListener(new FirFilterSymbolCoefficientsListener(this));
    }

    return container;
  }

  /**
   * Splits on commas, spaces and newlines, so "0.5, 1\n2" stores coefs "0.5,1.0,2.0" and num-coefs
   * "3"; any token that Float rejects jumps to the catch, leaving the attributes and the plot
   * unchanged.
   */
  void parseCoefficients(String rawCoefs) {
    StringTokenizer t = new StringTokenizer(rawCoefs, ", \n");
    List<Float> coefs = new ArrayList<Float>();
    try {
      while (t.hasMoreTokens()) {
        String token = t.nextToken();
        coefs.add(Float.valueOf(token.trim()));
      }

      // Text with no tokens returns without touching the attributes, the plot or the text colour.
      if (coefs.size() <= 0) {
        return;
      }

      StringBuilder sb = new StringBuilder();
      sb.append(coefs.get(0).toString());
      for (int i = 1; i < coefs.size(); i++) {
        sb.append(",");
        sb.append(coefs.get(i).toString());
      }

      component.setAttribute("num-coefs", coefs.size() + "");
      component.setAttribute("coefs", sb.toString());

      plotCoefficients(coefs);
      coefsArea.setStyle("-fx-text-inner-color: inherit; -fx-font: 9 arial;");
    } catch (Exception e) {
      coefsArea.setStyle("-fx-text-inner-color: red; -fx-font: 9 arial;");
      return;
    }
  }

  private void plotCoefficients(List<Float> coefs) {

    GraphicsContext g = canvas.getGraphicsContext2D();
    double w = canvas.getWidth();
    double h = canvas.getHeight();
    double oH = h / 2;

    g.setFill(BACKGROUND_COLOR);
    g.fillRect(0, 0, w, h);

    g.setStroke(GRID_COLOR);
    g.strokeLine(0, oH, w, oH);

    g.setStroke(LINE_COLOR);

    // The background and centre line are always drawn, but a line needs at least two points.
    if (coefs.size() < 2) {
      return;
    }

    // At most one point is drawn per horizontal pixel: with 300 coefficients on the 150-wide
    // canvas, samples is 150, points are 150/149 apart and cc is 2, so point i shows coefficient
    // 2i.
    int samples = (int) Math.min(coefs.size(), w);
    double c = w / (samples - 1);
    double cc = (double) coefs.size() / samples;

    double px = 0;
    double py = coefs.get(0);

    for (int i = 1; i < samples; i++) {
      int index = (int) (i * cc);
      double x = i * c;
      double amp = coefs.get(index);
      // An amplitude of 1 maps to the top edge, 0 to the centre line and -1 to the bottom edge.
      double y = oH - (oH * amp);
      g.strokeLine(px, oH - (oH * py), x, y);
      px = x;
      py = amp;
    }
  }
}
