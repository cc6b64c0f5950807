/*
 * Checks the program right after ProgramTestBase starts it on a fresh home: the files copied into
 * the home, the first-run flag, the two windows, and the main window's panes, menus, status and
 * title. Two further tests work on their own. One builds a ProgressForm and drives it directly.
 * The other runs Launcher in a separate JVM whose only program code is a MainWrap compiled here
 * and packed into lib/app.jar, and reads back what that process prints.
 */
package dsp.gui.app;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import dsp.gui.help.HelpPreview;
import dsp.gui.schematic.SchematicView;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.TilePane;
import javafx.stage.Stage;
import javafx.stage.Window;

/** The start prepares the user home and shows the main window with all its panes, and the New dialog. */
class StartTest extends ProgramTestBase {

	/**
	 * Lists the windows on the FX thread and keeps only showing Stages, so popups and closed
	 * windows do not count.
	 */
	static List<Window> shown() throws Exception {
		return fx(() -> Window.getWindows().stream().filter(w -> w instanceof Stage && w.isShowing()).collect(Collectors.toList()));
	}

	@Test
	void startPreparesTheHomeAndShowsTheMainWindowAndTheNewDialog() throws Exception {
		// The start fills the empty home with templates and examples, so these files exist only if
		// that copy ran.
		assertTrue(new File(userHome, "templates/project/Empty.dgml").isFile());
		assertTrue(new File(userHome, "templates/fx.template/CMakeLists.txt").isFile());
		assertTrue(new File(userHome, "projects/examples/Sine/Sine.dgml").isFile());
		// The home is new, so the start takes it as the first run.
		assertTrue(Main.firstRun);
		DspAppController c = DspAppController.getInstance();
		assertTrue(DspAppController.getStage().isShowing());
		assertEquals(2, shown().size(), "main window and New dialog");

		// Each accordion child is cast to TitledPane, so any other kind of child would fail here
		// with a ClassCastException.
		List<String> sections = c.getLibraryAccordion().getChildren().stream().map(n -> ((TitledPane) n).getText()).collect(Collectors.toList());
		assertTrue(sections.containsAll(List.of("Sources", "Processing", "Bench")), sections.toString());
		assertFalse(((TilePane) ((TitledPane) c.getLibraryAccordion().getChildren().get(0)).getContent()).getChildren().isEmpty());
		SchematicView sv = c.getSchematicPane();
		// The view's parent, not the view itself, is the scroll pane's content node.
		assertSame(c.schematicScroll.getContent(), sv.getParent(), "schematic in its scrolling pane");
		assertSame(sv, dsp.gui.schematic.SchematicController.getInstance().getView());
		assertTrue(c.designerPane.getCenter().isVisible(), "designer");
		assertTrue(c.docPane.getChildren().get(0) instanceof HelpPreview, "docs pane");
		MenuBar bar = lookup("#menuBar").query();
		// Menu texts keep their leading underscore, the JavaFX mnemonic mark.
		assertEquals(List.of("_File", "_Edit", "_View", "_Run", "_Tools", "_Help"), bar.getMenus().stream().map(Menu::getText).collect(Collectors.toList()));
		assertEquals("Ready", c.statusLabel.getText());
		assertEquals("Wavetool - Untitled", DspAppController.getStage().getTitle());
	}

	@Test
	void progressFormShowsUpdatesAndClosesOnComplete() throws Exception {
		// Built on the FX thread because the form creates scene nodes.
		ProgressForm form = fx(() -> new ProgressForm());
		// Progress is given in percent, so 50 should show as 0.5 on the bar.
		form.update(50, "Half way");
		WaitForAsyncUtils.waitForFxEvents();
		Label text = lookup((Label l) -> "Half way".equals(l.getText())).query();
		// The bar is found from the label's parent by its style class.
		assertEquals(0.5, ((ProgressBar) text.getParent().lookup(".progress-bar")).getProgress());
		form.complete("done");
		WaitForAsyncUtils.waitForFxEvents();
		// The label is gone once complete closes the form.
		assertFalse(lookup((Label l) -> "Half way".equals(l.getText())).tryQuery().isPresent());
	}

	@Test
	void launcherLoadsTheProgramThroughTheJarsInLib() throws Exception {
		// Launcher alone on the class path; lib/ holds a jar whose MainWrap says that it ran
		Path dir = Files.createTempDirectory("launcher"), src = dir.resolve("MainWrap.java");
		// This MainWrap only prints "started", so that word on the output proves it was the class
		// the launcher ran.
		Files.writeString(src, "package dsp.gui.app; public class MainWrap { public static void main(String[] a) { System.out.print(\"started\"); } }");
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.resolve("fake").toString(), src.toString());
		Files.createDirectories(dir.resolve("lib"));
		// The jar holds just the compiled class, at the path that matches its package.
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(dir.resolve("lib/app.jar")))) {
			jar.putNextEntry(new JarEntry("dsp/gui/app/MainWrap.class"));
			jar.write(Files.readAllBytes(dir.resolve("fake/dsp/gui/app/MainWrap.class")));
		}
		Path cp = Files.createDirectories(dir.resolve("cp/dsp/gui/app"));
		// Launcher and its inner class Launcher$1 are copied as class files, so the child JVM's
		// class path has neither the program nor its libraries.
		for (String c : new String[] {"Launcher.class", "Launcher$1.class"})
			Files.copy(Path.of(Launcher.class.getResource(c).toURI()), cp.resolve(c));
		// The process runs in dir, beside lib/, and error output is merged, so any exception text
		// would break the equality below and appear in its message.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", dir.resolve("cp").toString(), "dsp.gui.app.Launcher")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		assertEquals("started", new String(p.getInputStream().readAllBytes()).trim());
	}
}
