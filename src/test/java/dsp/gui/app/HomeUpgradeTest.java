package dsp.gui.app;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

import javafx.scene.control.RadioButton;

/** The start's home-upgrade prompt: a home made by another version is backed up and upgraded when the user says so. */
class HomeUpgradeTest extends ProgramTestBase {

	/**
	 * Written by the helper thread and read by the test thread.
	 */
	static volatile boolean prompted;

	/** A home of version 0.9 with an edited template; the user answers the prompt (the start waits for it). */
	protected static void beforeStart() throws Exception {
		// A home version that differs from Main.version makes the start show the prompt.
		Files.writeString(new File(userHome, ".version").toPath(), "0.9");
		File desc = new File(userHome, "templates/project/Empty.dgml.desc");
		desc.getParentFile().mkdirs();
		Files.writeString(desc.toPath(), "edited");
		// A separate thread, because the start waits for the prompt's answer before the test can
		// run.
		new Thread(() -> {
			FxRobot r = new FxRobot();
			try {
				WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> r.lookup("#backup").tryQuery().isPresent());
				// Records whether upgrade is preselected, then accepts with OK.
				prompted = r.lookup("#upgrade").queryAs(RadioButton.class).isSelected();
				r.clickOn("OK");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	@Test
	void homeOfAnotherVersionIsBackedUpAndUpgraded() throws Exception {
		assertTrue(prompted, "the prompt, upgrade chosen");
		assertFalse(Main.firstRun);
		assertEquals(Main.version, Files.readString(new File(userHome, ".version").toPath()));
		// The edited template is replaced in the home. The edited copy lands in a backup folder
		// beside the home, named after the old version.
		assertNotEquals("edited", Files.readString(new File(userHome, "templates/project/Empty.dgml.desc").toPath()));
		assertEquals("edited", Files.readString(new File(userHome.getParentFile(), "Wavetool-0.9-backup/templates/project/Empty.dgml.desc").toPath()));
		// The upgrade also adds the fx template files.
		assertTrue(new File(userHome, "templates/fx.template/CMakeLists.txt").isFile());
		assertTrue(DspAppController.getStage().isShowing());
	}
}
