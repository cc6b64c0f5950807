// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/** Connects one output (source) to a set of inputs (drains). */
public class Junction {

	private static final AtomicInteger nextId = new AtomicInteger();

	private final int id = nextId.incrementAndGet();
	private final OutputPort source;
	final Set<Port> drains = new CopyOnWriteArraySet<>();
	private final List<DataCollector> collectors = new CopyOnWriteArrayList<>();

	Junction(OutputPort source) { this.source = source; }

	/** Restarts the numbering of new junctions (when a model is rebuilt). */
	public static void resetIds() { nextId.set(0); }

	public int getId() { return id; }

	public Port getSource() { return source; }

	public Set<Port> getDrains() { return drains; }

	public float getValue() { return source.getValue(); }

	public Object getData() { return source.getData(); }

	public void addDataCollector(DataCollector c) { collectors.add(c); }

	public void removeDataCollector(DataCollector c) { collectors.remove(c); }

	/** Pushes the current value to the data collectors (the graph does this after the source ran). */
	public void collect() {
		if (collectors.isEmpty()) return;
		float v = getValue();
		for (DataCollector c : collectors) c.push(v);
	}

	@Override
	public String toString() { return "J" + id; }
}
