/*
 * Stream handler that gives each opened URL its own FunctionUrlConnection, which then reads
 * through FunctionContentProvider.
 */
package dsp.gui.help.engine.func;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class FunctionUrlStreamHandler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new FunctionUrlConnection(url);
    }

}
