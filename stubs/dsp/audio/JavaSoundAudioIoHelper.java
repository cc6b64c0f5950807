// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.audio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/** Lists the machine's Java Sound mixers that can record (inputs) and play (outputs). */
public class JavaSoundAudioIoHelper {
	static final List<Float> BUFFER_SIZES = Arrays.asList(2.5f, 5f, 10f, 20f, 40f, 80f, 160f);

	private static JavaSoundAudioIoHelper instance;

	private final List<String> inputNames = new ArrayList<>();
	private final List<String> outputNames = new ArrayList<>();
	private boolean scanned;

	public static synchronized JavaSoundAudioIoHelper getInstance() {
		if (instance == null)
			instance = new JavaSoundAudioIoHelper();
		return instance;
	}

	public synchronized List<String> getInputNames() {
		if (!scanned)
			scan(null);
		return new ArrayList<>(inputNames);
	}

	public synchronized List<String> getOutputNames() {
		if (!scanned)
			scan(null);
		return new ArrayList<>(outputNames);
	}

	public void scan(Runnable onComplete) {
		synchronized (this) {
			inputNames.clear();
			outputNames.clear();
			for (Mixer.Info info : javax.sound.sampled.AudioSystem.getMixerInfo()) {
				Mixer mixer = javax.sound.sampled.AudioSystem.getMixer(info);
				if (mixer.isLineSupported(new DataLine.Info(TargetDataLine.class, null)))
					inputNames.add(info.getName());
				if (mixer.isLineSupported(new DataLine.Info(SourceDataLine.class, null)))
					outputNames.add(info.getName());
			}
			scanned = true;
		}
		if (onComplete != null)
			onComplete.run();
	}

	/** The listed buffer size nearest to the given one. */
	public Float fitBuffToList(float millis) {
		Float best = BUFFER_SIZES.get(0);
		for (Float f : BUFFER_SIZES)
			if (Math.abs(f - millis) < Math.abs(best - millis))
				best = f;
		return best;
	}

	Mixer findMixer(String name) {
		for (Mixer.Info info : javax.sound.sampled.AudioSystem.getMixerInfo())
			if (info.getName().equals(name))
				return javax.sound.sampled.AudioSystem.getMixer(info);
		return null;
	}
}
