/*
 * Serves search URLs by passing each one to the shared SearchContentProvider instance, which
 * returns either loaded content or a stream; any provider exception is rethrown inside an
 * IOException.
 */
package dsp.gui.help.engine.search;

import dsp.gui.help.engine.imp.SearchContentProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class SearchUrlConnection extends URLConnection {

	public SearchUrlConnection(URL url) throws MalformedURLException {
		super(url);
	}

	/**
	 * Nothing is opened here because each read below asks the provider directly.
	 */
	public void connect() throws IOException {
	}

	public Object getContent() throws IOException {
		try {
			return SearchContentProvider.getInstance().loadContent(url);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public InputStream getInputStream() throws IOException {
		try {
			return SearchContentProvider.getInstance().openStream(url);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
	
	  
    

}
