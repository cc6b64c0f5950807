// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.midi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;

/** An opened MIDI input device that hands its messages to every monitor. */
public class MidiInProxy implements Receiver {
	private final MidiDevice device;
	private final List<MidiEventConsumer> monitors = new CopyOnWriteArrayList<>();

	MidiInProxy(MidiDevice device) throws MidiUnavailableException {
		this.device = device;
		if (!device.isOpen())
			device.open();
		device.getTransmitter().setReceiver(this);
	}

	public void addMonitor(MidiEventConsumer m) {
		if (!monitors.contains(m))
			monitors.add(m);
	}

	public void removeMonitor(MidiEventConsumer m) {
		monitors.remove(m);
	}

	@Override
	public void send(MidiMessage message, long timeStamp) {
		for (MidiEventConsumer m : monitors)
			m.send(message, timeStamp);
	}

	@Override
	public void close() {
		for (MidiEventConsumer m : monitors)
			m.close();
		device.close();
	}
}
