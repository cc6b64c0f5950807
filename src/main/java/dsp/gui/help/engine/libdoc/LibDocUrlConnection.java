/*
 * Serves library documentation URLs by handing each one to the shared LibraryDocsContentProvider
 * instance, which returns either loaded content or a stream; any provider exception is rethrown
 * inside an IOException.
 */
package dsp.gui.help.engine.libdoc;

import dsp.gui.help.engine.imp.LibraryDocsContentProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class LibDocUrlConnection extends URLConnection {

	public LibDocUrlConnection(URL url) throws MalformedURLException {
		super(url);
	}

	/**
	 * Nothing is opened here because each read below asks the provider directly.
	 */
	public void connect() throws IOException {
	}

	public Object getContent() throws IOException {
		try {
			return LibraryDocsContentProvider.getInstance().loadContent(url);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public InputStream getInputStream() throws IOException {
		try {
			return LibraryDocsContentProvider.getInstance().openStream(url);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

}
