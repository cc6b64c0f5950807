package dsp.gui.app;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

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

/** J1: the start prepares the user home and shows the main window with all its panes, and the New dialog. */
class StartTest extends ProgramTestBase {

	static List<Window> shown() throws Exception {
		return fx(() -> Window.getWindows().stream().filter(w -> w instanceof Stage && w.isShowing()).collect(Collectors.toList()));
	}

	@Test
	void startPreparesTheHomeAndShowsTheMainWindowAndTheNewDialog() throws Exception {
		assertTrue(new File(userHome, "templates/project/Empty.dgml").isFile());
		assertTrue(new File(userHome, "templates/fx.template/CMakeLists.txt").isFile());
		assertTrue(new File(userHome, "projects/examples/Sine/Sine.dgml").isFile());
		assertTrue(Main.firstRun);
		DspAppController c = DspAppController.getInstance();
		assertTrue(DspAppController.getStage().isShowing());
		assertEquals(2, shown().size(), "main window and New dialog");

		List<String> sections = c.getLibraryAccordion().getChildren().stream().map(n -> ((TitledPane) n).getText()).collect(Collectors.toList());
		assertTrue(sections.containsAll(List.of("Sources", "Processing", "Bench")), sections.toString());
		assertFalse(((TilePane) ((TitledPane) c.getLibraryAccordion().getChildren().get(0)).getContent()).getChildren().isEmpty());
		SchematicView sv = c.getSchematicPane();
		assertSame(c.schematicScroll.getContent(), sv.getParent(), "schematic in its scrolling pane");
		assertSame(sv, dsp.gui.schematic.SchematicController.getInstance().getView());
		assertTrue(c.designerPane.getCenter().isVisible(), "designer");
		assertTrue(c.docPane.getChildren().get(0) instanceof HelpPreview, "docs pane");
		MenuBar bar = lookup("#menuBar").query();
		assertEquals(List.of("_File", "_Edit", "_View", "_Run", "_Tools", "_Help"), bar.getMenus().stream().map(Menu::getText).collect(Collectors.toList()));
		assertEquals("Ready", c.statusLabel.getText());
		assertEquals("Wavetool - Untitled", DspAppController.getStage().getTitle());
	}

	@Test
	void progressFormShowsUpdatesAndClosesOnComplete() throws Exception {
		ProgressForm form = fx(() -> new ProgressForm());
		form.update(50, "Half way");
		WaitForAsyncUtils.waitForFxEvents();
		Label text = lookup((Label l) -> "Half way".equals(l.getText())).query();
		assertEquals(0.5, ((ProgressBar) text.getParent().lookup(".progress-bar")).getProgress());
		form.complete("done");
		WaitForAsyncUtils.waitForFxEvents();
		assertFalse(lookup((Label l) -> "Half way".equals(l.getText())).tryQuery().isPresent());
	}
}
