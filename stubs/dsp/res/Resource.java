// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.res;

import java.io.File;

/** A file a graph uses: its path while running and its location in an export. */
public class Resource {

	private final String runtimePath;
	private String exportLocation;

	public Resource(String runtimePath) { this.runtimePath = runtimePath; }

	/** The file path used while running. */
	public String getRuntimeVersion() { return runtimePath; }

	/** The path in the export (default: the file name). */
	public String getExportLocation() { return exportLocation != null ? exportLocation : new File(runtimePath).getName(); }

	public void setExportLocation(String location) { exportLocation = location; }

	@Override
	public String toString() { return runtimePath; }
}
