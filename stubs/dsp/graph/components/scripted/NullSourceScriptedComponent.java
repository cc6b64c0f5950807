// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components.scripted;

import dsp.graph.Component;

/** A source of silence (its output stays 0); the design check's Fix wires it to unconnected inputs. */
public class NullSourceScriptedComponent extends Component {

	public NullSourceScriptedComponent() { addOutput("Out"); }
}
