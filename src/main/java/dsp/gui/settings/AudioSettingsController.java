/*
 * Common lifecycle for audio settings panels: set the host panel first, then load, apply and stop.
 */
package dsp.gui.settings;

public interface AudioSettingsController {

    void setSettingsPanel(SettingsPanel settingsPanel);

    void load();

    void apply();

    void stop();
}
