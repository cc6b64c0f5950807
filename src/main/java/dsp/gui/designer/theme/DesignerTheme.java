/*
 * Lazily loads every theme found under a "themes" folder in the user home and registers each one
 * in a static map under its lowercase base name. A theme pairs a VstGuiModel restored from its
 * .theme file with a same-named .p properties file. Styles are built from property keys of the
 * forms "all.prop", "<vclass>.prop" and "custom.<vclass>.<style>.<prop>", and are cached per view
 * class and style filter. applyTo, findStyle and resolveStyle turn a view's "theme: style" string
 * back into a Style, falling back to "default". The image helpers turn bitmaps, colors and already
 * cached fonts into JavaFX images, memoized per model object.
 */
package dsp.gui.designer.theme;

import dsp.gui.app.MainWrap;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.bitmap;
import dsp.gui.designer.model.color;
import dsp.gui.designer.model.font;
import dsp.gui.designer.model.view;
import dsp.gui.designer.model.vstobjbase;
import dsp.gui.util.OProperties;
import dsp.util.Logger;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.text.Font;

import org.imgscalr.Scalr;

public class DesignerTheme {

    
    /**
     * The outer key comes from styleKey, and the inner key is the style name; once getDefaultStyle
     * has run for a key, its inner map holds "default".
     */
    private HashMap<String, HashMap<String, Style>> styles = new HashMap<>();
    /**
     * Keyed by model object alone, so the first tilesize requested for an object is the one later
     * callers get back.
     */
    private HashMap<vstobjbase, Image> imageCache = new HashMap<>();

    String themeName;
    private File directory;
    private VstGuiModel model;
    private OProperties properties;

    /**
     * @return the theme's base file name without the ".theme" extension
     */
    public final String getName() { return themeName; }
    
    
    /**
     * Stays null until the first getThemes call; after that the map is reused and the folder is
     * not scanned again.
     */
    private static HashMap<String, DesignerTheme> themes; 

    public final VstGuiModel getModel() { return model; }
    public final File getDirectory() { return directory; }
    
    public static HashMap<String, DesignerTheme> getThemes() {
        if (themes == null) {
        	themes = new HashMap<>();
            File home = dsp.System.getUserHome();
            File themeDir = new File(home,"themes/"); 
            if (!themeDir.isDirectory() || !themeDir.exists()) {
                // The map is already non-null at this point, so later calls return it empty
                // without rescanning.
                Logger.log("No designer themes found in user home : " + home.getAbsolutePath());
            } else {
                File[] subdirs = themeDir.listFiles();
                for (File dir : subdirs) {
                    if (!dir.isDirectory()) {
                        continue;
                    }
                    File[] files = dir.listFiles(new FilenameFilter() {
                        
                        @Override
                        public boolean accept(File dir, String name) {
                            if (name.endsWith(".theme")) {
                                return true;
                            }
                            return false;
                        }
                    });
                    for (File file : files) {
                        try {
                            String basename = file.getName();
                            // Strips the 6-character ".theme" suffix, so "dark.theme" becomes
                            // "dark".
                            basename = basename.substring(0, basename.length() - 6);
                            DesignerTheme dtheme = new DesignerTheme();
                        	FileInputStream fis = null;
                        	FileInputStream fis2 = null;
                        	try {
                        		if (dtheme.model == null) {
                                    dtheme.model = new VstGuiModel();
                                    }
        			        	
                        		dtheme.directory=dir;
        		                dtheme.themeName = basename;
        			        	
        			        	fis = new FileInputStream(new File(dir,basename+".theme"));
        			        	dtheme.model.restoreFromStream(fis);
        			        	// If the .p file is missing, this throws and the outer catch logs
        			        	// it; the theme is then not registered even though its model
        			        	// loaded.
        			        	fis2 = new FileInputStream(new File(dir,basename+".p"));
        			        	dtheme.properties = new OProperties();
        			        	dtheme.properties.load(fis2);
        			        	
                        	} finally {
                        		// Both streams are closed whichever step failed, and close errors
                        		// are ignored.
                        		if (fis2 !=null) {try { fis2.close(); }  catch (Exception e) {}}
                        		if (fis !=null) {try { fis.close(); }  catch (Exception e) {}}
                        	}
        			        
        			        // Lowercasing makes getTheme and findStyle case-insensitive; a
        			        // same-named theme in a later subdirectory replaces the earlier one.
        			        themes.put(basename.toLowerCase(), dtheme);
                        } catch (Exception e) {
                            Logger.logSevere(e, "Unable to load theme " + file);
                        }
                    }
                }
            }
        } 
        return themes;
    }
    
