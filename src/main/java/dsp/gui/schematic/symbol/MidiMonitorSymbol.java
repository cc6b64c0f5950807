/*
 * Lists every MIDI input device as a row with a clickable indicator; a click toggles whether that
 * row is registered as a monitor on the device's input proxy. Messages arriving through send stamp
 * the row's lastEventTime and set active. A timer running every 200 ms marks rows inactive after
 * 500 ms without messages and blinks active indicators on the FX thread. init rebuilds the rows,
 * the size and the timer. A scene listener cancels the timer when the symbol leaves the scene and
 * calls init again when it returns.
 */
package dsp.gui.schematic.symbol;

import dsp.graph.Component;
import dsp.gui.schematic.SchematicView;
import dsp.gui.schematic.Symbol;
import dsp.midi.MidiEventConsumer;
import dsp.midi.MidiInProxy;
import dsp.midi.MidiMessageHelper;
import dsp.midi.SimpleMidi;
import dsp.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import javax.sound.midi.MidiMessage;

public class MidiMonitorSymbol extends Symbol {

    VBox contentBox;

    // layout
    static int rowHeight = 10;
    private static int padding = 3;

    /**
     * Rows counted for the height: one per input device plus the title row.
     */
    private int deviceCount = 0;

    /**
     * Shows one MIDI device and flashes its indicator on incoming messages
     */
    class MidiDeviceDisplay extends HBox implements MidiEventConsumer {
        private Label nameLabel;
        Rectangle indicator;

        private boolean isInput;
        private String deviceName;
        /**
         * Time of the last message in milliseconds; the timer compares its age with timeoutMillis
         * to decide whether the row is still active.
         */
        long lastEventTime = 0;
        long timeoutMillis = 500;
        boolean active;
        /**
         * Set while the indicator shows the flash color, so the next timer tick restores the
         * normal fill.
         */
        boolean needsRefresh;
        private boolean selected;
        private boolean logMessages = true;

