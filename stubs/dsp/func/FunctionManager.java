// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.func;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The built-in function tribes: their functions and structs. */
public class FunctionManager {

	private interface Num {
		double f(double[] a);
	}

	private static final Map<String, List<Function>> functions = new LinkedHashMap<>();
	private static final Map<String, List<Struct>> structs = new LinkedHashMap<>();

	static {
		num("math", "sin", "Sine of x (radians).", a -> Math.sin(a[0]), "x");
		num("math", "cos", "Cosine of x (radians).", a -> Math.cos(a[0]), "x");
		num("math", "tanh", "Hyperbolic tangent of x, a soft clipper.", a -> Math.tanh(a[0]), "x");
		num("math", "abs", "Absolute value of x.", a -> Math.abs(a[0]), "x");
		num("math", "sqrt", "Square root of x (0 for negative x).", a -> a[0] < 0 ? 0 : Math.sqrt(a[0]), "x");
		num("math", "pow", "x raised to the power y.", a -> Math.pow(a[0], a[1]), "x", "y");
		num("math", "min", "The smaller of x and y.", a -> Math.min(a[0], a[1]), "x", "y");
		num("math", "max", "The larger of x and y.", a -> Math.max(a[0], a[1]), "x", "y");
		num("math", "clamp", "x limited to the range lo..hi.", a -> Math.max(a[1], Math.min(a[2], a[0])), "x", "lo", "hi");
		num("math", "lerp", "Linear interpolation from a to b by t (0..1).", a -> a[0] + (a[1] - a[0]) * a[2], "a", "b", "t");
		num("audio", "dbToLin", "Gain factor of a level in decibels.", a -> Math.pow(10, a[0] / 20), "db");
		num("audio", "linToDb", "Level in decibels of a gain factor (-120 dB floor).", a -> a[0] <= 1e-6 ? -120 : 20 * Math.log10(a[0]), "gain");
		num("audio", "noteToFreq", "Frequency in Hz of a MIDI note number (A4 = 69 = 440 Hz).", a -> 440 * Math.pow(2, (a[0] - 69) / 12), "note");
		num("audio", "freqToNote", "MIDI note number of a frequency in Hz.", a -> a[0] <= 0 ? 0 : 69 + 12 * Math.log(a[0] / 440) / Math.log(2), "freq");
		num("audio", "pan", "Gain of the left channel for a pan position p (-1 left .. 1 right), equal power.", a -> Math.cos((Math.max(-1, Math.min(1, a[0])) + 1) * Math.PI / 4), "p");
		structs.computeIfAbsent("complex", k -> new ArrayList<>()).add(new Struct("complex", "complex", 1, "A complex number re + i*im.", new String[] { "re", "im" }, new String[] { "float", "float" }));
		add(new Function("complex", "make", 1, "The complex number re + i*im.", "complex", new String[] { "re", "im" }, new String[] { "float", "float" },
				a -> new Object[] { f(a[0]), f(a[1]) }));
		add(new Function("complex", "add", 1, "Sum of two complex numbers.", "complex", new String[] { "a", "b" }, new String[] { "complex", "complex" },
				a -> new Object[] { f(c(a[0])[0]) + f(c(a[1])[0]), f(c(a[0])[1]) + f(c(a[1])[1]) }));
		add(new Function("complex", "mul", 1, "Product of two complex numbers.", "complex", new String[] { "a", "b" }, new String[] { "complex", "complex" }, a -> {
			float ar = f(c(a[0])[0]), ai = f(c(a[0])[1]), br = f(c(a[1])[0]), bi = f(c(a[1])[1]);
			return new Object[] { ar * br - ai * bi, ar * bi + ai * br };
		}));
		add(new Function("complex", "abs", 1, "Magnitude of a complex number.", "float", new String[] { "z" }, new String[] { "complex" },
				a -> (float) Math.hypot(f(c(a[0])[0]), f(c(a[0])[1]))));
	}

	private static float f(Object o) { return ((Number) o).floatValue(); }
	private static Object[] c(Object o) { return (Object[]) o; }

	private static void add(Function fn) {
		functions.computeIfAbsent(fn.getTribe(), k -> new ArrayList<>()).add(fn);
	}

	private static void num(String tribe, String name, String desc, Num body, String... params) {
		String[] types = new String[params.length];
		java.util.Arrays.fill(types, "float");
		add(new Function(tribe, name, 1, desc, "float", params, types, a -> {
			double[] d = new double[a.length];
			for (int i = 0; i < a.length; i++) d[i] = f(a[i]);
			return (float) body.f(d);
		}));
	}

	public static Iterable<String> getTribes() {
		List<String> t = new ArrayList<>(functions.keySet());
		for (String s : structs.keySet()) if (!t.contains(s)) t.add(s);
		return t;
	}

	public static Iterable<Function> getFunctions(String tribe) {
		return new ArrayList<>(functions.getOrDefault(tribe, new ArrayList<>()));
	}

	public static Iterable<Struct> getStructs(String tribe) {
		return new ArrayList<>(structs.getOrDefault(tribe, new ArrayList<>()));
	}

	/** The latest version of the named function, or null. */
	public static Function getFunction(String tribe, String name) {
		return getFunction(tribe, name, -1);
	}

	/** The given version (any version if negative, the latest) of the named function, or null. */
	public static Function getFunction(String tribe, String name, int version) {
		Function best = null;
		for (Function fn : getFunctions(tribe))
			if (fn.getName().equals(name) && (version < 0 ? best == null || fn.getVersion() > best.getVersion() : fn.getVersion() == version)) best = fn;
		return best;
	}

	public static Struct getStruct(String tribe, String name) {
		return getStruct(tribe, name, -1);
	}

	public static Struct getStruct(String tribe, String name, int version) {
		Struct best = null;
		for (Struct s : getStructs(tribe))
			if (s.getName().equals(name) && (version < 0 ? best == null || s.getVersion() > best.getVersion() : s.getVersion() == version)) best = s;
		return best;
	}
}
