package dsp.gui.app;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInfo;
import org.junit.platform.commons.support.ReflectionSupport;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import com.sun.net.httpserver.HttpServer;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;

import update.UpdateServer;

/**
 * Starts the program as MainWrap does (Main's init and start), headless, with a fresh user home in a
 * temporary folder whose settings point the update check at a local update server (stubs/update). Each test
 * class runs in its own JVM (surefire reuseForks=false), so the program's statics start clean.
 */
public abstract class ProgramTestBase extends FxRobot {

	protected static File userHome;
	/** The version text the local update server answers. */
	protected static final String LATEST = "9.9.9";

	@BeforeAll
	static void startProgram(TestInfo info) throws Exception {
		// The temporary folder becomes user.home before the program starts and reads it.
		File dir = Files.createTempDirectory("wavetool-test").toFile();
		System.setProperty("user.home", dir.getAbsolutePath());
		// userHome is the home as the program resolves it, which the tests use for paths.
		userHome = dsp.System.getUserHome();
		// Port 0 takes a free port; the one bound is read back from the server's address.
		HttpServer updates = UpdateServer.start(0, LATEST);
		// Written before the start, so the first update check already uses the local server.
		Files.writeString(new File(userHome, ".mdspapp.xml").toPath(), "updateUrl=http://localhost:" + updates.getAddress().getPort() + "/latest.txt\n");
		// Looked up on the running test class: its own static beforeStart hides this class's empty
		// one; invoked with no instance.
		ReflectionSupport.findMethod(info.getTestClass().get(), "beforeStart").ifPresent(m -> ReflectionSupport.invokeMethod(m, null));
		FxToolkit.registerPrimaryStage();
		FxToolkit.setupApplication(Main.class);
		WaitForAsyncUtils.waitForFxEvents();
	}

	/** Runs before the program starts, the fresh home in place; a test class hides it with its own static beforeStart(). */
	protected static void beforeStart() throws Exception {
	}

	/** Runs on the FX thread and returns its result. */
	protected static <T> T fx ( Callable<T> c ) throws Exception {
		// get() blocks until the callable has run on the FX thread; the wait then lets the events
		// it posted run too.
		T t = WaitForAsyncUtils.asyncFx(c).get();
		WaitForAsyncUtils.waitForFxEvents();
		return t;
	}

	/**
	 * Opens the palette section of the tile alone, all at once (a click on a title that the others' animation
	 * moves can miss), and waits until the animation is over, so the tile stays where a drag starts.
	 */
	protected static void showSectionOf ( Node tile ) throws Exception {
		// The tile must lie inside a TitledPane; the climb goes up until it finds one.
		Node n = tile;
		while (!(n instanceof TitledPane)) n = n.getParent();
		Node section = n;
		// Expands only the tile's section and collapses the rest.
		for (Node tp : section.getParent().getChildrenUnmodifiable())
			if (tp instanceof TitledPane) fx(() -> ((TitledPane) tp).setExpanded(tp == section));
		// Done once the tile's screen bounds are unchanged over 200 ms; gives up after 5 s.
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> {
			Bounds b = fx(() -> tile.localToScreen(tile.getLayoutBounds()));
			Thread.sleep(200);
			return b.equals(fx(() -> tile.localToScreen(tile.getLayoutBounds())));
		});
	}

	/** File > New > New project: picks the template and creates the project of that name, as a user does. */
	protected static void newProject ( FxRobot r, String template, String name ) {
		r.clickOn("File").clickOn("New...").clickOn("New project");
		// Template labels start with "Template: " and the file name.
		r.clickOn(r.lookup((Label l) -> l.getText() != null && l.getText().startsWith("Template: " + template)).queryAs(Node.class));
		r.clickOn("#lProjectName").write(name).clickOn("Create");
	}

	/** Runs on the FX thread. */
	protected static void fx ( Runnable r ) throws Exception {
		WaitForAsyncUtils.asyncFx(r).get();
		WaitForAsyncUtils.waitForFxEvents();
	}
}
