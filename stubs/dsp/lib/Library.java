// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.lib;

import dsp.graph.Component;

import java.util.Set;

/** A component library: named, typed, read from its library XML; it makes its items into components. */
public interface Library {

	enum LibraryType { Core, Extended, User }

	String getName();

	LibraryType getLibraryType();

	/** Where the library comes from (jar, zip or folder path, or class path resource). */
	String getSource();

	LibraryModel getModel();

	Set<LibraryItem> getComponents();

	/** Text of a file inside the library, or null if absent. */
	String loadScript(String path) throws Exception;

	/** Bytes of a file inside the library, or null if absent. */
	byte[] loadBinary(String path) throws Exception;

	Component manufactureComponent(LibraryItem item) throws Exception;
}
