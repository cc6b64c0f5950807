/*
 * Opens each URL it handles as a SearchUrlConnection, so reads go through the search provider.
 */
package dsp.gui.help.engine.search;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class SearchUrlStreamHandler extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		return new SearchUrlConnection(u);
	}

}
