/*
 * Opens the Audio settings dialog through the Tools menu for three audio systems in turn and
 * checks what each offers. On JavaSound, the input list must match this machine's capture mixers,
 * and a chosen rate and buffer size are applied. On ASIO there must be a single driver entry, and
 * a new rate is applied. On JACK there must be a single latency choice, and the dialog is
 * cancelled. A newly made AudioManager must then read back the active system and each system's own
 * configuration.
 */
package dsp.gui.settings;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import dsp.audio.AudioManager;
import dsp.gui.app.ProgramTestBase;
import javafx.scene.control.ChoiceBox;

/** Tools>Audio settings on Java Sound (this machine's mixers, a sample rate applied), then on the ASIO and JACK stand-ins; the choices are kept. */
class AudioSettingsTest extends ProgramTestBase {

	ChoiceBox<?> box(String id) {
		return lookup(id).queryAs(ChoiceBox.class);
	}

	/**
	 * Makes the system active before opening the dialog, whose title names it. The parentheses are
	 * escaped because the title is matched as a regular expression.
	 */
	void open(String system) {
		AudioManager.getInstance().setActiveAudioSystem(system);
		clickOn("Tools").clickOn("Audio settings...");
		assertNotNull(window("Audio settings \\(" + system + "\\)"));
	}

	@Test
	void javaSoundListsTheMixersAndAppliesARateAndTheStandInsLoad() throws Exception {
		// Closes the window that is open when the test begins.
		clickOn("Cancel");
		open("JavaSound");
		// Device scanning runs in the background, so the wait needs both the completion text and a
		// filled rate list.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> lookup("Scanning complete").tryQuery().isPresent() && !box("#cbSampleRate").getItems().isEmpty());
		List<String> inputs = new ArrayList<>();
		// The expected list is every mixer that supports a capture line, in Java Sound's order.
		for (Mixer.Info m : javax.sound.sampled.AudioSystem.getMixerInfo())
			if (javax.sound.sampled.AudioSystem.getMixer(m).isLineSupported(new DataLine.Info(TargetDataLine.class, null))) inputs.add(m.getName());
		assertEquals(inputs, box("#cbInput").getItems());
		clickOn("#cbSampleRate").clickOn("48000.0").clickOn("#cbBufferSize").clickOn("20.0").clickOn("OK");
		// OK applies the chosen rate to the active system's configuration.
		assertEquals(48000.0, AudioManager.getInstance().getActiveAudioSystem().getConfig().getSampleRate());

		open("ASIO");
		assertEquals(List.of("ASIO stand-in (no device)"), box("#cbAudioDriver").getItems());
		assertEquals("ASIO stand-in (no device)", box("#cbAudioDriver").getValue());
		assertFalse(box("#cbSampleRate").getItems().isEmpty());
		clickOn("#cbSampleRate").clickOn("96000.0").clickOn("OK");
		assertEquals("ASIO", AudioManager.getInstance().getActiveAudioSystem().getConfig().getAudioSystem());

		open("JACK");
		assertFalse(box("#cbSampleRate").getItems().isEmpty());
		assertEquals(1, box("#cbLatency").getItems().size());
		clickOn("Cancel");
		// Cancel closes the dialog, so its latency box is gone.
		assertFalse(lookup("#cbLatency").tryQuery().isPresent());

		// kept: a manager made anew (as at the next start) reads the active system and each configuration back
		AudioManager next = new AudioManager();
		// ASIO stays active with 96000, while switching to JavaSound shows its own 48000 and 20
		// ms. Each system therefore keeps a separate configuration.
		assertEquals("ASIO", next.getActiveAudioSystem().getName());
		assertEquals(96000.0, next.getActiveAudioSystem().getConfig().getSampleRate());
		next.setActiveAudioSystem("JavaSound");
		assertEquals(48000.0, next.getActiveAudioSystem().getConfig().getSampleRate());
		assertEquals(20f, next.getActiveAudioSystem().getConfig().getBufferSizeInMillis());
	}
}
