// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.util;

import java.util.LinkedHashSet;

/** A set that keeps insertion order. */
public class OrderedSet<E> extends LinkedHashSet<E> {
	private static final long serialVersionUID = 1L;
}
