package dsp.gui.help.engine.func;

import dsp.func.Function;
import dsp.func.Struct;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class FunctionUrlWrapper {

    static {
        Arrays.asList("txt", "md", "html", "js", "css", "");
    }

    private String scheme;
    private String tribe;
    private String name;
    /**
     * -1 marks a reference with no version, and hasVersion tests for it.
     */
    private int version = -1;
    private boolean struct;

    private String content;
    private boolean loaded = false;

    public FunctionUrlWrapper(URL url) throws MalformedURLException {
        this(url.toString());
    }

    public FunctionUrlWrapper(String uri) throws MalformedURLException {
        String[] segments = uri.split("/");
        if (segments.length >= 4 && segments[0].equals("func:")) {
            scheme = "func";
            tribe = segments[2];
            if (tribe.equals("content")) { // content
                int index = uri.indexOf(tribe);
                content = uri.substring(index + tribe.length() + 1);
            } else {
                try {
                    if ("struct".equals(segments[3])) {
                        struct = true;
                    }
                    // With only four segments this index throws, and the catch below turns that
                    // into MalformedURLException, as it does a non-numeric version.
                    name = segments[4];
                    if (segments.length > 5) {
                        version = Integer.parseInt(segments[5]);
                    }
                } catch (Exception ex) {
                    throw new MalformedURLException("Error parsing function URI " + uri);
                }
            }
        } else {
            throw new MalformedURLException("Not a function URI " + uri);
        }
    }

    public FunctionUrlWrapper(Function function) throws MalformedURLException {
        scheme = "func";
        tribe = function.getTribe();
        name = function.getName();
        version = function.getVersion();
        struct = false;
    }

    public FunctionUrlWrapper(Struct struct) {
        scheme = "func";
        tribe = struct.getTribe();
        name = struct.getName();
        version = struct.getVersion();
        this.struct = true;
    }

    public final String toUrlString() {
        // A version of -1 is written out as is, so an unversioned reference parses back with
        // version -1.
        return scheme + "://" + tribe + "/" + (struct ? "struct/" : "function/") + name + "/" + version;
    }

    public final String getName() {
        return name;
    }

    public final int getVersion() {
        return version;
    }

    public final String getTribe() {
        return tribe;
    }

    public final String getContent() {
        return content;
    }

    public final boolean isFunctionRef() {
        return content == null;
    }

    public final boolean isContent() {
        return content != null;
    }

    public final boolean hasVersion() {
        return version != -1;
    }

    public final boolean isStruct() {
        return struct;
    }
 }
