/*
 * Declares an empty public class in this package, with no fields or methods.
 */
package dsp.gui.settings;

public class AsioCheckInstall {}
