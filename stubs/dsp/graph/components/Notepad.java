// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;

/** Holds a note (the symbol keeps its text Base64 in the "text" attribute); no ports. */
public class Notepad extends Component {
}
