/*
 * Drives the Help menu's About and Licence dialogs and checks what they show, and that a made-up
 * key leaves the program unlicensed.
 */
package dsp.gui.app;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import dsp.gui.app.infra.Env;
import javafx.scene.control.Label;
import javafx.scene.web.WebView;

/** About and Licence, from the Help menu. */
class AboutLicenceTest extends ProgramTestBase {

	@Test
	void aboutShowsProductVersionAndYear() throws Exception {
		// Closes the New dialog shown at start so the main window's menus can be clicked.
		clickOn("Cancel");
		clickOn("Help").clickOn("About...");
		WebView about = lookup("#aboutView").queryAs(WebView.class);
		String year = "" + Calendar.getInstance().get(Calendar.YEAR);
		// The page loads asynchronously in the web view, so its text is polled for up to 10
		// seconds; the expected year comes from the current calendar.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> {
			String text = String.valueOf(fx(() -> about.getEngine().executeScript("document.body.innerText")));
			return text.contains("Wavetool") && text.contains("Version " + Main.version) && text.contains(year);
		});
		clickOn("#bClose");
		assertFalse(lookup("#aboutView").tryQuery().isPresent());
	}

	@Test
	void aMadeUpKeyIsRefusedAndTheProgramStaysUnlicensed() throws Exception {
		// Cancel is clicked only while the New dialog's #bCreate button is present.
		if (lookup("#bCreate").tryQuery().isPresent()) clickOn("Cancel");
		clickOn("Help").clickOn("Licence...");
		clickOn("#tfEmail").write("me@example.org").clickOn("#taKey").write("ABCD-1234-EFGH-5678");
		clickOn("#bRegister");
		assertTrue(lookup("Invalid key, email or product version").tryQuery().isPresent());
		clickOn("OK").clickOn("#bClose");
		// A refused key must leave both the licence flag and the stored e-mail unset, and a new
		// project still shows the non-commercial notice.
		assertFalse(DspAppController.getInstance().isLicensed());
		assertNull(Env.getCurrentConf().licenseemail.getValue());
		clickOn("File").clickOn("New...");
		assertTrue(lookup("#lInfo").queryAs(Label.class).getText().contains("Non-commercial use only"));
		clickOn("Cancel");
	}
}
