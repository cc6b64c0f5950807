// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;
import dsp.graph.DataType;
import dsp.graph.InputPort;
import dsp.graph.OutputPort;

import java.util.ArrayList;
import java.util.List;

/** Merges the MIDI messages of its two MIDI inputs into its MIDI output. */
public class MidiMuxer extends Component {

	private final InputPort in1 = addInput("MIDI 1", DataType.MIDI), in2 = addInput("MIDI 2", DataType.MIDI);
	private final OutputPort out = addOutput("MIDI", DataType.MIDI);

	@Override
	public void execute() {
		Object a = in1.getData(), b = in2.getData();
		if (a == null || b == null) {
			out.setData(a != null ? a : b);
			return;
		}
		List<Object> l = new ArrayList<>((List<?>) a);
		l.addAll((List<?>) b);
		out.setData(l);
	}
}
