// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.lib;

/** One entry of a library: a component made from its class, or from a stored graph file. */
public class LibraryItem {

	private final Library library;
	private final String identifier, clazz, name, category, icon, symbol, graphFile;
	private String description;

	public LibraryItem(Library library, String identifier, String clazz, String name, String category, String description, String icon, String symbol, String graphFile) {
		this.library = library;
		this.clazz = clazz;
		this.identifier = identifier == null || identifier.isEmpty() ? clazz : identifier;
		this.name = name;
		this.category = category;
		this.description = description;
		this.icon = icon;
		this.symbol = symbol;
		this.graphFile = graphFile;
	}

	public Library getLibrary() { return library; }
	public String getIdentifier() { return identifier; }
	/** Class name of the component (for graph items a key in the same form). */
	public String getComponentClazz() { return clazz; }
	public String getComponentName() { return name; }
	public String getComponentCategory() { return category; }
	public String getComponentDescription() { return description; }
	public void setComponentDescription(String description) { this.description = description; }
	public String getComponentIcon() { return icon; }
	/** Class name of the schematic symbol, or empty for the default symbol. */
	public String getComponentSymbol() { return symbol == null ? "" : symbol; }
	/** Path of the graph file inside the library, or empty for class items. */
	public String getComponentGraphFile() { return graphFile == null ? "" : graphFile; }

	@Override
	public String toString() { return name + " (" + identifier + ")"; }
}
