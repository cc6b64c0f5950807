/*
 * Callback contract for components that react to a theme switch.
 */
package dsp.gui.app;

public interface ThemeChangeListener 
{
	void applyTheme(boolean newTheme);
}
