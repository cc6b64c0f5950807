// Stand-in for an ASIO driver host: this machine has no ASIO; one placeholder driver with fixed settings, no control panel.
package dsp.audio;

import java.util.Collections;
import java.util.List;

public class AsioAudioSystem extends AudioSystem {
	static final String DRIVER = "ASIO stand-in (no device)";

	@Override
	public String getName() {
		return "ASIO";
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

	public void launchControlPanel() throws Exception {
		throw new Exception("No ASIO control panel on this machine");
	}
}
