// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.midi;

import javax.sound.midi.MidiMessage;

/** Receives the MIDI messages of an input device. */
public interface MidiEventConsumer {
	void send(MidiMessage message, long timeStamp);

	void close();
}
