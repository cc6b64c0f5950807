/*
 * Completion callback given to the helper's scan: it queues PanelUpdateTask on the FX thread, then
 * sets the status directly on the calling thread.
 */
package dsp.gui.settings;

import dsp.util.Logger;

import javafx.application.Platform;

class ScanCompleteTask implements Runnable {

    private ScanTask outer;

    ScanCompleteTask(ScanTask scanTask) {
        outer = scanTask;
    }

    @Override
    public void run() {
        Logger.logDebug("Scan complete.");
        // Scan complete, fill the choice boxes
        Platform.runLater(new PanelUpdateTask(outer.panel));
        outer.panel.settingsPanel.setStatus(false, "Scanning complete");
    }
}
