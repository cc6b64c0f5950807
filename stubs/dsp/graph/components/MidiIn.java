// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;
import dsp.graph.DataType;
import dsp.graph.OutputPort;
import dsp.midi.MidiEventConsumer;
import dsp.midi.MidiInProxy;
import dsp.midi.SimpleMidi;
import dsp.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;

/**
 * MIDI input from a device ("device" attribute) on a channel ("channel" attribute, 0..15): the channel's messages go to the
 * MIDI output (a List of MidiMessage per sample, or null), and its notes set Freq, Note, Gate and Velocity.
 */
public class MidiIn extends Component implements MidiEventConsumer {

	private final OutputPort midi = addOutput("MIDI", DataType.MIDI);
	private final OutputPort freq = addOutput("Freq"), note = addOutput("Note"), gate = addOutput("Gate"), velocity = addOutput("Velocity");
	private final ConcurrentLinkedQueue<MidiMessage> queue = new ConcurrentLinkedQueue<>();
	private MidiInProxy proxy;
	private volatile int channel;

	public String getDevice() { return getAttribute("device"); }

	public void setDevice(String device) { setAttribute("device", device); }

	public int getChannel() { return channel; }

	public void setChannel(int ch) { setAttribute("channel", Integer.toString(ch)); }

	@Override
	public void setAttribute(String name, String value) {
		String old = getAttribute(name);
		super.setAttribute(name, value);
		if ("channel".equals(name)) channel = value == null ? 0 : Integer.parseInt(value.trim());
		if ("device".equals(name) && (proxy == null || value == null || !value.equals(old))) {
			if (proxy != null) proxy.removeMonitor(this);
			proxy = null;
			if (value == null) return;
			try {
				proxy = SimpleMidi.getInstance().getInputProxy(value);
				if (proxy != null) proxy.addMonitor(this);
				else Logger.logToGuiWarn("MIDI device not found: " + value);
			} catch (Exception e) {
				Logger.logToGuiWarn(e, "MIDI device " + value + " cannot be opened");
			}
		}
	}

	@Override
	public void send(MidiMessage m, long timeStamp) {
		if (!(m instanceof ShortMessage) || ((ShortMessage) m).getCommand() >= 0xF0 || ((ShortMessage) m).getChannel() == channel) queue.add(m);
	}

	@Override
	public void close() { }

	@Override
	public void execute() {
		List<MidiMessage> l = null;
		MidiMessage m;
		while ((m = queue.poll()) != null) {
			if (l == null) l = new ArrayList<>();
			l.add(m);
			if (!(m instanceof ShortMessage)) continue;
			ShortMessage s = (ShortMessage) m;
			boolean on = s.getCommand() == ShortMessage.NOTE_ON && s.getData2() > 0;
			if (on) {
				freq.setValue((float) (440 * Math.pow(2, (s.getData1() - 69) / 12.0)));
				note.setValue(s.getData1());
				velocity.setValue(s.getData2() / 127f);
				gate.setValue(1);
			} else if ((s.getCommand() == ShortMessage.NOTE_OFF || s.getCommand() == ShortMessage.NOTE_ON) && s.getData1() == (int) note.getValue()) {
				gate.setValue(0);
			}
		}
		midi.setData(l);
	}
}