    /**
     * Warns and returns null when the theme name is unknown; otherwise the theme resolves the
     * style for this view.
     */
    public static Style findStyle(view vclass,String theme, String style) {
        DesignerTheme dt = getThemes().get(theme.toLowerCase());
        if (dt == null) {
            Logger.logToGuiWarn("Theme " + theme + " not found when looking for style '" + style + "' for vclass '" + vclass.getVclass() + "'");
            return null;
        }
        return dt.resolveStyle(vclass, style);
    }
    /**
     * Loops at most twice: a missing style is replaced by "default" and looked up again. Because
     * getStylesFor always creates the default style, the break and a null result come only if
     * "default" is still absent.
     */
    private Style resolveStyle(view c, String style) {
        HashMap<String, Style> styleset = getStylesFor(c); 
        while (styleset.get(style) == null) {
            if ("default".equals(style)) {
                Logger.logToGuiWarn("Style " + style + " for " + c.getVclass() + " not found.");
                break;
            } else {
                Logger.logToGuiWarn("Style " + style + " for " + c.getVclass() + " not found. Reverting to default...");
                style = "default";
            }
            styleset = getStylesFor(c);
        }
        return styleset.get(style);
    }
    /**
     * Rescans every property on each call, so custom styles are created on first sight and have
     * their values reapplied on later calls. For example, with no filter, the key
     * "custom.CKnob.big.color" creates or updates style "big" in the CKnob set.
     */
    public final HashMap<String, Style> getStylesFor(view vclass) {
        String key = styleKey(vclass);
        HashMap<String, Style> set = styles.get(key);
        if (set == null) {
            set = new HashMap<>();
            styles.put(key, set);
        }
        getDefaultStyle(vclass); // Always ensure default style exists
        String prefix = "custom." + vclass.getVclass() + ".";
        String filter = vclass.getStyleFilter();
        for (Map.Entry entry : properties.entrySet()) {
            String key2 = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (key2.startsWith(prefix)) {
                // Splitting on literal dots means a style or property name that contains a dot
                // yields more than 4 parts and is skipped.
                String[] comps = key2.split("\\.");
                // custom.vclass.style_name.property
                if (comps.length != 4) {
                    continue;
                }
                // Check style_name matches filter
                String style_name = comps[2];
                boolean ok = Style.matchesFilter(style_name, filter);
                if (ok) {
                    String property = comps[3];
                    Style style = set.get(style_name);
                    if (style == null) {
                        // A new custom style starts from buildStyle, so it inherits the all-level
                        // and class-level values before its own property is set.
                        style = buildStyle(vclass);
                        style.name = style_name;
                        style.theme = this;
                        set.put(style_name, style);
                    }
                    style.setProperty(property, value);
                }
            }
        }
        return set;
    }
    /**
     * Builds a style from two kinds of keys. Two-part keys count when the prefix is "all" or
     * exactly this vclass. Four-part "custom" keys count only when the view has a filter; for
     * those, only the style-name part is compared with the filter.
     */
    private Style buildStyle(view vclass) {
        Style style = new Style();
        style.name = "default";
        style.theme = this;
        for (Map.Entry entry : properties.entrySet()) {
            // all.<property> or <class>.<property>
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            String[] comps = key.split("\\.");
            if (comps.length == 2) {
                if ("all".equals(comps[0]) || vclass.getVclass().equals(comps[0])) {
                    style.setProperty(comps[1], value);
                }
            } else if ("custom".equals(comps[0]) && comps.length == 4) {
                if (vclass.getStyleFilter() != null) {
                    if (Style.matchesFilter(comps[2], vclass.getStyleFilter())) {
                        style.setProperty(comps[3], value);
                    }
                }
            }
        }
        return style;
    }
    /**
     * Creates the inner map if it is absent and builds the default style once per key; later calls
     * return that same instance.
     */
    public final Style getDefaultStyle(view vclass) {
        Style style = null;
        String key = styleKey(vclass);
        if (styles.get(key) != null) {
            style = styles.get(key).get("default");
        } else {
            styles.put(key, new HashMap<String, Style>());
        }
        if (style == null) {
            style = buildStyle(vclass);
            styles.get(key).put("default", style);
        }
        return style;
    }
    /**
     * For example, vclass "CKnob" with filter "big" gives "CKnob-big", and with no filter it gives
     * "CKnob".
     */
    private static final String styleKey(view vclass) {
        String key = vclass.getVclass();
        if (vclass.getStyleFilter() != null) {
            key += "-" + vclass.getStyleFilter();
        }
        return key;
    }

