// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

/** Plays the chosen WAV file once from the start of each run. */
public class FileSource extends FilePlayer {

	@Override
	public void execute() { play(); }
}
