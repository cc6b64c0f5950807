package dsp.gui.app;

public interface ControllerTag {

    // Tag that marks a controller javafx fxml class
}
