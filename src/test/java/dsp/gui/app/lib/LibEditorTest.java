/*
 * Installs two libraries through the Library editor and then removes one of them. The first comes
 * from a zip written to a file named extra.jar. The second is downloaded from an in-process
 * HttpServer on a free local port. After each step the test checks the installed list, the
 * component palette, the status label and library/libraries.xml. A slow endpoint then feeds a
 * download that is cancelled while it runs. The libs and inPalette helpers read the UI on the FX
 * thread. Every step after a click is polled with waitFor, since install, download and removal
 * finish later.
 */
package dsp.gui.app.lib;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import com.sun.net.httpserver.HttpServer;

import dsp.gui.app.DspAppController;
import dsp.gui.app.ProgramTestBase;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TitledPane;

/** Tools>Library editor installs a library from a file and from a URL (download dialog), and removes one. */
class LibEditorTest extends ProgramTestBase {

	/** A library zip holding one item of a core component class. */
	static byte[] library(String name) throws Exception {
		// Builds the zip in memory with one entry, library.xml, declaring one Gain component. For
		// name "Extra" the component is ExtraGain, in a palette section called Extra.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("library.xml"));
			z.write(("<library name=\"" + name + "\" type=\"Extended\"><component class=\"dsp.graph.components.Gain\" name=\"" + name
					+ "Gain\" category=\"" + name + "\" description=\"A gain.\"/></library>").getBytes(StandardCharsets.UTF_8));
		}
		return b.toByteArray();
	}

	@SuppressWarnings("unchecked")
	List<String> libs() throws Exception {
		ListView<String> list = lookup("#lInstalledLibs").queryAs(ListView.class);
		// Copies the items on the FX thread, so the caller holds a snapshot that later list
		// changes don't alter.
		return fx(() -> List.copyOf(list.getItems()));
	}

	boolean inPalette(String section, String tile) throws Exception {
		// Both must hold: an accordion section with that title, and a label with the tile text
		// inside a node whose class is simply named Tile.
		return fx(() -> DspAppController.getInstance().getLibraryAccordion().getChildren().stream().anyMatch(n -> ((TitledPane) n).getText().equals(section)))
				&& lookup((Label l) -> tile.equals(l.getText()) && l.getParent().getClass().getSimpleName().equals("Tile")).tryQuery().isPresent();
	}

	@Test
	void installFromFileAndUrlThenRemove() throws Exception {
		File jar = new File(userHome, "extra.jar");
		Files.write(jar.toPath(), library("Extra"));
		byte[] zip = library("Net");
		// Port 0 lets the system pick a free port, read back through getAddress when the URLs are
		// built.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/libs/net.zip", ex -> {
			ex.sendResponseHeaders(200, zip.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(zip);
			}
		});
		server.createContext("/libs/slow.zip", ex -> {
			// Announces a million bytes but sends 100 bytes every 50 ms, at most 100000 bytes over
			// about 50 seconds, so the download is still running when it is cancelled. The empty
			// catch ends the handler once writing fails or the thread is interrupted.
			ex.sendResponseHeaders(200, 1000000);
			try (OutputStream out = ex.getResponseBody()) {
				for (int i = 0; i < 1000; i++, out.flush(), Thread.sleep(50)) out.write(new byte[100]);
			} catch (Exception stopped) {
			}
		});
		server.start();
		// The server is stopped in finally, even when an assertion fails.
		try {
			clickOn("Cancel");
			clickOn("Tools").clickOn("Library editor...");
			assertNotNull(window("Library editor"));
			// The list is treated as loaded once the "User" library appears in it.
			WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> libs().contains("User"));

			clickOn("#tfFile").write(jar.getAbsolutePath());
			clickOn("#bAddFile");
			WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> libs().contains("Extra") && inPalette("Extra", "ExtraGain"));
			assertEquals("Library added.", lookup("#lStatus").queryAs(Label.class).getText());

			clickOn("From URL");
			clickOn("#tfUrl").write("http://localhost:" + server.getAddress().getPort() + "/libs/net.zip");
			clickOn("#bAddUrl");
			// The download dialog has finished when its progress is 1, its status reads Done and
			// its button has turned into Close.
			WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> fx(() -> lookup("#pbProgress").tryQuery().isPresent()
					&& lookup("#pbProgress").queryAs(ProgressBar.class).getProgress() == 1
					&& "Done".equals(lookup("#tfStatus").queryAs(Label.class).getText())
					&& "Close".equals(lookup("#bClose").queryAs(Button.class).getText())));
			// The downloaded file under library/downloaded must match the served bytes exactly.
			File downloaded = new File(userHome, "library/downloaded/net.zip");
			assertArrayEquals(zip, Files.readAllBytes(downloaded.toPath()));
			clickOn("#bClose");
			WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> libs().contains("Net") && inPalette("Net", "NetGain"));

			clickOn(lookup((ListCell<?> c) -> "Extra".equals(c.getText())).queryAs(ListCell.class));
			clickOn("Remove");
			WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> !libs().contains("Extra") && !inPalette("Extra", "ExtraGain"));
			assertEquals("Library removed.", lookup("#lStatus").queryAs(Label.class).getText());
			// libraries.xml holds library paths: after the removal the jar's path is gone, while
			// the downloaded zip's path stays.
			String listed = Files.readString(new File(userHome, "library/libraries.xml").toPath());
			assertFalse(listed.contains(jar.getAbsolutePath()));
			assertTrue(listed.contains(downloaded.getAbsolutePath()));
			assertTrue(libs().contains("Net") && inPalette("Net", "NetGain"));

			// a download cancelled while it runs stops, and nothing is installed
			List<String> installed = libs();
			// The field still holds the previous URL and write appends, so it is cleared first, on
			// the FX thread.
			fx(() -> lookup("#tfUrl").queryTextInputControl().clear());
			clickOn("#tfUrl").write("http://localhost:" + server.getAddress().getPort() + "/libs/slow.zip");
			clickOn("#bAddUrl");
			WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> fx(() -> lookup("#tfStatus").tryQuery().isPresent()
					&& lookup("#tfStatus").queryAs(Label.class).getText().startsWith("Downloading [")));
			// While the download runs, this button cancels it; once cancelled, its text turns to
			// Close.
			clickOn("#bClose");
			WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> fx(() -> "Cancelled".equals(lookup("#tfStatus").queryAs(Label.class).getText())
					&& "Close".equals(lookup("#bClose").queryAs(Button.class).getText())));
			// The second click closes the dialog. The main status reports the failure, and the
			// installed list equals the snapshot taken before.
			clickOn("#bClose");
			assertFalse(lookup("#tfStatus").tryQuery().isPresent());
			assertEquals("Download failed", lookup("#lStatus").queryAs(Label.class).getText());
			assertEquals(installed, libs());
		} finally {
			server.stop(0);
		}
	}
}
