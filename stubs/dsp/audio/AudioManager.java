// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import dsp.util.Logger;

/**
 * Holds the audio systems and the active one (Java Sound unless another is chosen). The active system's name and
 * each system's configuration are kept in audio.properties in the user home: read when the manager is made,
 * written when a configuration is set.
 */
public class AudioManager {
	private static AudioManager instance;

	private final List<AudioSystem> systems = Arrays.asList(new JavaSoundAudioSystem(), new AsioAudioSystem(), new JackAudioSystem());
	private AudioSystem active = systems.get(0);

	public static synchronized AudioManager getInstance() {
		if (instance == null)
			instance = new AudioManager();
		return instance;
	}

	public AudioManager() {
		File f = file();
		if (!f.isFile())
			return;
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		} catch (Exception e) {
			Logger.log(e, "Cannot read " + f);
			return;
		}
		setActiveAudioSystem(p.getProperty("active", "JavaSound"));
		for (AudioSystem s : systems) {
			String k = s.getName() + ".";
			if (p.getProperty(k + "sampleRate") == null)
				continue;
			AudioConfig c = s.getDefaultConfig();
			c.setAudioDriver(p.getProperty(k + "driver", c.getAudioDriver()));
			c.setAudioDriverInput(p.getProperty(k + "driverInput", c.getAudioDriverInput()));
			c.setAudioDriverOutput(p.getProperty(k + "driverOutput", c.getAudioDriverOutput()));
			c.setSampleRate(Double.parseDouble(p.getProperty(k + "sampleRate")));
			c.setBufferSizeInMillis(Float.parseFloat(p.getProperty(k + "bufferSize", "" + c.getBufferSizeInMillis())));
			s.config = c;
		}
	}

	private static File file() {
		return new File(dsp.System.getUserHome(), "audio.properties");
	}

	/** Writes the active system's name and the configuration of each system that has one. */
	void save() {
		Properties p = new Properties();
		p.setProperty("active", active.getName());
		for (AudioSystem s : systems) {
			AudioConfig c = s.config;
			if (c == null)
				continue;
			String k = s.getName() + ".";
			if (c.getAudioDriver() != null) p.setProperty(k + "driver", c.getAudioDriver());
			if (c.getAudioDriverInput() != null) p.setProperty(k + "driverInput", c.getAudioDriverInput());
			if (c.getAudioDriverOutput() != null) p.setProperty(k + "driverOutput", c.getAudioDriverOutput());
			p.setProperty(k + "sampleRate", "" + c.getSampleRate());
			p.setProperty(k + "bufferSize", "" + c.getBufferSizeInMillis());
		}
		try (OutputStream out = new FileOutputStream(file())) {
			p.store(out, "Audio settings: active system (JavaSound, ASIO or JACK) and each system's configuration");
		} catch (Exception e) {
			Logger.log(e, "Cannot write " + file());
		}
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
