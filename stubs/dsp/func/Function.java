// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.func;

/** A named, versioned function of a tribe; parameters and result are typed "float" or by a struct name. */
public class Function {

	/** The computation; struct values are Object[] in field order, floats are Float. */
	public interface Body {
		Object apply(Object[] args) throws Exception;
	}

	private final String tribe, name, description, returnType;
	private final int version;
	private final String[] parameterNames, parameterTypes;
	private final Body body;

	public Function(String tribe, String name, int version, String description, String returnType, String[] parameterNames, String[] parameterTypes, Body body) {
		this.tribe = tribe;
		this.name = name;
		this.version = version;
		this.description = description;
		this.returnType = returnType;
		this.parameterNames = parameterNames;
		this.parameterTypes = parameterTypes;
		this.body = body;
	}

	public String getTribe() { return tribe; }
	public String getName() { return name; }
	public int getVersion() { return version; }
	public String getDescription() { return description; }
	public String getReturnType() { return returnType; }
	public String[] getParameterNames() { return parameterNames.clone(); }
	public String[] getParameterTypes() { return parameterTypes.clone(); }

	/** True when every parameter and the result are plain floats. */
	public boolean isNumeric() {
		for (String t : parameterTypes) if (!"float".equals(t)) return false;
		return "float".equals(returnType);
	}

	public Object invoke(Object... args) throws Exception {
		if (args == null || args.length != parameterNames.length)
			throw new IllegalArgumentException(name + " takes " + parameterNames.length + " arguments");
		return body.apply(args);
	}

	/** Calls a numeric function with float arguments. */
	public float call(float... args) throws Exception {
		Object[] a = new Object[args.length];
		for (int i = 0; i < args.length; i++) a[i] = args[i];
		return ((Number) invoke(a)).floatValue();
	}

	@Override
	public String toString() { return tribe + "." + name + " v" + version; }
}
