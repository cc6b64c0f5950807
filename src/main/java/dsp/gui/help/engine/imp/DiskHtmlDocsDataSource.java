/*
 * Builds a help topic tree from a menu XML file on disk and serves each topic's content by reading
 * the file its href names under basePath. The constructor and refresh both run parseMenus. Each
 * "menu" element becomes a flagged child of the root, and "item" elements nest recursively beneath
 * it, one direct-child level at a time. Content lookups drop any fragment and return empty text
 * for URIs that carry a scheme.
 */
package dsp.gui.help.engine.imp;

import dsp.gui.help.engine.HelpContentDataProvider;
import dsp.gui.help.engine.HelpContentDataProviderListener;
import dsp.gui.help.engine.Topic;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DiskHtmlDocsDataSource implements HelpContentDataProvider {
    private Topic rootTopic;
    private String filePath;
    private String basePath;

    // filePath: menu XML path; basePath: prefix prepended to the content paths
    public DiskHtmlDocsDataSource(String name, String filePath, String isoRoot, String basePath) throws Exception {

        this.basePath = basePath;
        this.filePath = filePath;
        // The root has no parent and no URI, so it shows no content itself. Its children are the
        // parsed menus.
        rootTopic = new Topic(null, name, null);
        rootTopic.setProvider(this);
        // The constructor fails if the XML file cannot be opened or parsed.
        parseMenus(new FileInputStream(filePath));
    }

    @Override
    public final Topic getRootTopic() {
        return rootTopic;
    }

    @Override
    public final String getContent(Topic topic) {
        if (topic == null) {
            return "";
        }

        String uri = topic.getUri();

        if (uri == null) return "";

        if (uri.indexOf("://") != -1) return ""; // scheme not supported here

        String path;
        // The fragment is cut off so that "page.html#sec" reads the file "page.html".
        int n = uri.indexOf('#');
        if (n != -1) {
            String anchor = uri.substring(n);
            uri = uri.substring(0, n);
        }

        // basePath is concatenated as is, so it needs its own trailing separator, e.g. "help/" +
        // "a.html".
        path = basePath + uri;

        return readFile(path);
    }

    /**
     * Reads the whole file and decodes it with the platform default charset. On any failure it
     * prints the stack trace and returns null instead of throwing.
     */
    private static String readFile(String fileName) {
        DataInputStream dataInputStream = null;
        String text = null;
        try {
            dataInputStream = new DataInputStream(new FileInputStream(fileName));
            byte[] contents = dataInputStream.readAllBytes();
            text = new String(contents);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                dataInputStream.close();
            } catch (Exception ex) {
            }
        }
        return text;
    }


    private void parseMenus(InputStream infoXml) throws Exception {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Empty strings for these attributes allow no protocol for fetching external DTDs or
        // schemas during parsing.
        documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        documentBuilderFactory.setIgnoringElementContentWhitespace(false);

        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document doc = documentBuilder.parse(infoXml);

        Element root = doc.getDocumentElement();
        NodeList nList = root.getElementsByTagName("menu");

        for (int index=0; index < nList.getLength(); index++) {
            Element eElement = (Element) nList.item(index);

            String name = eElement.getAttribute("name");

            String href = eElement.getAttribute("href");
            // getAttribute returns "" for an absent attribute, and that is mapped to null so the
            // menu topic has no content URI.
            if (href.length() == 0) href=null;

            Topic topic = new Topic(rootTopic, name, href);
            topic.setFlagged(true);
            rootTopic.addChild(topic);
            topic.setProvider(this);
            NodeList items = eElement.getElementsByTagName("item");
            for (int j=0;j<items.getLength();j++) {
            Element item = (Element) items.item(j);
                // getElementsByTagName returns every descendant item, so only direct children are
                // taken here. Deeper items are added by parseItem's recursion, which keeps each
                // item from appearing twice.
                if (item.getParentNode().equals(eElement)) {
                    parseItem(topic, item);
                }
            }
        }
    }
    /**
     * Adds one item topic under parent and recurses into its direct item children, so the tree
     * mirrors the XML nesting to any depth. Unlike menus, an empty href stays "" rather than null.
     */
    private void parseItem(Topic parent, Element eElement) {
        String name = eElement.getAttribute("name");
        String href = eElement.getAttribute("href");
        Topic topic = new Topic(parent,name,href);
        topic.setProvider(this);
        parent.addChild(topic);
        NodeList items = eElement.getElementsByTagName("item");
        for (int j=0;j<items.getLength();j++) {
            Element item = (Element) items.item(j);
            if (item.getParentNode().equals(eElement)) {
                parseItem(topic, item);
            }
        }
    }
    @Override
    public final void addListener(HelpContentDataProviderListener listener) {
    }

    @Override
    public final String getContentByUri(String uri) {
        return "search://file/" + basePath + uri;
    }

    @Override
    public final void refresh() throws Exception {
        // Clearing the children before reparsing keeps refresh from appending a second copy of
        // every menu.
        rootTopic.getChildren().clear();
        parseMenus(new FileInputStream(filePath));
    }
}
