/*
 * Builds a help topic tree from component documentation in the libraries and serves the "libdoc:"
 * content behind it. refresh scans the library manager and then each library in its model, records
 * each component's markdown path in itemsByUrl, and files a topic under a per-category topic when
 * that markdown loads. loadBytes resolves a libdoc URL by its root: "file" reads from the docs
 * folder, "category" fills an HTML template with component links, and any other root loads from
 * the named library, rendering markdown to HTML with generated documentation appended. setDocsBase
 * should be called before content is requested, since templates and fallback pages are built from
 * docsBase.
 */
package dsp.gui.help.engine.imp;

import dsp.doc.DocGenerator;
import dsp.graph.Component;
import dsp.gui.app.LibraryChangeListener;
import dsp.gui.app.LibraryManager;
import dsp.gui.help.engine.HelpContentDataProvider;
import dsp.gui.help.engine.HelpContentDataProviderListener;
import dsp.gui.help.engine.HelpContentFormat;
import dsp.gui.help.engine.Topic;
import dsp.gui.help.engine.TransformMarkdownToHtml;
import dsp.gui.help.engine.libdoc.LibDocUrlWrapper;
import dsp.lib.Library;
import dsp.lib.LibraryItem;
import dsp.util.Progress;
import dsp.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.scene.image.Image;

/**
 * Libdoc: is the URL protocol used for browsing Library documentation.
 * <p>
 * The format for the url in the general case is:<br>
 *
 * libdoc:category:CATEGORY - retrieve a category file.<br>
 *
 */
public class LibraryDocsContentProvider implements LibraryChangeListener, HelpContentDataProvider {
  
  private Topic rootTopic;
  private Progress progress;
  private String docsBase;
  /**
   * Keys are package paths plus ".md" as built by itemPath, filled during refresh and read by
   * loadBytes to find the component whose generated documentation is appended.
   */
  private HashMap<String, LibraryItem>itemsByUrl = new HashMap(); // match hrefs to library items
  private static LibraryDocsContentProvider instance = null;
  private boolean scanned = false;
  private Set<HelpContentDataProviderListener> listeners = new HashSet();
  
  @Override
  public final void refresh() {
    // Clearing both the map and the root's children lets refresh run again without duplicating
    // topics.
    itemsByUrl.clear();
    LibraryManager libManager = LibraryManager.getInstance();
    if (rootTopic.hasChildren())
      rootTopic.getChildren().clear();
    if (progress!= null)progress.update (0, "Scanning libraries...");
    // scan all libraries documentation
    Set <Library>libs = libManager.getModel().getLibraries();
    // The manager is itself a Library and is scanned first, ahead of the model's libraries.
    List<Library>libslist = new ArrayList();
    libslist.add(libManager);
    libslist.addAll(libs);
    int libCount = libslist.size();
    int cel = 0;
    int nels = 0;
    HashMap<String,Topic>categories = new HashMap();
    for (Library lib : libslist) {
      // Percent of libraries done; for example, with 3 libraries the second one starts at 100*1/3
      // = 33.
      if (progress != null)progress.update (100*cel/libCount, "Scanning libraries...");
      Set<LibraryItem> comps = lib.getComponents ();
      for (LibraryItem comp : comps) {
        nels++;
        if (nels%10==0){
          // Every tenth component adds an offset of nels%20, so the bar alternates between +10
          // (nels=10, 30, ...) and +0 (nels=20, 40, ...).
          if (progress != null)progress.update ((100*cel/libCount) + nels%20, "Adding...");
        }
        String compname = comp.getComponentName();
        String origpath = itemPath(comp, compname+".md");
        itemsByUrl.put(origpath, comp);
        String loc = buildLibDocUrl (lib, comp, compname+".md");
        String doccontent = null;
        try {
          // Load failures are ignored; such a component stays in itemsByUrl but gets no topic.
          doccontent = lib.loadScript (origpath);
        } catch (Exception ex){}
        if (doccontent != null){
          String category = comp.getComponentCategory();
          if (category == null){
            category = "Custom";
          }
          // One topic per category per refresh: the first component in a category creates it with
          // a "libdoc:category:" URL, and later ones reuse it.
          Topic cat = categories.get (category);
          if (cat == null){
            String curl = "libdoc:category:"+category;
            cat = new Topic(rootTopic, category, curl);
            rootTopic.addChild(cat);
            cat.setProvider(this);
            categories.put (category, cat);
          }
          Topic topic = new Topic (cat, compname, loc);
          cat.addChild(topic);
          topic.setProvider(this);
        }
      }
      cel++;
    }
    if (progress != null)progress.complete("Libraries scan complete");
    // the model will tell us when a library changes
    LibraryManager.getInstance().addLibraryChangeListener (this);
  }
  
  /**
   *
   * @param progress used to signal intrusive refresh operations
   * @param rootTitle the title to use for the root topic
   */
  public LibraryDocsContentProvider(Progress progress, String rootTitle) throws Exception {
    // The root has no URI and so serves only as the container for category topics.
    rootTopic = new Topic(null, rootTitle, null);
    rootTopic.setProvider(this);
    rootTopic.setFlagged(true);  
    this.progress = progress;    
    // getInstance returns whichever provider was constructed most recently.
    instance = this;
  }

