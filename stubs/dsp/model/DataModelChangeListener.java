// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.model;

/** Told after a model was rebuilt from a stream or string. */
public interface DataModelChangeListener {
	void modelLoaded();
}
