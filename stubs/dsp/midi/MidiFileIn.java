// Stand-in for a MIDI input port (this machine has none): javax.sound.midi's own Sequencer plays the MIDI file named by the system property dsp.midi.file, over and over, its transmitter feeding the proxy.
package dsp.midi;

import java.io.File;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;

class MidiFileIn {
	static final String NAME = "MIDI file (stand-in)";

	/** The file to play; null when none is set (then the stand-in is not listed). */
	static String file() {
		return System.getProperty("dsp.midi.file");
	}

	/** Opens a sequencer on the file, connects its transmitter to a new proxy and starts it. */
	static MidiInProxy open() throws Exception {
		Sequencer s = MidiSystem.getSequencer(false);
		s.open();
		s.setSequence(MidiSystem.getSequence(new File(file())));
		s.setLoopCount(Sequencer.LOOP_CONTINUOUSLY);
		MidiInProxy p = new MidiInProxy(s);
		s.start();
		return p;
	}
}
