/*
 * On each timer tick, queues a refresh of the settings panel onto the JavaFX application thread.
 */
package dsp.gui.settings;

import java.util.TimerTask;

import javafx.application.Platform;

class PollTask extends TimerTask
{
    final AsioSettingsPanel panel;
    PollTask(AsioSettingsPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void run()
    {
        // Timer threads must not touch JavaFX nodes directly.
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                panel.refresh(false);
            }
        });
    }
}
