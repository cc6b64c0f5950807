/*
 * Shows a 120 by 40 clock-style panel with the runner's sample time as minutes, seconds and
 * six-digit microseconds, and the sample position on a second line below it. init builds the
 * shapes and text nodes once and attaches a per-instance refresh task to a timer shared by all
 * instances. While the runner is running, that task asks the JavaFX thread to lay the symbol out
 * again every 150 ms. Each layout pass then reads the runner, rewrites both texts and repositions
 * them.
 */
package dsp.gui.schematic.symbol;

import dsp.graph.Component;
import dsp.gui.schematic.Symbol;
import dsp.runner.Runner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.SVGPath;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class TimeDisplaySymbol extends Symbol {
    private static final Color backgroundColor = new Color(11.0/255, 11.0/255, 11.0/255, 1.0);
    private static final Color textColor = Color.CORNFLOWERBLUE;

    private static final Color gradientStartColor = new Color(77.0/255, 55.0/255, 55.0/255, 0.4);
    private static final Color gradientEndColor = new Color(22.0/255, 11.0/255, 11.0/255, 0.4);

    private Font timeFont;
    private Font positionFont;

    private SVGPath frameShape;
    private SVGPath iconPath;

    private Text timeText;
    private Text positionText;

    /**
     * Static, so every time display shares one timer thread; each instance adds only its own task
     * to it.
     */
    private static Timer refreshTimer = new Timer();
    private TimerTask refreshTask;

    public TimeDisplaySymbol(Component component) {
        super(component);
        init(null);
    }

    @Override
    public void init(DisplayType type) {
        getChildren().clear();
        // The font file is looked up next to this class, and each size gets its own load.
        timeFont = Font.loadFont(getClass().getResource("Hydrophilia.ttf").toExternalForm(), 14);
        positionFont = Font.loadFont(getClass().getResource("Hydrophilia.ttf").toExternalForm(), 12);

        background = new Rectangle();
        background.setWidth(120);
        background.setHeight(40);
        background.setArcWidth(4.0);
        background.setArcHeight(4.0);
        background.setFill(backgroundColor);

        // Kept equal to the background rectangle so the symbol reports the size it actually draws.
        width = 120;
        height = 40;

        frameShape = new SVGPath();
        frameShape.setContent("M119.938,18.151c-7.631,5.719-30.421,9.912-59.192,9.912S8.816,24.265,0,18.966V1.363C0,0.613," +
                "0.047,0,0.955,0h117.798c0.907,0,1.185,0.613,1.185,1.363V18.151L119.938,18.151z");

        iconPath = new SVGPath();
        iconPath.setContent("M12.239,12.499c0,2.192-1.791,3.97-4,3.97c-2.209,0-4-1.777-4-3.97c0-2.19,1.791-3.968,4-3.968C10.448,8.531,12.239,10.308,12.239,12.499z " +
                "M9.739,10.637l-1.5,1.862 M7.194,10.195l1.045,2.745M11.739,30.5h-2v-6.358h-3V30.5h-2");
        iconPath.setStroke(Color.LIGHTGRAY);

        List<Color> colors = Arrays.asList(gradientStartColor, gradientEndColor);
        List<Stop> stops = new ArrayList<>(colors.size() << 1);
        stops.add(new Stop(0f, colors.get(0)));
        stops.add(new Stop(1f, colors.get(1)));
        // With proportional set to false the end points are in pixels, so the gradient runs
        // diagonally from (100,100) back to the origin and repeats beyond that.
        LinearGradient g = new LinearGradient(100, 100, 0, 0, false, CycleMethod.REPEAT, stops);

        timeText = new Text("");
        timeText.setFont(timeFont);
        timeText.setStyle("-fx-font-family: '" + timeFont.getName() + "';");
        timeText.setFill(textColor);
        timeText.setTextAlignment(TextAlignment.RIGHT);

        positionText = new Text("0");
        positionText.setFont(positionFont);
        positionText.setStyle("-fx-font-family: '" + timeFont.getName() + "';");
        positionText.setFill(textColor);
        positionText.setTextAlignment(TextAlignment.RIGHT);

        frameShape.setFill(g);

        getChildren().addAll(new Node[]{background});
        getChildren().addAll(new Node[]{frameShape, iconPath, timeText, positionText});

        // init can run more than once, for instance through init(null) in the constructor, and
        // this guard stops a second task from being scheduled.
        if (refreshTask == null) {
            // Periodically relayouts the display while the runner is active; stops once detached.
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    if (TimeDisplaySymbol.this.getParent() == null) {
                        // Cancelling only stops later runs, so the rest of this run still executes
                        // once.
                        cancel();
                    }

                    if (Runner.isRunning()) {
                        // The timer thread is not the JavaFX thread, so the layout request is
                        // posted with runLater, and layoutChildren then refreshes the texts.
                        Platform.runLater(() -> TimeDisplaySymbol.this.requestLayout());
                    }

                }
            };
            refreshTimer.schedule(refreshTask, 1000, 150);
        }

        background.setLayoutX(0);
        background.setLayoutY(0);
        frameShape.setLayoutX(0);
        frameShape.setLayoutY(0);

        timeText.setLayoutY(17);
        positionText.setLayoutY(31);
    }

    @Override
    public void layoutChildren() {
        // The sample time is divided by 1e9 to get seconds. For example, 75123456789 becomes
        // 75.123456789, which gives sec 75 and usec 123456.
        double secF = Runner.getInstance().getSampleTime() / 1.0e9;
        int sec = (int) secF;
        double secFractional = secF - sec;
        int usec = (int) (secFractional * 1.0e6);

        int min = 0;

        // Continuing the example, 75 seconds becomes min 1 and sec 15. Minutes are never capped,
        // so 100 minutes or more shows three digits.
        if (sec > 59) {
            min = sec / 60;
            sec = sec % 60;
        }

        String minPref = min < 10 ? "0" : "";
        String secPref = sec < 10 ? "0" : "";

        String usecStr = "" + usec;
        // Left-pads to six digits, so 5000 microseconds shows as "005000" and the text reads
        // "01:15:123456" in the example.
        while (usecStr.length() < 6) {
            usecStr = "0" + usecStr;
        }

        timeText.setText(minPref + min + ":" + secPref + sec + ":" + usecStr);
        timeText.setFill(textColor);

        positionText.setText("" + Runner.getInstance().getSamplePosition());
        positionText.setFill(textColor);

        double width = timeText.getBoundsInLocal().getWidth();
        // Centres the time in the 110 px to the right of a 10 px left margin. For example, a 70 px
        // wide text lands at x = 10 + 40/2 = 30.
        timeText.setLayoutX(10 + (110 - width) / 2.0);

        // Puts the right edge of the position text on the right edge of the time text, so the two
        // lines stay right-aligned whatever their widths.
        double posX = timeText.getLayoutX() + timeText.getBoundsInLocal().getWidth() - positionText.getBoundsInLocal().getWidth();
        positionText.setLayoutX(posX);
    }

    @Override
    public void themeChanged() {

    }

    @Override
    public void setDisplayType(DisplayType type) {
        if (type != Symbol.DisplayType.EDITING) {

        }
    }
}
