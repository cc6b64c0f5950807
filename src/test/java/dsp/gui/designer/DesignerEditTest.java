/*
 * Drives the designer tab of the running program with the mouse, keys and context menus. It checks
 * the symbols on screen against the model views behind them: origins, sizes, parent containers,
 * stacking order and resources. All tests share one program run; the static started flag cancels
 * the start dialog only once. Each test first clicks Designer and takes the current DesignerView.
 * Helpers find containers by their order among the view's children, symbols by class and style,
 * palette tiles, and design-tree cells. section opens an accordion pane and waits out its
 * animation before any click. Some tests reset the design with newDesign.
 */
package dsp.gui.designer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.robot.Motion;
import org.testfx.util.WaitForAsyncUtils;

import dsp.graph.ControlPort;
import dsp.gui.actions.designer.AddResourceAction;
import dsp.gui.actions.designer.SelectionMoveAction;
import dsp.gui.actions.schematic.ExportControlPortAction;
import dsp.gui.app.DspAppController;
import dsp.gui.app.ProgramTestBase;
import dsp.gui.app.infra.Env;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.bitmap;
import dsp.gui.designer.model.font;
import dsp.gui.designer.model.classes.cviewcontainer;
import dsp.gui.designer.model.propHelper;
import dsp.gui.designer.model.view;
import dsp.gui.schematic.SchematicController;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Labeled;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.paint.Color;

/** The designer of the main window, from the program's start (New dialog cancelled). */
class DesignerEditTest extends ProgramTestBase {

	/**
	 * Static, because JUnit makes a new instance for each test while the start dialog appears only
	 * once per program run.
	 */
	static boolean started;
	DesignerView view;

	@BeforeEach
	void openDesigner() throws Exception {
		if (!started) {
			Env.getCurrentConf().put("updateUrl", "http://127.0.0.1:9/");
			clickOn("Cancel");
			started = true;
		}
		clickOn("Designer");
		// Monocle gives the focus back to no window when a dialog closes
		fx(() -> DspAppController.getStage().requestFocus());
		view = DesignerController.getInstance().getView();
	}

	DesignerContainerSymbol container(int i) {
		// The index counts only container symbols, in child order; get throws if there are fewer
		// than i+1 containers.
		return (DesignerContainerSymbol) view.getChildren().stream().filter(n -> n instanceof DesignerContainerSymbol).collect(Collectors.toList()).get(i);
	}

	static List<DesignerSymbol> syms(DesignerContainerSymbol c) {
		return c.getChildren().stream().filter(n -> n instanceof DesignerSymbol).map(n -> (DesignerSymbol) n).collect(Collectors.toList());
	}

	static DesignerSymbol sym(DesignerContainerSymbol c, String vclass, String style) {
		// The first symbol matching both class and style is returned; get throws if none matches.
		return syms(c).stream().filter(s -> s.getView().getVclass().equals(vclass) && s.getView().getStyle().equals(style)).findFirst().get();
	}

	static Point2D origin(DesignerSymbol s) {
		// Origins are kept in the view as strings such as "445,5" and parsed into a Point2D here.
		return propHelper.parsePoint(s.getView().getOrigin());
	}

	Node tile(String vclass) {
		return lookup(n -> n instanceof DesignerAccordionController.Tile && ((DesignerAccordionController.Tile) n).view.getVclass().equals(vclass)).query();
	}

	void ctrl(KeyCode k) {
		press(KeyCode.CONTROL).type(k).release(KeyCode.CONTROL);
	}

