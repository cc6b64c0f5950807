/*
 * Reinitialises the audio system after a driver change; on success it clears the status, refreshes
 * the panel including its sample rates and stops control panel polling, and on failure it logs the
 * error with the driver name and shows the message as status.
 */
package dsp.gui.settings;

import dsp.audio.AudioSystem;
import dsp.util.Logger;

class DriverInitTask implements Runnable {

    private AudioSystem system;
    private DriverChangeHandler handler;

    DriverInitTask(DriverChangeHandler driverChangeHandler, AudioSystem audioSystem) {
        handler = driverChangeHandler;
        system = audioSystem;
    }

    @Override
    public void run() {
        try {
            system.init();
            handler.panel.settingsPanel.setStatus(false, "");
            handler.panel.refresh(true);
            handler.panel.cancelPolling();
        } catch (Exception e) {
            Logger.log(e, "Audio driver " + handler.panel.cbAudioDriver.getValue() + " failed to initialise");
            handler.panel.settingsPanel.setStatus(true, e.getMessage());
        }
    }
}
