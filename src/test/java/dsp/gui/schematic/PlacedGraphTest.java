/*
 * Drives the running application with menus, keyboard and mouse, as a user would. A project is
 * made from a two-channel template and exported into the user library as a graph named Stereo.
 * That graph is then dropped between an Oscillator and a Readout, and a run is checked by the
 * Readout's input turning nonzero. The wire from the Oscillator is deleted, undone, redone and
 * undone again, so it is in place when the project is saved. Reopening the project from the
 * recent-files menu must bring back both wires on the graph's outer ports and a graph that runs
 * again.
 */
package dsp.gui.schematic;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import dsp.graph.Component;
import dsp.gui.app.DspAppController;
import dsp.gui.app.ProgramTestBase;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.shape.HLineTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.VLineTo;

/** A graph exported into the user library, placed, wired by its own ports (InL/InR both wrap an inner "In"), run, undone, saved and reopened. */
class PlacedGraphTest extends ProgramTestBase {

	/**
	 * Template schematic with two Gain components, GainL and GainR, whose Out ports become the
	 * graph outputs Left and Right, and an empty bench. Once exported, the placed component
	 * carries these outer port names.
	 */
	static final String DGML = "<schematic class=\"dsp.model.SchematicModel\">\n"
			+ "<component class=\"dsp.graph.components.Gain\" name=\"GainL\" type=\"Gain\"/><component class=\"dsp.graph.components.Gain\" name=\"GainR\" type=\"Gain\"/>\n"
			+ "<graphinput name=\"InL\" port=\"In\" ref=\"GainL\"/><graphinput name=\"InR\" port=\"In\" ref=\"GainR\"/>\n"
			+ "<graphoutput name=\"Left\" port=\"Out\" ref=\"GainL\"/><graphoutput name=\"Right\" port=\"Out\" ref=\"GainR\"/>\n<bench/>\n</schematic>\n";

	/**
	 * Looked up through the controller on every call rather than cached, so each helper reaches
	 * the pane the controller holds at that moment.
	 */
	static SchematicView view() {
		return DspAppController.getInstance().getSchematicPane();
	}

	/** Drags the tile onto the schematic, its palette section alone open. */
	Symbol drop(String item, double x) throws Exception {
		// The tile is the label inside the library accordion whose text equals the item name.
		Node tile = from(DspAppController.getInstance().getLibraryAccordion()).lookup((Label l) -> item.equals(l.getText())).query();
		showSectionOf(tile);
		// The drop point is schematic-local (x, 100), converted to screen coordinates because the
		// robot moves in screen space.
		drag(tile, MouseButton.PRIMARY).dropTo(view().localToScreen(x, 100));
		// Returns the last symbol of that type in child order, which is the one just dropped even
		// when an earlier symbol of the same type exists. get() throws if the drop made none.
		return (Symbol) view().getChildren().stream().filter(n -> n instanceof Symbol && ((Symbol) n).getComponent().getTypeName().equals(item)).reduce((a, b) -> b).get();
	}

	/**
	 * Clicks the output port and then the input port, the two clicks that draw a wire between
	 * them. Each click lands 3 px left of and 3 px below the port centre, clear of any wire end
	 * already drawn there.
	 */
	void connect(IoPortView out, IoPortView in) {
		for (IoPortView p : new IoPortView[] { out, in }) {
			Bounds r = p.localToScreen(p.getBoundsInLocal());
			clickOn(new Point2D(r.getCenterX() - 3, r.getCenterY() + 3));
		}
	}

	/**
	 * Finds a placed component, such as Stereo1 or Readout1, by its assigned name in the current
	 * model. The wait after reopening treats null as not yet loaded.
	 */
	Component placed(String name) {
		return view().getSchematicModel().getComponent(name);
	}

	@Test
	void aPlacedGraphIsWiredByItsOwnPortsRunsAndComesBackFromItsFile() throws Exception {
		// Written into the user's project-template folder before the new-project dialog lists
		// templates, so it shows up as an entry starting with Template: Pg.dgml.
		Files.writeString(new File(userHome, "templates/project/Pg.dgml").toPath(), DGML);
		// Closes the window that is open when the test begins, so the File menu can be reached.
		clickOn("Cancel");
		clickOn("File").clickOn("New...").clickOn("New project");
		clickOn(lookup((Label l) -> l.getText() != null && l.getText().startsWith("Template: Pg.dgml")).queryAs(Node.class));
		clickOn("#lProjectName").write("Pg").clickOn("Create");
		clickOn("File").clickOn("Export...");
		clickOn("Export into a library").clickOn("As graph").clickOn(from(lookup("#lLibraryList").queryAs(Node.class)).lookup("User").queryAs(Node.class));
		clickOn("Next >");
		Button next = lookup("Next >").queryButton();
		// Next stays disabled while the wizard prepares this step, so the test waits up to 10 s
		// instead of clicking too early.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> !next.isDisabled());
		// Ctrl+A selects the proposed name so typing replaces it. Stereo becomes the palette
		// tile's text, which the drop below looks up.
		clickOn(next).clickOn("#inputName").push(KeyCode.CONTROL, KeyCode.A).write("Stereo").clickOn("Next >").clickOn("Next >").clickOn("Export");
		TextArea log = lookup("#tfLog").queryAs(TextArea.class);
		// Export reports to the log area; the wizard is finished only after the completion line
		// appears, within 20 s.
		WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> log.getText().contains("Export completed"));
		clickOn("Finish");
		fx(() -> DspAppController.getStage().requestFocus()); // as the window manager does when the wizard closes

