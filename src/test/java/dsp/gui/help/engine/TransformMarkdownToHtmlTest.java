/*
 * Checks that rendered markdown resolves relative link and image targets against the base URL,
 * while absolute addresses, in-page anchors and libdoc: references stay as written.
 */
package dsp.gui.help.engine;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TransformMarkdownToHtmlTest {

	@Test
	void linksAndImagesOfALibraryPageResolveAgainstItsBase() {
		TransformMarkdownToHtml t = new TransformMarkdownToHtml();
		t.setBaseUrl("libdoc://core/");
		String html = t.renderMarkdown("# Gain\n[more](gain.md) ![pic](gain.png)");
		assertTrue(html.contains("<h1>Gain</h1>"), html);
		assertTrue(html.contains("href=\"libdoc://core/gain.md\""), html);
		assertTrue(html.contains("src=\"libdoc://core/gain.png\""), html);
		// absolute addresses and anchors keep theirs
		html = t.renderMarkdown("[site](https://vendor.example/gain) [usage](#usage) ![pic](libdoc:Core:gain.png)");
		assertTrue(html.contains("href=\"https://vendor.example/gain\""), html);
		assertTrue(html.contains("href=\"#usage\""), html);
		assertTrue(html.contains("src=\"libdoc:Core:gain.png\""), html);
	}
}
