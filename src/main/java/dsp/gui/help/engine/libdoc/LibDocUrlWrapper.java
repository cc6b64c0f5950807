/*
 * Splits a library doc URL's file part at colons into a root and a file name, then breaks the file
 * name into directory, base name and extension. Callers use these to build file names, choose
 * content types and group files under a cache-style key.
 */
package dsp.gui.help.engine.libdoc;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class LibDocUrlWrapper {

	private static List<String> textExtensions = Arrays.asList("txt", "md", "html", "js", "css");

	private String protocol;
	private String root;
	private String directory;
	private String baseName;
	private String extension;

	public LibDocUrlWrapper() {

	}

	public LibDocUrlWrapper(URL url) throws MalformedURLException {
		String path = url.getFile();
		protocol = url.getProtocol();
		// Example: the file part "guide:docs/intro.md" gives root "guide", directory "docs/",
		// baseName "intro" and extension "md"; any text after a second colon is ignored.
		String[] dataSplit = path.split(":");
		switch (dataSplit.length) {
		case 0:
			throw new MalformedURLException(url.toString());
		// A file part with no colon points to index.md at the top of the root.
		case 1:
			root = dataSplit[0];
			directory = "";
			baseName = "index";
			extension="md";
			break;
		default:
			root = dataSplit[0];
			String fileName = dataSplit[1];

			// Category URLs keep all text after the colon as baseName, and leave directory and
			// extension null.
			if("category".equals(root)) {
				baseName=fileName;
				break;
			}
			
			// A slash is required, and the directory keeps it, so getFileName can append the base
			// name directly.
			int idx = fileName.lastIndexOf('/');
			if (idx == -1)
				throw new MalformedURLException(url.toString());
			directory = fileName.substring(0, idx + 1);
			// Text after '#' is dropped before the extension is looked for.
			String[] fileMark = fileName.substring(idx + 1).split("#"); // split #something
			String docName = fileMark[0];
			int idx2 = docName.lastIndexOf(".");
			if (idx2 == -1) {
				baseName = docName;
				extension = "";
			} else {
				baseName = docName.substring(0, idx2);
				extension = docName.substring(idx2 + 1);
			}
			String mark = url.getRef();
			break;
		}

	}

	public final String getRoot() {
		return root;
	}

	public final String getBaseName() {
		return baseName;
	}

	public final String getFileName() {
		return directory + baseName + "." + extension;
	}

	public final String getFileNameWithExtension(String extension) {
		return directory + baseName + "." + extension;
	}

	public final String getDocExtension() {
		// return rendered html files as markdown
		if ("html".equals(extension))
			return "md";
		else
			return extension;
	}

	public final boolean isTextFile() {
		if (textExtensions.contains(extension))
			return true;
		else
			return false;
	}

	public final boolean isMarkdown() {
		return "md".equals(extension);
	}

	public final boolean isImage() {
		return ("png".equals(extension) || "gif".equals(extension) || "jpg".equals(extension));
	}

	/**
	 * Every file in the same directory of one root gets the same key.
	 */
	public final String getKey() {
		return protocol+":"+root+":"+directory;
	}

	
}
