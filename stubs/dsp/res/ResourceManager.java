// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.res;

/** Hands out the resource context. */
public class ResourceManager {

	private static ResourceContext context;

	public static synchronized ResourceContext getContext() {
		if (context == null) context = new ResourceContext();
		return context;
	}
}
