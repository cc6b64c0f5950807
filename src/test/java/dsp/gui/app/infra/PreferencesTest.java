/*
 * Drives the Preferences window of the running program through its UI and checks three places: the
 * shared Conf object, the config file written in the test home, and a fresh Conf loaded from that
 * file. The cell helper finds a grid cell from the row of its name label, so each check reads the
 * checkbox in column 1 or the value label in column 2. The window is then opened a second time,
 * and changes to its scroll content are counted. The grid must be rebuilt once per change while
 * the window is open and not after it closes.
 */
package dsp.gui.app.infra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import dsp.gui.app.ProgramTestBase;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/** Edit>Preferences: change a setting, reset one to its default, written to the config file and read back as at the next start. */
class PreferencesTest extends ProgramTestBase {

	/** The node in column col of the row whose name label says name. */
	Node cell(String name, int col) {
		// Only labels whose parent is a GridPane count, so the same text elsewhere does not match;
		// query() fails if no such label exists.
		Label l = lookup((Label x) -> name.equals(x.getText()) && x.getParent() instanceof GridPane).query();
		Integer row = GridPane.getRowIndex(l);
		// The boxed indexes are compared with equals, so a child with no row or column index
		// (null) never matches; get() throws if that row has nothing in the column.
		return l.getParent().getChildrenUnmodifiable().stream()
				.filter(n -> row.equals(GridPane.getRowIndex(n)) && Integer.valueOf(col).equals(GridPane.getColumnIndex(n))).findFirst().get();
	}

	@Test
	void changesAndResetsSettingsSavedToTheConfigFile() throws Exception {
		Conf conf = Env.getCurrentConf();
		// Closes the dialog that is open at start, before the menus can be used.
		clickOn("Cancel");
		clickOn("Edit").clickOn("Preferences...");
		clickOn(from(cell("Autosave project", 1)).lookup(".check-box").queryAs(CheckBox.class));
		assertTrue(conf.autosave.isEnabled());
		// Column 2 holds the default value, here "false", while the setting itself is now on.
		assertEquals("false", ((Label) cell("Autosave project", 2)).getText());
		clickOn(from(cell("Schematic view grid", 1)).lookup(".check-box").queryAs(CheckBox.class));
		assertFalse(conf.viewgrid.isEnabled());
		// The style of the default label marks a setting whose value differs from its default.
		assertTrue(((Label) cell("Schematic view grid", 2)).getStyle().contains("#ff8c00"), "differs from its default");
		// Clicking the default label resets the setting, and the checkbox in column 1 follows.
		clickOn(cell("Schematic view grid", 2));
		assertTrue(conf.viewgrid.isEnabled(), "reset to its default");
		assertTrue(from(cell("Schematic view grid", 1)).lookup(".check-box").queryAs(CheckBox.class).isSelected());

		fx(() -> ((Stage) window("Wavetool Preferences")).close());
		File file = new File(userHome, ".mdspapp.xml");
		// The file is written after the window closes, not at once, so this polls for up to 10
		// seconds for the new autosave value.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> Files.readString(file.toPath()).contains("autosave=true"));
		assertTrue(Files.readString(file.toPath()).contains("showGrid=true"));

		// A new Conf on the same path reads the file as it would be read at the next start.
		Conf next = new Conf(file.getPath());
		next.load();
		assertTrue(next.autosave.isEnabled());
		assertTrue(next.viewgrid.isEnabled());
		assertTrue(next.get("updateUrl").startsWith("http://localhost:"), "extra settings kept");

		// opened again, the window rebuilds its grid once per change, and no more once closed
		clickOn("Edit").clickOn("Preferences...");
		ScrollPane pane = (ScrollPane) window("Wavetool Preferences").getScene().getRoot();
		// A one-element array, so that the listener lambda can increment it.
		int[] builds = {0};
		// Each rebuild replaces the pane's content, so counting content changes counts rebuilds.
		fx(() -> pane.contentProperty().addListener((o, a, b) -> builds[0]++));
		clickOn(from(cell("Startup tips", 1)).lookup(".check-box").queryAs(CheckBox.class));
		clickOn(from(cell("Startup tips", 1)).lookup(".check-box").queryAs(CheckBox.class));
		assertEquals(2, builds[0]);
		fx(() -> ((Stage) window("Wavetool Preferences")).close());
		// Changed on the Conf directly after the window has closed, this must not rebuild the
		// closed window's grid.
		fx(() -> conf.tips.setValue(String.valueOf(!conf.tips.isEnabled())));
		assertEquals(2, builds[0]);
	}
}
