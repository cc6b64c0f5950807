/*
 * Checks the New dialog that opens at start, with the tests run in @Order sequence because each
 * one leaves the program in the state the next one uses. The first test finds the dialog still
 * open after two empty double clicks. The second test uses that open dialog directly to create
 * MyTone, then opens an example and a recent project. The third and fourth tests reopen the dialog
 * through File > New... by way of newProject. The version text comes from the local update server
 * that ProgramTestBase starts with LATEST.
 */
package dsp.gui.app;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.testfx.util.WaitForAsyncUtils;

import dsp.gui.schematic.SchematicController;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/** The New dialog at start shows the local server's latest version; projects from a template (also the empty one), the recent and example lists. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NewDialogTest extends ProgramTestBase {

	/**
	 * Reads the info label's text fresh on each call, so the polling lambda below sees it change.
	 */
	String info() {
		return lookup("#lInfo").queryAs(Label.class).getText();
	}

	@Test
	@Order(1)
	void newDialogShowsTheLatestVersionFromTheUpdateServer() throws Exception {
		// The update check finishes asynchronously, so the label is polled for up to 20 seconds
		// until the server's answer appears; waitFor throws a TimeoutException if it never does.
		WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> info().contains("Latest available: " + LATEST));
		assertTrue(info().startsWith(Main.appName + "\nVersion: " + Main.version));

		// Both lists get the same synthetic double click with no item selected, which must open
		// nothing; the asserts after the loop check that.
		for (String list : new String[] {"#lExamples", "#lRecent"}) {
			Node l = lookup(list).query();
			// a double click on the list with no item selected, fired as the platform does (a robot's two clicks can come apart under load)
			fx(() -> l.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 5, 5, 0, 0, MouseButton.PRIMARY, 2, false, false, false, false, true, false, false, false, false, false, null)));
		}
		// tryQuery gives an empty Optional instead of throwing, so this passes only while the
		// recent list is still in a scene.
		assertTrue(lookup("#lRecent").tryQuery().isPresent(), "the dialog stays open");
		// A status other than Ready would mean a load was started.
		assertEquals("Ready", DspAppController.getInstance().statusLabel.getText());
	}

	/**
	 * Starts with clickOn("New project") and no File menu, so it relies on the dialog that the
	 * first test left open.
	 */
	@Test
	@Order(2)
	void createsAProjectFromATemplateAndOpensRecentAndExampleProjects() throws Exception {
		File tone = new File(dsp.System.getProjectsHome(), "MyTone/MyTone.dgml");
		clickOn("New project");
		clickOn(lookup((Label l) -> l.getText() != null && l.getText().startsWith("Template: Tone.dgml")).queryAs(Node.class));
		clickOn("Create");
		// Create without a name keeps the dialog open and leaves the project without a file.
		assertTrue(lookup("#bCreate").tryQuery().isPresent(), "a project needs a name");
		assertNull(DspAppController.getProject().getProjectFile());
		clickOn("#lProjectName").write("MyTone").clickOn("Create");
		assertFalse(lookup("#bCreate").tryQuery().isPresent());
		assertTrue(tone.isFile());
		assertEquals(tone.getAbsoluteFile(), DspAppController.getProject().getProjectFile().getAbsoluteFile());
		assertEquals("Wavetool - MyTone.dgml", DspAppController.getStage().getTitle());
		assertTrue(SchematicController.getInstance().getModel().getGraph().getComponents().size() >= 2, "the template's oscillator and gain");
		// The newest project is first in the history, which the recent list below relies on.
		assertEquals(tone.getAbsolutePath(), DspAppController.getHistory().getHistory().get(0));

		clickOn("File").clickOn("New...").clickOn("Examples");
		ListView<?> examples = lookup("#lExamples").queryAs(ListView.class);
		// Only one example ships, Sine.
		assertEquals(1, examples.getItems().size());
		doubleClickOn("Sine.dgml");
		// Opening an example completes asynchronously, so the project's file name is polled.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> "Sine.dgml".equals(DspAppController.getProject().getProjectFile().getName()));

		clickOn("File").clickOn("New...").clickOn("Open recent");
		// Sine was opened after MyTone, so it sits first in the recent list and MyTone second, at
		// index 1.
		assertEquals(tone.getAbsolutePath(), lookup("#lRecent").queryAs(ListView.class).getItems().get(1));
		doubleClickOn("MyTone.dgml");
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> tone.getAbsoluteFile().equals(DspAppController.getProject().getProjectFile().getAbsoluteFile()));
	}

	@Test
	@Order(3)
	void createsAProjectFromTheEmptyTemplate() throws Exception {
		File empty = new File(dsp.System.getProjectsHome(), "MyEmpty/MyEmpty.dgml");
		// The previous test closed the dialog by opening a project, so newProject goes through
		// File > New....
		newProject(this, "Empty.dgml", "MyEmpty");
		assertFalse(lookup("#bCreate").tryQuery().isPresent());
		assertTrue(empty.isFile());
		assertEquals("Wavetool - MyEmpty.dgml", DspAppController.getStage().getTitle());
	}

	@Test
	@Order(4)
	void aProjectFromThePluginTemplateHoldsItsDesign() throws Exception {
		File plugin = new File(dsp.System.getProjectsHome(), "MyPlugin/MyPlugin.dgml");
		newProject(this, "Plugin.dgml", "MyPlugin");
		// The template's design is written beside the project, at the project path plus ".des",
		// here MyPlugin/MyPlugin.dgml.des.
		assertTrue(Files.readString(Path.of(plugin + ".des")).contains("class=\"CAnimKnob\""), "the template's knob");
		assertTrue(Files.readString(Path.of(plugin + ".des")).contains("control-tag=\"Drive\""));
	}
}
