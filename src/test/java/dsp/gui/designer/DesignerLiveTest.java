/*
 * Builds a Live project template from Tone by adding a graph control named Level on the Gain port
 * of Gain1. A project is created from it once for all tests, and the designer tab is opened. Tests
 * save, apply and delete presets of Level, and bind a knob to Level while the graph runs. Other
 * tests build single symbols straight from model views, show them in the first container, and
 * check slider, label, meter and live-view symbols. hide then removes those symbols again.
 */
package dsp.gui.designer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.robot.Motion;
import org.testfx.util.WaitForAsyncUtils;

import dsp.graph.ControlPort;
import dsp.graph.Graph;
import dsp.graph.PresetManager;
import dsp.gui.app.DspAppController;
import dsp.gui.app.ProgramTestBase;
import dsp.gui.app.infra.Env;
import dsp.graph.components.WaveViewport;
import dsp.gui.designer.model.classes.ccontrol;
import dsp.gui.designer.model.classes.cliveview;
import dsp.gui.designer.model.classes.cslider;
import dsp.gui.designer.model.classes.ctextlabel;
import dsp.gui.designer.model.classes.cvumeter;
import dsp.gui.designer.model.view;
import dsp.gui.schematic.SchematicController;
import dsp.gui.schematic.symbol.SpektarAwtViewportImpl;
import dsp.runner.Runner;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;

/** Presets and live designer controls, on a project made with File>New from a template whose graph has a control. */
class DesignerLiveTest extends ProgramTestBase {

	@BeforeAll
	static void newProject() throws Exception {
		Env.getCurrentConf().put("updateUrl", "http://127.0.0.1:9/");
		File t = new File(userHome, "templates/project");
		// Inserts the graphcontrol element before the bench element; the design file is copied
		// unchanged.
		Files.writeString(new File(t, "Live.dgml").toPath(), Files.readString(new File(t, "Tone.dgml").toPath())
				.replace("<bench/>", "<graphcontrol name=\"Level\" port=\"Gain\" ref=\"Gain1\"/>\n<bench/>"));
		Files.copy(new File(t, "Tone.dgml.des").toPath(), new File(t, "Live.dgml.des").toPath());
		FxRobot r = new FxRobot();
		r.clickOn("Cancel");
		newProject(r, "Live.dgml", "Live");
		WaitForAsyncUtils.waitForFxEvents();
		r.clickOn("Designer");
	}

	static ControlPort level() {
		return (ControlPort) graph().getPort("Level");
	}

	static Graph graph() {
		return SchematicController.getInstance().getModel().getGraph();
	}

	Node item(String text) {
		// Matches labelled nodes in any showing window, which is how the open popup's entries are
		// found.
		return lookup(n -> n instanceof Labeled && text.equals(((Labeled) n).getText()) && n.getScene() != null && n.getScene().getWindow().isShowing()).query();
	}

	@Test
	void presetsAreSavedAppliedAndDeleted() throws Exception {
		File folder = DspAppController.getProject().getPresetsFolder();
		DesignerEditTest.section(this, "#tpProperties");
		ComboBox<?> combo = lookup("#comboPresets").query();
		clickOn(combo.getEditor()).write("Quiet");
		// Level is set before each save, so each preset stores its own value: 0.25 for Quiet, 1.5
		// for Loud.
		fx(() -> level().setValue(0.25f));
		clickOn("#bSavePreset");
		// A double-click selects the typed word, so "Loud" replaces "Quiet" instead of being
		// appended.
		doubleClickOn(combo.getEditor()).write("Loud");
		fx(() -> level().setValue(1.5f));
		clickOn("#bSavePreset");
		assertEquals(2, PresetManager.getPresets(folder, graph()).size());
		clickOn(combo.lookup(".arrow-button"));
		clickOn(item("Quiet"));
		// Choosing Quiet in the list applies its stored value back to Level.
		assertEquals(0.25f, level().getValue(), 1e-6);
		// Deletes the selected preset, Quiet, from both the combo box and the presets folder.
		clickOn("#bDeletePreset");
		assertEquals(List.of("Loud"), combo.getItems());
		assertEquals("Loud", PresetManager.getPresets(folder, graph()).get(0).getName());
	}

	@Test
	void boundKnobFollowsAndSetsTheControlWhileRunning() throws Exception {
		DesignerEditTest.section(this, "#tpComponents");
		DesignerContainerSymbol c = (DesignerContainerSymbol) DesignerController.getInstance().getView().getChildren().stream()
				.filter(n -> n instanceof DesignerContainerSymbol).findFirst().get();
		Node tile = lookup(n -> n instanceof DesignerAccordionController.Tile && ((DesignerAccordionController.Tile) n).view.getVclass().equals("CAnimKnob")).query();
		drag(tile, MouseButton.PRIMARY).dropTo(c.localToScreen(100, 100));
		DesignerAniSymbol knob = (DesignerAniSymbol) DesignerEditTest.syms(c).get(0);
		clickOn(knob);
		rightClickOn(knob);
		clickOn(item("Bind to control..."), Motion.HORIZONTAL_FIRST);
		clickOn(item("Level"), Motion.HORIZONTAL_FIRST);
		// Binding through the context menu stores the control's name as the view's control tag.
		assertEquals("Level", ((ccontrol) knob.getView()).getControltag());

		clickOn("#bRun");
		try {
			assertTrue(Runner.isRunning());
			fx(() -> level().setValue(2f)); // the knob redraws in a runLater, done when fx returns
			// The knob must show frame index 15, the last of frames 0 to 15.
			assertEquals(15, fx(() -> knob.animationState), "last of the knob's 16 frames");
			drag(knob).dropBy(0, 50);
			// Per the assertion's message, 100 px covers the whole range, so dragging 50 px down
			// from 2 must leave about 1.
			assertEquals(1f, level().getValue(), 0.05f, "a drag over 100 pixels covers the range");
		} finally {
			// The graph is stopped in finally, even when an assertion fails.
			clickOn("#bStop");
		}
	}

