/*
 * Drives the main window: opening projects directly and from the recent menu, saving and reopening
 * a schematic with its design, the exit prompt, the themes, the run toolbar and alert placement.
 * Each test starts with the runner stopped, every other window hidden and a fresh untitled
 * project. The exit test carries the highest order so it runs after the others, since it closes
 * the main window. The helpers read the schematic view's children to describe symbols and wires.
 */
package dsp.gui.app;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.testfx.util.WaitForAsyncUtils;

import dsp.gui.app.infra.Env;
import dsp.gui.designer.DesignerController;
import dsp.gui.schematic.IoPortView;
import dsp.gui.schematic.SchematicView;
import dsp.gui.schematic.Symbol;
import dsp.gui.schematic.WireConnection;
import dsp.runner.Runner;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.paint.Color;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

/** Opening and saving projects, the save prompt, the theme and running: each from the main window as the New dialog's Cancel leaves it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainWindowTest extends ProgramTestBase {

	static DspAppController app() {
		return DspAppController.getInstance();
	}

	static SchematicView view() {
		return app().getSchematicPane();
	}

	/**
	 * Each symbol becomes "name x,y" from its assigned name and layout position, sorted so child
	 * order doesn't matter; an oscillator at 96,120 gives "Oscillator1 96.0,120.0".
	 */
	static List<String> symbols() {
		return view().getChildren().stream().filter(n -> n instanceof Symbol).map(n -> ((Symbol) n).getComponent().getAssignedName() + " " + n.getLayoutX() + "," + n.getLayoutY()).sorted().collect(Collectors.toList());
	}

	static long wires() {
		return view().getChildren().stream().filter(n -> n instanceof WireConnection).count();
	}

	/**
	 * Sleeps 100 ms and drains the FX queue six times, so FX work posted after an earlier drain
	 * has also run before assertions.
	 */
	static void settle() throws Exception {
		for (int i = 0; i < 6; i++) {
			Thread.sleep(100);
			WaitForAsyncUtils.waitForFxEvents();
		}
	}

	static String title() {
		return DspAppController.getStage().getTitle();
	}

	@BeforeEach
	void newUntitledProject() throws Exception {
		fx(() -> {
			Runner.stop();
			Window.getWindows().stream().filter(w -> w != DspAppController.getStage()).collect(Collectors.toList()).forEach(Window::hide);
			app().createProject(null);
			DspAppController.getStage().requestFocus();
		});
	}

	/** File>Open, after the chooser (which Monocle cannot show) gave the file. */
	void open(File f) throws Exception {
		fx(() -> app().openProject(f));
		settle();
	}

	@Test
	void j3OpenProjectsFromFileOpenAndTheRecentMenu() throws Exception {
		File sine = new File(userHome, "projects/examples/Sine/Sine.dgml"), other = new File(userHome, "projects/Other.dgml");
		Files.copy(sine.toPath(), other.toPath());
		Files.copy(Path.of(sine + ".des"), Path.of(other + ".des"));
		open(sine);
		assertEquals("Wavetool - Sine.dgml", title());
		assertEquals(List.of("Oscillator1 96.0,120.0", "SignalScope1 360.0,96.0"), symbols());
		assertEquals(1, wires());
		assertSame(Runner.getInstance().getModel(), view().getSchematicModel());
		assertEquals(1, DesignerController.getInstance().getModel().getContainers().size(), "design loaded");
		open(other);
		assertEquals("Wavetool - Other.dgml", title());
		assertEquals(List.of(other.getPath(), sine.getPath()), app().menuRecent.getItems().stream().map(MenuItem::getText).collect(Collectors.toList()));
		clickOn("File").clickOn("Open recent");
		Node item = lookup(sine.getPath()).query();
		// The pointer first goes to the item's x on the Open recent row, so the move to the item
		// then runs straight down inside the submenu.
		moveTo(new Point2D(item.localToScreen(item.getBoundsInLocal()).getCenterX(), lookup("Open recent").queryAs(Node.class).localToScreen(0, 5).getY()));
		clickOn(item);
		settle();
		assertEquals("Wavetool - Sine.dgml", title());
		assertEquals(sine, DspAppController.getProject().getProjectFile());
		assertEquals(2, symbols().size());
	}

	Point2D at(double x, double y) {
		return view().localToScreen(x, y);
	}

	@Test
	void j4SaveAsSaveAndOpenAgainTheSame() throws Exception {
		// Drops an Oscillator tile at view x 100 and a Scope at x 400, both at y 100.
		for (String[] t : new String[][] { { "Oscillator", "100" }, { "Scope", "400" } }) {
			Node tile = from(app().getLibraryAccordion()).lookup((Label l) -> t[0].equals(l.getText())).query();
			drag(tile).dropTo(at(Double.parseDouble(t[1]), 100));
		}
		List<Symbol> s = view().getChildren().stream().filter(n -> n instanceof Symbol).map(n -> (Symbol) n).collect(Collectors.toList());
		// Clicking the first symbol's Out port and then the second's Ch 0 input, 3 px left of and
		// below each centre, draws one wire.
		for (IoPortView p : List.of(s.get(0).getOutputPortViewFor("Out"), s.get(1).getInputPortViewFor("Ch 0"))) {
			Bounds r = p.localToScreen(p.getBoundsInLocal());
			clickOn(new Point2D(r.getCenterX() - 3, r.getCenterY() + 3));
		}
		assertEquals(1, wires());
		clickOn("Designer");
		drag("Animated Knob").dropTo(DesignerController.getInstance().getView().localToScreen(60, 60));
		clickOn("Schematic");
		File a = new File(userHome, "projects/A.dgml"), b = new File(userHome, "projects/B.dgml");
		fx(() -> app().saveProjectAs(a));
		assertEquals("Wavetool - A.dgml", title());
		assertTrue(new File(userHome, "projects/A/knob.png").isFile(), "design resources");
		// Dragging the first symbol by 48,48 modifies the project; its new layout then must appear
		// in the saved file as a quoted "x y" pair.
		drag(s.get(0).localToScreen(30, 6)).dropBy(48, 48);
		clickOn("File").clickOn("Save");
		settle();
		List<String> saved = symbols();
		assertTrue(Files.readString(a.toPath()).contains("\"" + s.get(0).getLayoutX() + " " + s.get(0).getLayoutY() + "\""), "moved and saved");
		assertTrue(Files.readString(Path.of(a + ".des")).contains("CAnimKnob"));

		fx(() -> app().createProject(null));
		assertEquals(0, symbols().size());
		open(a);
		assertEquals(saved, symbols());
		assertEquals(1, wires());
		assertEquals(1, DesignerController.getInstance().getModel().getContainers().iterator().next().getViews().size(), "knob");
		fx(() -> app().saveProjectAs(b));
		// Saving the reopened project under another name must give the same text apart from the
		// lines text() drops, an identical design file, and the same file names in each project's
		// resource folder.
		assertEquals(text(a), text(b));
		assertEquals(Files.readString(Path.of(a + ".des")), Files.readString(Path.of(b + ".des")));
		assertEquals(List.of(new File(a.getParent(), "A").list()), List.of(new File(b.getParent(), "B").list()));
	}

	/** Last: the window closes. */
	@Test
	@Order(Integer.MAX_VALUE)
	void j4ExitAsksToSaveAModifiedProject() throws Exception {
		// The project is saved first so there is a file to compare, and the dropped Oscillator
		// then modifies it. Cancel keeps the window and the change, while Don't save closes the
		// window and leaves the file untouched.
		File a = new File(userHome, "projects/Prompt.dgml");
		fx(() -> app().saveProjectAs(a));
		String saved = Files.readString(a.toPath());
		drag(from(app().getLibraryAccordion()).lookup((Label l) -> "Oscillator".equals(l.getText())).queryAs(Node.class)).dropTo(at(100, 100));
		clickOn("File").clickOn("Exit").clickOn("Cancel");
		assertTrue(DspAppController.getStage().isShowing());
		assertEquals(1, symbols().size());
		clickOn("File").clickOn("Exit").clickOn("Don't save");
		assertFalse(DspAppController.getStage().isShowing());
		assertEquals(saved, Files.readString(a.toPath()));
	}

	/** The project file without the lines naming the file, zoom and scroll. */
	static String text(File f) throws Exception {
		return Files.readAllLines(f.toPath()).stream().filter(l -> !l.contains("\"file\"") && !l.contains("visualcues-")).collect(Collectors.joining("\n"));
	}

	@Test
	void j5LightAndDarkThemeOnTheOpenPanes() throws Exception {
		// The first symbol's boundary colour flips between grey 0.2 and 0.8, opposite to the
		// schematic background.
		open(new File(userHome, "projects/examples/Sine/Sine.dgml"));
		Symbol osc = (Symbol) view().getChildren().stream().filter(n -> n instanceof Symbol).findFirst().get();
		clickOn("View").clickOn("Light theme");
		assertEquals("Light", Env.getCurrentConf().theme.getValue());
		assertTrue(DspAppController.getStage().getScene().getStylesheets().get(0).endsWith("ThemeLight.css"));
		assertEquals(Color.gray(0.8), SchematicView.backgroundColor);
		assertEquals(Color.gray(0.2), osc.getBoundaryColorNormal());
		clickOn("View").clickOn("Dark theme");
		assertTrue(DspAppController.getStage().getScene().getStylesheets().get(0).endsWith("ThemeDark.css"));
		assertEquals(Color.gray(0.2), SchematicView.backgroundColor);
		assertEquals(Color.gray(0.8), osc.getBoundaryColorNormal());
	}

	@Test
	void j17RunPauseAndStopFromTheToolbar() throws Exception {
		// The runner's sample position, read across 300 ms waits, must grow while running, hold
		// while paused and grow again on resume; after Stop, a new run must report a lower
		// position.
		open(new File(userHome, "projects/examples/Sine/Sine.dgml"));
		clickOn("#bRun");
		Thread.sleep(300);
		long p = Runner.getInstance().getSamplePosition();
		assertTrue(Runner.isRunning() && p > 0);
		assertEquals("Running", app().statusLabel.getText());
		clickOn("#bPause");
		p = Runner.getInstance().getSamplePosition();
		Thread.sleep(300);
		assertEquals(p, Runner.getInstance().getSamplePosition(), "paused");
		assertEquals("Paused", app().statusLabel.getText());
		clickOn("#bRun");
		Thread.sleep(300);
		assertTrue(Runner.getInstance().getSamplePosition() > p, "resumed");
		clickOn("#bStop");
		assertFalse(Runner.isRunning());
		assertEquals("Ready", app().statusLabel.getText());
		p = Runner.getInstance().getSamplePosition();
		clickOn("#bRun");
		assertTrue(Runner.getInstance().getSamplePosition() < p, "a run after Stop starts again from 0");
		clickOn("#bStop");
	}

	/** Screen Y of each shown alert of the text. */
	static List<Double> alerts(String text) {
		// Counts only showing popups whose first content node holds a label with exactly that
		// text, and returns their screen Y values.
		return Window.getWindows().stream().filter(w -> w instanceof Popup && w.isShowing() && ((Popup) w).getContent().get(0).lookupAll(".label").stream().anyMatch(l -> text.equals(((Label) l).getText()))).map(Window::getY).collect(Collectors.toList());
	}

	/** The main window lower than the alerts' margin, then as it was (its split panes as they were). */
	@Test
	void anAlertShowsOnAWindowLowerThanTheAlertsMargin() throws Exception {
		Stage stage = DspAppController.getStage();
		double h = stage.getHeight();
		List<SplitPane> panes = stage.getScene().getRoot().lookupAll(".split-pane").stream().map(n -> (SplitPane) n).collect(Collectors.toList());
		List<double[]> dividers = panes.stream().map(SplitPane::getDividerPositions).collect(Collectors.toList());
		try {
			// With the stage 200 px tall, two errors are shown, and only the newest is expected,
			// 110 px below the window's top.
			fx(() -> stage.setHeight(200));
			for (String t : List.of("First", "Second")) DspAppController.showError(t);
			settle();
			assertEquals(List.of(List.of(), List.of(stage.getY() + 110)), List.of(alerts("First"), alerts("Second")), "the newest alone");
		} finally {
			fx(() -> {
				stage.setHeight(h);
				for (int i = 0; i < panes.size(); i++) panes.get(i).setDividerPositions(dividers.get(i));
			});
			settle();
		}
	}
}
