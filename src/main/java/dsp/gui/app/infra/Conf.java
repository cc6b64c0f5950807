/*
 * Holds the application settings as declared properties plus a bag of unmatched extra entries, and
 * persists them to a properties file. load reads the file, routes each entry by its tag either
 * into a matching property or into the extras, and records what was read as the last saved
 * snapshot. save, called directly or from the change listener once save-on-change is on, hands off
 * to saveNow; saveNow merges properties and extras and writes the file only when the result
 * differs from that snapshot. get and put use the same split: a declared property first, the
 * extras otherwise.
 */
package dsp.gui.app.infra;

import dsp.gui.app.Main;
import dsp.gui.designer.model.property;
import dsp.gui.designer.model.vstobjbase;
import dsp.gui.util.OProperties;
import dsp.gui.util.RunOnce;
import dsp.util.Logger;
import dsp.util.Util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Main configuration
 *
 */
public class Conf extends vstobjbase {

    /**
     * Each property takes this owner, a display label, the tag used as its key in the file, a type
     * and a default value as text; booleans are stored as "true" or "false".
     */
    public property tips = new property(this, "Startup tips", "showTipsOnStartup", property.type.pbool, "true");
    public property newonstartup = new property(this, "Open New dialog on startup", "showNewOnStartup", property.type.pbool, "true");
    public property theme = new property(this, "Theme", "theme", property.type.stringfromlist, "Dark");
    public property gradients = new property(this, "Theme gradients", "viewGradients", property.type.pbool, "false");
    public property runforcetiming = new property(this, "Force sim audio timing", "throttle", property.type.pbool, "true");
    public property libsearch = new property(this, "Library search box", "librarySearch", property.type.pbool, "true");
    public property autosave = new property(this, "Autosave project", "autosave", property.type.pbool, "false");
    public property viewgrid = new property(this, "Schematic view grid", "showGrid", property.type.pbool, "true");
    public property viewgridsnap = new property(this, "Schematic view snap to grid", "snapToGrid", property.type.pbool, "true");
    public property liblargeicons = new property(this, "Large icons in library", "libLarge", property.type.pbool, "false");
    
    /**
     * pprivate properties are saved and loaded like the others, but ConfPanel leaves them out of
     * its grid.
     */
    public property vsplit = new property(this, "Window vsplit", "verticalSplit", property.type.pprivate, "0.22");
    public property hsplit = new property(this, "Window hsplit", "hsplit", property.type.pprivate, "0.9");
    public property dsplit = new property(this, "Designer split", "designerPropsSplit", property.type.pprivate, "0.84");
    
    /**
     * No default argument is given; while its value is null, saveNow leaves it out of the file.
     */
    public property licenseemail = new property(this, "License email", "license.email", property.type.pprivate);
    /**
     * Defaults to the user's home folder as read when this object is built.
     */
    public property historylast = new property(this, "History last item", "lastFolder", property.type.pprivate, System.getProperty("user.home"));
    
    /** Entries read from the file that match no declared property */
    private OProperties extraProps = new OProperties();

    /**
     * setSaveonchange updates this together with the listener registration, so the two stay in
     * step.
     */
    transient boolean saveOnChange = false;
    /**
     * Nothing here changes it from true, so save takes the delayed path.
     */
    private transient boolean saveDelayed = true;
    private transient RunOnce saveScheduler = new RunOnce();
    private transient File configFile;
    private PropertyChangeListener changeListener = null;