	static DesignerContainerSymbol container() {
		return (DesignerContainerSymbol) DesignerController.getInstance().getView().getChildren().stream()
				.filter(n -> n instanceof DesignerContainerSymbol).findFirst().get();
	}

	/** The symbol of v, of the given size, shown in the first container (the design is left as it is). */
	static DesignerSymbol show(view v, String size) throws Exception {
		// The size is set before the symbol is built from the view.
		v.setSize(size);
		return fx(() -> {
			DesignerSymbol s = DesignerController.getInstance().createSymbol(v);
			container().addSymbol(s);
			return s;
		});
	}

	static void hide(DesignerSymbol... symbols) throws Exception {
		fx(() -> container().getChildren().removeAll(symbols));
	}

	static ImageView handle(DesignerSymbol slider) {
		// The last ImageView child is taken as the slider's handle.
		return (ImageView) slider.getChildren().stream().filter(n -> n instanceof ImageView).reduce((a, b) -> b).get();
	}

	@Test
	void sliderLaysOutFromTheTaggedControlAndWithoutBackground() throws Exception {
		cslider v = new cslider(), bare = new cslider();
		v.setBitmap("sliderback");
		v.setHandlebitmap("sliderhandle");
		v.setControltag("Level");
		bare.setHandlebitmap("sliderhandle");
		DesignerSliderSymbol s = (DesignerSliderSymbol) show(v, "20,120"), b = (DesignerSliderSymbol) show(bare, "20,120");
		try {
			fx(() -> level().setValue(level().getMinimumValue()));
			// The slider is 120 high, so at the minimum the handle lies below y = 50.
			assertTrue(handle(s).getY() > 50, "the handle at the bottom for the minimum");
			// bindPort(null) drops any direct port binding, so the layout at the maximum must come
			// from the control that the tag names.
			fx(() -> { s.bindPort(null); level().setValue(level().getMaximumValue()); s.updateLayout(); });
			assertEquals(0, handle(s).getY(), 0.5, "at the top for the maximum, from the control the tag names");
			// The bare slider has no background bitmap, yet its handle must still get a height.
			assertTrue(handle(b).getFitHeight() > 0, "the handle is sized without a background bitmap");
		} finally {
			hide(s, b);
		}
	}

	@Test
	void labelEditorKeepsItsMarginAndMeterTurnedUprightDrawsUpright() throws Exception {
		DesignerEditableTextSymbol label = (DesignerEditableTextSymbol) show(new ctextlabel(), "80,20");
		cvumeter m = new cvumeter();
		m.setBitmap("vuon");
		m.setOffbitmap("vuoff");
		m.setNumled("20");
		m.setOrientation("vertical");
		DesignerSymbol meter = show(m, "16,100");
		try {
			fx(label::layout);
			// The editor's top-left corner sits 3 px in from each edge of the label.
			assertEquals(new Point2D(3, 3), label.sceneToLocal(label.editor.localToScene(0, 0)), "the editor inside the clickable margin");
			// After turning the meter horizontal and back, each image must lie within its 16 px
			// width, with half a pixel allowed.
			fx(() -> m.setOrientation("horizontal"));
			fx(() -> m.setOrientation("vertical"));
			for (Node n : meter.getChildren())
				if (n instanceof ImageView) assertTrue(n.getBoundsInParent().getMaxX() <= 16.5, "within the upright meter: " + n.getBoundsInParent());
		} finally {
			hide(label, meter);
		}
	}

	@Test
	void liveViewTakesARedrawModeAndStopsRefreshingOnceRemoved() throws Exception {
		WaveViewport w = new WaveViewport();
		fx(() -> graph().addComponent(w));
		new SpektarAwtViewportImpl().init(w.getGraphicsContext()); // as its schematic symbol does
		cliveview v = new cliveview();
		DesignerViewportSymbol live = (DesignerViewportSymbol) show(v, "100,50");
		try {
			fx(() -> v.setRedrawmode("lazyredraw")); // no viewport has its (null) tag
			fx(() -> v.setViewtag(w.getAssignedName()));
			// Once the view tag names the added viewport, the symbol has a refresh timer.
			assertNotNull(live.refreshTimer);
			hide(live);
			// The wait gives the timer time to fire after the removal, and the FX events are
			// drained before checking that it has stopped.
			Thread.sleep(500);
			WaitForAsyncUtils.waitForFxEvents();
			assertNull(live.refreshTimer, "the refresh stops once the symbol is removed");
		} finally {
			hide(live);
			// Removes the viewport component from the graph, even if a check failed.
			fx(() -> graph().removeComponent(w));
		}
	}
}
