// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;

/** Holds the MIDI monitor symbol, which watches the input devices itself; no ports. */
public class MidiMonitor extends Component {
}
