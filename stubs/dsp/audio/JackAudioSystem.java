// Stand-in for a JACK server connection: no JACK here; one placeholder driver with fixed settings.
package dsp.audio;

import java.util.Collections;
import java.util.List;

public class JackAudioSystem extends AudioSystem {
	static final String DRIVER = "JACK stand-in (no server)";

	@Override
	public String getName() {
		return "JACK";
	}

	@Override
	public List<String> getDrivers(DriverType type) {
		return Collections.singletonList(DRIVER);
	}

	@Override
	public AudioConfig getDefaultConfig() {
		AudioConfig c = new AudioConfig();
		c.setAudioSystem(getName());
		c.setAudioDriver(DRIVER);
		return c;
	}
}
