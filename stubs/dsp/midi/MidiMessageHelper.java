// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.midi;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;

/** Readable text of a MIDI message. */
public class MidiMessageHelper {

	public static String toString(MidiMessage m) {
		if (m instanceof ShortMessage) {
			ShortMessage s = (ShortMessage) m;
			String cmd;
			switch (s.getCommand()) {
				case ShortMessage.NOTE_ON: cmd = "Note on"; break;
				case ShortMessage.NOTE_OFF: cmd = "Note off"; break;
				case ShortMessage.CONTROL_CHANGE: cmd = "Control change"; break;
				case ShortMessage.PROGRAM_CHANGE: cmd = "Program change"; break;
				case ShortMessage.PITCH_BEND: cmd = "Pitch bend"; break;
				case ShortMessage.POLY_PRESSURE: cmd = "Poly pressure"; break;
				case ShortMessage.CHANNEL_PRESSURE: cmd = "Channel pressure"; break;
				default: cmd = "Status " + s.getStatus();
			}
			return cmd + " ch " + s.getChannel() + ": " + s.getData1() + " " + s.getData2();
		}
		StringBuilder sb = new StringBuilder("Message");
		byte[] b = m.getMessage();
		for (int i = 0; i < m.getLength(); i++)
			sb.append(String.format(" %02X", b[i] & 0xff));
		return sb.toString();
	}
}
