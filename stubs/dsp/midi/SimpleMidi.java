// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.midi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

/** The machine's MIDI input devices through javax.sound.midi, and the MIDI file stand-in when a file is set. */
public class SimpleMidi {
	private static SimpleMidi instance;

	private final Map<String, MidiInProxy> proxies = new HashMap<>();

	public static synchronized SimpleMidi getInstance() {
		if (instance == null)
			instance = new SimpleMidi();
		return instance;
	}

	/** Names of the devices that send MIDI (hardware and virtual ports; not sequencers or synthesizers). */
	public List<String> getInputDevices() {
		List<String> names = new ArrayList<>();
		for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
			MidiDevice d = find(info);
			if (d != null && !names.contains(info.getName()))
				names.add(info.getName());
		}
		if (MidiFileIn.file() != null)
			names.add(MidiFileIn.NAME);
		return names;
	}

	/** The proxy of the named input device, opened on first use; null if there is no such device. */
	public synchronized MidiInProxy getInputProxy(String name) throws Exception {
		MidiInProxy p = proxies.get(name);
		if (p != null)
			return p;
		if (name.equals(MidiFileIn.NAME) && MidiFileIn.file() != null) {
			proxies.put(name, p = MidiFileIn.open());
			return p;
		}
		for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
			MidiDevice d = info.getName().equals(name) ? find(info) : null;
			if (d != null) {
				p = new MidiInProxy(d);
				proxies.put(name, p);
				return p;
			}
		}
		return null;
	}

	private static MidiDevice find(MidiDevice.Info info) {
		try {
			MidiDevice d = MidiSystem.getMidiDevice(info);
			if (d instanceof Sequencer || d instanceof Synthesizer || d.getMaxTransmitters() == 0)
				return null;
			return d;
		} catch (MidiUnavailableException e) {
			return null;
		}
	}
}
