/*
 * Appends four display and run settings to the settings file before the program starts, then
 * checks each effect in one test. The tests are the palette and designer tile widths, autosave
 * writing a new project to disk after a drop, a gradient fill on the placed symbol, and a run that
 * is not paced to real time.
 */
package dsp.gui.app.infra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import dsp.gui.app.DspAppController;
import dsp.gui.app.ProgramTestBase;
import dsp.gui.designer.DesignerAccordionController;
import dsp.gui.schematic.Symbol;
import dsp.runner.Runner;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.paint.LinearGradient;
import javafx.scene.shape.Rectangle;

/** Large icons, Autosave, Force sim audio timing (off) and Theme gradients, set in the settings file before the start, are applied. */
class PreferencesAppliedTest extends ProgramTestBase {

	/**
	 * ProgramTestBase finds this method by name on the test class and calls it after writing the
	 * update URL, so APPEND keeps that line.
	 */
	protected static void beforeStart() throws Exception {
		Files.writeString(new File(userHome, ".mdspapp.xml").toPath(), "libLarge=true\nautosave=true\nthrottle=false\nviewGradients=true\n", StandardOpenOption.APPEND);
	}

	double tileWidth(Node palette, String name) {
		// Only labels inside a Tile count, so the same text elsewhere in the palette is skipped;
		// the width measured is the tile's, not the label's.
		return from(palette).lookup((Label l) -> name.equals(l.getText()) && l.getParent().getClass().getSimpleName().equals("Tile")).queryAs(Label.class).getParent().getLayoutBounds().getWidth();
	}

	@Test
	void settingsFromTheFileChangeWhatTheProgramDoes() throws Exception {
		// Closes the New dialog that opens at start.
		clickOn("Cancel");
		DspAppController app = DspAppController.getInstance();
		assertEquals(80, tileWidth(app.getLibraryAccordion(), "Oscillator"));
		clickOn("Designer");
		assertEquals(80, tileWidth(DesignerAccordionController.getInstance().getGui(), "Animated Knob"));
		clickOn("Schematic");

		File f = new File(userHome, "projects/Auto.dgml");
		// Gives the project a file, so autosave has somewhere to write.
		fx(() -> app.createProject(f));
		drag(from(app.getLibraryAccordion()).lookup((Label l) -> "Oscillator".equals(l.getText())).queryAs(Label.class)).dropTo(app.getSchematicPane().localToScreen(100, 100));
		// Nothing calls save here, so the file naming the Oscillator can only come from autosave.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> Files.readString(f.toPath()).contains("Oscillator"));

		Symbol osc = (Symbol) app.getSchematicPane().getChildren().stream().filter(n -> n instanceof Symbol).findFirst().get();
		assertTrue(osc.getChildrenUnmodifiable().stream().anyMatch(n -> n instanceof Rectangle && ((Rectangle) n).getFill() instanceof LinearGradient));

		clickOn("#bRun");
		Thread.sleep(1000);
		// One second of running must yield more than five seconds of samples, for example more
		// than 240000 at 48000 Hz.
		assertTrue(Runner.getInstance().getSamplePosition() > 5 * Runner.getInstance().getSampleRate(), "no sleeping: far more than 1 s of samples");
		clickOn("#bStop");
	}
}
