package dsp.gui.app.export;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

import dsp.graph.Component;
import dsp.graph.InputPort;
import dsp.gui.app.DspAppController;
import dsp.gui.app.ProgramTestBase;
import dsp.gui.designer.DesignerController;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.bitmap;
import dsp.gui.schematic.SchematicController;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;

/** File>Export on a saved stereo/MIDI project, once per path, through the wizard's pages (in order: source paths use the default folder). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExportWizardTest extends ProgramTestBase {

	/**
	 * A step of the wizard that may throw.
	 */
	interface Step { void run() throws Exception; }

	static File exportHome;

	/** The project: File>New from the shipped Plugin template, saved as Fx. */
	@BeforeAll
	static void buildProject() throws Exception {
		// The New dialog shown at start is cancelled first.
		FxRobot r = new FxRobot();
		r.clickOn("Cancel");
		newProject(r, "Plugin.dgml", "Fx");
		WaitForAsyncUtils.waitForFxEvents();
		assertTrue(new File(dsp.System.getProjectsHome(), "Fx/Fx.dgml").isFile());
		// The default export folder of this project.
		exportHome = new File(dsp.System.getExportHome(), "Fx");
	}

	void type(String id, String text) {
		// Ctrl+A selects the field's text, so the written text replaces it.
		clickOn(id).push(KeyCode.CONTROL, KeyCode.A).write(text);
	}

	void tick(String id, boolean on) {
		// Clicks only when the box differs, so it works from either state.
		if (lookup(id).queryAs(CheckBox.class).isSelected() != on) clickOn(id);
	}

	String export(String name, Step options) throws Exception {
		return export(name, options, () -> {});
	}

	/** File>Export, the options page set by options, then Next through the pages (naming the component, then io), Export, Finish: the log. */
	String export(String name, Step options, Step io) throws Exception {
		clickOn("File").clickOn("Export...");
		options.run();
		// The page after the options runs the design check; its Next is enabled only when the
		// check passes.
		clickOn("Next >");
		Button next = lookup("Next >").queryButton();
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> !next.isDisabled());
		clickOn(next);
		type("#inputName", name);
		io.run();
		clickOn("Next >");
		clickOn("Next >");
		// That page shows only for some exports; it needs FUIDs before going on.
		if (lookup("Generate FUIDs").tryQuery().isPresent()) {
			clickOn("Generate FUIDs");
			clickOn("Next >");
		}
		clickOn("Export");
		TextArea log = lookup("#tfLog").queryAs(TextArea.class);
		// Stops at either outcome, so a failed export fails the assertion with its log rather than
		// at the timeout.
		WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> log.getText().contains("Done+\t: Export completed") || log.getText().contains("Error"));
		String text = log.getText();
		clickOn("Finish");
		assertTrue(text.contains("Export completed successfully."), text);
		return text;
	}

	Step library(String method) {
		// The method of export, then the User library as target.
		return () -> { clickOn("Export into a library"); clickOn(method); clickOn(from(lookup("#lLibraryList").queryAs(Node.class)).lookup("User").queryAs(Node.class)); };
	}

	Step source(String language, String vst, String folder) {
		return () -> {
			clickOn("Export as source");
			clickOn(language);
			// Only C has the VST box; it is ticked exactly when a VST type is given.
			if ("C".equals(language)) tick("#cbVst", vst != null);
			if (vst != null) {
				clickOn("#cbVstType").clickOn(vst);
				// Without a VST type the sources go to the default folder.
				type("#tfExportFolder", new File(exportHome, folder).getAbsolutePath());
			}
		};
	}

	@Test @Order(6) // before 7 and 8 change the graph
	void exportAsVstWithADesignBitmapMissingOnDisk() throws Exception {
		File file = new File(DspAppController.getProjectFolder(true), "gone.png");
		// The file exists while the bitmap is added and is deleted afterwards; the export must
		// still produce the project.
		Files.copy(new File(userHome, "themes/basic/knob.png").toPath(), file.toPath());
		bitmap gone = new bitmap();
		gone.setName("gone");
		gone.setPath("gone.png");
		VstGuiModel model = DesignerController.getInstance().getModel();
		fx(() -> model.addBitmap(gone, false));
		try {
			assertTrue(file.delete(), "the bitmap's file is gone once added");
			export("Fx", source("C", "Effect", "vstgone"));
			assertVstProject(new File(exportHome, "vstgone"));
		} finally {
			// The bitmap is taken out again so later exports don't carry it.
			fx(() -> model.removeBitmap(gone, false));
		}
	}

	@Test @Order(1)
	void exportAsScript() throws Exception {
		export("Fx", source("Script", null, null));
		assertTrue(Files.readString(new File(exportHome, "Fx.script").toPath()).contains("Drive"));
	}

	@Test @Order(2)
	void exportAsJava() throws Exception {
		export("Fx", source("Java", null, null));
		assertTrue(Files.readString(new File(exportHome, "Fx.java").toPath()).contains("public class Fx extends Component"));
	}

	@Test @Order(3)
	void exportAsC() throws Exception {
		export("Fx", source("C", null, null));
		assertTrue(Files.readString(new File(exportHome, "Fx.c").toPath()).contains("Fx_process"));
		assertTrue(new File(exportHome, "Fx.h").isFile());
	}

	void assertVstProject(File dir) throws Exception {
		for (String f : new String[] { "CMakeLists.txt", "source/Fx.c", "source/Fxprocessor.cpp", "source/Fxids.h", "resource/knob.png" })
			assertTrue(new File(dir, f).isFile(), f);
		try (Stream<Path> s = Files.walk(dir.toPath())) {
			// PNGs are skipped as binary; every text file must have its template marks filled.
			List<Path> texts = s.filter(p -> !p.toString().endsWith(".png") && p.toFile().isFile()).collect(Collectors.toList());
			for (Path p : texts) assertFalse(Files.readString(p).contains("<%%"), p + " still has a template mark");
		}
		String uidesc = Files.readString(new File(dir, "resource/Fxeditor.uidesc").toPath());
		assertTrue(uidesc.contains("CAnimKnob") && uidesc.contains("knob.png"), uidesc);
		assertTrue(Files.readString(new File(dir, "source/Fxids.h").toPath()).contains("Drive"));
	}

	@Test @Order(4)
	void exportAsVstEffect() throws Exception {
		export("Fx", source("C", "Effect", "vstfx"));
		assertVstProject(new File(exportHome, "vstfx"));
	}

	@Test @Order(5)
	void exportAsVstInstrument() throws Exception {
		export("Fx", source("C", "Instrument", "vsti"));
		assertVstProject(new File(exportHome, "vsti"));
		// The instrument settings reach the generated sources.
		assertTrue(Files.readString(new File(exportHome, "vsti/source/config.h").toPath()).contains("POLYPHONY 64"));
		assertTrue(Files.readString(new File(exportHome, "vsti/source/factory.cpp").toPath()).contains("kInstrumentSynth"));
	}

	@Test @Order(6)
	void exportIntoTheUserLibraryAsNative() throws Exception {
		export("StereoN", library("As native"));
		// The exported component shows as a palette tile.
		assertNotNull(tile("StereoN"));
	}

	/** A Gain dropped from the palette hangs: the check reports its input (not the design's exported ones), Fix wires a null source in. */
	@Test @Order(7)
	void designCheckReportsAnUnconnectedInputAndFixInsertsANullSource() throws Exception {
		// The new Gain is left unconnected.
		drop("Gain", 500, 400);
		clickOn("File").clickOn("Export...");
		library("As graph").run();
		clickOn("Next >");
		TextArea report = lookup("#tfReport").queryAs(TextArea.class);
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> report.getText().contains("Error: Input port In of component Gain:Gain1"));
		// The design's own inputs are exported, so they are not reported.
		assertFalse(report.getText().contains("GainL"), report.getText());
		// Next stays disabled while the report has an error.
		assertTrue(lookup("Next >").queryButton().isDisabled());
		clickOn("Fix");
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> report.getText().contains("Fixed: Input port In of component Gain:Gain1"));
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> !lookup("Next >").queryButton().isDisabled());
		InputPort in = placed("Gain1").getInputsOnly().get(0);
		assertEquals("NullSourceScriptedComponent", in.getJunction().getSource().getParentComponent().getClass().getSimpleName());
		clickOn("Cancel");
	}

	@Test @Order(8)
	void exportIntoTheUserLibraryAsGraphThenPlaceIt() throws Exception {
		export("Stereo", library("As graph"));
		drop("Stereo", 250, 420); // beside the Gain dropped before, not onto it
		assertEquals("Stereo", placed("Stereo1").getTypeName(), "placed from the palette");
	}

	Node palette() {
		return DspAppController.getInstance().getLibraryAccordion();
	}

	Label tile(String item) {
		return from(palette()).lookup((Label l) -> item.equals(l.getText())).queryAs(Label.class);
	}

	Component placed(String name) {
		return SchematicController.getInstance().getModel().getGraph().getComponent(name);
	}

	/** Drags the palette tile onto the schematic at x, y (showing only the tile's section, so it is in view). */
	void drop(String item, double x, double y) throws Exception {
		Label tile = tile(item);
		showSectionOf(tile);
		drag(tile, MouseButton.PRIMARY).dropTo(DspAppController.getInstance().getSchematicPane().localToScreen(x, y));
	}

	/** An input and the control unticked under Expose are left out of the export, not only outputs. */
	@Test @Order(9)
	void unexposedInputAndControlAreLeftOut() throws Exception {
		// The Stereo's unconnected inputs would fail the design check.
		clickOn("Edit").clickOn("Undo"); // the Stereo placed last, its inputs unconnected
		export("Hid", source("Script", null, null), () -> {
			clickOn("InputPort: InR of Gain:GainR");
			tick("#cbExpose", false);
			clickOn("#listViewPorts").type(KeyCode.END); // the control, last in the list
			tick("#cbExpose", false);
		});
		String script = Files.readString(new File(exportHome, "Hid.script").toPath());
		assertTrue(script.contains("name=\"InL\""), script);
		// InL stays exposed; InR and Drive were unticked.
		assertFalse(script.contains("name=\"InR\"") || script.contains("name=\"Drive\""), script);
	}

	/** Next from the options page to the VST page (once the design check lets it on). */
	void nextToVstPage() throws Exception {
		clickOn("Next >");
		Button next = lookup("Next >").queryButton();
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> !next.isDisabled());
		// Three pages on from the options page; four Backs return from it.
		clickOn(next).clickOn("Next >").clickOn("Next >");
	}

	/** The properties listed on the VST page. */
	List<String> vstProperties() {
		// One name per row of the VST properties table.
		return lookup(".table-view").<TableView<ExWizVstMeta.Row>>query().getItems().stream().map(ExWizVstMeta.Row::getName).collect(Collectors.toList());
	}

	/** Back from the VST page to make the effect an instrument, the VST page shows the instrument's settings. */
	@Test @Order(10)
	void vstPageFollowsAChangedVstType() throws Exception {
		clickOn("File").clickOn("Export...");
		source("C", "Effect", "vstfx").run();
		nextToVstPage();
		assertFalse(vstProperties().contains("polyphony"));
		for (int i = 0; i < 4; i++) clickOn("< Back");
		clickOn("#cbVstType").clickOn("Instrument");
		nextToVstPage();
		assertTrue(vstProperties().contains("polyphony"));
		clickOn("Cancel");
	}

	/** Saved VST defaults that list a repeated section's member before its repeat- key: the member is no row either. */
	@Test @Order(11)
	void repeatedSectionMembersAreNoRowsWhateverTheirOrder() throws Exception {
		// LinkedHashMap keeps the member before its repeat- key in the written file, the order
		// under test.
		HashMap<String, String> processor = new LinkedHashMap<>();
		processor.put("rparam.pname", "Delay");
		processor.put("repeat-rparam", "rparam");
		HashMap<String, HashMap<String, String>> config = new HashMap<>(Map.of("source/templateprocessor.h", processor));
		// Saved defaults are read per VST type from the cache home; deleted at the end so later
		// exports don't find them.
		File defaults = new File(dsp.System.getCacheHome(), "vstexport.Effect.defaults");
		try (XMLEncoder e = new XMLEncoder(new FileOutputStream(defaults))) {
			e.writeObject(config);
		}
		clickOn("File").clickOn("Export...");
		source("C", "Effect", "vstfx").run();
		nextToVstPage();
		// Neither the member nor the repeat- key gives a row.
		assertEquals(List.of(), vstProperties());
		clickOn("Cancel");
		assertTrue(defaults.delete());
	}

	/** The ports hidden before show unticked under Expose, and one ticked again is exported again. */
	@Test @Order(12)
	void aHiddenPortTickedAgainIsExported() throws Exception {
		export("Shown", source("Script", null, null), () -> {
			clickOn("InputPort: InR of Gain:GainR");
			// The choice from test 9 is kept: InR shows unticked.
			assertFalse(lookup("#cbExpose").queryAs(CheckBox.class).isSelected());
			tick("#cbExpose", true);
		});
		String script = Files.readString(new File(exportHome, "vstfx/Shown.script") /* the folder the cases before left */.toPath());
		// Drive, still unticked, stays out.
		assertTrue(script.contains("name=\"InR\"") && !script.contains("name=\"Drive\""), script);
	}
}
