// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;

/** Holds the time display symbol, which shows the runner's time and sample position; no ports. */
public class TimeDisplay extends Component {
}
