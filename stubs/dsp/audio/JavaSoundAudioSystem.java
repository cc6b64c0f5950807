// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.audio;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/** The Java Sound audio system: the machine's real mixers through javax.sound.sampled. */
public class JavaSoundAudioSystem extends AudioSystem {

	@Override
	public String getName() {
		return "JavaSound";
	}

	@Override
	public List<String> getDrivers(DriverType type) {
		JavaSoundAudioIoHelper helper = JavaSoundAudioIoHelper.getInstance();
		Set<String> names = new LinkedHashSet<>();
		if (type != DriverType.OUTPUT)
			names.addAll(helper.getInputNames());
		if (type != DriverType.INPUT)
			names.addAll(helper.getOutputNames());
		return new ArrayList<>(names);
	}

	@Override
	public AudioConfig getDefaultConfig() {
		JavaSoundAudioIoHelper helper = JavaSoundAudioIoHelper.getInstance();
		AudioConfig c = new AudioConfig();
		c.setAudioSystem(getName());
		List<String> in = helper.getInputNames();
		List<String> out = helper.getOutputNames();
		c.setAudioDriverInput(in.isEmpty() ? null : in.get(0));
		c.setAudioDriverOutput(out.isEmpty() ? null : out.get(0));
		c.setAudioDriver(c.getAudioDriverOutput());
		return c;
	}

	/** The standard rates the named output mixer can play in 16 bit stereo (all of them when it is not found). */
	@Override
	public List<Double> getAvailableSampleRates(String driver) {
		Mixer mixer = driver == null ? null : JavaSoundAudioIoHelper.getInstance().findMixer(driver);
		if (mixer == null)
			return super.getAvailableSampleRates(driver);
		List<Double> rates = new ArrayList<>();
		for (Double r : STANDARD_RATES) {
			AudioFormat f = new AudioFormat(r.floatValue(), 16, 2, true, false);
			if (mixer.isLineSupported(new DataLine.Info(SourceDataLine.class, f)))
				rates.add(r);
		}
		return rates;
	}
}