    /**
     * Fills a tilesize-by-tilesize square with the color's ARGB value one pixel at a time, and
     * caches the result per color object.
     */
    private Image colorImage(color c, int tilesize) {
        if (imageCache.containsKey(c)) {
            return imageCache.get(c);
        }
        WritableImage image = new WritableImage(tilesize, tilesize);
        int rgb = c.getArgb();
        PixelWriter pw = image.getPixelWriter();
        for (int x = 0; x < tilesize; x++) {
            for (int y = 0; y < tilesize; y++) {
                pw.setArgb(x, y, rgb);
            }
        }
        imageCache.put(c, image);
        return image;
    }
    /**
     * The key is the size concatenated with the absolute path, so 10.0 and "/f/a.ttf" give
     * "10.0/f/a.ttf"; each size is cached separately.
     */
    private static HashMap<String,Font> fontCache=new HashMap<>();
	public static Font loadFont(File f) {
		return loadFont(f,10);
	}
	public static Font loadFont(File f, double size) {
		if (f == null) {
			return null;
		}
		Font result=fontCache.get(size+f.getAbsolutePath());
		if (result == null) {
			try {
				System.out.println("URI: "+f.toURI().toURL().toExternalForm());
				result = Font.loadFont(f.toURI().toURL().toExternalForm(), size);
				fontCache.put(size+f.getAbsolutePath(),result);
			} catch (MalformedURLException e) {
				Logger.log(e, "Could not read Font file " + f);
			}
		}
		return result;
	}

