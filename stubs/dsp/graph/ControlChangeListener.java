// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

/** Told when a control port's value is set (may be called off the FX thread). */
public interface ControlChangeListener {
	void valueChanged(ControlPort port);
}
