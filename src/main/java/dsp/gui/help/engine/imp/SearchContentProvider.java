package dsp.gui.help.engine.imp;

import dsp.gui.help.HelpBrowser;
import dsp.gui.help.engine.HelpContentDataProvider;
import dsp.gui.help.engine.HelpContentDataProviderListener;
import dsp.gui.help.engine.HelpContentFormat;
import dsp.gui.help.engine.Topic;
import dsp.gui.help.engine.search.SearchUrlWrapper;
import dsp.script.Template;
import dsp.util.Logger;
import dsp.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javafx.scene.image.Image;

public class SearchContentProvider implements HelpContentDataProvider {
  private String docsBase;
  /**
   * Holds the most recently constructed provider, returned by getInstance.
   */
  private static SearchContentProvider instance;
  
  public SearchContentProvider () {
    instance = this;
  }

  /**
   * Search results are built per request, so there is nothing to rebuild.
   */
  @Override
  public void refresh () throws Exception {
  }

  @Override
  public Topic getRootTopic () {
    // No root topic, so this provider adds nothing to the topic tree.
    return null;
  }

  @Override
  public String getContentByUri (String uri) {
    if (uri == null)
      return new File( docsBase+"404.html").getAbsoluteFile().toURI().toString();
    return uri;
  }

  @Override
  public String getContent (Topic t) {
    HelpContentFormat fmt = HelpContentFormat.HTML;
    return loadTopicContent(t);
  }
  
  private String loadTopicContent(Topic topic) {
    String result = null;
    try {
      // Any failure, including non-text content failing the String cast, yields the 404 page's
      // file URI.
      result = (String) loadContent (new URL(topic.getUri()));
    } catch (Exception ex){
      result = new File( docsBase+"404.html").getAbsoluteFile().toURI().toString();
    }
    return result;
  }
  
  public Object loadContent (URL url) throws Exception {
    SearchUrlWrapper urlw = new SearchUrlWrapper(url);
    byte bytes[] = loadBytes(url);
    if (urlw.isTextFile()){
      return new String (bytes);
    } else if (urlw.isImage()){
      return new Image (new ByteArrayInputStream(bytes));
    }
    return bytes;
  }

  public InputStream openStream (URL url) throws Exception{
    byte bytes[] = loadBytes(url);
    return new ByteArrayInputStream(bytes);
  }

  private byte[] loadBytes (URL url) throws Exception {
    SearchUrlWrapper urlWrap = new SearchUrlWrapper(url);
    // Hosts other than "search" and "file" give an empty body.
    if ("search".equals(urlWrap.getHost())){
      return runSearch(urlWrap.getPath(), urlWrap.getPage(), urlWrap.getPageSize());
    } else if ("file".equals(urlWrap.getHost())){
      String filename = urlWrap.getPath();
      File ff = fileInDocsBase (filename);
      return Util.loadFileBin (ff);
    }
    return new byte[0];
  }

  @Override
  public void addListener (HelpContentDataProviderListener listener) {
  }
  
  private byte[] runSearch(String term, int from, int num) {
    List<Topic> results = null;
    try {
      // Three extra results are requested so that results.size() > num reveals more matches; e.g.
      // num=10 asks for 13, and 11 returned makes a "More results" link starting at from+10.
      results = HelpBrowser.getEngine().search(term, from, num+3);
    } catch (Exception ex) {
      ex.printStackTrace();
      return "Search failed".getBytes();
    }
    Template tem;
    try {
      // The resource name is resolved relative to this class's package.
      InputStream is = getClass().getResourceAsStream("search.template");
      tem = new Template(is);
    } catch (Exception ex2) { // load from default text
      tem = new Template(
          "<h1>Search results</h1>\n" +
          "<%%repeat-result%%>\n" +
          "<p><strong><a href=\"<%%href%%>\"><%%topicname%%></a></strong>\n" +
          "...<%%summary%%>...</p>\n" +
          "<%%/repeat%%><br><p>" +
          "<a href=\"search://search/<%%term%%>/<%%from%%>/<%%num%%>\"><%%more%%></a></p>");
    }
    // At most num rows are filled; if a snippet fails, that row's summary is left unset.
    int it =0;
    for (Topic result : results) {
      tem.putRowVariable("result", "href", result.getContent());
      tem.putRowVariable("result", "topicname", result.getTitle());
      try {
        tem.putRowVariable("result", "summary", result.getSnippet(term));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      it++;
      if (it == num)
        break;
    }
    // The link variables are set only when extra results exist.
    if (results.size() > num) {
      tem.putVariable("term", term);
      tem.putVariable("from", ""+(from+num));
      tem.putVariable("num", ""+num);
      tem.putVariable("more", "More results...");
    }
    String res = tem.get();
    res = applyTemplate(res);
    return res.getBytes();
  }
  
  public static SearchContentProvider getInstance() {
    return instance;
  }

  public void setDocsBase (String docsBase) {
    this.docsBase = docsBase;
  }

  private File fileInDocsBase (String filename) throws IOException {
    File base = new File (docsBase == null ? "" : docsBase).getCanonicalFile ();
    File ff = new File (filename).getCanonicalFile ();
    if (!ff.toPath ().startsWith (base.toPath ()))
      throw new IOException ("File is not in the documentation folder: " + filename);
    return ff;
  }
  
  private static String templateHeader = null;
  private static String templateFooter = null;
  
  private String applyTemplate (String str) {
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
        String file = "search://file/"+docsBase+"css/site.css";
        templateHeader = "<html><head><link rel=\"stylesheet\" href=\""+file+"\" /></head><body>";
        templateFooter = "</body></html>";
      }
    }
    
    return templateHeader + str + templateFooter;
  }
  
  /**
   * Convert attributes given as <? myattrib="a part" ?> to <? myattrib="expandedval" ?>
   * @param str  The html string to convert
   * @param attrib the name of the attribute
   */
  private String rewriteAttribute (String str, String attrib){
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
      //value without the tags
      String tags = "";
      int index = value.indexOf('#');
      if (index != -1){
        tags = value.substring(index);
        value = value.substring(0,index);
      }
      
      //check the file is available
      File f = new File(docsBase+value);
      if (f.exists()) {
        value = "search://file/"+docsBase+value;
      }
      else
        Logger.logDebug("Search - template uri not found on filesystem "+value);
      b.append(attrib).append("=\"").append(value).append(tags).append('"');
      p1 = lqinnerquote+1;
      p2 = lower.indexOf (attrib, p1);
    }
    b.append(str.substring (p1));
    return b.toString();
  }
}