	/**
	 * Loads the bitmap and scales it to the given size.
	 * @param bm
	 * @param invert
	 * @param hSize
	 * @param vSize
	 * @return
	 */
	public final BufferedImage loadScaledBitmap(bitmap bm, boolean invert, int hSize, int vSize) {
		// Tries the path relative to the theme directory first, then the path exactly as stored.
		File file = new File(directory, bm.getPath());
		if (!file.exists()) {
			file = new File(bm.getPath());
		}
		BufferedImage cin = null;
		try {
			cin = MainWrap.readImage(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (cin == null) {
			return null;
		}
		// AUTOMATIC mode keeps the aspect ratio, so the result may match only one of hSize and
		// vSize.
		return Scalr.resize(cin, Scalr.Method.BALANCED, Scalr.Mode.AUTOMATIC,hSize ,  vSize, (BufferedImageOp)null  );
	}
	private Image bitmapImage(bitmap bm, final int tilesize) {
		if (imageCache.containsKey(bm)) {
			return imageCache.get(bm);
		}
		File file = VstGuiModel.resolveBitmapFile(bm);
		BufferedImage cin = null;
		try {
			cin = file == null ? null : MainWrap.readImage(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			Logger.logToGuiWarn("Bitmap file from theme not found: " + file);
		}
		if (cin == null) {
			return null;
		}
		// A non-square source is cropped to its top-left square, because drawing into a min-by-min
		// canvas clips the rest. For example, 100x40 becomes 40x40 and keeps the leftmost 40
		// columns.
		if (cin.getWidth() != cin.getHeight()) {
			int min = Math.min(cin.getWidth(), cin.getHeight());
			BufferedImage resized = new BufferedImage(min, min, BufferedImage.TYPE_INT_ARGB  );
			Graphics g = resized.getGraphics();           
			g.drawImage(cin,0,0 , null);
			cin=resized;
		}
		// The square crop is then scaled to the tile size and converted to a JavaFX image before
		// caching.
		BufferedImage img = Scalr.resize(cin, Scalr.Method.BALANCED, Scalr.Mode.AUTOMATIC,tilesize ,  tilesize, (BufferedImageOp)null  );
		WritableImage image = SwingFXUtils.toFXImage(img, null);
		imageCache.put(bm, image);
		return image;
	}

	/**
	 * Only returns an image that is already cached; this method never creates one.
	 */
	private Image fontImage(font f) {
		if (imageCache.containsKey(f)) {
			return imageCache.get(f);
		}
		return null;
	}

	/**
	 * Dispatches on the model object's type, and any other type yields null.
	 */
	public final Image getImage(vstobjbase obj, int tilesize) {
		if (obj instanceof bitmap) {
			return bitmapImage((bitmap)obj, tilesize);
		} else if (obj instanceof color) {
			return colorImage((color)obj, tilesize);
		} else if (obj instanceof font) {
			return fontImage((font)obj);
		}
		return null;
	}
	
	 
	/**
	 * Looks up the bitmap by name in this theme's model, using the same path fallback as
	 * loadScaledBitmap. The image is returned unscaled and is not cached.
	 */
	public final Image getImageByName(String objectname) {
        bitmap obj = model.findBitmap(objectname);
        if (obj == null) {
            return null;
        }
        File file = new File(directory, obj.getPath());
        if (!file.exists()) {
            file = new File(obj.getPath());
        }
        BufferedImage cin = null;
        try {
            cin = MainWrap.readImage(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (cin == null) {
            return null;
        }
        return SwingFXUtils.toFXImage(cin, null);
    }

    /**
     * A null style gets this theme's default, and "custom" leaves the view untouched. Otherwise
     * the stored "theme: style" string, which may name another theme, is parsed, and its style
     * name is resolved again in this theme, so switching themes keeps the style name. If parsing
     * or lookup fails, this theme's default is used.
     */
    public final void applyTo(view c) {
        String style_name = c.getStyle();
        if (style_name == null) {
            c.setStyle(getDefaultStyle(c).describe());
            return;
        }
        if ("custom".equals(style_name)) {
            Logger.logToGui("Applying theme '" + themeName + "': Skipping customised component " + c.getVclass());
            return;
        }
        Style style = Style.fromStyleString(c, style_name);
        if (style == null) {
            style = getDefaultStyle(c);
        }
        Style reresolved = resolveStyle(c, style.name);
        if (reresolved != null) {
            c.setStyle(reresolved.describe());
        } else {
            // Reached only when resolveStyle returns null, that is, when even "default" was not
            // found.
            Logger.logToGui("Applying theme '" + themeName + "': Unable to find matching style for '" + style.name + "' defined in " + style.theme.themeName);
        }
    }

    /**
     * The lookup is case-insensitive, and the first call triggers loading of all themes.
     */
    public static DesignerTheme getTheme(String name) {
        return getThemes().get(name.toLowerCase());
    }

}
