/*
 * Controller for the JACK settings view, which offers only sample rate and latency. load
 * initialises the active audio system and reports the outcome both in the host panel's status and
 * in the local message label, then rebuilds the sample rate box from the rates listed for the
 * configured driver and shows the configured latency. apply writes the chosen rate and latency
 * into the system's config and passes it to setConfig.
 */
package dsp.gui.settings;

import dsp.audio.AudioConfig;
import dsp.audio.AudioManager;
import dsp.audio.AudioSystem;
import dsp.gui.app.ControllerTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;

/*dsp, Common DSP***************************************************************

 Title: JackSettingsPanel

 Description: Settingspanel for the JACK audio system

 / *************************************************************************** */
public class JackSettingsPanel implements ControllerTag, AudioSettingsController {

    @FXML
    private ChoiceBox<String> cbSampleRate;
    @FXML
    private ChoiceBox<String> cbLatency;
    @FXML
    private Button bLaunchCpl;
    @FXML
    private Label tfMessage;
    /**
     * Must be set via setSettingsPanel before load, which reports through it.
     */
    private SettingsPanel settingsPanel;
    private Timer pollTimer = null;

    @FXML
    public void initialize() {
        assert cbSampleRate != null : "fx:id=\"cbSampleRate\" was not injected: check your FXML file 'settingsPanel.fxml'.";
        assert cbLatency != null : "fx:id=\"cbLatency\" was not injected: check your FXML file 'settingsPanel.fxml'.";
    }

    @Override
    public final void load() {
        AudioManager
                audioManager = AudioManager.getInstance();

        AudioSystem audioSystem
                = audioManager.getActiveAudioSystem();

        try {
            audioSystem.init();
            settingsPanel.setStatus(false, "");
            // Clearing the label on success removes an error left by an earlier load.
            tfMessage.setText("");
        } catch (Exception e) {
            settingsPanel.setStatus(true, e.getMessage());
            tfMessage.setText("Error: " + e.getMessage());
        }

        // Used even when init failed, so the boxes show whatever config the system holds.
        AudioConfig config = audioSystem.getConfig();

        // Cleared first so a repeated load does not duplicate rates.
        cbSampleRate.getItems().clear();

        try {
            List resolutions = audioSystem.getAvailableSampleRates(config.getAudioDriver());
            List<String> sampleRates = new ArrayList<>();
            int selected = 0;
            // Add entries to the sample rates
            for (Object entry : resolutions) {
                sampleRates.add(entry.toString());
                // An entry that is not a Double makes the cast throw, which the catch below
                // reports as status; selected stays 0 when no rate compares equal, so the first
                // rate is chosen.
                if ((Double) entry == config.getSampleRate()) {
                    selected = sampleRates.size() - 1;
                }
            }
            cbSampleRate.getItems().addAll(sampleRates);
            cbSampleRate.getSelectionModel().select(selected);
        } catch (Exception e) {
            settingsPanel.setStatus(true, e.getMessage());
        }

        // Latency offers only the configured value, so apply writes that same value back.
        cbLatency.getItems().clear();
        cbLatency.getItems().add("" + config.getLatency());
        cbLatency.getSelectionModel().select(0);
    }

    @Override
    public final void setSettingsPanel(SettingsPanel a) {
        settingsPanel = a;
    }

   @Override
    public final void apply() {
        AudioManager audioManager = AudioManager.getInstance();
        AudioSystem audioSystem
                = audioManager.getActiveAudioSystem();

        AudioConfig config = audioSystem.getConfig();

        config.setAudioSystem(audioSystem.getName());
        config.setAudioDriver(audioSystem.getConfig().getAudioDriver());
        // parseDouble throws when a box has no selection, after setAudioSystem and setAudioDriver
        // have already run.
        config.setSampleRate(Double.parseDouble(cbSampleRate.getValue()));
        config.setLatency(Double.parseDouble(cbLatency.getValue()));

        audioSystem.setConfig(config);
    }

    @Override
    public final void stop() {
        if (pollTimer != null) {
            pollTimer.cancel();
            // Resetting to null lets stop be called more than once.
            pollTimer = null;
        }
    }
}
