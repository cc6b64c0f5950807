// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.audio;

import java.util.Arrays;
import java.util.List;

/** Holds the audio systems and the active one (Java Sound unless another is chosen). */
public class AudioManager {
	private static AudioManager instance;

	private final List<AudioSystem> systems = Arrays.asList(new JavaSoundAudioSystem(), new AsioAudioSystem(), new JackAudioSystem());
	private AudioSystem active = systems.get(0);

	public static synchronized AudioManager getInstance() {
		if (instance == null)
			instance = new AudioManager();
		return instance;
	}

	public AudioSystem getActiveAudioSystem() {
		return active;
	}

	/** Makes the named system ("JavaSound", "ASIO", "JACK") the active one. */
	public void setActiveAudioSystem(String name) {
		for (AudioSystem s : systems)
			if (s.getName().equals(name))
				active = s;
	}
}
