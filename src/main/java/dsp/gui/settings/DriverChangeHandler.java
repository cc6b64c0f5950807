/*
 * Reacts to a new driver choice in the ASIO panel: uninitialises the active system, gives it a
 * default config carrying only the chosen driver, and queues DriverInitTask on the FX thread to
 * reinitialise the system and refresh the panel.
 */
package dsp.gui.settings;

import dsp.audio.AudioConfig;
import dsp.audio.AudioManager;
import dsp.audio.AudioSystem;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class DriverChangeHandler implements EventHandler<ActionEvent> {

    final AsioSettingsPanel panel;

    DriverChangeHandler(AsioSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void handle(final ActionEvent evt) {
        AudioManager
                audioManager = AudioManager.getInstance();

        AudioSystem audioSystem
                = audioManager.getActiveAudioSystem();

        // Starting from the default config means sample rate and the other settings revert to
        // defaults on each driver change.
        AudioConfig config
                = audioSystem.getDefaultConfig();

        String driver = panel.cbAudioDriver.getValue();
        audioSystem.uninit();
        config.setAudioDriver(driver);
        audioSystem.setConfig(config);

        Platform.runLater(new DriverInitTask(this, audioSystem));
        evt.consume();
    }
}