		// Placed left to right at x 60, 300 and 560 so the symbols do not overlap; the graph's
		// placed copy is named Stereo1 in the model.
		Symbol osc = drop("Oscillator", 60), stereo = drop("Stereo", 300), readout = drop("Readout", 560);
		connect(osc.getOutputPortViewFor("Out"), stereo.getInputPortViewFor("InL"));
		connect(stereo.getOutputPortViewFor("Left"), readout.getInputPortViewFor("In"));
		clickOn("#bRun");
		// A nonzero Readout input shows the oscillator's signal going in through InL, through the
		// inner gain and out through Left.
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> readout.getComponent().getInputPort(0).getValue() != 0);
		clickOn("#bStop");

		// Selects the wire by clicking the middle of the first segment of its drawn path, whatever
		// shape the router gave it.
		WireConnection wire = view().getWires(osc).get(0);
		Path p = (Path) wire.getChildren().get(0);
		MoveTo m = (MoveTo) p.getElements().get(0);
		PathElement e = p.getElements().get(1);
		// The second element may move along both axes (LineTo), only x (HLineTo) or only y
		// (VLineTo); an axis it does not set keeps the MoveTo's value. For example, MoveTo(100,
		// 50) then HLineTo(160) ends at (160, 50), so the click goes to (130, 50).
		double x = e instanceof LineTo ? ((LineTo) e).getX() : e instanceof HLineTo ? ((HLineTo) e).getX() : m.getX();
		double y = e instanceof LineTo ? ((LineTo) e).getY() : e instanceof VLineTo ? ((VLineTo) e).getY() : m.getY();
		clickOn(p.localToScreen((m.getX() + x) / 2, (m.getY() + y) / 2));
		push(KeyCode.DELETE);
		// Deleting the wire leaves InL with no junction. Undo must restore the junction and redo
		// remove it again.
		assertNull(stereo.getComponent().getInputPort("InL").getJunction(), "wire deleted");
		push(KeyCode.CONTROL, KeyCode.Z);
		assertNotNull(stereo.getComponent().getInputPort("InL").getJunction(), "undone");
		push(KeyCode.CONTROL, KeyCode.Y);
		assertNull(stereo.getComponent().getInputPort("InL").getJunction(), "redone");
		// The final undo puts the wire back, so the saved project holds both wires.
		push(KeyCode.CONTROL, KeyCode.Z);

		clickOn("File").clickOn("Save");
		File f = DspAppController.getProject().getProjectFile();
		// Swapping in a new empty project makes the reopen load everything from the saved file
		// rather than reuse the live model.
		fx(() -> DspAppController.getInstance().createProject(null));
		clickOn("File").clickOn("Open recent");
		Node item = lookup(f.getPath()).query();
		// The pointer first goes to the entry's x at the height of the Open recent row, 5 px below
		// its top, so it enters the submenu sideways and the submenu stays open.
		moveTo(new Point2D(item.localToScreen(item.getBoundsInLocal()).getCenterX(), lookup("Open recent").queryAs(Node.class).localToScreen(0, 5).getY()));
		clickOn(item);
		// Loading is asynchronous; the wait ends once the graph component is back and exactly two
		// wires exist.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> placed("Stereo1") != null && view().getChildren().stream().filter(n -> n instanceof WireConnection).count() == 2);
		Symbol s = (Symbol) view().getChildren().stream().filter(n -> n instanceof Symbol && ((Symbol) n).getComponent() == placed("Stereo1")).findAny().get();
		// For each wire touching the reopened symbol, takes the end on that symbol and reads its
		// port name. Only the graph's own InL and Left may be wired, not the inner In or Out.
		assertEquals(Set.of("InL", "Left"), view().getWires(s).stream().map(w -> (w.getInputView().getSymbol() == s ? w.getInputView() : w.getOutputView()).getPort().getName()).collect(Collectors.toSet()));
		Component r = placed("Readout1");
		clickOn("#bRun");
		// The reopened graph must run as before.
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> r.getInputPort(0).getValue() != 0);
		clickOn("#bStop");
	}
}
