/*
 * Exercises the library palette: it adds a user item through the user library, rebuilds the
 * palette, searches, opens the item's help preview, and deletes it from the tile's context menu.
 * After each step it checks the section titles, the visible tiles and the user jar. Section titles
 * are read on the FX thread, and tiles are found as labels whose parent's class is named Tile.
 */
package dsp.gui.app;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import dsp.gui.help.HelpPreview;
import dsp.gui.schematic.SchematicController;
import dsp.lib.UserLibrary;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.web.WebView;

/** The palette's sections, search, a user item's docs, and deleting it from the user library. */
class LibraryPaletteTest extends ProgramTestBase {

	List<String> sections() throws Exception {
		return fx(() -> DspAppController.getInstance().getLibraryAccordion().getChildren().stream().map(n -> ((TitledPane) n).getText()).collect(Collectors.toList()));
	}

	/**
	 * Only labels whose visible flag is set are listed.
	 */
	List<String> tiles() {
		return lookup((Label l) -> l.getParent().getClass().getSimpleName().equals("Tile") && l.isVisible()).queryAllAs(Label.class)
				.stream().map(Label::getText).collect(Collectors.toList());
	}

	Node tile(String name) {
		return lookup((Label l) -> name.equals(l.getText()) && l.getParent().getClass().getSimpleName().equals("Tile")).queryAs(Label.class).getParent();
	}

	@Test
	void sectionsSearchDocsAndUserItemDelete() throws Exception {
		clickOn("Cancel");
		fx(() -> DspAppController.getStage().requestFocus()); // as the window manager does when the dialog closes
		assertEquals(List.of("Sources", "Processing", "Bench"), sections());

		UserLibrary user = (UserLibrary) LibraryManager.getInstance().getModel().getLibrary("User");
		// The item is defined straight on the user library, so the palette is rebuilt with
		// initOnFxThread and the FX queue drained before the new Mine section can appear.
		user.defineItemFromGraph("Mine", "MyGraph", SchematicController.getInstance().getModel().getGraph().cloneWithPortsHidden(), null, "My own graph.", null);
		LibraryManager.initOnFxThread();
		WaitForAsyncUtils.waitForFxEvents();
		assertEquals(List.of("Sources", "Processing", "Bench", "Mine"), sections());

		clickOn("#tfSearch").write("gra");
		// While the field holds text, the sections give way to a single Search section, and "gra"
		// matches only MyGraph.
		assertEquals(List.of("Search"), sections());
		assertEquals(List.of("MyGraph"), tiles());
		// Erasing the three typed characters empties the field and brings back the normal
		// sections.
		eraseText(3);
		assertEquals("", lookup("#tfSearch").queryTextInputControl().getText());
		assertEquals(List.of("Sources", "Processing", "Bench", "Mine"), sections());
		assertTrue(tiles().containsAll(List.of("Oscillator", "Gain", "Scope", "MyGraph")));

		// The user's section is last, so scrolling to the bottom brings its tile into view before
		// the click.
		fx(() -> DspAppController.getInstance().libraryScroll.setVvalue(1)); // scrolled down to the user's section
		clickOn(tile("MyGraph"));
		WebView preview = from(HelpPreview.getInstance()).lookup(".web-view").queryAs(WebView.class);
		// Clicking a tile loads its doc into the help preview, and both its location and its text
		// are polled because loading is asynchronous.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> fx(() -> preview.getEngine().getLocation()).equals("libdoc:User:user/MyGraph.md")
				&& String.valueOf(fx(() -> preview.getEngine().executeScript("document.body.innerText"))).contains("My own graph."));

		Node t = tile("MyGraph");
		Point2D p = fx(() -> t.localToScreen(20, 20));
		// Monocle sends no menu event for a right click: fired as the platform does
		fx(() -> t.fireEvent(new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 20, 20, p.getX(), p.getY(), false, null)));
		clickOn("Delete from user library").clickOn("Yes");
		WaitForAsyncUtils.waitForFxEvents();
		assertFalse(tiles().contains("MyGraph"));
		assertEquals(List.of("Sources", "Processing", "Bench"), sections());
		// Deleting must also drop the graph entry from the user library's jar on disk.
		try (ZipFile jar = new ZipFile(new File(userHome, "library/user/User.jar"))) {
			assertNull(jar.getEntry("user/MyGraph.dgml"));
		}
	}
}
