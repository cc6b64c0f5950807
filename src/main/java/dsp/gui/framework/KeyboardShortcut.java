/*
 * Public class with no fields or methods.
 */
package dsp.gui.framework;

public class KeyboardShortcut {
}
