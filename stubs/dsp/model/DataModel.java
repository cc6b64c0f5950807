// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.model;

/** A model that can be snapshotted to and rebuilt from a string (used by undo). */
public interface DataModel {
	String backupToString() throws Exception;
	void restoreFromString(String s) throws Exception;
}