    /**
     * Snapshot of the content last read or written; stays null until load reads a file or saveNow
     * writes one, and saveNow compares against it to skip writes that change nothing.
     */
    private OProperties lastSaved = null;
    public Conf(String file) {
        super("spektar-config");
        // The only theme names offered; load maps the older boolean values onto these two.
        theme.choices = List.of("Light", "Dark");

        configFile = new File(file);
        // Registered only while save-on-change is on; each property change then calls save, which
        // schedules a write rather than writing at once.
        changeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (saveOnChange) {
                    save();
                }
            }
        };
    }

    /**
     * Returns null when neither a declared property nor an extra entry answers to the key.
     */
    public String get(String key) {
        property p = getProperty(key);
        if (p != null) {
            return p.getValue();
        }
        return (String) extraProps.get(key);
    }
    
    public void put(String key, String value) {
        property p = getProperty(key);
        if (p != null) {
            p.setValue(value);
        } else {
            extraProps.put(key, value);
        }
    }

    public void load() {
        // A missing file leaves every property at its default and lastSaved null.
        if (!configFile.exists()) {
            return;
        }
        OProperties props = new OProperties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(configFile);
            props.load(fis);
            // map legacy boolean theme values to theme names
            if ("true".equals(props.get("theme"))) {
                props.put("theme", "Light");
            } else if ("false".equals(props.get("theme"))) {
                props.put("theme", "Dark");
            }

            // Extras are replaced only after the file has been read, so a read failure keeps the
            // previous extras.
            extraProps = new OProperties();
            for (Map.Entry it : props.entrySet()) {                
                // Entries are matched by file tag; a value a property refuses is logged and the
                // loop goes on with the next entry.
                if (getPropertyByXmlTag((String) it.getKey()) != null) {
                    try {
                        setPropertyByXmlTag((String) it.getKey(), (String) it.getValue());
                    } catch (Exception ex) {
                        Logger.log(ex, "Error while loading configuration.");
                    }
                } else {
                    extraProps.put(it.getKey(), it.getValue());
                }
            }

        } catch (Exception ex) {
            Logger.logSevere(ex, "Trying to load Conf to " + configFile);
        } finally {
            Util.closeQuietly(fis);
        }
        // Runs even after a read error, so the snapshot holds whatever entries were read, and the
        // next saveNow compares against that.
        lastSaved = new OProperties();
        props.copyTo(lastSaved);
    }

    /**
     * Saves the configuration, delayed through the scheduler when delayed saving is enabled.
     */
    public void save() {
        if (saveDelayed) {
            // The write is handed to the scheduler with a 3000 delay; each run builds the file
            // from the values current at that moment.
            saveScheduler.schedule(3000, new Runnable() {
                @Override
                public void run() {
                    saveNow();
                }
            });
        } else {
            saveNow();
        }
    }
    
    protected final void saveNow() {
        try {
            // Built in memory first so the file is only touched when the content has changed.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            OProperties props = new OProperties();

            // create from properties 
            for (property it : getProperties()) {
                if (it.getValue() != null) {
                    props.put(it.attributeName, it.getValue());
                }
            }

            // add extras
            for (Object key : extraProps.keySet()) {
                // Extras go in after the properties, so an extra with the same key as a property
                // tag replaces that property's value in the file.
                props.put(key, extraProps.get(key));
            }

            props.save(bos, Main.configHeader);
            byte[] bytes = bos.toByteArray();

            // Example: turning showGrid off and back on before the delayed run yields the same
            // content as lastSaved, so nothing is written.
            if (!(props.sameAs(lastSaved))) {
                Logger.logDebug("Conf save [" + props.diff(lastSaved) + "]");
                Util.saveFile(configFile, bytes);
                // If saveFile throws, this line is skipped and the next save still compares
                // against the older snapshot.
                lastSaved = props;
            }

        } catch (IOException ex) {
            Logger.logSevere(ex, "Trying to save Conf to " + configFile);
        }
    }

    
    public boolean isSaveonchange() {
        return saveOnChange;
    }

    public void setSaveonchange(boolean saveOnChange) {
        // Removing first keeps at most one registration when saving on change is enabled twice in
        // a row.
        removePropertyChangeListener(changeListener);
        this.saveOnChange = saveOnChange;
        if (saveOnChange) {
            addPropertyChangeListener(changeListener);
        } else {
            removePropertyChangeListener(changeListener);
        }
       
    }

    /**
     * Returns v when the key has no non-null value in either a property or the extras.
     */
    public String get(String key, String v) {
        String vv = this.get(key);
        if (vv != null) {
            return vv;
        } else {
            return v;
        }
    }

}
