package dsp.gui.help.engine.imp;

import dsp.doc.DocGenerator;
import dsp.func.Function;
import dsp.func.FunctionManager;
import dsp.func.Struct;
import dsp.gui.app.LibraryChangeListener;
import dsp.gui.help.engine.HelpContentDataProvider;
import dsp.gui.help.engine.HelpContentDataProviderListener;
import dsp.gui.help.engine.Topic;
import dsp.gui.help.engine.func.FunctionUrlWrapper;
import dsp.util.Logger;
import dsp.util.Progress;
import dsp.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javafx.scene.image.Image;

public class FunctionContentProvider implements LibraryChangeListener, HelpContentDataProvider {

    private Topic rootTopic;
    private String baseDir;
    /**
     * Set by each constructor call, so getInstance returns the most recently built provider, or
     * null before any is built.
     */
    private static FunctionContentProvider instance;
    private Image functionIcon;
    private Image structIcon;
    private Set<HelpContentDataProviderListener> listeners = new HashSet<>();
    /**
     * Shared by all instances and filled on the first wrapInTemplate call. Nothing resets them, so
     * a later setBaseDir does not reload the template.
     */
    private static String cachedHeader=null;
    private static String cachedFooter=null;

    public FunctionContentProvider(Progress progress) throws Exception {
        rootTopic = new Topic(null, "Functions reference", null);
        rootTopic.setProvider(this);
        instance = this;
        // Icons are optional. If a load fails, the log line is the only sign of it, and any icon
        // not yet loaded stays null, so its topics get a null image.
        try {
            functionIcon = loadIcon("function.png");
            structIcon = loadIcon("struct.png");
        } catch (Exception ex) {
            Logger.log("No icons for Function and Script");
        }
    }

    @Override
    public final void onLibraryChanged() {
    }

    @Override
    public final void refresh() throws Exception {
        // Rebuilds the tree from scratch in FunctionManager's tribe order, listing functions
        // before structs within each tribe.
        rootTopic.getChildren().clear();
        for (String fnTribe: FunctionManager.getTribes()) {
            Topic tribeTopic = new Topic(rootTopic, fnTribe, null);
            rootTopic.addChild(tribeTopic);
            tribeTopic.setProvider(this);
            for (Function fn: FunctionManager.getFunctions(fnTribe)) {
                FunctionUrlWrapper wrapper = new FunctionUrlWrapper(fn);
                Topic fnTopic = new Topic(tribeTopic, fn.getName(), wrapper.toUrlString());
                tribeTopic.addChild(fnTopic);
                fnTopic.setProvider(this);
                fnTopic.setImage(functionIcon);
            }

            for (Struct struct: FunctionManager.getStructs(fnTribe)) {
                FunctionUrlWrapper wrapper = new FunctionUrlWrapper(struct);
                Topic structTopic = new Topic(tribeTopic, struct.getName(), wrapper.toUrlString());
                tribeTopic.addChild(structTopic);
                structTopic.setProvider(this);
                structTopic.setImage(structIcon);
            }
        }

    }

    @Override
    public final Topic getRootTopic() {
        return rootTopic;
    }

    @Override
    public final String getContentByUri(String uri) {
        if (uri == null) return "";
        if (uri.startsWith("func://")) return uri; // uri already
        else return "func://content/" + uri;
    }

    @Override
    public final String getContent(Topic topic) {
        if (topic == null) {
            return "";
        }

        String uri = topic.getUri();

        if (uri == null) return "";
        try {
            // Any parse or generation failure is printed and rethrown unchecked, so callers get a
            // RuntimeException rather than empty content.
            FunctionUrlWrapper wrapper = new FunctionUrlWrapper(topic.getUri());
            return generateContent(wrapper);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }

    }

    @Override
    public final void addListener(HelpContentDataProviderListener listener) {
        // Listeners are kept in a set, so adding the same listener twice keeps one entry.
        listeners.add(listener);
    }

    public static FunctionContentProvider getInstance() {
        return instance;
    }

    public final Object openContent(URL url) throws Exception {
        FunctionUrlWrapper wrapper = new FunctionUrlWrapper(url);
        if (wrapper.isContent()) { // in case of content, relays to its SearchContentProvider
            return SearchContentProvider.getInstance().loadContent(toSearchUrl(wrapper));
        } else {
            return generateContent(wrapper);
        }
    }

    public final InputStream openStream(URL url) throws Exception {
        FunctionUrlWrapper wrapper = new FunctionUrlWrapper(url);
        if (wrapper.isContent()) { // in case of content, relays to its SearchContentProvider
            return SearchContentProvider.getInstance().openStream(toSearchUrl(wrapper));
        } else { // if not content provide "on the fly" generated content
            String text = generateContent(wrapper);
            // getBytes encodes with the platform default charset.
            return new ByteArrayInputStream(text.getBytes());
        }
    }

