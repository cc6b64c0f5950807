// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

/** A graph port standing for a port of a component inside the graph. */
public interface PortWrapper {
	Port getWrappedPort();
}
