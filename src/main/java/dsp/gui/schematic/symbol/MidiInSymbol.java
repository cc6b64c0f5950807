/*
 * Lets a MidiIn component's input device and channel be chosen through two choice boxes, and
 * writes both back to the component whenever either changes. createPane builds the controls once,
 * fills the device list from SimpleMidi and preselects the component's current device and channel.
 * Later calls return the cached pane.
 */
package dsp.gui.schematic.symbol;

import dsp.graph.Component;
import dsp.graph.components.MidiIn;
import dsp.gui.schematic.Symbol;
import dsp.midi.SimpleMidi;

import javafx.geometry.Pos;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class MidiInSymbol extends Symbol {

    private ChoiceBox<String> deviceChoice;
    private ChoiceBox<Integer> channelChoice;

    private Pane pane;

    public MidiInSymbol(Component component) {
        super(component);
    }

    @Override
    protected final Pane createPane() {
        if(pane == null) {
            pane = new StackPane();

            GridPane grid = new GridPane();
            // input device
            Label l;
            (l = new Label("In:")).setFont(labelFont);
            l.setMinWidth(30);
            deviceChoice = new ChoiceBox<>();
            SimpleMidi simpleMidi = SimpleMidi.getInstance();
            for(String s : simpleMidi.getInputDevices()) {
                deviceChoice.getItems().add(s);
            }
            // Any failure while selecting the stored device is swallowed. With no device selected,
            // onSelectionChanged writes nothing until the user picks one.
            try {
                deviceChoice.getSelectionModel().select(((MidiIn)baseComponent).getDevice());
            } catch (Exception ex) {
                // leave the device unselected
            }
            styleChoiceBox(deviceChoice);
            deviceChoice.setOnAction(e -> onSelectionChanged());
            GridPane.setConstraints(l, 0, 0);
            GridPane.setConstraints(deviceChoice, 1, 0);
            // channel
            Label l2;
            (l2 = new Label("Ch:")).setFont(labelFont);
            l2.setMinWidth(30);
            channelChoice = new ChoiceBox<>();
            // Channels are listed 0 to 15 in order, so each item equals its own index and the
            // stored channel lands on the matching entry.
            for(int i = 0; i < 16; ++i) {
                channelChoice.getItems().add(i);
            }
            channelChoice.getSelectionModel().select(((MidiIn)baseComponent).getChannel());
            styleChoiceBox(channelChoice);
            GridPane.setConstraints(l2, 0, 1);
            GridPane.setConstraints(channelChoice, 1, 1);
            channelChoice.setOnAction(e -> onSelectionChanged());
            grid.getChildren().addAll(l, deviceChoice, l2, channelChoice);
            StackPane.setAlignment(grid, Pos.CENTER);
            pane.getChildren().add(grid);
            pane.setMinSize(150,40);
            pane.resize(150, 40);
        }
        return pane;
    }

    /**
     * Shrinks the choice box to a 9-point font with no padding or border, and caps it at 130
     * pixels so it fits the 150-pixel pane.
     */
    private static void styleChoiceBox(ChoiceBox<?> box) {
        box.setStyle("-fx-font-size: 9; " +
                "-fx-border-insets: 0; " +
                "-fx-border-radius:0; " +
                "-fx-padding:0; " +
                "-fx-border-style:none; " +
                "-fx-border-image-insets:0; ");
        box.setMaxWidth(130);
    }

    /**
     * Both values are written together, and only once both boxes have a selection; a change to
     * either box also resends the other box's current value.
     */
    private void onSelectionChanged() {
        String device = deviceChoice.getSelectionModel().getSelectedItem();
        Integer channel = channelChoice.getSelectionModel().getSelectedItem();
        if(device == null || channel == null)
            return;
        MidiIn midiIn = (MidiIn)baseComponent;
        midiIn.setDevice(device);
        midiIn.setChannel(channel);
    }
}
