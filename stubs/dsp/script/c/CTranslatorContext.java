// Stand-in for the maker's script compiler: writes a source file computed from the component model (no compiling).
package dsp.script.c;

import dsp.res.ResourceContext;

/** Where the C translator writes (root folder), the resource context, and whether it copies the graph's resources. */
public class CTranslatorContext {
	private String root;
	private ResourceContext resContext;
	private boolean copyResources = true;

	public String getRootForGeneratedSources() { return root; }
	public void setRootForGeneratedSources(String root) { this.root = root; }
	public ResourceContext getResContext() { return resContext; }
	public void setResContext(ResourceContext c) { resContext = c; }
	public boolean isCopyResources() { return copyResources; }
	public void setCopyResources(boolean b) { copyResources = b; }
}
