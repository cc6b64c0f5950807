/*
 * URLConnection that passes content and stream requests for its URL to the shared
 * FunctionContentProvider instance. Any exception the provider throws is wrapped in an
 * IOException, which is the only failure the overridden methods declare.
 */
package dsp.gui.help.engine.func;

import dsp.gui.help.engine.imp.FunctionContentProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class FunctionUrlConnection extends URLConnection {

    public FunctionUrlConnection(URL url) throws MalformedURLException {
        super(url);
    }

    /**
     * Nothing is opened here, because each content or stream request goes straight to the
     * provider.
     */
    @Override
    public void connect() throws IOException {
    }

    @Override
    public Object getContent() throws IOException {
        try {
            return FunctionContentProvider.getInstance().openContent(url);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        try {
            return FunctionContentProvider.getInstance().openStream(url);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
