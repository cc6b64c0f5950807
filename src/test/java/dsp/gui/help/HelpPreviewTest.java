/*
 * Checks the welcome tab's browser and the help preview opened by clicking a component tile. js
 * runs a script on the FX thread. shows polls for up to ten seconds until the address ends as
 * expected and the body text contains the expected words, because pages load asynchronously. It
 * also checks that unticking the start-up box turns tips off in the current configuration, and
 * that each embedded page hides its header or top bar.
 */
package dsp.gui.help;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import dsp.gui.app.ProgramTestBase;
import dsp.gui.app.infra.Env;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

class HelpPreviewTest extends ProgramTestBase {

	private static Object js(WebEngine e, String script) throws Exception {
		return fx(() -> e.executeScript(script));
	}

	private static void shows(WebEngine e, String locationEnd, String text) throws Exception {
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> fx(() -> e.getLocation()).endsWith(locationEnd)
				&& String.valueOf(js(e, "document.body.innerText")).contains(text));
	}

	@Test
	void welcomeTabShowsTheQuickstartAndATileShowsItsDocs() throws Exception {
		WebEngine welcome = lookup("#browser").queryAs(WebView.class).getEngine();
		shows(welcome, "/docs/quickstart.html", "pick a template");
		// The welcome page hides its header by inline style.
		assertEquals("none", js(welcome, "document.getElementsByTagName('header')[0].style.display"));
		CheckBox tips = lookup("#cbShowOnStartup").queryAs(CheckBox.class);
		assertTrue(tips.isSelected());
		clickOn(tips).clickOn("Close");
		assertFalse(Env.getCurrentConf().tips.isEnabled());

		// Only a label whose parent class is Tile is clicked, so any other "Oscillator" text in
		// the window is skipped.
		clickOn(lookup((Label l) -> "Oscillator".equals(l.getText()) && l.getParent().getClass().getSimpleName().equals("Tile")).queryAs(Label.class));
		WebEngine preview = HelpPreview.getInstance().webView.getEngine();
		shows(preview, "libdoc:Core:dsp/graph/components/Oscillator.md", "A sine, saw or square oscillator");
		shows(preview, "libdoc:Core:dsp/graph/components/Oscillator.md", "Generated documentation");
		assertEquals("none", js(preview, "document.getElementById('topbar').style.display"));
	}
}
