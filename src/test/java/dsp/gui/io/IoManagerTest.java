/*
 * Drives the I/O manager against the example project written by PropertiesJobsTest. It renames
 * graph ports, with a red border when a name clashes, toggles export to hide and show a port, and
 * sets a control's minimum, maximum and default through spinners. It then checks that the graph
 * model, the schematic's pot and a designer knob bound to the control follow. The helpers find a
 * port's row by the text of its export name field and replace a field's text by selecting all and
 * typing.
 */
package dsp.gui.io;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import dsp.graph.ControlPort;
import dsp.graph.Graph;
import dsp.graph.Port;
import dsp.graph.PortWrapper;
import dsp.gui.app.DspAppController;
import dsp.gui.app.ProgramTestBase;
import dsp.gui.designer.DesignerSymbol;
import dsp.gui.properties.PropertiesJobsTest;
import dsp.gui.schematic.SchematicController;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.paint.Color;
import javafx.stage.Window;

/** The I/O Manager from the Tools menu of the main window. */
class IoManagerTest extends ProgramTestBase {

	/**
	 * Writes the same example project before the application starts.
	 */
	protected static void beforeStart() throws Exception {
		PropertiesJobsTest.beforeStart();
	}

	/** The row of the I/O Manager showing the port of that name. */
	Node row(String port) {
		// The lookup matches a field's current text, so after a rename the row must be found by
		// the new name. It then climbs the parents up to spRoot, and fails with a null node if
		// there is none.
		Node n = lookup((Node t) -> t instanceof TextField && "tfExportName".equals(t.getId()) && port.equals(((TextField) t).getText())).query();
		while (!"spRoot".equals(n.getId())) n = n.getParent();
		return n;
	}

	TextField field(Node row, String id) {
		return from(row).lookup(id).query();
	}

	void type(Node row, String id, String text) {
		// Ctrl+A selects the old text so that write replaces it.
		clickOn(field(row, id)).push(KeyCode.CONTROL, KeyCode.A).write(text);
	}

	void enter(Node row, String spinner, String text) {
		// Targets the text field inside the spinner, and Enter commits the value.
		type(row, spinner + " .text-field", text);
		push(KeyCode.ENTER);
	}

	@Test
	void renameHideShowAndSetTheRangeOfGraphPorts() throws Exception {
		PropertiesJobsTest.openProject(this);
		Graph g = SchematicController.getInstance().getModel().getGraph();
		ControlPort freq = (ControlPort) g.getPort("Freq");
		Port out = g.getPort("Out");
		clickOn("Tools").clickOn("I/O manager...");
		Node row = row("Freq");
		// "Out" is already the output port's name, so the rename is refused: the border turns red
		// and Out keeps its port.
		type(row, "#tfExportName", "Out");
		assertEquals(Color.RED, field(row, "#tfExportName").getBorder().getStrokes().get(0).getTopStroke(), "a name in use");
		assertSame(out, g.getPort("Out"));
		type(row, "#tfExportName", "Pitch");
		assertEquals("Pitch", freq.getName());
		clickOn(from(row).lookup("#cbExport").<Node>query());
		assertTrue(g.isPortHidden((PortWrapper) freq));
		clickOn(from(row).lookup("#cbExport").<Node>query());
		assertFalse(g.isPortHidden((PortWrapper) freq));

		enter(row, "#sCtrlMin", "10");
		enter(row, "#sCtrlMax", "1000");
		// Against a maximum of 1000, a default of 5000 is clamped to 1000.
		enter(row, "#sCtrlDef", "5000");
		assertEquals(1000, freq.getDefaultValue(), "Enter keeps the default within min and max");
		enter(row, "#sCtrlDef", "220");
		assertEquals(10, freq.getMinimumValue());
		enter(row, "#sCtrlMin", "10");
		assertEquals(1000, freq.getMaximumValue());
		assertEquals(220, freq.getDefaultValue());
		// The control's current value follows the default that was just set.
		assertEquals(220, freq.getValue());
		// "x" does not parse, so the spinner turns red and the minimum stays 10.
		enter(row, "#sCtrlMin", "x");
		assertTrue(from(row).lookup("#sCtrlMin").query().getStyle().contains("red"), "a value that does not parse");
		assertEquals(10, freq.getMinimumValue());
		enter(row, "#sCtrlMin", "10");
		// the Oscillator's pot and the knob bound to the control (frame 3 of 16 for 220 in 10..1000) follow
		assertTrue(lookup("220.0").match(n -> n.getScene().getWindow() == DspAppController.getStage()).tryQuery().isPresent());
		ImageView knob = lookup((Node n) -> n instanceof DesignerSymbol && ((DesignerSymbol) n).getView().getVclass().equals("CAnimKnob"))
				.lookup((Node n) -> n instanceof ImageView).query();
		// The knob's frames are 40 pixels high, so frame 3 starts at 3 × 40 = 120.
		assertEquals(120, knob.getViewport().getMinY());

		// The Outputs tab lists output ports, where Out can be renamed.
		clickOn("Outputs");
		type(row("Out"), "#tfExportName", "Main");
		assertSame(out, g.getPort("Main"));
		Window manager = row("Main").getScene().getWindow();
		clickOn("Close");
		assertFalse(manager.isShowing());
	}
}
