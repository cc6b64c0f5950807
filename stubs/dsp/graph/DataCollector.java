// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

/** Fed with every sample that passes a junction (called on the runner's thread). */
public interface DataCollector {
	void push(float sample);
}
