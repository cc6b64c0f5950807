/*
 * Controller for the ASIO settings view. load fills the driver box from the active audio system,
 * selects the configured driver, attaches a DriverChangeHandler and calls refresh, which
 * initialises the system and rebuilds the sample rate, bit depth, channel and latency boxes from
 * its config. A driver change goes through DriverChangeHandler and DriverInitTask, which
 * reinitialise the system and call refresh and cancelPolling back on this object. apply copies the
 * chosen values into the system's config. onLaunchCpl opens the driver control panel and starts a
 * one-second poll timer that cancelPolling and stop end.
 */
package dsp.gui.settings;

import dsp.audio.AsioAudioSystem;
import dsp.audio.AudioConfig;
import dsp.audio.AudioManager;
import dsp.audio.AudioSystem;
import dsp.gui.app.ControllerTag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;

/*dsp, Common DSP***************************************************************

 Title: AsioSettingsPanel

 Description: Settingspanel for the ASIO audio system

 / *************************************************************************** */
public class AsioSettingsPanel implements ControllerTag, AudioSettingsController {

    /**
     * Package-private, unlike the other boxes, because DriverChangeHandler and DriverInitTask read
     * its value directly.
     */
    @FXML ChoiceBox<String> cbAudioDriver;
    @FXML
    private ChoiceBox<String> cbSampleRate;
    @FXML
    private ChoiceBox<String> cbSampleDepth;
    @FXML
    private ChoiceBox<String> cbLatency;
    @FXML
    private ChoiceBox<String> cbNumChannels;
    @FXML
    private Button bLaunchCpl;
    @FXML
    private Label lDriverLabel;
    /**
     * Host panel for status messages; it must be set through setSettingsPanel before load or
     * refresh run, and DriverInitTask reaches it directly.
     */
    SettingsPanel settingsPanel;

    /**
     * Non-null only while polling; onLaunchCpl creates it only when null, and cancelPolling
     * cancels it and resets it to null so a later launch can start a new one.
     */
    private Timer pollTimer = null;

    @FXML
    public void initialize() {
        // These checks run only when the JVM has assertions enabled.
        assert cbAudioDriver != null : "fx:id=\"cbAudioDriver\" was not injected: check your FXML file 'settingsPanel.fxml'.";
        assert cbSampleRate != null : "fx:id=\"cbSampleRate\" was not injected: check your FXML file 'settingsPanel.fxml'.";
        assert cbSampleDepth != null : "fx:id=\"cbSampleDepth\" was not injected: check your FXML file 'settingsPanel.fxml'.";
        assert cbLatency != null : "fx:id=\"cbLatency\" was not injected: check your FXML file 'settingsPanel.fxml'.";
        assert cbNumChannels != null : "fx:id=\"cbNumChannels\" was not injected: check your FXML file 'settingsPanel.fxml'.";
    }

    @Override
    public final void load() {
        AudioSystem audioSystem
                = AudioManager.getInstance().getActiveAudioSystem();

        // The launch button is hidden for systems that report no control panel.
        bLaunchCpl.setVisible(audioSystem.hasControlPanel());

        int selected = 0;

        // Clearing items and value first lets load run repeatedly without duplicate entries or a
        // stale selection.
        cbAudioDriver.getItems().clear();
        cbAudioDriver.setValue(null);

        // selected tracks the index of each added driver, so the one equal to the configured
        // driver gets selected; drivers A, B, C with B configured gives select(1), and with no
        // match the value stays null.
        for (String driver : audioSystem.getDrivers(AudioSystem.DriverType.BOTH))
        {
            cbAudioDriver.getItems().add(driver);
            // Check whether this driver is the one currently selected
            {
                if (driver.equals(audioSystem.getConfig().getAudioDriver()))
                    cbAudioDriver.getSelectionModel().select(selected);
            }
            selected++;
        }

        // Attached after the list is filled; each load sets a new handler instance.
        cbAudioDriver.setOnAction(new DriverChangeHandler(this));

        refresh(true);
    }

