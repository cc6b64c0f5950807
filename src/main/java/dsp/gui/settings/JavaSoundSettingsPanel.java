/*
 * Controller for the Java Sound settings view. load marks the status as scanning and starts a
 * ScanTask thread; the boxes are filled later by PanelUpdateTask on the FX thread, and apply
 * copies the selected input, output, sample rate and buffer size into the active system's config.
 */
package dsp.gui.settings;

import dsp.audio.AudioConfig;
import dsp.audio.AudioManager;
import dsp.audio.AudioSystem;
import dsp.audio.JavaSoundAudioIoHelper;
import dsp.gui.app.ControllerTag;

import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;

/*dsp, Common DSP***************************************************************

 Title: JavaSoundSettingsPanel

 Description: Settingspanel for the Java Sound audio system

 / *************************************************************************** */
public class JavaSoundSettingsPanel implements ControllerTag, AudioSettingsController {

    @FXML private Label lDriverLabel;
    /**
     * Package-private so PanelUpdateTask can fill these boxes directly.
     */
    @FXML ChoiceBox<String> cbInput;
    @FXML ChoiceBox<Double> cbSampleRate;
    @FXML ChoiceBox<String> cbOutput;
    @FXML ChoiceBox<Float> cbBufferSize;
    SettingsPanel settingsPanel;
    JavaSoundAudioIoHelper helper;

    @Override
    public final void setSettingsPanel(SettingsPanel a) {
        settingsPanel = a;
    }

    @Override
    public final void load() {
        settingsPanel.setStatus(true, "Scanning, please wait");
        // helper must be assigned before the scan thread starts, since ScanTask and
        // PanelUpdateTask read it from this panel.
        helper = JavaSoundAudioIoHelper.getInstance();
        (new ScanTask(this)).start();
    }

    @Override
    public final void apply() {
        AudioManager
                audioManager = AudioManager.getInstance();

        AudioSystem audioSystem
                = audioManager.getActiveAudioSystem();

        AudioConfig config = audioSystem.getConfig();

        // Falls back to the system's default config when none is set yet.
        if (config == null)
            config = audioSystem.getDefaultConfig();

        config.setAudioDriverInput(cbInput.getSelectionModel().getSelectedItem());
        config.setAudioDriverOutput(cbOutput.getSelectionModel().getSelectedItem());
        config.setSampleRate(cbSampleRate.getSelectionModel().getSelectedItem());
        config.setBufferSizeInMillis(cbBufferSize.getSelectionModel().getSelectedItem());

        audioSystem.setConfig(config);
    }

    /**
     * No timer is held here, and a scan already running is not interrupted.
     */
    @Override
    public final void stop() {
    }
}
