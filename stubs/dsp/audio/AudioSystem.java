// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.audio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An audio system (Java Sound, ASIO, JACK): its drivers, its configuration and its life cycle. */
public abstract class AudioSystem {
	public enum DriverType { INPUT, OUTPUT, BOTH }

	static final List<Double> STANDARD_RATES = Arrays.asList(22050.0, 44100.0, 48000.0, 88200.0, 96000.0);

	AudioConfig config;

	public abstract String getName();

	public abstract List<String> getDrivers(DriverType type);

	public abstract AudioConfig getDefaultConfig();

	public boolean hasControlPanel() {
		return false;
	}

	public AudioConfig getConfig() {
		if (config == null)
			config = getDefaultConfig();
		return config;
	}

	public void setConfig(AudioConfig config) {
		this.config = config;
		AudioManager.getInstance().save();
	}

	public void init() {
	}

	public void uninit() {
	}

	public List<Double> getAvailableSampleRates(String driver) {
		return new ArrayList<>(STANDARD_RATES);
	}

	public List<Float> getAvailableBufferSizes(String driver) {
		return new ArrayList<>(JavaSoundAudioIoHelper.BUFFER_SIZES);
	}
}
