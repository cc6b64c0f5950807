// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;

/** Shows the value of its input (the symbol reads it). */
public class Readout extends Component {

	public Readout() { addInput("In"); }
}
