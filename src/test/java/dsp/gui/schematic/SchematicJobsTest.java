/*
 * Exercises the schematic editor in the main window by dropping palette tiles, clicking ports, and
 * using menus, shortcuts and the run and stop buttons. Each test then checks the model, the
 * symbols or their rendered pixels. Before each test the run is stopped, stray windows are hidden
 * and the diagram is cleared, so a test's symbol list holds only what it dropped, in drop order.
 * Context menus are walked with the pointer through their submenus. Pot menus get their event
 * fired directly. Snapshots taken before and after an action show whether a display redrew.
 */
package dsp.gui.schematic;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import dsp.graph.ControlPort;
import dsp.gui.app.DspAppController;
import dsp.gui.actions.schematic.ControlPortChangeToPotAction;
import dsp.gui.app.ProgramTestBase;
import dsp.runner.Runner;
import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.canvas.Canvas;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.shape.Path;
import javafx.scene.shape.SVGPath;
import javafx.scene.shape.Shape;
import javafx.stage.Window;

/** The schematic editor in the main window, on schematics built by dragging from the palette. */
class SchematicJobsTest extends ProgramTestBase {

	static SchematicView view() {
		return DspAppController.getInstance().getSchematicPane();
	}

	/**
	 * Symbols in the pane's child order; a new drop adds its symbol at the end, which drop and the
	 * index checks below rely on.
	 */
	static List<Symbol> symbols() {
		return view().getChildren().stream().filter(n -> n instanceof Symbol).map(n -> (Symbol) n).collect(Collectors.toList());
	}

	/**
	 * Converts schematic-local coordinates to the screen coordinates the robot uses.
	 */
	static Point2D at(double x, double y) {
		return view().localToScreen(x, y);
	}

	/** Drags the palette tile of the item onto the schematic at (x, y) and returns the new symbol. */
	Symbol drop(String item, double x, double y) {
		Node tile = from(DspAppController.getInstance().getLibraryAccordion()).lookup((Label l) -> item.equals(l.getText())).query();
		drag(tile, MouseButton.PRIMARY).dropTo(at(x, y));
		List<Symbol> s = symbols();
		// The last symbol is taken to be the new one. If the drop made none, this returns the
		// previous last symbol, or throws on an empty schematic.
		return s.get(s.size() - 1);
	}

	/** Clicks the two ports a little off their centres, where wires already there do not cover them. */
	void connect(IoPortView... ports) {
		for (IoPortView p : ports) {
			Bounds r = p.localToScreen(p.getBoundsInLocal());
			// Each click lands 3 px left of and below the centre. Clicking two ports in turn draws
			// a wire, so callers pass the output first and then the input.
			clickOn(new Point2D(r.getCenterX() - 3, r.getCenterY() + 3));
		}
	}

	/** Opens the symbol's context menu and picks the item at the end of the path (through its submenus). */
	void menu(Symbol s, String... path) {
		// Right-clicking the title bar opens the symbol's context menu.
		rightClickOn(s.title);
		// Holds the centre height of the entry hovered before, or 0 before the first entry.
		double y = 0;
		for (String text : path) {
			// Only labels in a showing window count, since menus closed earlier keep their nodes
			// and could match the same text.
			Node n = lookup((Labeled l) -> text.equals(l.getText()) && l.getScene() != null && l.getScene().getWindow().isShowing()).query();
			Bounds b = n.localToScreen(n.getBoundsInLocal());
			if (y > 0) moveTo(new Point2D(b.getCenterX(), y)); // into the submenu sideways
			moveTo(n);
			y = b.getCenterY();
		}
		// Clicks where the pointer now rests, which is the last entry of the path.
		clickOn();
	}

