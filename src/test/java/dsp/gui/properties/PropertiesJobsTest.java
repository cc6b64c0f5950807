/*
 * Tests the properties panes of the main window for designer views and for schematic components,
 * using an example project written before the application starts. beforeStart writes a schematic
 * and a designer description into the user's projects folder. openProject opens them only on its
 * first call, so later tests, and IoManagerTest, share the same open project, and tests put the
 * model back, mostly with Ctrl+Z. editor finds a property's editor through the label whose tooltip
 * holds the property name, taking the grid cell in column 1 of the same row; enter, choose and
 * undone build on it.
 */
package dsp.gui.properties;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import dsp.gui.app.DspAppController;
import dsp.gui.app.ProgramTestBase;
import dsp.gui.app.infra.ConfPanel;
import dsp.gui.framework.Selection;
import dsp.gui.schematic.Symbol;
import dsp.gui.designer.DesignerController;
import dsp.gui.designer.DesignerSymbol;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.font;
import dsp.gui.designer.model.property;
import dsp.gui.designer.model.view;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.stage.Popup;
import javafx.stage.Window;

/** The properties panes of the main window, for designer views and for schematic components. */
public class PropertiesJobsTest extends ProgramTestBase {

	/**
	 * Builds one component element whose class is dsp.graph.components plus cls; y becomes the
	 * second number of visualcues, e.g. comp("Gain", "Gain", "Gain1", 240) gives "96 240".
	 */
	static String comp(String cls, String type, String name, int y) {
		return "<component class=\"dsp.graph.components." + cls + "\" name=\"" + name + "\" type=\"" + type + "\"><attribute name=\"visualcues\" value=\"96 " + y + "\"/></component>";
	}

	/** Writes an example project: a graph control Freq, an output Out, a viewport; a knob bound to Freq, a label, a switch, a live view. */
	public static void beforeStart() throws Exception {
		File dir = new File(userHome, "projects/examples/Props");
		dir.mkdirs();
		// The schematic connects Oscillator1's Out to Gain1's In. It exposes Oscillator1's Freq
		// port as graph control Freq, with range 0 to 20000 and default 440, and Gain1's Out as
		// output Out.
		Files.writeString(new File(dir, "Props.dgml").toPath(), "<schematic class=\"dsp.model.SchematicModel\">" + comp("Oscillator", "Oscillator", "Oscillator1", 120)
				+ comp("Gain", "Gain", "Gain1", 240) + comp("WaveViewport", "Viewport", "Viewport1", 360)
				+ "<graphcontrol name=\"Freq\" ref=\"Oscillator1\" port=\"Freq\" mode=\"POT\" min=\"0\" max=\"20000\" default=\"440\"/>"
				+ "<graphoutput name=\"Out\" port=\"Out\" ref=\"Gain1\"/><bench/><connection input=\"In\" output=\"Out\" source=\"Oscillator1\" target=\"Gain1\"/></schematic>");
		// One template holds a container with four views. The knob's control-tag binds it to Freq,
		// and its frames are 40 high. The knob and rotary bitmaps, labelfont and labelcolor are
		// the resources the tests pick and restore.
		Files.writeString(new File(dir, "Props.dgml.des").toPath(), "<vstgui-ui-description version=\"1\"><bitmaps><bitmap name=\"knob\" path=\"knob.png\"/>"
				+ "<bitmap name=\"rotary\" path=\"rotary.png\"/></bitmaps><fonts><font size=\"12\" font-name=\"Arial\" name=\"labelfont\"/></fonts>"
				+ "<colors><color alpha=\"255\" blue=\"235\" green=\"235\" name=\"labelcolor\" red=\"235\"/></colors>"
				+ "<custom><spektar-attributes><entry key=\"spektar.theme\" value=\"basic\"/></spektar-attributes></custom>"
				+ "<template origin=\"0,0\" size=\"480,300\" name=\"view\"><view class=\"CViewContainer\" origin=\"0,0\" size=\"480,300\" style=\"basic: default\">"
				+ "<view class=\"CAnimKnob\" origin=\"40,40\" size=\"40,40\" bitmap=\"knob\" height-of-one-image=\"40\" control-tag=\"Freq\" style=\"basic: default\"/>"
				+ "<view class=\"CTextLabel\" title=\"Text\" origin=\"140,40\" size=\"80,20\" font=\"labelfont\" font-color=\"labelcolor\" style=\"basic: default\" text-alignment=\"center\"/>"
				+ "<view class=\"CHorizontalSwitch\" origin=\"240,140\" size=\"48,24\" bitmap=\"hswitch\" height-of-one-image=\"24\" style=\"basic: default\"/>"
				+ "<view class=\"CLiveView\" origin=\"40,140\" size=\"100,50\" style=\"basic: default\"/></view></template></vstgui-ui-description>");
	}