  public static LibraryDocsContentProvider getInstance() {
    return instance;
  }

  @Override
  public Topic getRootTopic() {
    return rootTopic;
  }

  @Override
  public String getContentByUri(String uri) {
    // A null uri yields the file URI of the docs folder's 404 page; any other uri is returned
    // unchanged.
    if (uri == null)
      return new File( docsBase+"404.html").getAbsoluteFile().toURI().toString();
    return uri;
  }
  
  @Override
  public String getContent(Topic t) {
    HelpContentFormat fmt = HelpContentFormat.HTML;
    return loadTopicContent(t);
  }
  
  /**
   * Content comes from loadContent and is cast to String, which fits only text URLs; any failure
   * returns the 404 page's file URI instead of content.
   */
  private String loadTopicContent(Topic topic) {
    String result = null;
    try {
      result = (String) loadContent (new URL(topic.getUri()));
    } catch (Exception ex){
      result = new File( docsBase+"404.html").getAbsoluteFile().toURI().toString();
    }
    return result;
  }

  /**
   * Build the URL for this libdoc element
   */
  private String buildLibDocUrl (Library lib, LibraryItem item, String name) {
    // For example, library "core", class "a.b.Filter" and name "Filter.md" give
    // "libdoc:core:a/b/Filter.md".
    return "libdoc:"+lib.getName()+":"+itemPath (item, name);
  }
  
  /**
   * Takes the package part of the component class as a folder path: "a.b.Filter" with "Filter.md"
   * gives "a/b/Filter.md"; a class name with no dot gives just the name.
   */
  private static String itemPath (LibraryItem item, String name){
    // get the library item package path 
    String libpath;
    String comppath = item.getComponentClazz();
    int lastdof = comppath.lastIndexOf(".");
    if (lastdof == -1)
      libpath = "";
    else
      libpath = comppath.substring(0, lastdof)+"/";
    libpath = libpath.replace ('.','/');
    return libpath + name;
  }

  @Override
  public void addListener (HelpContentDataProviderListener listener) {
    listeners.add(listener);
  }

  /**
   * The result type depends on the URL: a String for text files, a JavaFX Image for images, and
   * the raw bytes otherwise.
   */
  public Object loadContent (URL url) throws Exception {
    LibDocUrlWrapper lurl = new LibDocUrlWrapper(url);
    byte bytes[] = loadBytes(url);
    if (lurl.isTextFile()){
      return new String (bytes);
    } else if (lurl.isImage()){
      return new Image (new ByteArrayInputStream(bytes));
    }
    return bytes;
  }

  public InputStream openStream (URL url) throws Exception{
    byte bytes[] = loadBytes(url);
    return new ByteArrayInputStream(bytes);
  }

  private byte[] loadBytes (URL url) throws Exception {
    LibDocUrlWrapper urlWrap = new LibDocUrlWrapper(url);
    String root = urlWrap.getRoot();
    String docExt = urlWrap.getDocExtension(); 
    String filename = urlWrap.getFileNameWithExtension(docExt);
    String filenameex;
    
    // The path goes through fileInDocsBase, so files outside the docs folder are rejected with an
    // IOException.
    if (root.equals("file")){
      // just return the file contents from the docs folder, even if
      // that folder is outside of the libs directory
      filenameex = urlWrap.getFileName ();
      File ff = fileInDocsBase (filenameex);
      return Util.loadFileBin (ff);
    } else if (root.equals("category")){
      String category = urlWrap.getBaseName ();
      StringBuilder builder = new StringBuilder();
      // The category file name is lowercased, e.g. "Filters" reads docsBase+"filters.html"; if
      // that is missing, template.html is used with a generated heading, and the builder text
      // replaces its CONTENTTOREPLACE marker.
      File catfile = new File(docsBase+category.toLowerCase()+".html");
      if (!catfile.exists()){
        catfile = new File(docsBase+"template.html");
        builder.append ("<h1>"+category+"</h1>\n");
        builder.append ("<p> No category documentation found, but we have component docs below. </p>\n");
      }
      String template = Util.loadFile(catfile);
      String newtag = "href";
      // Rewriting href and src turns the template's relative links into libdoc:file: URLs this
      // provider can serve.
      template = rewriteAttribute (template, newtag);
      newtag = "src";
      template = rewriteAttribute (template, newtag);

      Set<LibraryItem>comps = LibraryManager.getInstance ().getItemsInSection (category);
      builder.append ("<h3> Components in this category </h3>");
      for (LibraryItem item : comps){
        String compname = item.getComponentName();
        builder.append ("<a href='"+buildLibDocUrl (item.getLibrary(), item, compname+".md")+"'>"+compname+"</a> ");
      }
      
      return template.replace ("CONTENTTOREPLACE", builder.toString()).getBytes ();
    } else {
      filenameex = urlWrap.getFileNameWithExtension (docExt);
      // An unknown library name falls back to the manager itself.
      Library lib = LibraryManager.getInstance ().getModel ().getLibrary (root);
      if (lib == null)
        lib = LibraryManager.getInstance ();
      if (urlWrap.isTextFile()){
        String contents = lib.loadScript (filenameex);
        if (urlWrap.isMarkdown()){
          // if a markdown file, give it a header and a 
          // footer taken from template.html
          // does this markdown file have an associated component. If so
          // append the documentation generated from the attributes
          if (contents == null) contents = ""; // no markdown file: the generated documentation alone
          // This finds the component only when filenameex equals the key itemPath stored during
          // refresh; building the component or its docs may fail, and then the markdown is
          // rendered alone.
          LibraryItem item = itemsByUrl.get(filenameex);
          if (item != null){
            try {
              Component comp = item.getLibrary().manufactureComponent (item);
              String genDoc = DocGenerator.generateDocs(comp);
              contents += "\n### Generated documentation \r\n\r\n" + genDoc;
            } catch (Exception ex){
            }
          }
          TransformMarkdownToHtml transf = createTransformer (urlWrap);
          contents = transf.renderMarkdown(contents);
        }
        return contents.getBytes();
      }else{
        // Non-text files come back from the library as raw bytes.
        return lib.loadBinary (filenameex);
      }
    }
  }

