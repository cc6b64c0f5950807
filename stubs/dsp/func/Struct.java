// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.func;

/** A named, versioned record type of a tribe; its values are Object[] in field order. */
public class Struct {

	private final String tribe, name, description;
	private final int version;
	private final String[] fieldNames, fieldTypes;

	public Struct(String tribe, String name, int version, String description, String[] fieldNames, String[] fieldTypes) {
		this.tribe = tribe;
		this.name = name;
		this.version = version;
		this.description = description;
		this.fieldNames = fieldNames;
		this.fieldTypes = fieldTypes;
	}

	public String getTribe() { return tribe; }
	public String getName() { return name; }
	public int getVersion() { return version; }
	public String getDescription() { return description; }
	public String[] getFieldNames() { return fieldNames.clone(); }
	public String[] getFieldTypes() { return fieldTypes.clone(); }

	@Override
	public String toString() { return tribe + "." + name + " v" + version; }
}