        public MidiDeviceDisplay(boolean isInput, String deviceName) {
            super();

            this.isInput = isInput;
            this.deviceName = deviceName;

            setSpacing(5);
            setPadding(new Insets(0, 0, 0, 0));

            nameLabel = new Label();
            nameLabel.setText(deviceName);
            nameLabel.setFont(labelFont);
            nameLabel.setMaxHeight(rowHeight);
            indicator = new Rectangle();
            indicator.setWidth(rowHeight);
            indicator.setHeight(rowHeight);
            indicator.setStroke(boundaryColorNormal);
            indicator.setFill(Color.TRANSPARENT);
            // The fill changes before the proxy call, so it shows the toggle even if registering
            // fails. Errors go to the GUI log and the stack trace.
            indicator.setOnMouseClicked(e -> {
                MidiDeviceDisplay d = this;
                selected = !d.selected;
                indicator.setFill(selected ? Color.ROYALBLUE : Color.TRANSPARENT);

                if (isInput) {
                    try {
                        if (selected) {
                            MidiInProxy i;
                            (i = SimpleMidi.getInstance().getInputProxy(deviceName)).addMonitor(d);
                        } else {
                            MidiInProxy i;
                            if ((i = SimpleMidi.getInstance().getInputProxy(deviceName)) != null)
                                i.removeMonitor(d);
                        }
                    } catch (Exception ex) {
                        Logger.logToGui("Midi error: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            });
            indicator.setOnMouseEntered(e -> setHighlight(true));
            indicator.setOnMouseExited(e -> setHighlight(false));

            getChildren().add(indicator);
            getChildren().add(nameLabel);

            setMaxHeight(rowHeight);
            setMinWidth(110);
            setPrefWidth(110);
            setMaxWidth(110);

            refreshFill();
        }

        private void setHighlight(boolean highlight) {
            indicator.setStroke(highlight ? getBoundaryColorSelected() : getBoundaryColorNormal());
        }

        /**
         * Restores the resting fill, blue when selected, and records that no flash is showing.
         */
        public final void refreshFill() {
            indicator.setFill(selected ? Color.ROYALBLUE : Color.TRANSPARENT);
            needsRefresh = false;
        }

        @Override
        public void send(MidiMessage message, long timeStamp) {
            // Only records the time and sets active; drawing happens on the next timer tick.
            lastEventTime = System.currentTimeMillis();
            if (logMessages)

                Logger.logDebug(MidiMessageHelper.toString(message));

            active = true;
        }

        @Override
        public void close() {

        }
    }

    private Timer refreshTimer;

    public MidiMonitorSymbol(Component component) {
        super(component);
        // off the schematic (removed or closed) the timer stops; back on it (undo) it starts again
        sceneProperty().addListener((o, was, now) -> {
            if (now == null && refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            } else if (now != null && refreshTimer == null) {
                init(getDisplayType());
            }
        });
    }

    public void init(DisplayType type) {
        symbolWidth = 110;

        final MidiMonitorSymbol symbol = this;

        // Cancelling the previous timer first keeps repeated init calls from leaving several
        // timers updating the same rows.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        refreshTimer = new Timer();


        labelFont = Font.font(Font.font(10.0).getFamily(), FontWeight.NORMAL, 10.0);

        getChildren().clear();
        // populate content
        if (contentBox == null)
            contentBox = new VBox();
        else
            contentBox.getChildren().clear();
        // Three pixels of padding on the top, right and bottom, and six on the left.
        contentBox.setPadding(new Insets(padding, padding, padding, padding * 2));
        contentBox.setSpacing(0);

        Label label;
        (label = new Label("Midi Monitor")).setFont(labelFont);
        label.setMinWidth(100);
        contentBox.getChildren().add(label);

        // inputs
        SimpleMidi simpleMidi = SimpleMidi.getInstance();
        deviceCount = simpleMidi.getInputDevices().size() + 1;
        for (String deviceName : simpleMidi.getInputDevices()) {
            contentBox.getChildren().add(new MidiDeviceDisplay(true, deviceName));
        }

        // create background
        background = new Rectangle();
        background.setArcWidth(4);
        background.setArcHeight(4);
        background.setFill(backgroundColorBench);

        // assemble column
        getChildren().add(background);

        getChildren().add(contentBox);

        // The 110-pixel row plus padding: 110 + 6 + 3 = 119.
        symbolWidth = 110 + padding * 2 + padding;

        // Each row takes 13 pixels with its padding; three devices give (10 + 3) * 4 + 6 = 58.
        symbolHeight = ((rowHeight + padding) * deviceCount) + padding * 2;
        background.setWidth(symbolWidth);
        background.setHeight(symbolHeight);

        // refresh timer
        refreshTimer.schedule(new TimerTask() {
            // Runs on the timer thread after a 1 s delay and then every 200 ms. Fill changes are
            // handed to Platform.runLater because scene nodes are changed on the FX thread.
            public void run() {
                for (Node i : symbol.contentBox.getChildren()) {
                    if (i instanceof MidiDeviceDisplay) {
                        MidiDeviceDisplay device = (MidiDeviceDisplay) i;
                        if ((System.currentTimeMillis() - device.lastEventTime) > device.timeoutMillis) {
                            device.active = false;
                        }
                        // While a row is active, each tick flips the fill: one tick sets aqua and
                        // needsRefresh, and the next restores it, so the indicator blinks at 200
                        // ms per phase.
                        if (device.active) {
                            Platform.runLater(new Runnable() {
                                public void run() {
                                    if (device.needsRefresh) {
                                        device.refreshFill();
                                    } else {
                                        device.indicator.setFill(Color.AQUA);
                                        device.needsRefresh = true;
                                    }
                                }
                            });
                        } else {
                            // see if we still need a refresh
                            if (device.needsRefresh) {
                                Platform.runLater(new Runnable() {
                                    public void run() {
                                        device.refreshFill();
                                    }
                                });
                            }
                        }
                        device.close();
                    }

                }
            }
        }, 1000, 200);

        resize(symbolWidth, symbolHeight);
    }

    /**
     * Redraws the background frame on each layout pass, with a 2-pixel accent stroke while
     * highlighted and a 1-pixel normal stroke otherwise.
     */
    protected void layoutChildren() {
        background.setWidth(symbolWidth);
        background.setHeight(symbolHeight);
        background.setFill(backgroundColorBench);
        background.setArcWidth(4);
        background.setArcHeight(4);
        if (highlighted) {
            background.setStroke(SchematicView.accentColor);
            background.setStrokeWidth(2);
        } else {
            background.setStroke(boundaryColorNormal);
            background.setStrokeWidth(1);
        }
    }
}
