package dsp.gui.app;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import javafx.stage.Window;

class StartTest extends ProgramTestBase {

	@Test
	void startPreparesTheHomeAndShowsTheMainWindowAndTheNewDialog() throws Exception {
		assertTrue(new File(userHome, "templates/project/Empty.dgml").isFile());
		assertTrue(new File(userHome, "templates/fx.template/CMakeLists.txt").isFile());
		assertTrue(Main.firstRun);
		assertTrue(DspAppController.getStage().isShowing());
		long windows = fx(() -> Window.getWindows().stream().filter(Window::isShowing).count());
		assertTrue(windows >= 2, "main window and New dialog");
	}
}
