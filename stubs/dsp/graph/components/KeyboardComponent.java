// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.Note;
import dsp.graph.Component;
import dsp.graph.ControlPort;
import dsp.graph.OutputPort;

/** A keyboard: a pressed key sets Freq (Hz), Note (MIDI number), Velocity and Gate = 1; its release sets Gate = 0. */
public class KeyboardComponent extends Component {

	private final ControlPort octave = addControl("Octave", 0, 6, 3);
	private final OutputPort freq = addOutput("Freq"), note = addOutput("Note"), gate = addOutput("Gate"), velocity = addOutput("Velocity");
	private int current = -1;

	/** Presses a key; the octave counts from the lowest octave of the keyboard (the Octave control). */
	public void keyPressed(int oct, Note n, float vel) {
		current = 12 * ((int) octave.getValue() + oct + 1) + n.getSemitone();
		freq.setValue((float) (440 * Math.pow(2, (current - 69) / 12.0)));
		note.setValue(current);
		velocity.setValue(vel);
		gate.setValue(1);
	}

	public void keyReleased(int oct, Note n) {
		if (12 * ((int) octave.getValue() + oct + 1) + n.getSemitone() == current) {
			gate.setValue(0);
			current = -1;
		}
	}
}
