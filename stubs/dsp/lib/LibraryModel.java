// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.lib;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/** A library's content: its items by section (category) and the libraries it holds. */
public class LibraryModel {

	private String name, description;
	private Library.LibraryType libType = Library.LibraryType.Extended;
	private final LinkedHashMap<String, LinkedHashSet<LibraryItem>> items = new LinkedHashMap<>();
	private final Set<Library> libraries = new LinkedHashSet<>();

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Library.LibraryType getLibType() { return libType; }
	public void setLibType(Library.LibraryType libType) { this.libType = libType; }

	public void addItem(LibraryItem item) {
		String cat = item.getComponentCategory() == null ? "Custom" : item.getComponentCategory();
		items.computeIfAbsent(cat, k -> new LinkedHashSet<>()).add(item);
	}

	public void removeItem(LibraryItem item) {
		for (LinkedHashSet<LibraryItem> s : items.values()) s.remove(item);
		items.values().removeIf(Set::isEmpty);
	}

	public LinkedHashMap<String, LinkedHashSet<LibraryItem>> getItems() { return items; }

	/** Own section names, then those of the held libraries (the palette lists them all). */
	public Set<String> getSectionNames() {
		Set<String> names = new LinkedHashSet<>(items.keySet());
		for (Library l : libraries) names.addAll(l.getModel().getSectionNames());
		return names;
	}

	/** Own items of the section; empty if only held libraries have it; null if unknown. */
	public LinkedHashSet<LibraryItem> getSection(String name) {
		LinkedHashSet<LibraryItem> s = items.get(name);
		if (s == null && getSectionNames().contains(name)) return new LinkedHashSet<>();
		return s;
	}

	public Set<LibraryItem> getAllItems() {
		Set<LibraryItem> all = new LinkedHashSet<>();
		for (LinkedHashSet<LibraryItem> s : items.values()) all.addAll(s);
		return all;
	}

	public Set<Library> getLibraries() { return libraries; }

	public Library getLibrary(String name) {
		for (Library l : libraries) if (l.getName().equals(name)) return l;
		return null;
	}

	public void addLibrary(Library library) { libraries.add(library); }

	/** Removes the library with this source path (or, failing that, this name). */
	public void removeLibrary(String absolutePath) throws Exception {
		for (Library l : libraries) {
			if (l.getSource() != null && new File(l.getSource()).getAbsolutePath().equals(new File(absolutePath).getAbsolutePath())
					|| l.getName().equals(absolutePath)) {
				libraries.remove(l);
				return;
			}
		}
		throw new Exception("Library not installed: " + absolutePath);
	}
}