	/** Monocle makes no context-menu events from a right click, so the pot gets the event its right click makes. */
	void potMenu(Node pot, String item) throws Exception {
		Bounds b = pot.localToScreen(pot.getBoundsInLocal());
		// The event carries the local point (18, 18) and the pot's screen centre, with keyboard
		// trigger false and no pick result. It is fired on the FX thread, and then the menu item
		// is clicked by its text.
		fx(() -> pot.fireEvent(new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 18, 18, b.getCenterX(), b.getCenterY(), false, null)));
		clickOn(item);
	}

	static int[] pixels(Node n) throws Exception {
		return fx(() -> {
			// Taken on the FX thread, as JavaFX requires, and read as ARGB ints row by row, so
			// pixel (x, y) is px[y * w + x].
			WritableImage i = n.snapshot(null, null);
			int w = (int) i.getWidth(), h = (int) i.getHeight();
			int[] px = new int[w * h];
			i.getPixelReader().getPixels(0, 0, w, h, PixelFormat.getIntArgbInstance(), px, 0, w);
			return px;
		});
	}

	/** A MIDI file (notes 60..67, one each half second) for the MIDI input stand-in. */
	protected static void beforeStart() throws Exception {
		// Uses two ticks per quarter note. Note i starts at tick 2i and ends one tick later, so
		// the eight notes follow each other without overlap.
		Sequence seq = new Sequence(Sequence.PPQ, 2);
		Track t = seq.createTrack();
		for (int i = 0; i < 8; i++) {
			t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60 + i, 100), 2 * i));
			t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60 + i, 0), 2 * i + 1));
		}
		File mid = new File(userHome, "notes.mid");
		// Written as a type-0 file in the user home; its path goes into the dsp.midi.file system
		// property.
		MidiSystem.write(seq, 0, mid);
		System.setProperty("dsp.midi.file", mid.getPath());
	}

	@BeforeEach
	void emptySchematic() throws Exception {
		fx(() -> {
			Runner.stop();
			// Copied to a list first, because hiding a window removes it from the live window list
			// being streamed.
			Window.getWindows().stream().filter(w -> w != DspAppController.getStage()).collect(Collectors.toList()).forEach(Window::hide);
			view().cancelWireDrawing();
			SchematicController.getInstance().clearDiagram();
			// Focus returns to the main stage so the tests' keyboard shortcuts reach the
			// schematic.
			DspAppController.getStage().requestFocus();
		});
	}

	@Test
	void j12DragALibraryItemOntoTheSchematic() {
		Symbol osc = drop("Oscillator", 100, 100);
		assertEquals(1, symbols().size());
		assertTrue(view().getSchematicModel().getGraph().getComponents().contains(osc.getComponent()));
		assertEquals("Oscillator1", osc.getComponent().getAssignedName());
		// Layout x minus 1 is a multiple of 12, so symbols sit on a 12 px grid offset by one
		// pixel.
		assertEquals(0, (osc.getLayoutX() - 1) % 12, "snapped to the grid");
		assertEquals(3, osc.potBox.getItems().size(), "Freq, Amp, Wave pots");
	}

	@Test
	void j13ConnectHoverAndWireStyles() throws Exception {
		Symbol osc = drop("Oscillator", 50, 50);
		Symbol scope = drop("Scope", 300, 50);
		connect(osc.getOutputPortViews().get(0), scope.getInputPortViews().get(0));
		WireConnection wire = (WireConnection) view().getChildren().stream().filter(n -> n instanceof WireConnection).findFirst().get();
		// A drawn wire joins both ports through one shared junction object.
		assertSame(osc.getComponent().getOutputPort(0).getJunction(), scope.getComponent().getInputPort(0).getJunction());

		clickOn("#bRun");
		Bounds b = wire.localToScreen(wire.getBoundsInLocal());
		moveTo(new Point2D(b.getCenterX(), b.getCenterY()));
		// Hovering a wire while the graph runs strokes its first child in the accent colour.
		assertEquals(SchematicView.accentColor, ((Shape) wire.getChildren().get(0)).getStroke(), "highlighted");
		SignalPreview preview = SchematicController.getInstance().signalPreview;
		// The preview popup appears only after a delay, so the test waits up to 5 s; moving to an
		// empty spot must hide it again.
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> preview.popup.isShowing());
		moveTo(at(200, 300));
		assertFalse(preview.popup.isShowing());
		clickOn("#bStop");

		Set<String> styles = new HashSet<>();
		String first = shape(wire);
		// Six style steps must show at least four distinct shapes, and the sixth step must return
		// to the first shape.
		for (int i = 0; i < 6; i++) {
			clickOn("View").clickOn("Next wire style");
			styles.add(shape(wire));
		}
		assertTrue(styles.size() >= 4, "styles " + styles);
		assertEquals(first, shape(wire), "six steps come back to the grid router");
	}

	static String shape(WireConnection w) {
		Node n = w.getChildren().get(0);
		// Joins the child count with the path elements or the SVG content, so two styles compare
		// equal only if they draw the same geometry with the same number of children.
		return w.getChildren().size() + (n instanceof Path ? ((Path) n).getElements().toString() : ((SVGPath) n).getContent());
	}

	@Test
	void j14SelectMoveDeleteCutCopyPasteUndoRedo() throws Exception {
		Symbol a = drop("Adder", 50, 50), b = drop("Gain", 200, 50), c = drop("VU", 50, 200);
		clickOn(a.title);
		assertTrue(a.isSelected() && !b.isSelected());
		press(KeyCode.CONTROL).clickOn(b.title).release(KeyCode.CONTROL);
		assertTrue(a.isSelected() && b.isSelected() && !c.isSelected());
		// The rubber band from (20, 180) to (400, 400) encloses only c, dropped at (50, 200), and
		// replaces the earlier selection.
		drag(at(20, 180), MouseButton.PRIMARY).dropTo(at(400, 400));
		assertEquals(Set.of(c), view().getSelection().getSelectables(), "rubber band");
		clickOn("Edit").clickOn("Invert selection");
		assertEquals(Set.of(a, b), view().getSelection().getSelectables(), "inverted");
		push(KeyCode.CONTROL, KeyCode.A);
		assertEquals(3, view().getSelection().getSelectables().size());

		clickOn(a.title);
		double x = a.getLayoutX(), y = a.getLayoutY();
		// Dragged 31 px right and 17 px down. The test expects moves of 24 and 12, the whole 12 px
		// grid steps not beyond the drag.
		drag(a.title, MouseButton.PRIMARY).moveBy(31, 17).release(MouseButton.PRIMARY);
		assertEquals(x + 24, a.getLayoutX(), "moved and snapped");
		assertEquals(y + 12, a.getLayoutY());
		// Undo and redo each treat the move as one step.
		push(KeyCode.CONTROL, KeyCode.Z);
		assertEquals(x, a.getLayoutX());
		push(KeyCode.CONTROL, KeyCode.Y);
		assertEquals(x + 24, a.getLayoutX());

		clickOn(c.title);
		push(KeyCode.DELETE);
		assertFalse(symbols().contains(c));
		push(KeyCode.CONTROL, KeyCode.Z);
		assertTrue(symbols().contains(c));

		clickOn(b.title);
		push(KeyCode.CONTROL, KeyCode.X);
		assertFalse(symbols().contains(b));
		// Pasting after the cut brings a symbol back, so the count returns to 3.
		push(KeyCode.CONTROL, KeyCode.V);
		assertEquals(3, symbols().size());
		clickOn(a.title);
		push(KeyCode.CONTROL, KeyCode.C);
		push(KeyCode.CONTROL, KeyCode.V);
		assertEquals(4, symbols().size());
		// The pasted copy of the Adder is appended as the fourth symbol.
		assertEquals("Adder", symbols().get(3).getComponent().getTypeName());
		// Undo and redo treat the paste as a single step.
		push(KeyCode.CONTROL, KeyCode.Z);
		assertEquals(3, symbols().size());
		push(KeyCode.CONTROL, KeyCode.Y);
		assertEquals(4, symbols().size());
	}

	@Test
	void j15PotsModesExportPresetBenchAndDisplayType() throws Exception {
		Symbol osc = drop("Oscillator", 50, 50);
		ControlPort amp = (ControlPort) osc.getComponent().getPort("Amp"), freq = (ControlPort) osc.getComponent().getPort("Freq");
		// Pot index 1 is Amp, since the pots come in the order Freq, Amp, Wave.
		Node ampPot = osc.potBox.getItems().get(1);
		drag(ampPot, MouseButton.PRIMARY).moveBy(0, -20).release(MouseButton.PRIMARY);
		// Amp starts at 0.5. Dragging up 20 px adds 0.2 on its 0 to 1 range, giving 0.7 within
		// 0.02.
		assertEquals(0.7f, amp.getValue(), 0.02f, "dragged up 20 px: +20% of 0..1");
		push(KeyCode.CONTROL, KeyCode.Z);
		assertEquals(0.5f, amp.getValue(), 1e-6);

		// Typing into the pot's own text field and pressing Enter sets the value directly.
		clickOn(from(ampPot).lookup(".text-field").queryAs(Node.class));
		push(KeyCode.CONTROL, KeyCode.A).write("0.25").push(KeyCode.ENTER);
		assertEquals(0.25f, amp.getValue(), 1e-6, "typed value");

		// Showing Amp as a port adds an input port view for it; showing it as a pot again removes
		// that view.
		potMenu(ampPot, "Show Amp as port");
		assertNotNull(osc.getInputPortViewFor("Amp"));
		menu(osc, "Control ports", "Show Amp as pot");
		assertNull(osc.getInputPortViewFor("Amp"));

		// Exporting Freq gives it a peer port named Freq on the graph. Running the same menu item
		// again takes the export back.
		menu(osc, "Control ports", "Export Freq to graph");
		assertNotNull(freq.getPeer(), "exported");
		assertNotNull(view().getSchematicModel().getGraph().getPort("Freq"));
		menu(osc, "Control ports", "Export Freq to graph");
		assertNull(freq.getPeer(), "export taken back");

		File presets = DspAppController.getProject().getPresetsFolder();
		presets.mkdirs();
		// A preset file in the project's presets folder is listed in the menu under its base name;
		// this one sets Freq to 110.
		Files.writeString(new File(presets, "Low.preset").toPath(), "Freq=110\n");
		menu(osc, "Apply preset", "Low");
		assertEquals(110f, freq.getValue());
		push(KeyCode.CONTROL, KeyCode.Z);
		// Undo restores Freq's starting value of 440.
		assertEquals(440f, freq.getValue());

		// Moving to the bench and back flips the component's bench flag each time.
		menu(osc, "Move to bench");
		assertTrue(osc.getComponent().isBenchComponent());
		menu(osc, "Move to graph");
		assertFalse(osc.getComponent().isBenchComponent());

		menu(osc, "Display type", "compact");
		assertEquals(Symbol.DisplayType.COMPACT, osc.getDisplayType());
		// The compact display type shows no pots.
		assertTrue(osc.potBox.getItems().isEmpty(), "no pots when compact");
	}

	@Test
	void j16DisplaysFollowTheRunningGraph() throws Exception {
		Symbol osc = drop("Oscillator", 12, 12), fir = drop("FirFilter", 12, 100), k = drop("Constant", 12, 240);
		List<Symbol> shows = List.of(drop("Scope", 264, 12), drop("VU", 264, 204), drop("Readout", 264, 276), drop("Viewport", 264, 336),
				drop("Spectrum", 552, 12), drop("TimeDisplay", 552, 264));
		IoPortView out = osc.getOutputPortViewFor("Out");
		connect(out, fir.getInputPortViewFor("In"));
		connect(fir.getOutputPortViewFor("Out"), shows.get(0).getInputPortViewFor("Ch 1"));
		// The oscillator also feeds the first input view of the first five displays. Together with
		// the oscillator-to-filter and filter-to-Scope wires that makes seven, and TimeDisplay
		// stays unwired.
		for (Symbol s : shows.subList(0, 5)) connect(out, s.getInputPortViews().get(0));
		assertEquals(7, view().getChildren().stream().filter(n -> n instanceof WireConnection).count());

		// Snapshot of the filter symbol before coefficients are typed, so a change in its plot can
		// be detected.
		int[] plot = pixels(fir);
		clickOn(from(fir).lookup(".text-area").queryAs(Node.class)).write("0.5, 0.5");
		// The coefficients are stored without the blank typed after the comma.
		assertEquals("0.5,0.5", fir.getComponent().getAttribute("coefs"));
		assertFalse(Arrays.equals(plot, pixels(fir)), "coefficients plotted");
		clickOn(from(k).lookup(".text-field").queryAs(Node.class));
		push(KeyCode.CONTROL, KeyCode.A).write("0.75").push(KeyCode.ENTER);
		// An entered value shows up as a label on the Constant symbol.
		assertTrue(from(k).lookup((Label l) -> "0.75".equals(l.getText())).tryQuery().isPresent(), "constant shows its value");

		List<int[]> idle = new ArrayList<>();
		// Idle snapshots of every display are compared after two seconds of running; each one must
		// differ, the unwired TimeDisplay included.
		for (Symbol s : shows) idle.add(pixels(s));
		clickOn("#bRun");
		sleep(2000);
		for (int i = 0; i < shows.size(); i++)
			assertFalse(Arrays.equals(idle.get(i), pixels(shows.get(i))), shows.get(i).getComponent().getTypeName() + " moves");
		int[] vu = pixels(from(shows.get(1)).lookup((Canvas c) -> true).query()); // 100 px wide, the bars 7 px apart from x = 4
		// Row 6 starts at index 600. Pixel x 76 lies in the eleventh bar (4 + 7 × 10 = 74 onward)
		// and x 83 in the twelfth (81 onward). The red channel, bits 16 to 23, must be above 90 in
		// the first and below 70 in the second.
		assertTrue((vu[600 + 76] >> 16 & 0xff) > 90 && (vu[600 + 83] >> 16 & 0xff) < 70, "the oscillator's 0.5 peak (-6 dB) lights 11 of 13 bars");
		clickOn("#bStop");
	}

	@Test
	void j16SourcesFilesAndControlsDoTheirJobs() throws Exception {
		Symbol kb = drop("Keyboard", 12, 12), smp = drop("Sample", 420, 12), src = drop("FileSource", 636, 12), osc = drop("Oscillator", 420, 100),
				sink = drop("FileSink", 636, 100), fun = drop("Function", 12, 180), data = drop("DataController", 264, 180),
				range = drop("AutoRange", 580, 180), note = drop("Notepad", 12, 330), mon = drop("MidiMonitor", 300, 330), in = drop("MidiIn", 450, 330);
		// The keyboard's Gate drives the sample player's Gate, and the oscillator is recorded into
		// the file sink's left channel.
		connect(kb.getOutputPortViewFor("Gate"), smp.getInputPortViewFor("Gate"));
		connect(osc.getOutputPortViewFor("Out"), sink.getInputPortViewFor("Left"));
		File wav = new File(userHome, "rec.wav"), rows = new File(userHome, "rows.csv");
		sink.getComponent().setAttribute("filepath", wav.getPath()); // what the save dialog sets
		clickOn("#bRun");
		sleep(500);
		clickOn("#bStop");
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> wav.length() > 1000); // the file sink writes when the run stops

		((dsp.graph.components.FileSource) src.getComponent()).setFile(wav, 44100); // what the open dialogs load
		((dsp.graph.components.Sample) smp.getComponent()).setFile(wav, Runner.getInstance());
		// Three rows of two comma-separated numbers; column 1 holds 10, 20 and 30.
		Files.writeString(rows.toPath(), "1,10\n2,20\n3,30\n");
		// The file field is the one text field in the symbol that is not an EditableText.
		clickOn(from(data).lookup((TextField t) -> !(t instanceof dsp.gui.controls.EditableText)).queryAs(Node.class)).write(rows.getPath());
		// The second choice box selects column 1.
		clickOn(from(data).lookup(".choice-box").nth(1).queryAs(Node.class)).clickOn("1");
		clickOn("#bRun");
		// A piano key is any node whose class is named Key.
		Node key = from(kb).lookup((Node n) -> n.getClass().getSimpleName().equals("Key")).query();
		moveTo(key).press(MouseButton.PRIMARY);
		// Pressing the key sets Gate to 1 at once, and releasing it sets Gate back to 0.
		assertEquals(1f, kb.getComponent().getOutputPort("Gate").getValue(), "key down");
		sleep(300);
		release(MouseButton.PRIMARY);
		assertEquals(0f, kb.getComponent().getOutputPort("Gate").getValue(), "key up");
		// Both file players must show progress, proving they read the recording made above.
		for (Symbol s : List.of(src, smp))
			assertTrue(from(s).lookup(".progress-bar").queryAs(ProgressBar.class).getProgress() > 0, s + " plays");
		float v = data.getComponent().getOutputPort("Out").getValue();
		// Which row is current depends on timing, so any of the three column values is accepted.
		assertTrue(v == 10 || v == 20 || v == 30, "data controller outputs column 1: " + v);

		// Choosing the math category and then abs gives the function an x input port.
		clickOn(from(fun).lookup(".choice-box").queryAs(Node.class)).clickOn("math");
		clickOn(from(fun).lookup(".choice-box").nth(1).queryAs(Node.class)).clickOn("abs");
		assertNotNull(fun.getInputPortViewFor("x"), "abs(x) takes an input");
		// Freq must be shown as a port before the auto-range output can be wired to it.
		potMenu(osc.potBox.getItems().get(0), "Show Freq as port");
		connect(range.getOutputPortViewFor("Out"), osc.getInputPortViewFor("Freq"));
		// Scan output reads the range of the port the output feeds, so Freq's maximum of 20000
		// becomes the Max input.
		clickOn("Scan output");
		assertEquals(20000f, range.getComponent().getInputPort("Max").getValue(), "range taken from Freq");
		clickOn(from(note).lookup(".text-area").queryAs(Node.class)).write("hi");
		// The note's text attribute holds an encoded form of the typed text, not the text itself.
		assertEquals("aGk=", note.getComponent().getAttribute("text"));
		List<String> midi = dsp.midi.SimpleMidi.getInstance().getInputDevices();
		// The monitor has one label per MIDI input device plus one more. The MIDI input's choice
		// box lists the same devices in the same order.
		assertEquals(midi.size(), from(mon).lookup(".label").queryAll().size() - 1, "a row per MIDI input");
		assertEquals(midi, from(in).lookup(".choice-box").queryAs(ChoiceBox.class).getItems());
	}

	@Test
	void j16MidiInOnTheFileStandInDrivesAReadout() throws Exception {
		Symbol in = drop("MidiIn", 12, 12), show = drop("Readout", 300, 12);
		connect(in.getOutputPortViewFor("Note"), show.getInputPortViewFor("In"));
		// Picks the file device by its menu text, so the notes of the file written before start
		// are played.
		clickOn(from(in).lookup(".choice-box").queryAs(Node.class)).clickOn("MIDI file (stand-in)");
		clickOn("#bRun");
		// The Readout must show a note number from 60.0 to 67.0 once notes arrive.
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> from(show).lookup((Label l) -> l.getText().matches("6[0-7]\\.0")).tryQuery().isPresent());
		clickOn("#bStop");
	}

	@Test
	void j18CtrlDShowsTheModelXml() throws Exception {
		drop("Oscillator", 50, 50);
		// Clicking an empty spot puts focus on the schematic before the shortcut.
		clickOn(at(400, 400));
		push(KeyCode.CONTROL, KeyCode.D);
		// The XML appears in a text area in a window other than the main stage.
		TextArea xml = lookup((TextArea t) -> t.getScene().getWindow() != DspAppController.getStage()).query();
		assertTrue(xml.getText().contains("<schematic") && xml.getText().contains("Oscillator1"), xml.getText());
	}

	@Test
	void j14UndoRestoresEachSymbolsExportsAndWires() throws Exception {
		Symbol a = drop("Oscillator", 50, 50), b = drop("Oscillator", 50, 200), g = drop("Gain", 300, 50);
		// Each oscillator exports a different control, so the undo can be checked to give each
		// symbol back only its own export.
		menu(a, "Control ports", "Export Freq to graph");
		menu(b, "Control ports", "Export Amp to graph");
		clickOn(a.title);
		press(KeyCode.CONTROL).clickOn(b.title).release(KeyCode.CONTROL);
		// Deleting both symbols and undoing must restore Freq on a and Amp on b, with nothing
		// crossed over.
		push(KeyCode.DELETE);
		push(KeyCode.CONTROL, KeyCode.Z);
		assertEquals("Freq", a.getComponent().getPort("Freq").getPeer().getName(), "each symbol takes back its own exports");
		assertEquals("Amp", b.getComponent().getPort("Amp").getPeer().getName());
		assertNull(a.getComponent().getPort("Amp").getPeer());
		assertNull(b.getComponent().getPort("Freq").getPeer());

		connect(a.getOutputPortViewFor("Out"), g.getInputPortViewFor("In"));
		clickOn(g.title);
		// The action is built and run directly on the FX thread with g selected. Applying and then
		// undoing it must leave g's signal wire on In in place.
		ControlPortChangeToPotAction toPot = new ControlPortChangeToPotAction("To pot", view().getSchematicModel(), view());
		fx(() -> { toPot.apply(null); toPot.undo(null); });
		assertNotNull(g.getComponent().getInputPort("In").getJunction(), "signal wire back");
	}

	static long timers() {
		// Counts live threads whose names begin with Timer-, the default naming of java.util.Timer
		// threads.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
	}

	@Test
	void j16RemovedDisplaysStopTheirTimersAndDrawOnTheFxThread() throws Exception {
		long before = timers();
		Symbol vp = drop("Viewport", 50, 50);
		drop("MidiMonitor", 50, 250);
		// Viewport and MidiMonitor each add one timer thread.
		assertEquals(before + 2, timers());
		List<Boolean> onFx = new java.util.concurrent.CopyOnWriteArrayList<>();
		// Records, for every image the Viewport sets, whether it was set on the FX thread. At
		// least three updates must arrive within 5 s.
		fx(() -> from(vp).lookup((ImageView i) -> true).queryAs(ImageView.class).imageProperty().addListener((o, was, now) -> onFx.add(Platform.isFxApplicationThread())));
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> onFx.size() > 2);
		assertFalse(onFx.contains(false), "image set off the FX thread");
		clickOn(at(400, 400));
		// Deleting all symbols must end both timers. Undo brings the symbols back and must start
		// two timers again.
		push(KeyCode.CONTROL, KeyCode.A).push(KeyCode.DELETE);
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> timers() == before);
		push(KeyCode.CONTROL, KeyCode.Z);
		assertEquals(before + 2, timers(), "undo starts them again");
		drop("Scope", 300, 50);
		fx(() -> SchematicController.getInstance().clearDiagram()); // as closing the schematic does
		// Clearing the diagram must stop the timers as well.
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> timers() == before);
	}

	@Test
	void j15PotRowsHoldEveryPotAndThePreviewKeepsItsScale() {
		// Both 10 and 17 pots must all land in the container's rows, however many rows that takes.
		for (int count : new int[] { 10, 17 }) {
			PotBox box = new PotBox(10, 4);
			for (int i = 0; i < count; i++) box.getItems().add(new Label());
			box.rebuild();
			assertEquals(count, box.getContainer().getChildren().stream().mapToInt(r -> ((HBox) r).getChildren().size()).sum(), count + " pots");
		}
		BufferedImage img = new BufferedImage(100, 50, BufferedImage.TYPE_INT_ARGB);
		float[] samples = new float[400];
		Arrays.fill(samples, 2);
		// drawWaveform returns the scale used, here the 4 passed in, although every sample is 2.
		assertEquals(4f, SignalPreview.drawWaveform(samples, img, 100, 50, java.awt.Color.RED, null, java.awt.Color.WHITE, 4f));
		// Taking zero as row 25 of the 50-pixel image, a value of 2 on a scale of 4 sits half of
		// the 25-pixel upper half above it, at row 12.5. So the test expects pixel (90, 13) to be
		// white.
		assertEquals(0xffffffff, img.getRGB(90, 13), "2 on a scale of 4 drawn halfway up");
	}
}
