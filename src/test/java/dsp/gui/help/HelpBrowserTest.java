/*
 * Drives the help browser and its content engine end to end. The first test opens help from the
 * main window's menu and walks the topic tree, the back, forward and home buttons, font scaling,
 * the search box and the reference pages. Pages load asynchronously, so after each step it polls
 * the web engine's location and rendered text. The other tests drive the engine from
 * HelpEngineBuilder directly: a rebuild after a library change, a provider with a topic that has
 * no content, and an SQL query on the help index run through a console loaded from FXML.
 */
package dsp.gui.help;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import dsp.gui.app.LibraryManager;
import dsp.gui.app.ProgramTestBase;
import dsp.gui.help.engine.HelpContentDataProvider;
import dsp.gui.help.engine.HelpContentDataProviderListener;
import dsp.gui.help.engine.HelpContentEngine;
import dsp.gui.help.engine.HelpEngineBuilder;
import dsp.gui.help.engine.Topic;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;

class HelpBrowserTest extends ProgramTestBase {

	/**
	 * Set from HelpBrowser.instance once help has been opened; page and open read it, so they work
	 * only after that.
	 */
	private HelpBrowser b;

	/**
	 * Polls for up to ten seconds until the browser's location equals location and the body's
	 * rendered text contains text. Both reads go through fx, so the WebEngine is touched only on
	 * the FX thread. A timeout throws and fails the test.
	 */
	private void page(String location, String text) throws Exception {
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> location.equals(fx(() -> b.contentPane.getEngine().getLocation()))
				&& String.valueOf(fx(() -> b.contentPane.getEngine().executeScript("document.body.innerText"))).contains(text));
	}

	/**
	 * Walks down from the tree root by title, expanding each match so that the cells below it get
	 * created, then clicks the cell whose text is the last title. Each title must exist at its
	 * level, or get() throws.
	 */
	private void open(String... path) throws Exception {
		fx(() -> {
			TreeItem<Topic> t = b.treePane.getRoot();
			// The assignment inside the parentheses moves t down one level, and the same statement
			// expands that child.
			for (String s : path) (t = t.getChildren().stream().filter(c -> c.getValue().getTitle().equals(s)).findFirst().get()).setExpanded(true);
		});
		// The lookup runs after the FX block has expanded the path, so the cell for the last
		// title, e.g. "Quick start" in open("Getting started", "Quick start"), is rendered and can
		// be clicked.
		clickOn(from(b.treePane).lookup((TreeCell<?> c) -> path[path.length - 1].equals(c.getText())).queryAs(TreeCell.class));
	}

	@Test
	void helpFromTheMainWindowShowsTopicsSearchComponentDocsAndFunctions() throws Exception {
		// Closes the dialog shown at start so that the main window's menu bar can be reached.
		clickOn("Cancel");
		MenuBar bar = lookup(".menu-bar").query();
		// Fires the first item with id miHelp found in any menu, without opening the menus by
		// mouse.
		fx(() -> bar.getMenus().stream().flatMap(m -> m.getItems().stream()).filter(i -> "miHelp".equals(i.getId())).findFirst().get().fire());
		b = HelpBrowser.instance;
		// The tree is filled asynchronously; four top-level topics means it has been built.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> b.treePane.getRoot() != null && b.treePane.getRoot().getChildren().size() == 4);
		assertTrue(fx(() -> b.contentPane.getEngine().getLocation()).endsWith("docs/index.html"));
		open("Getting started", "Quick start");
		page("search://file/docs/quickstart.html", "pick a template");
		open("Editing", "Designer");
		page("search://file/docs/designer.html", "plug-in screen");
		// "<" and ">" go back and forward in history: back returns from the designer page to
		// quickstart, and forward returns to designer.
		clickOn("<");
		page("search://file/docs/quickstart.html", "pick a template");
		clickOn(">");
		page("search://file/docs/designer.html", "plug-in screen");
		clickOn("Home");
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> fx(() -> b.contentPane.getEngine().getLocation()).endsWith("docs/index.html"));
		// A single click on A+ must give a font scale of 1.1.
		clickOn("A+");
		assertEquals(1.1, b.contentPane.getFontScale(), 1e-9);

		// Typing fires a search for each prefix, "s", "si" and "sig".
		clickOn(b.search.getEditor()).write("sig");
		// the results of "s" and "si" may come first: wait for those of "sig"
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> b.search.getItems().contains("All results") && b.search.getItems().contains("Gain"));
		clickOn("All results");
		page("search://search/sig", "Search results");

		open("Component reference", "Processing", "Gain");
		// Two waits on the same address: the page must show both the text written for the
		// component and the generated section.
		page("libdoc:Core:dsp/graph/components/Gain.md", "Multiplies its input by Gain");
		page("libdoc:Core:dsp/graph/components/Gain.md", "Generated documentation");
		// The first table on the page must mention "signal".
		assertTrue(String.valueOf(fx(() -> b.contentPane.getEngine().executeScript("document.querySelector('table').innerText"))).contains("signal"));

		open("Functions reference", "math", "sin");
		page("func://math/function/sin/1", "float sin(float x)");
	}

	@Test
	void aLibraryChangeRebuildsTheHelpWithoutDuplicatesAndKeepsItSearchable() throws Exception {
		HelpContentEngine engine = HelpEngineBuilder.buildEngine(null);
		// Only the library change and the rebuild below are measured, not the first build.
		engine.rebuild(); // waits for the build in progress
		// The library change is signalled on the FX thread, and the rebuild after it waits for the
		// build it triggers.
		fx(() -> LibraryManager.getInstance().notifyLibraryChanged());
		engine.rebuild();
		Topic functions = engine.getRootTopic().getChildren().stream().filter(t -> t.getTitle().equals("Functions reference")).findFirst().get();
		// Exactly three functions children; a rebuild that added topics to the old tree instead of
		// replacing them would show more.
		assertEquals(3, functions.getChildren().size());
		// After the rebuild the topic must still be found by a search for a word in its title.
		assertTrue(engine.search("reference", 0, 6).contains(functions));
	}

	@Test
	void aTopicWithoutContentLeavesTheTopicsAfterItSearchable() throws Exception {
		HelpContentEngine engine = HelpEngineBuilder.buildEngine(null);
		// The root is held in a one-element array so that the anonymous provider can read it and
		// the test can later set it to null, which a captured local variable would not allow.
		Topic[] root = { new Topic(null, "Notes", null) };
		// empty gets null from getContent; full is the only topic with text.
		Topic empty = new Topic(root[0], "Empty", "empty"), full = new Topic(root[0], "Full", "full");
		HelpContentDataProvider p = new HelpContentDataProvider() {
			public void refresh() {}
			public Topic getRootTopic() { return root[0]; }
			// Any content URI is answered with the URI itself.
			public String getContentByUri(String uri) { return uri; }
			public String getContent(Topic t) { return t == full ? "zebrafish" : null; }
			public void addListener(HelpContentDataProviderListener l) {}
		};
		// The provider is set on all three topics, the root included, before the engine sees them.
		for (Topic t : List.of(root[0], empty, full)) t.setProvider(p);
		root[0].addChild(empty);
		root[0].addChild(full);
		engine.rebuild(); // waits for the build in progress
		// Adding the provider and signalling a content change makes the next rebuild index the
		// Notes tree.
		engine.addProvider(p);
		engine.onContentChanged();
		engine.rebuild();
		// The search must find full even though empty, which has no content, comes before it.
		List<Topic> found = engine.search("zebrafish", 0, 6);
		root[0] = null; // the help as it was, for the other tests
		// Rebuilding with a null root puts the engine back before the assertion runs, so a failed
		// assertion still leaves it restored.
		engine.onContentChanged();
		engine.rebuild();
		assertEquals(List.of(full), found);
	}

	@Test
	void theSqlConsoleRunsAQueryOnTheHelpIndex() throws Exception {
		HelpEngineBuilder.buildEngine(null).rebuild(); // waits for the build in progress
		// A minimal FXML with Sql as controller: its children in order are the query area, the
		// result area and the button, which indices 0, 1 and 2 below rely on. The query counts
		// index rows for the word quick.
		Parent console = new FXMLLoader().load(new ByteArrayInputStream(("<?import javafx.scene.control.*?><?import javafx.scene.layout.*?><VBox xmlns:fx='http://javafx.com/fxml' fx:controller='dsp.gui.help.engine.Sql'>"
				+ "<TextArea fx:id='search' text=\"select count(*) from helpdata where word = 'quick'\"/><TextArea fx:id='result'/><Button onAction='#search'/></VBox>").getBytes()));
		// Firing the button runs the controller's search handler on the FX thread and fills the
		// result area.
		fx(() -> ((Button) console.getChildrenUnmodifiable().get(2)).fire());
		String result = ((TextArea) console.getChildrenUnmodifiable().get(1)).getText();
		// The result must be a single line: "1", a tab, then a positive count with no leading
		// zero, e.g. "1\t42\n".
		assertTrue(result.matches("1\t[1-9]\\d*\n"), result);
	}
}
