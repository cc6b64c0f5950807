/*
 * Declares an empty public class; Java supplies only the implicit no-argument constructor.
 */
package dsp.gui.app.compedit;

public class ComponentEditor {

}
