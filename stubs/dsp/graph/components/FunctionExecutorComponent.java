// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.func.Function;
import dsp.func.FunctionManager;
import dsp.graph.Component;
import dsp.graph.InputPort;
import dsp.graph.OutputPort;
import dsp.util.Logger;

import java.util.ArrayList;

/** Runs a numeric dsp.func Function on its inputs (one per parameter) each sample; the "tribe" and "function" attributes name it. */
public class FunctionExecutorComponent extends Component {

	private final OutputPort out = addOutput("Out");
	private volatile Function function;
	private volatile float[] args = new float[0];

	/** Throws unless the function takes and returns plain floats. */
	public static void checkFunction(Function f) throws Exception {
		if (f == null || !f.isNumeric()) throw new Exception("Only functions of floats can be executed: " + f);
	}

	public Function getFunction() { return function; }

	/** Makes an input per parameter of the function (the old inputs go, with their wires). */
	public void setFunction(Function f) throws Exception {
		checkFunction(f);
		for (InputPort p : new ArrayList<>(getInputs())) removePort(p);
		for (String name : f.getParameterNames()) addInput(name);
		args = new float[f.getParameterNames().length];
		function = f;
		super.setAttribute("tribe", f.getTribe());
		super.setAttribute("function", f.getName());
	}

	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
		String t = getAttribute("tribe"), n = getAttribute("function");
		if (("tribe".equals(name) || "function".equals(name)) && t != null && n != null
				&& (function == null || !function.getTribe().equals(t) || !function.getName().equals(n))) {
			try {
				setFunction(FunctionManager.getFunction(t, n));
			} catch (Exception e) {
				Logger.log(e, "Function " + t + "." + n + " cannot be executed");
			}
		}
	}

	@Override
	public void execute() {
		Function f = function;
		float[] a = args;
		if (f == null) return;
		for (int i = 0; i < a.length && i < inputs.size(); i++) a[i] = inputs.get(i).getValue();
		try {
			out.setValue(f.call(a));
		} catch (Exception e) {
			out.setValue(0);
		}
	}
}