    public final void setBaseDir(String s) {
        baseDir = s;
    }

    private URL toSearchUrl(FunctionUrlWrapper wrapper) throws MalformedURLException {
        // baseDir is concatenated without a separator, so it needs a trailing one, e.g. "docs/" +
        // "css/site.css".
        return new URL("search://file/" + baseDir + wrapper.getContent());
    }

    private String generateContent(FunctionUrlWrapper wrapper) throws Exception {
        // Only function references are rendered. The struct flag chooses between a Struct and a
        // Function lookup, and a version in the URL selects that version instead of the current
        // one.
        if (wrapper.isFunctionRef()) { // function
            if (!wrapper.isStruct()) {
                Function fn;
                if (wrapper.hasVersion()) { // specific version
                    fn = FunctionManager.getFunction(wrapper.getTribe(), wrapper.getName(), wrapper.getVersion());
                } else { // current version
                    fn = FunctionManager.getFunction(wrapper.getTribe(), wrapper.getName());
                }
                return wrapInTemplate(DocGenerator.generateDocs(fn));
            } else { // struct
                Struct struct;
                if (wrapper.hasVersion()) { // specific version
                    struct = FunctionManager.getStruct(wrapper.getTribe(), wrapper.getName(), wrapper.getVersion());
                } else { // current version
                    struct = FunctionManager.getStruct(wrapper.getTribe(), wrapper.getName());
                }
                return wrapInTemplate(DocGenerator.generateDocs(struct));
            }
        } else {
            throw new IllegalArgumentException("Topic should refer to a function only.");
        }
    }

    private String wrapInTemplate(String docs) {
        if (cachedHeader == null) { // needs to be initialized, once baseDir is configured
            try {
                String doc = Util.loadFile(new File(baseDir + "template.html"));
                // The template is split at its placeholder. 16 is the length of
                // "CONTENTTOREPLACE", so the footer starts just after it. The header gets both
                // href and src rewritten, the footer only href.
                int ph = doc.indexOf("CONTENTTOREPLACE");
                cachedHeader = rewriteLinks(doc.substring(0,ph), "href");
                cachedHeader = rewriteLinks(cachedHeader, "src");
                cachedFooter = rewriteLinks(doc.substring(ph+16), "href");

            } catch (IOException ex) {
                String cssUrl = "search://file/" + baseDir + "css/site.css";
                cachedHeader = "<html><head><link rel=\"stylesheet\" href=\"" + cssUrl+ "\" /></head><body>";
                cachedFooter = "</body></html>";
            }
        }
        return cachedHeader + docs + cachedFooter;
    }

    private String rewriteLinks(String htmlTxt, String attribute) {
        StringBuilder result = new StringBuilder();
        String low = htmlTxt.toLowerCase();
        int fromIndex = 0, index;
        index = low.indexOf(attribute);
        while (index != -1) {
            // Text before the attribute name is copied as is. The name-to-quote span is rebuilt
            // below, so spacing around '=' is dropped, and the name is written in the case passed
            // in.
            result.append(htmlTxt.substring(fromIndex, index));
            // Assumes every occurrence of the name is followed by a double-quoted value. The quote
            // positions found in the lowercased copy index the original text.
            int q1 = low.indexOf('"', index);
            int q2 = low.indexOf('"', q1 + 1);
            String orgLink = htmlTxt.substring(q1 + 1, q2);
            String link = orgLink;
            if (link.startsWith("./")) {
                link = link.substring(2);
            }
            int n = link.indexOf('#');
            String anchor="";
            if (n!=-1) {
                anchor = link.substring(n);
                link = link.substring(0, n);
            }
            File helpUri = new File(baseDir + link);
            if (helpUri.exists()) {
                link = "func://content/" + link;
            } else {
                Logger.logDebug("Search - template uri not found on filesystem "+link);
            }
            result.append(attribute).append("=\"").append(link).append(anchor).append('\"');
            // Scanning resumes after the closing quote, so a value that contains the attribute
            // name is not matched again.
            fromIndex = q2 + 1;
            index = low.indexOf(attribute, fromIndex);
        }
        result.append(htmlTxt.substring(fromIndex));
        return result.toString();
    }

    /**
     * Loads the image from a resource next to this class. A missing resource gives a null stream,
     * and the resulting failure is caught in the constructor.
     */
    private static Image loadIcon(String name) {
        return new Image(FunctionContentProvider.class.getResourceAsStream(name));
    }
}
