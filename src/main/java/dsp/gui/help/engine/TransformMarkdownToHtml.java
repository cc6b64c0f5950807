/*
 * Parses markdown with commonmark and renders it to HTML between a configurable prefix and suffix.
 * When a base URL is set, relative link and image URLs are resolved against it as the HTML is
 * rendered.
 */
package dsp.gui.help.engine;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.commonmark.renderer.html.UrlSanitizer;

/**
 * transforms markdown to html
 */
public class TransformMarkdownToHtml implements HelpContentTransformer {

    private String prefix = "";
    private String suffix = "";

    String baseUrl;

    public final String renderMarkdown(String markdown) {
        Parser parser = Parser.builder().build();
        Node document = parser.parse(markdown);

        UrlSanitizer sanitizer = new UrlSanitizer() {
            @Override
            public String sanitizeLinkUrl(String url) {
                // matches() must fit the whole URL, either an in-page anchor or a scheme followed
                // by a colon. With baseUrl "docs/", "img/a.png" becomes "docs/img/a.png", while
                // "#top" and "mailto:x" are left as they are.
                if (baseUrl != null && !url.matches("#.*|[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
                    return baseUrl + url;
                } else {
                    return url;
                }
            }
            @Override
            public String sanitizeImageUrl(String url) {
                if (baseUrl != null && !url.matches("#.*|[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
                    return baseUrl + url;
                } else {
                    return url;
                }
            }
        };

        // sanitizeUrls(true) sends every link and image URL through the sanitizer above. The
        // sanitizer reads baseUrl at render time, so setBaseUrl must come before renderMarkdown.
        HtmlRenderer renderer = HtmlRenderer.builder()
                .sanitizeUrls(true)
                .urlSanitizer(sanitizer)
                .build();

        return prefix + renderer.render(document) + suffix;
    }

    public final void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public final void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public final void setBaseUrl(String url) {
        baseUrl = url;
    }
}
