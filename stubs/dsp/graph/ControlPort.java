// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A control input with a range, shown as a pot, a switch or a wire port. */
public class ControlPort extends InputPort {

	/** PORT = wire port, POT = knob, SWITCH = knob on whole steps with state names, AUTOEXPORT = exported to the graph by itself. */
	public enum DisplayMode { PORT, POT, SWITCH, AUTOEXPORT }

	protected float min, max, defaultValue;
	protected ArrayList<String> stateNames;
	protected DisplayMode displayMode, preferredDisplayMode;
	protected boolean forceExport;
	private final List<ControlChangeListener> listeners = new CopyOnWriteArrayList<>();

	public ControlPort(Component parent, String name, float min, float max, float defaultValue) {
		super(parent, name, null);
		this.min = min;
		this.max = max;
		this.defaultValue = defaultValue;
		this.value = defaultValue;
		displayMode = preferredDisplayMode = DisplayMode.POT;
	}

	@Override
	public Type getType() { return Type.CONTROL; }

	/** The wired value if connected (here or at the graph port exporting it), else the set value. */
	@Override
	public float getValue() {
		Junction j = junction;
		if (j != null) return j.getValue();
		Port p = peer;
		return p != null && p.junction != null ? p.getValue() : value;
	}

	@Override
	public void setValue(float v) {
		if (v == value) return;
		value = v;
		for (ControlChangeListener l : listeners) l.valueChanged(this);
	}

	public void addControlChangeListener(ControlChangeListener l) { if (!listeners.contains(l)) listeners.add(l); }

	public void removeControlChangeListener(ControlChangeListener l) { listeners.remove(l); }

	public float getMinimumValue() { return min; }
	public void setMinimumValue(float v) { min = v; }
	public float getMaximumValue() { return max; }
	public void setMaximumValue(float v) { max = v; }
	public float getDefaultValue() { return defaultValue; }
	public void setDefaultValue(float v) { defaultValue = v; }

	/** State names indexed by value - minimum, or null. */
	public ArrayList<String> getStateNames() { return stateNames; }

	/** Sets state names; the port becomes a switch over min..min+n-1. */
	public void setStateNames(List<String> names) {
		stateNames = names == null ? null : new ArrayList<>(names);
		if (stateNames != null) {
			max = min + stateNames.size() - 1;
			displayMode = preferredDisplayMode = DisplayMode.SWITCH;
		}
	}

	/** Number of discrete steps (0 for a continuous control). */
	public int getSteps() { return stateNames != null ? stateNames.size() : 0; }

	public DisplayMode getDisplayMode() { return displayMode; }
	public void setDisplayMode(DisplayMode m) { displayMode = m; }
	public DisplayMode getPreferredDisplayMode() { return preferredDisplayMode; }
	public void setPreferredDisplayMode(DisplayMode m) { preferredDisplayMode = m; }

	public boolean isForceExport() { return forceExport; }
	public void setForceExport(boolean b) { forceExport = b; }
}