	/**
	 * Set by the first openProject call. It is static, so every caller shares it, other test
	 * classes included.
	 */
	static boolean opened;

	/** Opens the example from the New dialog shown at start. */
	public static void openProject(ProgramTestBase t) throws Exception {
		// Later calls return at once and reuse the project that is already open.
		if (opened) return;
		opened = true;
		// the update check's alerts pop up at the top right, over the properties pane: let them arrive first (editor() closes them)
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> t.lookup("#lInfo").queryAs(Label.class).getText().contains(LATEST));
		// Opens the example from the Examples list of the dialog shown at start.
		t.clickOn("Examples").clickOn("Props.dgml").clickOn("Open");
		// The live view's designer symbol existing shows that the design has been loaded.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> t.lookup((Node n) -> n instanceof DesignerSymbol && ((DesignerSymbol) n).getView().getVclass().equals("CLiveView")).tryQuery().isPresent());
		// Gives the main stage focus so that keys typed later reach it.
		fx(() -> DspAppController.getStage().requestFocus());
	}

	/**
	 * True only if the node is in a scene whose window is showing and the node and all its
	 * ancestors are visible. editor uses it to skip labels in hidden panes.
	 */
	static boolean shown(Node n) {
		if (n.getScene() == null || !n.getScene().getWindow().isShowing()) return false;
		for (; n != null; n = n.getParent()) if (!n.isVisible()) return false;
		return true;
	}

	/** The editor of the named property in the shown properties pane (laid out, the alert popups at the top right closed). */
	Node editor(String name) throws Exception {
		fx(() -> {
			// Copies the window list first, because hiding a popup removes it from the list being
			// walked.
			new ArrayList<>(Window.getWindows()).stream().filter(w -> w instanceof Popup).forEach(Window::hide);
			// Lays out the scene so that newly built editors have positions before they are looked
			// up and clicked.
			DspAppController.getStage().getScene().getRoot().layout();
		});
		// Property labels carry the property name in their tooltip, and that is what is matched
		// here.
		Label l = lookup((Node n) -> n instanceof Label && ((Label) n).getTooltip() != null && name.equals(((Label) n).getTooltip().getText()) && shown(n)).query();
		// The editor is the node in column 1 of the label's row; get() throws if there is none.
		return ((GridPane) l.getParent()).getChildren().stream().filter(n -> GridPane.getColumnIndex(n) == 1 && GridPane.getRowIndex(n) == GridPane.getRowIndex(l)).findFirst().get();
	}

	void enter(String name, String text) throws Exception {
		clickOn(editor(name)).push(KeyCode.CONTROL, KeyCode.A).write(text);
	}

	void choose(Node choice, String item) throws Exception {
		// An editor made as an HBox opens its choices from its first child; other editors are
		// clicked directly.
		clickOn(choice instanceof HBox ? ((HBox) choice).getChildren().get(0) : choice);
		// The item must sit in a ContextMenu window, so the same text elsewhere on screen is
		// skipped.
		clickOn(lookup((Node n) -> n instanceof Labeled && item.equals(((Labeled) n).getText()) && n.getScene().getWindow() instanceof ContextMenu).<Node>query());
	}

	void undone(property p, String before) throws Exception {
		// Focus goes to the main stage first so that Ctrl+Z reaches the application's undo rather
		// than a text field.
		fx(() -> DspAppController.getStage().requestFocus());
		push(KeyCode.CONTROL, KeyCode.Z);
		assertEquals(before, p.getValue(), p.getName());
	}

	Node dialog(String query) {
		// The first match that is not in the main stage, which means one in a dialog or chooser.
		return lookup(query).match(n -> n.getScene().getWindow() != DspAppController.getStage()).query();
	}

	static view view(String vclass) {
		// The first view of the given class in the template's first container; get() throws if
		// there is none.
		return DesignerController.getInstance().getModel().getTemplate().getContainers().get(0).getViews().stream().filter(v -> v.getVclass().equals(vclass)).findFirst().get();
	}

	Node symbol(view v) {
		// Matches the symbol by identity with the view object.
		return lookup((Node n) -> n instanceof DesignerSymbol && ((DesignerSymbol) n).getView() == v).query();
	}

	@Test
	void designerPropertiesOfOneAndSeveralViews() throws Exception {
		openProject(this);
		clickOn("Designer");
		view knob = view("CAnimKnob"), label = view("CTextLabel"), live = view("CLiveView");
		clickOn(symbol(label));
		String o = label.getOrigin();
		// "4x,5" is not a valid origin: the editor turns red, and Enter leaves the origin as it
		// was.
		enter("origin", "4x,5");
		assertTrue(editor("origin").getStyle().contains("red"), "rejected value shown red");
		push(KeyCode.ENTER);
		assertEquals(o, label.getOrigin());
		enter("origin", "150,60");
		push(KeyCode.ENTER);
		assertEquals("150,60", label.getOrigin());
		undone(label.origin, o);

		choose(editor("Text alignment"), "left");
		assertEquals("left", label.getProperty("Text alignment").getValue());
		undone(label.getProperty("Text alignment"), "center");

		// Ticking the box sets "true"; undo brings back null, the unset state.
		clickOn(editor("Anti-alias text"));
		assertEquals("true", label.getProperty("Anti-alias text").getValue());
		undone(label.getProperty("Anti-alias text"), null);

		// The second child of the HBox opens the color chooser.
		clickOn(((HBox) editor("Font color")).getChildren().get(1));
		fx(() -> lookup(n -> n instanceof ColorPicker).<ColorPicker>query().setValue(Color.RED));
		// The new color is named mine; after Add to design it appears in the list as an entry
		// ending in " mine".
		clickOn(dialog(".text-field")).write("mine");
		clickOn("Add to design").clickOn(lookup((Node n) -> n instanceof Labeled && ((Labeled) n).getText() != null && ((Labeled) n).getText().endsWith(" mine")).<Node>query()).clickOn("Select");
		assertEquals("mine", label.getProperty("Font color").getValue());
		assertNotNull(DesignerController.getInstance().getModel().findColor("mine"));
		undone(label.getProperty("Font color"), "labelcolor");
		// Two undos: one restores the property to labelcolor and one removes the added color, so
		// afterwards mine no longer exists.
		undone(label.getProperty("Font color"), "labelcolor");
		assertNull(DesignerController.getInstance().getModel().findColor("mine"));

		clickOn(((HBox) editor("Font")).getChildren().get(1));
		for (String[] f : new String[][] { { "#tfDesignName", "big" }, { "#tfFontName", "Arial" }, { "#tfFontSize", "20" } })
			clickOn(f[0]).push(KeyCode.CONTROL, KeyCode.A).write(f[1]);
		clickOn("Add to design").clickOn(dialog("big")).clickOn("Select");
		assertEquals("big", label.getProperty("Font").getValue());
		// The font size is stored as the string "20".
		assertEquals("20", DesignerController.getInstance().getModel().findFont("big").getSize());
		undone(label.getProperty("Font"), "labelfont");

		choose(editor("controltag"), "Freq");
		assertEquals("Freq", label.getProperty("controltag").getValue());
		undone(label.getProperty("controltag"), null);

		clickOn(symbol(knob));
		choose(editor("bitmap"), "rotary");
		assertEquals("rotary", knob.getBitmap());
		undone(knob.bitmap, "knob");
		view hs = view("CHorizontalSwitch");
		clickOn(symbol(hs));
		// Choosing the style "basic: Rotary" also sets the switch's bitmap to rotary; undoing the
		// style restores hswitch, so both changes are undone in one step.
		choose(editor("style"), "basic: Rotary");
		assertEquals("rotary", hs.getBitmap());
		undone(hs.style, "basic: default");
		assertEquals("hswitch", hs.getBitmap());

		clickOn(symbol(live));
		choose(editor("viewtag"), "Viewport1");
		assertEquals("Viewport1", live.getProperty("viewtag").getValue());
		undone(live.getProperty("viewtag"), null);

		// A Ctrl-click adds the knob to the selected live view, so one entry edits both views.
		press(KeyCode.CONTROL).clickOn(symbol(knob)).release(KeyCode.CONTROL);
		enter("tooltip", "both");
		push(KeyCode.ENTER);
		assertEquals("both", knob.getProperty("tooltip").getValue());
		assertEquals("both", live.getProperty("tooltip").getValue());
		// The edit is undone one view at a time: this Ctrl+Z and the one inside undone together
		// put both tooltips back to null.
		push(KeyCode.CONTROL, KeyCode.Z); // one step per view
		undone(knob.getProperty("tooltip"), null);
		assertNull(live.getProperty("tooltip").getValue());
	}

	@Test
	void renameASymbolAndEditAComponentProperty() throws Exception {
		openProject(this);
		clickOn("Schematic");
		Symbol osc = lookup((Node n) -> n instanceof Symbol && ((Symbol) n).getComponent().getAssignedName().equals("Oscillator1")).query();
		// Clicks a point 12 by 8 inside the symbol, in its own coordinates, to select it.
		clickOn(osc.localToScreen(12, 8));
		// Gain1 is already taken, so the field turns red and Enter keeps Oscillator1.
		enter("assignedName", "Gain1");
		assertTrue(editor("assignedName").getStyle().contains("red"), "a name in use is rejected");
		push(KeyCode.ENTER);
		assertEquals("Oscillator1", osc.getComponent().getAssignedName());
		enter("assignedName", "Osc");
		push(KeyCode.ENTER);
		assertEquals("Osc", osc.getComponent().getAssignedName());
		// The symbol's Text nodes must show the new name, which is read on the FX thread.
		assertTrue(fx(() -> osc.lookupAll("Text").stream().anyMatch(t -> "Osc".equals(((javafx.scene.text.Text) t).getText()))), "symbol shows the new name");
		assertEquals("Osc", ((TextField) editor("assignedName")).getText());
		String d = osc.getComponent().getDescription();
		enter("description", "a tone");
		// The description field turns red: the schematic accepts only a change of name, and Enter
		// leaves the description as it was.
		assertTrue(editor("description").getStyle().contains("red"), "the schematic takes only the name");
		push(KeyCode.ENTER);
		assertEquals(d, osc.getComponent().getDescription());
	}

	/** Fills the open font chooser's form and adds the font to the design. */
	void addFont(String name, String file, String size, boolean bold) throws Exception {
		// The fields are set directly on the FX thread instead of typed; an empty file field means
		// a font given by name alone.
		String[][] fields = { { "#tfDesignName", name }, { "#tfFontName", "Arial" }, { "#tfFontFile", file }, { "#tfFontSize", size } };
		fx(() -> {
			for (String[] f : fields) ((TextField) dialog(f[0])).setText(f[1]);
			((CheckBox) dialog("#cbBold")).setSelected(bold);
		});
		clickOn(dialog("Add to design"));
	}

	@Test
	void colorAndFontChoosers() throws Exception {
		openProject(this);
		clickOn("Designer");
		view label = view("CTextLabel");
		VstGuiModel model = DesignerController.getInstance().getModel();
		clickOn(symbol(label));
		// a color clicked in the list, then Cancel: the property keeps its color
		clickOn(((HBox) editor("Back color")).getChildren().get(1)).clickOn(lookup((Node n) -> n instanceof Labeled && ((Labeled) n).getText() != null && ((Labeled) n).getText().endsWith(" labelcolor")).<Node>query());
		// Cancel after choosing a color in the list leaves the property unset.
		clickOn(dialog("Cancel"));
		assertNull(label.getProperty("Back color").getValue());

		// bold alone is a change of a font; a font changed by its name (no file) is the named one, not the selected one
		File ttf = new File(userHome, "Hydrophilia.ttf");
		// Copies a font file stored beside Symbol's class into the user home, replacing any
		// earlier copy.
		Files.copy(Symbol.class.getResourceAsStream("symbol/Hydrophilia.ttf"), ttf.toPath(), StandardCopyOption.REPLACE_EXISTING);
		font labelfont = model.findFont("labelfont");
		clickOn(((HBox) editor("Font")).getChildren().get(1));
		addFont("hydro", ttf.getPath(), "12", false);
		addFont("hydro", ttf.getPath(), "14", false);
		// Three adds with one name: the first creates hydro, the second changes its size, and the
		// third changes only bold, which still counts as a change.
		addFont("hydro", ttf.getPath(), "14", true);
		font hydro = model.findFont("hydro");
		assertEquals("true", hydro.getBold());
		// hydro clicked in the list, only its size changed: it keeps its file
		clickOn(lookup((Node n) -> n instanceof Labeled && "hydro".equals(((Labeled) n).getText())).<Node>query());
		fx(() -> ((TextField) dialog("#tfFontSize")).setText("16"));
		clickOn(dialog("Add to design"));
		assertNotNull(VstGuiModel.resolveFontFile(hydro), "font file of " + hydro);
		addFont("other", "", "12", false);
		font other = model.findFont("other");
		// Adding other again changes other itself to size 30; labelfont and hydro keep their
		// names.
		addFont("other", "", "30", false);
		assertEquals(List.of("labelfont", "hydro", "30"), List.of(labelfont.getName(), hydro.getName(), other.getSize()));
		clickOn(dialog("Cancel"));
		// Six adds were made: three for hydro, the size change to 16 and two for other. Each undo
		// takes one back, and Font stays labelfont throughout.
		for (int i = 0; i < 6; i++) undone(label.getProperty("Font"), "labelfont");
		assertNull(model.findFont("other"));
		assertNull(model.findFont("hydro"));

		// the chooser opened on a design without fonts (an exception on the FX thread fails the test)
		List<font> fonts = new ArrayList<>(model.getFonts());
		fx(() -> fonts.forEach(model::removeFont));
		clickOn(((HBox) editor("Font")).getChildren().get(1)).clickOn(dialog("Cancel"));
		// Puts back the fonts removed above, for the tests that follow.
		fx(() -> fonts.forEach(f -> model.addFont(f, false)));
	}

	@Test
	void paneAfterQuickSelectionAndEditorsOfOtherSelections() throws Exception {
		openProject(this);
		clickOn("Designer");
		view label = view("CTextLabel");
		clickOn(symbol(label));
		// one view selected, then none, within one event: the pane says the selection is empty
		Selection selection = DesignerController.getInstance().getSelection();
		DesignerSymbol knob = (DesignerSymbol) symbol(view("CAnimKnob"));
		// Select and clear run in one FX task, so the pane sees both changes within one event.
		fx(() -> {
			selection.select(knob);
			selection.clearSelection();
		});
		assertTrue(lookup("Selection empty").tryQuery().isPresent(), "message shown");

		// a color editor for a selection other than the designer's; options make a choice editor for a plain bean
		assertNotNull(fx(() -> new ColorPropertyEditor().createEditor(new ConfPanel(), label, new GridPane(), "Back color", new SimpleStringProperty(), null, true)));
		// Given an options array, the manager returns a choice editor even for a plain Object.
		assertTrue(PropertyEditorManager.getEditor(new Object(), new SimpleStringProperty(), new String[] { "a", "b" }) instanceof ChoicePropertyEditor);
	}
}
