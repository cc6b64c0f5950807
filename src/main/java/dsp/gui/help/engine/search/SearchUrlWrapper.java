/*
 * Reads a URL into a host and a path. For the "search" host it also reads a page number and a page
 * size, and the path's extension classifies text and image resources.
 */
package dsp.gui.help.engine.search;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class SearchUrlWrapper {

	private static List<String> textExtensions = Arrays.asList("txt", "md", "html", "js", "css");

	private String host;
	private String path;
	private int page=0;
	private int pageSize=10;
	public SearchUrlWrapper() {

	}

	public SearchUrlWrapper(URL url) throws MalformedURLException {
	  String protocol = url.getProtocol();
	  host = url.getHost();
	  path = url.getFile();
	  // The leading slash is removed so that splitting on '/' does not give an empty first
	  // segment.
	  if(path.startsWith("/"))
		  path=path.substring(1);
	  if("search".equals(host)) {
		  // Example: host "search" with file "/fft/2/25" gives path "fft", page 2 and pageSize 25;
		  // missing segments keep the defaults 0 and 10, and a non-numeric segment throws
		  // NumberFormatException.
		  String[] s = path.split("/");
		  if(s.length>0)
			  path = s[0];
		  if(s.length>1)
			  page = Integer.parseInt(s[1]);
		  if(s.length>2)
			  pageSize = Integer.parseInt(s[2]);
	  }
	}
	
	
	
	public final boolean isTextFile() {
		String ext = getExtension();
		if (textExtensions.contains(ext))
			return true;
		else
			return false;
	}

	private String getExtension() {
		// The last dot anywhere in the path counts, so "a.b/c" gives the extension "b/c".
		int idx = path.lastIndexOf('.');
		if (idx == -1)
			return "";
		return path.substring(idx + 1);
	}
	
	public final boolean isImage() {
		String ext = getExtension();
		return ("png".equals(ext) || "gif".equals(ext) || "jpg".equals(ext));
	}

	public final String getPath() {
		return path;
	}

	public final int getPage() {
		return page;
	}

	public final int getPageSize() {
		return pageSize;
	}

	public final String getHost() {
		return host;
	}

}