  /**
   * This sets the folder which contains the files to be 
   * displayed. There is also a template html used
   * to avoid too much duplication of html 
   */
  public void setDocsBase (String docsBase) {
    this.docsBase = docsBase;
  }

  /**
   * Both paths are made canonical, resolving ".." and links, before the prefix check; a null
   * docsBase means the working directory, and a relative filename is resolved against the working
   * directory, not docsBase.
   */
  private File fileInDocsBase (String filename) throws IOException {
    File base = new File (docsBase == null ? "" : docsBase).getCanonicalFile ();
    File ff = new File (filename).getCanonicalFile ();
    if (!ff.toPath ().startsWith (base.toPath ()))
      throw new IOException ("File is not in the documentation folder: " + filename);
    return ff;
  }

  /**
   * Static, so the header and footer are built once from the first docsBase and shared by every
   * instance; a later setDocsBase does not change them.
   */
  private static String templateHeader = null;
  private static String templateFooter = null;
  
  private TransformMarkdownToHtml createTransformer (LibDocUrlWrapper urlWrap) {
    // The template is split at CONTENTTOREPLACE; the header gets href and src rewritten, the
    // footer only href. If template.html cannot be read, a minimal page linking docs/css/site.css
    // under the working directory is used.
    if (templateHeader == null){
      try {
        // read the HTML template into a string
        String template = Util.loadFile(new File(docsBase+"template.html"));
        final String TAG = "CONTENTTOREPLACE";
        int tokpos = template.indexOf (TAG);
        templateHeader = template.substring(0, tokpos);
        String newtag = "href";
        templateHeader = rewriteAttribute (templateHeader, newtag);
        newtag = "src";
        templateHeader = rewriteAttribute (templateHeader, newtag);
        templateFooter = rewriteAttribute (template.substring(tokpos+TAG.length ()), "href");
      } catch (IOException ex){
        File f = new File("docs/css/site.css");
        templateHeader = "<html><head><link rel=\"stylesheet\" href=\""+f.getAbsoluteFile ().toURI()+"\" /></head><body>";
        templateFooter = "</body></html>";
      }
    }
    TransformMarkdownToHtml transf = new TransformMarkdownToHtml ();    
    transf.setPrefix(templateHeader);
    transf.setBaseUrl(urlWrap.getKey());
    transf.setSuffix(templateFooter);
    return transf;
  }
  
  /**
   * Convert attributes given as <? myattrib="a part" ?> to <? myattrib="expandedval" ?>
   * @param str  The html string to convert
   * @param attrib the name of the attribute
   */
  private String rewriteAttribute (String str, String attrib){
    // Every occurrence of attrib is found case-insensitively on a lowered copy, while text is
    // copied from the original; the value is taken between the next two double quotes. Example
    // with docsBase "docs/": href="./css/site.css" becomes href="libdoc:file:docs/css/site.css",
    // while a value starting with "http" is kept as is.
    StringBuilder b = new StringBuilder();
    String lower = str.toLowerCase ();
    int p1 = 0;
    int p2 = lower.indexOf (attrib, p1);
    while (p2 != -1){
      b.append (str.substring(p1, p2));
      int fqinnerquote = lower.indexOf ('"', p2);
      int lqinnerquote = lower.indexOf ('"', fqinnerquote+1);
      String value = str.substring(fqinnerquote+1, lqinnerquote);
      if (value.startsWith ("./")) value = value.substring(2);
      if (!value.startsWith ("http")){
        value = "libdoc:file:"+docsBase+value;
      }      
      b.append(attrib).append("=\"").append(value).append('"');
      p1 = lqinnerquote+1;
      p2 = lower.indexOf (attrib, p1);
    }
    b.append(str.substring (p1));
    return b.toString();
  }

  @Override
  public void onLibraryChanged () {
    // Listeners are only told that content changed; the topic tree is rebuilt only when refresh is
    // called.
    for (HelpContentDataProviderListener listener : listeners){
      listener.onContentChanged ();
    }
  }

}
