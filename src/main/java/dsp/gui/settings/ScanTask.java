/*
 * Thread that runs the helper's scan off the FX thread, passing a ScanCompleteTask to run when it
 * finishes.
 */
package dsp.gui.settings;

import dsp.util.Logger;

class ScanTask extends Thread {

    final JavaSoundSettingsPanel panel;

    ScanTask(JavaSoundSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        Logger.logDebug("Scan starts.");
        panel.helper.scan(new ScanCompleteTask(this));
    }
}
