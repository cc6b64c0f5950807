/*
 * Opens each URL it handles as a LibDocUrlConnection, so reads go through the library docs
 * provider.
 */
package dsp.gui.help.engine.libdoc;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class LibDocUrlStreamHandler extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		return new LibDocUrlConnection(u);
	}
}