    public final void refresh(boolean mayCallAvailableBufferSizes) {
        AudioSystem audioSystem
                = AudioManager.getInstance().getActiveAudioSystem();

        // An init failure is only reported in the status bar; the boxes are still rebuilt from
        // whatever config the system holds.
        try {
            audioSystem.init();
            settingsPanel.setStatus(false, "");

        } catch (Exception e) {
            settingsPanel.setStatus(true, e.getMessage());
        }

        AudioConfig config = audioSystem.getConfig();

        // When the flag is false the sample rate box keeps its current items and selection.
        if (mayCallAvailableBufferSizes) {
            cbSampleRate.getItems().clear();

            try {
                List resolutions = audioSystem.getAvailableSampleRates(config.getAudioDriver());
                List<String> sampleRates = new ArrayList<>();
                int selected = 0;
                // Add entries to the sample rates
                for (Object entry : resolutions) {
                    sampleRates.add(entry.toString());
                    // Each entry is cast to Double, so an entry of another type throws and is
                    // reported by the catch below; selected stays 0, choosing the first rate, when
                    // no entry compares equal to the configured rate.
                    if ((Double) entry == config.getSampleRate()) {
                        selected = sampleRates.size() - 1;
                    }
                }

                cbSampleRate.getItems().addAll(sampleRates);
                cbSampleRate.getSelectionModel().select(selected);
            } catch (Exception e) {
                settingsPanel.setStatus(true, e.getMessage());
            }
        }


        // Bit depth, channel count and latency offer only the single value already in the config,
        // so apply writes those same values back.
        cbSampleDepth.getItems().clear();
        cbSampleDepth.getItems().add("" + config.getBitsPerSample());
        cbSampleDepth.getSelectionModel().select(0);

        cbNumChannels.getItems().clear();
        cbNumChannels.getItems().add("" + config.getNumberOfOutputChannels());
        cbNumChannels.getSelectionModel().select(0);

        cbLatency.getItems().clear();
        cbLatency.getItems().add("" + config.getLatency());
        cbLatency.getSelectionModel().select(0);
    }

    @Override
    public final void setSettingsPanel(SettingsPanel a) {
        settingsPanel = a;
    }

    @FXML
    void onLaunchCpl(ActionEvent event) {
        AudioSystem audioSystem = AudioManager.getInstance().getActiveAudioSystem();

        // Only an ASIO system is asked to launch its control panel; init runs outside the try, so
        // its exceptions reach the caller, while launch failures are only printed.
        if (audioSystem instanceof AsioAudioSystem) {
            AsioAudioSystem asioSystem = (AsioAudioSystem) audioSystem;
            asioSystem.init();
            try {
                asioSystem.launchControlPanel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Poll the driver settings every second while the control panel may be open
        if (pollTimer == null) {
            pollTimer = new Timer();
            // First poll 100 ms from now, then every 1000 ms on the timer's own thread; this
            // starts even when no control panel was launched.
            pollTimer.schedule(new PollTask(this), new Date(System.currentTimeMillis() + 100), 1000);
        }
    }

    @Override
    public final void apply() {
        AudioSystem audioSystem
                = AudioManager.getInstance().getActiveAudioSystem();

        // The driver is written into the system's config before that config is fetched, so the
        // setAudioDriver call below stores the same value.
        audioSystem.getConfig().setAudioDriver(cbAudioDriver.getValue());
        AudioConfig config = audioSystem.getConfig();

        config.setAudioSystem(audioSystem.getName());
        config.setAudioDriver(audioSystem.getConfig().getAudioDriver());
        // Each value is parsed from its box text, so a box with no selection makes the parse throw
        // after the system name and driver were already set.
        config.setSampleRate(Double.parseDouble(cbSampleRate.getValue()));
        config.setBitsPerSample(Integer.parseInt(cbSampleDepth.getValue()));
        // One channel count is applied to both inputs and outputs.
        config.setNumberOfInputChannels(Integer.parseInt(cbNumChannels.getValue()));
        config.setNumberOfOutputChannels(Integer.parseInt(cbNumChannels.getValue()));
        config.setLatency(Double.parseDouble(cbLatency.getValue()));

        audioSystem.setConfig(config);
    }

    /**
     * Also called by DriverInitTask after a successful driver reinitialisation.
     */
    final void cancelPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    @Override
    public final void stop() {
        cancelPolling();
    }
}
