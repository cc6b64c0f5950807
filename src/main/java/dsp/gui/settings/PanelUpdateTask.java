/*
 * Fills the Java Sound panel's boxes from the scan results, run on the FX thread through
 * Platform.runLater. Each box is cleared, refilled and set to the index of the configured value,
 * using the default config when the system has none.
 */
package dsp.gui.settings;

import dsp.audio.AudioConfig;
import dsp.audio.AudioManager;
import dsp.audio.AudioSystem;

import java.util.List;

class PanelUpdateTask implements Runnable {

    private JavaSoundSettingsPanel panel;

    PanelUpdateTask(JavaSoundSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        AudioManager
                audioManager = AudioManager.getInstance();

        AudioSystem audioSystem
                = audioManager.getActiveAudioSystem();

        AudioConfig
                config = audioSystem.getConfig();

        if (config == null)
            config = audioSystem.getDefaultConfig();


        panel.cbInput.getItems().clear();
        panel.cbInput.getItems().addAll(panel.helper.getInputNames());
        // indexOf yields -1 when the configured device is not among the scanned names.
        panel.cbInput.getSelectionModel().select(panel.helper.getInputNames().indexOf(config.getAudioDriverInput()));

        panel.cbOutput.getItems().clear();
        panel.cbOutput.getItems().addAll(panel.helper.getOutputNames());
        panel.cbOutput.getSelectionModel().select(panel.helper.getOutputNames().indexOf(config.getAudioDriverOutput()));

        panel.cbSampleRate.getItems().clear();
        // Sample rates are the ones reported for the configured output device.
        List<Double> sampleRates = audioSystem.getAvailableSampleRates(config.getAudioDriverOutput());
        panel.cbSampleRate.getItems().addAll(sampleRates);
        panel.cbSampleRate.getSelectionModel().select(sampleRates.indexOf(config.getSampleRate()));

        panel.cbBufferSize.getItems().clear();
        List<Float> bufferSizes = audioSystem.getAvailableBufferSizes(null);
        panel.cbBufferSize.getItems().addAll(bufferSizes);
        // The configured buffer size passes through fitBuffToList first, and that result is looked
        // up in the list from getAvailableBufferSizes(null).
        panel.cbBufferSize.getSelectionModel().select(bufferSizes.indexOf(panel.helper.fitBuffToList(config.getBufferSizeInMillis())));
    }
}