	/** Opens a section of the designer's accordion and waits until the sections' open/close animation is over: a click during it misses what moves. */
	static void section(FxRobot r, String id) throws Exception {
		TitledPane tp = r.lookup(id).query();
		// Clicking the title of an open pane would close it again, so the click happens only when
		// the pane is collapsed.
		if (!tp.isExpanded()) r.clickOn(tp.lookup(".title"));
		Accordion a = (Accordion) tp.getParent();
		double head = tp.lookup(".title").getLayoutBounds().getHeight();
		// The open pane has settled when its height reaches the accordion's height minus one title
		// bar for each other pane, less half a pixel. An accordion 600 high with 3 panes and
		// titles 25 high needs a height of at least 549.5.
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> fx(() -> tp.getHeight() >= a.getHeight() - (a.getPanes().size() - 1) * head - 0.5));
	}

	void menu(Node on, String... items) {
		// Each item is then looked up only among Labeled nodes of popup windows that are showing,
		// so text in the main window is not clicked. The horizontal-first motion moves the pointer
		// across before down, not diagonally.
		rightClickOn(on);
		for (String item : items)
			clickOn(lookup(n -> n instanceof Labeled && item.equals(((Labeled) n).getText()) && n.getScene() != null && n.getScene().getWindow() instanceof javafx.stage.PopupWindow && n.getScene().getWindow().isShowing()).<Node>query(), Motion.HORIZONTAL_FIRST);
	}

	/** A font added again under its name keeps its file; a design read into a model gives its own resource names. */
	@Test
	void fontAddedAgainKeepsItsFileAndAReadDesignNamesItsOwnResources() throws Exception {
		VstGuiModel model = DesignerController.getInstance().getModel();
		File ttf = new File(DspAppController.getProjectFolder(true), "mine.ttf");
		// A one-byte file; only its existence is checked later.
		java.nio.file.Files.write(ttf.toPath(), new byte[] { 1 });
		// The same font name is added twice through the undo manager.
		for (int i = 0; i < 2; i++) {
			font f = new font();
			f.setName("mine");
			f.setFontfile(ttf.getAbsolutePath());
			fx(() -> DesignerController.getInstance().getUndoManager().execute(new AddResourceAction(model, f)));
		}
		assertTrue(ttf.exists(), "the font file is kept");
		// The second add must not give a second font of that name.
		assertEquals(1, model.getFontNames().stream().filter("mine"::equals).count());

		// The copy starts with the model's colours; restoreFromString must replace them with those
		// of the read design.
		VstGuiModel read = model.copyModel();
		assertFalse(read.getColorNames().isEmpty());
		read.restoreFromString("<vstgui-ui-description version=\"1\"><template name=\"view\"/></vstgui-ui-description>");
		// The read design declares no resources, so both lists end up empty rather than inherited
		// from the copy.
		assertEquals(List.of(), read.getColorNames());
		assertEquals(List.of(), read.getFontNames());
	}

	/** A design whose knob bitmap has no file opens, and a tooltip with quotes and an ampersand is saved and opened again. */
	@Test
	void openAKnobWithoutBitmapFileAndSaveATooltipWithQuotes() throws Exception {
		// Copies the Sine example into a new Knobs project. Its design gains a bitmap entry "gone"
		// whose file does not exist, and a CKnob view using it.
		File sine = new File(dsp.System.getProjectsHome(), "examples/Sine"), dir = new File(dsp.System.getProjectsHome(), "examples/Knobs");
		dir.mkdirs();
		java.nio.file.Files.copy(new File(sine, "Sine.dgml").toPath(), new File(dir, "Knobs.dgml").toPath());
		// The second replace turns the first self-closing view with that style into one that holds
		// the knob.
		java.nio.file.Files.writeString(new File(dir, "Knobs.dgml.des").toPath(), java.nio.file.Files.readString(new File(sine, "Sine.dgml.des").toPath())
				.replace("</bitmaps>", "<bitmap name=\"gone\" path=\"gone.png\"/></bitmaps>")
				.replace("style=\"basic: default\"/>", "style=\"basic: default\"><view class=\"CKnob\" origin=\"445,5\" size=\"30,30\" bitmap=\"gone\"/></view>"));
		File project = new File(dir, "Knobs.dgml");
		fx(() -> DspAppController.getProject().open(project));
		assertTrue(syms(container(0)).stream().anyMatch(s -> s instanceof DesignerPotSymbol), "the knob is shown");
		assertTrue(resourceTexts().contains("gone"));
		// Quotes, an ampersand and angle brackets all need escaping in XML; the save and reopen
		// must give the same text back.
		String tip = "say \"hi\" & <go>";
		view knob = syms(container(0)).get(0).getView();
		fx(() -> knob.setTooltip(tip));
		fx(() -> DspAppController.getProject().save());
		fx(() -> DspAppController.getProject().open(project));
		view read = syms(container(0)).get(0).getView();
		// A different view object shows that the design was read again from disk.
		assertNotSame(knob, read, "the saved design is read");
		assertEquals(tip, read.getTooltip());
	}

	@Test
	void addControlsByDragThenEditWithMouseKeysAndMenus() throws Exception {
		DesignerContainerSymbol c = container(0);
		section(this, "#tpComponents");
		// i counts dropped tiles and lays them out four per row, 110 px apart across and 90 px
		// down. The sixth tile (i = 5) lands at (130, 110) in c.
		int n = syms(c).size(), i = 0;
		// Every palette tile except CViewContainer is dropped into c; the assertion expects ten of
		// them.
		for (Node t : lookup(t -> t instanceof DesignerAccordionController.Tile).queryAll())
			if (!((DesignerAccordionController.Tile) t).view.getVclass().equals("CViewContainer"))
				drag(t, MouseButton.PRIMARY).dropTo(c.localToScreen(20 + i % 4 * 110, 20 + i++ / 4 * 90));
		assertEquals(n + 10, syms(c).size(), "each control tile dropped");
		DesignerSymbol knob = sym(c, "CAnimKnob", "basic: default");
		clickOn(knob);
		assertEquals(Set.of(knob), view.getSelection().getSelectables());
		Point2D o = origin(knob);
		drag(knob).dropBy(30, 20);
		// A drag moves the origin by exactly the mouse offset; the Right key then adds 10 to x.
		assertEquals(o.add(30, 20), origin(knob));
		type(KeyCode.RIGHT);
		assertEquals(o.add(40, 20), origin(knob));
		Bounds b = knob.localToScreen(knob.getBoundsInLocal());
		// Dragging from 2 px inside the bottom-right corner resizes the knob instead of moving it:
		// 40 by 40 grows by (20, 10) to 60 by 50.
		drag(b.getMaxX() - 2, b.getMaxY() - 2).dropBy(20, 10);
		assertEquals(new Point2D(60, 50), propHelper.parsePoint(knob.getView().getSize()));
		// The undo reverts only the resize, back to 40 by 40.
		ctrl(KeyCode.Z);
		assertEquals(new Point2D(40, 40), propHelper.parsePoint(knob.getView().getSize()));
		n = syms(c).size();
		// Copy and paste add one symbol, and the cut that follows takes one away again.
		ctrl(KeyCode.C);
		ctrl(KeyCode.V);
		assertEquals(n + 1, syms(c).size(), "paste");
		ctrl(KeyCode.X);
		assertEquals(n, syms(c).size(), "cut");
		// The remaining knob is deleted with the Delete key; one undo brings it back.
		clickOn(sym(c, "CAnimKnob", "basic: default")).type(KeyCode.DELETE);
		assertEquals(n - 1, syms(c).size(), "delete");
		ctrl(KeyCode.Z);
		assertEquals(n, syms(c).size(), "undo");

		// several: distribute and align from the context menu
		DesignerSymbol rocker = sym(c, "CRockerSwitch", "basic: default"), slider = sym(c, "CSlider", "basic: default"),
				onoff = sym(c, "COnOffButton", "basic: default");
		clickOn(rocker);
		press(KeyCode.CONTROL).clickOn(slider).clickOn(onoff).release(KeyCode.CONTROL);
		menu(rocker, "Align", "Distribute Horizontally");
		// The slider is taken as 20 wide, and the switch and rocker as 32 each, 84 in all. The
		// slider lies leftmost and the rocker rightmost. If the slider is at 0 and the rocker at
		// 300, the span is 332 and the gap is (332 − 84) / 2 = 124, so the switch must sit at 0 +
		// 20 + 124 = 144.
		double gap = (origin(rocker).getX() + 32 - origin(slider).getX() - 84) / 2;
		assertEquals(origin(slider).getX() + 20 + gap, origin(onoff).getX(), 0.01);
		menu(rocker, "Align", "Align Top");
		assertEquals(origin(rocker).getY(), origin(slider).getY());
		assertEquals(origin(rocker).getY(), origin(onoff).getY());

		// one: arrange and set style
		clickOn(rocker);
		menu(rocker, "Arrange", "Send to back");
		// Send to back puts the symbol first among c's children and its view first in the
		// container's model list, so both orders agree.
		assertEquals(0, c.getChildren().indexOf(rocker));
		assertSame(rocker.getView(), ((cviewcontainer) c.getView()).getViews().get(0));
		DesignerSymbol hswitch = sym(c, "CHorizontalSwitch", "basic: default");
		clickOn(hswitch);
		// Applying a style changes the view's bitmap and size along with the style name.
		menu(hswitch, "Set style...", "basic: Rotary");
		assertEquals("rotary", hswitch.getView().getBitmap());
		assertEquals("40,40", hswitch.getView().getSize());
	}

	@Test
	void designTreeSelectsAndMovesViewsAndResourcesAreAdded() throws Exception {
		DesignerContainerSymbol c = container(0);
		// A container dropped on the view itself, outside c, becomes the second container.
		drag(tile("CViewContainer"), MouseButton.PRIMARY).dropTo(view.localToScreen(560, 40));
		DesignerContainerSymbol c2 = container(1);
		drag(tile("COnOffButton"), MouseButton.PRIMARY).dropTo(c.localToScreen(420, 240));
		// The newest symbol is the last in c's symbol list.
		view button = syms(c).get(syms(c).size() - 1).getView();
		// a view dragged with the mouse into another container, and its undo
		drag(tile("CAnimKnob"), MouseButton.PRIMARY).dropTo(c.localToScreen(300, 240));
		DesignerSymbol knob = syms(c).get(syms(c).size() - 1);
		Point2D o = origin(knob);
		// Dropping the knob over c2 moves both the symbol and its model view there; the undo must
		// restore the parent and the origin.
		drag(knob).dropTo(c2.localToScreen(40, 40));
		assertSame(c2, knob.getParent());
		assertTrue(((cviewcontainer) c2.getView()).getViews().contains(knob.getView()));
		ctrl(KeyCode.Z);
		assertSame(c, knob.getParent());
		assertTrue(((cviewcontainer) c.getView()).getViews().contains(knob.getView()));
		assertEquals(o, origin(knob));
		section(this, "#tpDesign");
		// Expands c's node in the design tree, so that a cell for the button exists.
		clickOn(cell(c.getView()).lookup(".tree-disclosure-node"));
		clickOn(cell(button));
		// Selecting a cell in the design tree selects the matching symbol in the view.
		assertEquals(button, ((DesignerSymbol) view.getSelection().getSelectables().iterator().next()).getView());
		// Dropping one tree cell on a container's cell moves the view in the model, and a symbol
		// for it appears in c2.
		drag(cell(button), MouseButton.PRIMARY).dropTo(cell(c2.getView()));
		assertTrue(((cviewcontainer) c2.getView()).getViews().contains(button));
		assertTrue(syms(c2).stream().anyMatch(s -> s.getView() == button));

		section(this, "#tpResources");
		clickOn("#bAddColor");
		// The colour picker and the name field are looked up outside the main stage, in the dialog
		// that the Add colour button opens.
		fx(() -> lookup(n -> n instanceof ColorPicker && n.getScene().getWindow() != DspAppController.getStage()).<ColorPicker>query().setValue(Color.RED));
		clickOn(lookup(".text-field").match(n -> n.getScene().getWindow() != DspAppController.getStage()).<Node>query()).write("red");
		clickOn("Add to design");
		clickOn("Cancel");
		assertNotNull(DesignerController.getInstance().getModel().findColor("red"));
		assertTrue(resourceTexts().contains("red"));

		// a FileChooser cannot be driven headless: what BitmapPropertyEditor.chooseBitmap does after it
		File png = new File(userHome, "dot.png");
		// A 4 by 4 image, written as the bitmap file.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, 2), "png", png);
		fx(() -> {
			// The bitmap resource uses the name and path of the file returned by addToProject.
			File added = DspAppController.addToProject(png);
			bitmap bmp = new bitmap();
			bmp.setName(added.getName());
			bmp.setPath(added.getAbsolutePath());
			DesignerController.getInstance().getUndoManager().execute(new AddResourceAction(DesignerController.getInstance().getModel(), bmp));
		});
		assertTrue(resourceTexts().contains("dot.png"));
	}

	@Test
	void chooseAnotherThemeAndBack() throws Exception {
		DesignerContainerSymbol c = container(0);
		section(this, "#tpComponents");
		clickOn(lookup("#cbThemeChoice").<Node>query());
		// Choosing another theme changes the container's style and fill, the model's theme
		// property, the path of the knob bitmap and a line of the resource tree.
		clickOn("grey");
		assertEquals("grey: default", c.getView().getStyle());
		assertEquals(Color.rgb(200, 200, 200), fill(c));
		assertEquals("grey", DesignerController.getInstance().getModel().getCustomProperty("spektar.theme", null));
		assertTrue(VstGuiModel.resolveBitmapFile(DesignerController.getInstance().getModel().findBitmap("knob")).getPath().contains("grey"));
		assertTrue(resourceTexts().contains("Theme: grey"));
		clickOn(lookup("#cbThemeChoice").<Node>query());
		clickOn("basic");
		assertEquals("basic: default", c.getView().getStyle());
		assertEquals(Color.rgb(48, 48, 56), fill(c));
	}

	/** The menu of several views, Font and Delete of the resources, moving a container with a control, back colour, Open and export. */
	@Test
	void severalViewsMenuFontDeleteMixedMoveBackColourOpenAndExport() throws Exception {
		section(this, "#tpComponents");
		drag(tile("CViewContainer"), MouseButton.PRIMARY).dropTo(view.localToScreen(20, 320));
		// reduce keeps the last container, the one just dropped.
		DesignerContainerSymbol c = view.getChildren().stream().filter(n -> n instanceof DesignerContainerSymbol).map(n -> (DesignerContainerSymbol) n).reduce((a, b) -> b).get();
		drag(tile("CTextLabel"), MouseButton.PRIMARY).dropTo(c.localToScreen(20, 20));
		drag(tile("COnOffButton"), MouseButton.PRIMARY).dropTo(c.localToScreen(120, 20));
		// The label comes first and the button second, in drop order.
		DesignerSymbol label = syms(c).get(0), button = syms(c).get(1);
		// The label is given a size of its own, so that the reset has something to change.
		fx(() -> label.getView().setSize("100,30"));
		clickOn(label);
		press(KeyCode.CONTROL).clickOn(button).release(KeyCode.CONTROL);
		// The reset acts on both selected views, and one undo reverts all of it.
		menu(button, "Reset to defaults");
		assertEquals("80,20", label.getView().getSize());
		ctrl(KeyCode.Z);
		assertEquals("100,30", label.getView().getSize(), "one undo");
		int n = syms(c).size();
		menu(button, "Copy");
		menu(button, "Paste");
		// Both selected views were copied, so the paste adds two symbols.
		assertEquals(n + 2, syms(c).size(), "paste");
		// The Delete entry of the pasted button's menu makes the count drop by two.
		menu(syms(c).stream().filter(s -> s != button && s.getView().getVclass().equals("COnOffButton")).findFirst().get(), "Delete");
		assertEquals(n, syms(c).size(), "delete");
		clickOn(label);
		press(KeyCode.CONTROL).clickOn(button).release(KeyCode.CONTROL);
		menu(button, "Cut");
		assertEquals(n - 2, syms(c).size(), "cut");
		// Undoes the cut, so the label and button are back for the steps below.
		ctrl(KeyCode.Z);

		// a container and a control moved together, undone
		Point2D oc = origin(c), ob = origin(button);
		// A click on an empty spot inside c selects the container; Ctrl-click adds the button, so
		// one drag moves both, and one undo restores both origins.
		clickOn(c.localToScreen(100, 80));
		press(KeyCode.CONTROL).clickOn(button).release(KeyCode.CONTROL);
		drag(button).dropBy(20, 10);
		assertNotEquals(oc, origin(c));
		ctrl(KeyCode.Z);
		assertEquals(oc, origin(c));
		assertEquals(ob, origin(button));

		// The back colour is given as a resource name, "accent", and the label's background shape
		// takes that colour.
		fx(() -> label.getView().getProperty("Back color").setValue("accent"));
		assertEquals(Color.rgb(255, 140, 0), label.backgroundShape.getFill());

		section(this, "#tpResources");
		clickOn("#bAddFont");
		// Select-all first, so the typed name replaces the default one.
		clickOn("#tfDesignName").press(KeyCode.CONTROL).type(KeyCode.A).release(KeyCode.CONTROL).write("bold20");
		clickOn("Add to design");
		clickOn("Cancel");
		VstGuiModel model = DesignerController.getInstance().getModel();
		assertNotNull(model.findFont("bold20"));
		TreeView<Object> tree = lookup("#treeResources").query();
		fx(() -> {
			// The fonts are the second child of the root's first child, in model order, so the
			// last one is the font just added. Its parents are expanded so the item is shown
			// before it is selected.
			TreeItem<Object> font = tree.getRoot().getChildren().get(0).getChildren().get(1).getChildren().get(model.getFonts().size() - 1);
			font.getParent().getParent().setExpanded(true);
			font.getParent().setExpanded(true);
			tree.getSelectionModel().select(font);
		});
		clickOn("#bDeleteResource");
		assertNull(model.findFont("bold20"));

		// Open, then export and unexport a control: the resource tree and the control tags follow
		fx(() -> DspAppController.getProject().open(new File(dsp.System.getProjectsHome(), "examples/Sine/Sine.dgml")));
		assertTrue(resourceTexts().contains("Design: Sine.dgml"));
		// Exporting the oscillator's first control adds a control tag named Freq to the design;
		// unexporting it leaves no tags.
		ControlPort freq = SchematicController.getInstance().getModel().getGraph().getComponent("Oscillator1").getControlsOnly().get(0);
		fx(() -> DspAppController.getInstance().getSchematicUndoManager().execute(new ExportControlPortAction(freq, true)));
		assertEquals("Freq", DesignerController.getInstance().getModel().getControlTags().get(0).getName());
		fx(() -> DspAppController.getInstance().getSchematicUndoManager().execute(new ExportControlPortAction(freq, false)));
		assertTrue(DesignerController.getInstance().getModel().getControlTags().isEmpty());
		section(this, "#tpComponents");
	}

	static Object fill(DesignerContainerSymbol c) throws Exception {
		return fx(() -> {
			// Lays the container out first, so that its background reflects the latest style; only
			// the first fill is read.
			c.layout();
			BackgroundFill f = c.getBackground().getFills().get(0);
			return f.getFill();
		});
	}

	TreeCell<?> cell(Object element) throws Exception {
		// Matches by identity (==) with the entry's element, so a distinct but equal view does not
		// match.
		Predicate<Node> p = n -> n instanceof TreeCell && ((TreeCell<?>) n).getItem() instanceof DesignerAccordionController.DesignTreeEntry
				&& ((DesignerAccordionController.DesignTreeEntry) ((TreeCell<?>) n).getItem()).element == element;
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> lookup(p).tryQuery().isPresent()); // the tree lays its cells out on a later pulse
		return lookup(p).query();
	}

	List<String> resourceTexts() throws Exception {
		return fx(() -> texts(lookup("#treeResources").<TreeView<Object>>query().getRoot(), new java.util.ArrayList<>()));
	}

	static List<String> texts(TreeItem<Object> item, List<String> out) {
		// Depth first, each item before its children. Every item's value must be a
		// ResourceTreeEntry, or the cast throws.
		out.add(((DesignerAccordionController.ResourceTreeEntry) item.getValue()).text);
		item.getChildren().forEach(i -> texts(i, out));
		return out;
	}

	/** A control deleted from, or pasted into, a second container comes back there on undo and redo; a view moved into another container lands at the start point. */
	@Test
	void deleteAndPasteInASecondContainerUndoAndRedoThere() throws Exception {
		newDesign();
		section(this, "#tpComponents");
		DesignerContainerSymbol c = container(0);
		drag(tile("CViewContainer"), MouseButton.PRIMARY).dropTo(view.localToScreen(560, 40));
		DesignerContainerSymbol c2 = container(1);
		drag(tile("COnOffButton"), MouseButton.PRIMARY).dropTo(c2.localToScreen(40, 40));
		DesignerSymbol button = syms(c2).get(0);
		Point2D o = origin(button);
		// Delete and undo must put the button back in c2, not in c, with the same origin and the
		// same parent view in the model.
		clickOn(button).type(KeyCode.DELETE);
		ctrl(KeyCode.Z);
		assertSame(c2, button.getParent(), "delete undone");
		assertSame(c2.getView(), button.getView().getParentView());
		assertEquals(o, origin(button));
		clickOn(button);
		ctrl(KeyCode.C);
		ctrl(KeyCode.V);
		ctrl(KeyCode.Z);
		// Ctrl+Y redoes the undone paste, which must land in c2 again, both as a symbol and in the
		// model list.
		ctrl(KeyCode.Y);
		assertEquals(2, syms(c2).size(), "paste redone");
		assertEquals(2, ((cviewcontainer) c2.getView()).getViews().size());
		clickOn(button);
		// Moves the button into c directly through the undo manager; the origin must come out at
		// exactly 100,50.
		fx(() -> DesignerController.getInstance().getUndoManager().execute(new SelectionMoveAction(view, view.model, c, button, 100, 50, 0, 0)));
		// The move's effects reach the scene in later FX events, so these are drained before
		// checking.
		WaitForAsyncUtils.waitForFxEvents();
		assertSame(c, button.getParent());
		assertEquals(new Point2D(100, 50), origin(button));
		newDesign();
	}

	/** Containers stack in the order of the view's list after a new design, drops, Arrange and an undone key move; a control dropped where two containers lie goes into the upper one. */
	@Test
	void containersStackInListOrderAndTheUpperOneTakesADrop() throws Exception {
		newDesign();
		section(this, "#tpComponents");
		DesignerContainerSymbol c = container(0);
		stacked(c);
		// Each dropped container becomes the first in the list, so c3, then c2, then c.
		drag(tile("CViewContainer"), MouseButton.PRIMARY).dropTo(view.localToScreen(560, 40));
		drag(tile("CViewContainer"), MouseButton.PRIMARY).dropTo(view.localToScreen(560, 200));
		DesignerContainerSymbol c2 = container(1), c3 = container(2);
		stacked(c3, c2, c);
		// Bring forward swaps c with the container just above it; Bring to front moves c2 to the
		// head of the list.
		menu(c, "Arrange", "Bring forward");
		stacked(c3, c, c2);
		menu(c2, "Arrange", "Bring to front");
		stacked(c2, c3, c);
		// c3 is moved over c but stays above it in the list, so the button dropped there must go
		// into c3.
		drag(c3).dropTo(c.localToScreen(360, 230));
		drag(tile("COnOffButton"), MouseButton.PRIMARY).dropTo(c3.localToScreen(20, 20));
		assertEquals(1, syms(c3).size(), "dropped into the upper container");
		// A click inside c3 selects it, the Right key moves it, and the undo reloads the design.
		// The list must still hold three containers, and each must still be a child of the view.
		clickOn(c3.localToScreen(150, 80)).type(KeyCode.RIGHT);
		ctrl(KeyCode.Z);
		assertEquals(3, view.symbols.size(), "an undone key move loads the design again");
		assertTrue(view.getChildren().containsAll(view.symbols));
		newDesign();
		c = container(0);
		// With a single container, Send to back leaves the list as it was.
		menu(c, "Arrange", "Send to back");
		stacked(c);
	}

	/** A new design, the designer's trees refreshed as the program does after it. */
	static void newDesign() throws Exception {
		fx(() -> {
			// Clears the design and refreshes both trees on the FX thread.
			DesignerController.getInstance().clearDesign();
			DesignerAccordionController.getInstance().refresh();
			DesignerAccordionController.getInstance().refreshResourceTree();
		});
	}

	/** The containers' list, top first, and view orders that follow it. */
	void stacked(DesignerContainerSymbol... top) {
		// The list must equal the given order, top first, with strictly increasing view orders
		// along it. In JavaFX a smaller view order is drawn in front.
		assertEquals(List.of(top), view.symbols);
		for (int i = 1; i < top.length; i++)
			assertTrue(top[i - 1].getViewOrder() < top[i].getViewOrder(), "view orders follow the list");
	}
}
