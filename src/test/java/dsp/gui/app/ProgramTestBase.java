package dsp.gui.app;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeAll;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the program as MainWrap does (Main's init and start), headless, with a fresh user home in a
 * temporary folder. Each test class runs in its own JVM (surefire reuseForks=false), so the program's
 * statics start clean.
 */
public abstract class ProgramTestBase extends FxRobot {

	protected static File userHome;

	@BeforeAll
	static void startProgram() throws Exception {
		File dir = Files.createTempDirectory("wavetool-test").toFile();
		System.setProperty("user.home", dir.getAbsolutePath());
		userHome = dsp.System.getUserHome();
		FxToolkit.registerPrimaryStage();
		FxToolkit.setupApplication(Main.class);
		WaitForAsyncUtils.waitForFxEvents();
	}

	/** Runs on the FX thread and returns its result. */
	protected static <T> T fx ( Callable<T> c ) throws Exception {
		T t = WaitForAsyncUtils.asyncFx(c).get();
		WaitForAsyncUtils.waitForFxEvents();
		return t;
	}

	/** Runs on the FX thread. */
	protected static void fx ( Runnable r ) throws Exception {
		WaitForAsyncUtils.asyncFx(r).get();
		WaitForAsyncUtils.waitForFxEvents();
	}
}
