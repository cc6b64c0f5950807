/*
 * Holds the contents of a VstGui UI description (bitmaps, fonts, colors, control tags, key/value
 * custom properties and one root template of view containers) and converts it to and from that
 * XML. backupToString builds the document text section by section; restoreFromStream parses it
 * with DOM, rebuilds every list and the template, then tells registered change listeners the model
 * was loaded. Bitmap and font entries refer to files that are found by searching the project
 * folder, its parent and the current designer theme folder; decoded images and JavaFX fonts are
 * cached per model. The name lists returned by getBitmapNames, getFontNames and getColorNames are
 * built lazily and reset to null whenever the matching add or remove method runs.
 */
package dsp.gui.designer.model;

import dsp.gui.app.DspAppController;
import dsp.gui.designer.DesignerAccordionController;
import dsp.gui.designer.DesignerController;
import dsp.gui.designer.model.classes.cviewcontainer;
import dsp.gui.designer.theme.DesignerTheme;
import dsp.gui.util.OProperties;
import dsp.model.DataModel;
import dsp.model.DataModelChangeListener;
import dsp.util.Logger;
import dsp.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Point2D;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
This is a representation of the VstGui.xml file, which can be read into Java objects
with the classes of this package, or written back out again.
*/
public class VstGuiModel
		implements DataModel
{
	/**
	 * Each list is replaced by a new instance in restoreFromStream, so code holding a list
	 * obtained from a getter or a listener added through addItemListener keeps the previous list
	 * after a restore.
	 */
	private ObservableList<bitmap> bitmaps = FXCollections.observableArrayList();
	private ObservableList<font> fonts = FXCollections.observableArrayList();
	private ObservableList<color> colors = FXCollections.observableArrayList();
	private ObservableList<controltag> controlTags = FXCollections.observableArrayList();
	/**
	 * Null only while restoreFromStream is rebuilding it; backupToString writes the template only
	 * when it is non-null.
	 */
	private template rootTemplate;

	/**
	 * Custom properties of the VstGui.xml file, stored as entry attributes of the
	 * custom element:
	 * <custom>
	 *   <spektar-attributes>
	 *     <entry key="A" value="B" />
	 *     ...other entries...
	 *   </spektar-attributes>
	 * </custom>
	 */
	private OProperties customProperties = new OProperties();

	/**
	 * A new model starts with a 500 by 320 template named "view" holding one 480 by 300 container
	 * at the origin, so the designer has somewhere to place views before any file is loaded.
	 */
	public VstGuiModel()
	{
		rootTemplate = new template();
		rootTemplate.setName("view");
		rootTemplate.setSize("500, 320");
		rootTemplate.setBackgroundcolor("#000000DD");
		rootTemplate.setAutosize("left right");

		cviewcontainer vc = new cviewcontainer();
		vc.setOrigin("0, 0");
		vc.setSize("480, 300");
		vc.setBackgroundcolor("#FF303030");
		vc.setAutosize("left right");
		rootTemplate.addContainer(vc);
	}

	/**
	 * Returns defaultValue when the key was neither loaded from the custom element nor set by
	 * applyTheme.
	 */
	public final String getCustomProperty(String key, String defaultValue)
	{
		return customProperties.getProperty(key, defaultValue);
	}

	public final ObservableList<bitmap> getBitmaps()
	{
		return bitmaps;
	}

	public final ObservableList<font> getFonts()
	{
		return fonts;
	}

	public final ObservableList<color> getColors()
	{
		return colors;
	}

	public final ObservableList<controltag> getControlTags()
	{
		return controlTags;
	}

	public final template getTemplate()
	{
		return rootTemplate;
	}

	public final Collection<cviewcontainer> getContainers()
	{
		return rootTemplate.getContainers();
	}

	/**
	 * Builds the complete document in memory; each section is written only when its list is
	 * non-empty, so an empty model produces just the root element and the template.
	 */
	@Override
	public String backupToString()
			throws Exception
	{
		StringBuilder file = new StringBuilder();

		file.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		file.append("<vstgui-ui-description version=\"1\">\n");

		// Write out bitmaps first, then fonts, then colors then control-tags,
		// then custom, and template last.
		if (bitmaps != null && bitmaps.size() > 0)
		{
			file.append("  <bitmaps>\n");
			for (bitmap bmp : bitmaps)
			{
				// Bitmap entries are appended without the extra newline the other sections add
				// after each item.
				file.append(bmp.write(4));
			}
			file.append("  </bitmaps>\n");
			file.append('\n');
		}

		if (fonts != null && fonts.size() > 0)
		{
			file.append("  <fonts>\n");
			for (font item : fonts)
			{
				file.append(item.write(4)).append('\n');
			}
			file.append("  </fonts>\n\n");
		}

		if (colors != null && colors.size() > 0)
		{
			file.append("  <colors>\n");
			for (color item : colors)
			{
				file.append(item.write(4)).append('\n');
			}
			file.append("  </colors>\n\n");
		}

		// Saving rewrites every control tag's tag to its position in the list, so three tags
		// become "0", "1" and "2" in list order; this changes the live model, not only the text
		// that is produced.
		if (controlTags != null)
		{
			// Set control tags to index values in order in which they appear.
			int idx = 0;
			for (controltag ct : controlTags)
			{
				ct.setTag("" + (idx++));
			}
		}
		if (controlTags != null && controlTags.size() > 0)
		{
			file.append("  <control-tags>\n");
			for (controltag item : controlTags)
			{
				file.append(item.write(4)).append('\n');
			}
			file.append("  </control-tags>\n\n");
		}

		// Custom data written to the custom element.
		if (customProperties.size() > 0)
		{
			// Keys are read back through keyAt, so entries come out in OProperties' own index
			// order; keys and values are inserted into the attribute text as they are stored.
			file.append("  <custom>\n");
			file.append("    <spektar-attributes>\n");
			for (int ii = 0; ii < customProperties.size(); ii++)
			{
				String key = (String) customProperties.keyAt(ii);
				String val = customProperties.getProperty(key);
				// Six spaces put each entry two levels below the custom element.
				for (int jj = 0; jj < 6; jj++)
				{
					file.append(' ');
				}
				file.append("<entry key=\"").append(key).append("\" value=\"").append(val).append("\" />\n");
			}
			file.append("    </spektar-attributes>\n\n");
			file.append("  </custom>\n\n");
		}

		// The template is written last, after all resource sections.
		if (rootTemplate != null)
		{
			file.append(rootTemplate.write(2));
		}

		file.append("\n</vstgui-ui-description>\n");
		return file.toString();
	}

	public void backupToStream(OutputStream fileStream)
			throws Exception
	{
		// Encodes with UTF-8 to match the encoding named in the XML declaration; the stream is
		// flushed but left open, so the caller keeps ownership and must close it.
		byte[] bytes = backupToString().getBytes("UTF-8");
		fileStream.write(bytes);
		fileStream.flush();
	}

	@Override
	public void restoreFromString(String xml)
			throws Exception
	{
		// Converts the text to UTF-8 bytes so the parser reads them under the encoding given in
		// the declaration.
		restoreFromStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/**
	 * See backupToString() for the xml file structure expected.
	 */
	public void restoreFromStream(InputStream fileStream)
			throws Exception
	{
		// The factory attributes are set before newDocumentBuilder so they apply to the builder
		// used for this parse.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		dbf.setIgnoringElementContentWhitespace(false);

		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(fileStream);

		// Main tag name <vstgui-ui-description>.
		Element root = doc.getDocumentElement();
		// The version is checked before any field is reset, so a document with another version, or
		// one that fails to parse, leaves the current model unchanged.
		String version = root.getAttribute("version");
		if (!"1".equals(version))
		{
			throw new Exception("Version is not 1 when parsing VstGui XML");
		}

		// From here on the model is rebuilt from scratch; the cached name lists are cleared so
		// getBitmapNames and friends rebuild from the new lists.
		bitmaps = FXCollections.observableArrayList();
		fonts = FXCollections.observableArrayList();
		colors = FXCollections.observableArrayList();
		controlTags = FXCollections.observableArrayList();
		bitmapNames = null;
		fontNames = null;
		colorNames = null;

		rootTemplate = null;

		// getElementsByTagName searches the whole subtree, so only the first bitmaps element is
		// used, and the parent check below keeps just its direct bitmap children.
		NodeList nodeList = root.getElementsByTagName("bitmaps");
		Element parent = (Element) nodeList.item(0);
		if (parent != null)
		{
			NodeList children = parent.getElementsByTagName("bitmap");
			for (int ii = 0; ii < children.getLength(); ii++)
			{
				Node child = children.item(ii);
				if (!child.getParentNode().equals(parent))
				{
					continue;
				}

				Element item = (Element) child;
				bitmap obj = new bitmap();
				copyAttributes(item.getAttributes(), obj);
				// copy is false so loading never copies resource files into the project folder; a
				// later bitmap with the same name replaces an earlier one.
				addBitmap(obj, false);
			}
		}

		nodeList = root.getElementsByTagName("fonts");
		parent = (Element) nodeList.item(0);
		if (parent != null)
		{
			NodeList children = parent.getElementsByTagName("font");
			for (int ii = 0; ii < children.getLength(); ii++)
			{
				Node child = children.item(ii);
				if (!child.getParentNode().equals(parent))
				{
					continue;
				}

				Element elem = (Element) child;
				font obj = new font();
				copyAttributes(elem.getAttributes(), obj);
				// As with bitmaps, files are not copied on load and a duplicate name keeps the
				// last entry.
				addFont(obj, false);
			}
		}

		nodeList = root.getElementsByTagName("colors");
		parent = (Element) nodeList.item(0);
		if (parent != null)
		{
			NodeList children = parent.getElementsByTagName("color");
			for (int ii = 0; ii < children.getLength(); ii++)
			{
				Node child = children.item(ii);
				if (!child.getParentNode().equals(parent))
				{
					continue;
				}

				Element elem = (Element) child;
				color obj = new color();
				copyAttributes(elem.getAttributes(), obj);
				// addColor removes an earlier color with the same name, so the last definition in
				// the file wins.
				addColor(obj);
			}
		}

		nodeList = root.getElementsByTagName("control-tags");
		parent = (Element) nodeList.item(0);
		if (parent != null)
		{
			NodeList children = parent.getElementsByTagName("control-tag");
			for (int ii = 0; ii < children.getLength(); ii++)
			{
				Node child = children.item(ii);
				if (!child.getParentNode().equals(parent))
				{
					continue;
				}

				Element elem = (Element) child;
				controltag obj = new controltag();
				copyAttributes(elem.getAttributes(), obj);
				// addControlTag logs and replaces an earlier tag with the same name; the tag
				// attribute read here is renumbered on the next save.
				addControlTag(obj);
			}
		}

		// Custom data read into properties.
		customProperties = new OProperties();
		// Only the first custom element and its first spektar-attributes child are read; entries
		// nested deeper are skipped by the parent check.
		nodeList = root.getElementsByTagName("custom");
		if (nodeList.getLength() > 0)
		{
			Element ct = (Element) nodeList.item(0);
			NodeList instChild = ct.getElementsByTagName("spektar-attributes");
			parent = (Element) instChild.item(0);

			if (parent != null)
			{
				NodeList children = parent.getElementsByTagName("entry");
				for (int ii = 0; ii < children.getLength(); ii++)
				{
					Node child = children.item(ii);
					if (!child.getParentNode().equals(parent))
					{
						continue;
					}

					Element elem = (Element) child;
					String key = elem.getAttribute("key");
					String value = elem.getAttribute("value");
					// A repeated key keeps the value of its last entry.
					customProperties.put(key, value);
				}
			}
		}

		// The first template element found becomes the root template; parsing requires at least
		// one to be present.
		nodeList = root.getElementsByTagName("template");
		Element rootWrapElem = (Element) nodeList.item(0);
		rootTemplate = new template();
		copyAttributes(rootWrapElem.getAttributes(), rootTemplate);

		// Every view element below the template is visited, and only those whose class attribute
		// is CViewContainer become containers; other views are picked up as children of their
		// container.
		NodeList containerList = rootWrapElem.getElementsByTagName("view");
		for (int ii = 0; ii < containerList.getLength(); ii++)
		{
			Element p = (Element) containerList.item(ii);

			String cls = p.getAttribute("class");
			if (!"CViewContainer".equals(cls))
			{
				continue;
			}

			// Container class type.
			cviewcontainer containerItem = new cviewcontainer();
			copyAttributes(p.getAttributes(), containerItem);

			// Iterate over this container's direct child views.
			NodeList children = p.getElementsByTagName("view");
			// Only direct child views are attached, so each view element is read once, by the
			// container that directly holds it.
			for (int jj = 0; jj < children.getLength(); jj++)
			{
				Node elem = children.item(jj);
				if (!elem.getParentNode().equals(p))
				{
					continue;
				}

				Element item = (Element) elem;
				cls = item.getAttribute("class");

				// Check for the style-filter feature.
				String filterName = item.getAttribute("style-filter");
				// DOM returns an empty string for a missing attribute, so both a missing and an
				// empty style-filter reach the factory as null.
				if (filterName != null && filterName.length() <= 0)
				{
					filterName = null;
				}
				// The class attribute selects the view type here, which is why copyAttributes
				// skips it when setting properties.
				view viewElem = ViewFactory.createView(cls, filterName);
				copyAttributes(item.getAttributes(), viewElem);

				// Add the view to the container.
				containerItem.addView(viewElem);
			}

			// Containers are added in document order, which is also the order findContainerAt
			// scans them.
			rootTemplate.addContainer(containerItem);
		}
		// Listeners are notified only after every list, the custom properties and the template
		// have been replaced.
		notifyModelLoaded();
	}

	/**
	 * Attributes are applied in the order the DOM map returns them; any exception from
	 * setPropertyByXmlTag stops the whole restore.
	 */
	private static void copyAttributes(NamedNodeMap attrMap, vstobjbase opObj)
			throws Exception
	{
		// Set each attribute value on the object, except the class attribute.
		for (int kk = 0; kk < attrMap.getLength(); kk++)
		{
			Node attr = attrMap.item(kk);

			if ("class".equals(attr.getNodeName()))
			{
				continue;
			}

			opObj.setPropertyByXmlTag(attr.getNodeName(), attr.getNodeValue());
		}
	}

	/**
	 * Adds a bitmap, replacing any bitmap with the same name. If copy is true,
	 * the resource file is copied to the project folder and the bitmap's path
	 * is reset to the file name.
	 */
	public final void addBitmap(bitmap bitmap, boolean copy)
	{
		if (bitmaps == null)
		{
			bitmaps = FXCollections.observableArrayList();
		}

		// Removing the old entry first means the new bitmap is appended at the end of the list
		// rather than taking the old position.
		bitmap existing = findBitmap(bitmap.getName());
		if (existing != null)
		{
			removeBitmap(existing, false);
		}

		if (copy)
		{
			copyResource(bitmap);
		}

		bitmaps.add(bitmap);
		// Invalidates the cached name list so the next getBitmapNames call includes the new name.
		bitmapNames = null;
	}

	/**
	 * Removes a bitmap from the model. The delete flag is not used; the
	 * underlying file is kept.
	 */
	public final void removeBitmap(bitmap bitmap, boolean delete)
	{
		if (bitmaps == null)
		{
			bitmaps = FXCollections.observableArrayList();
		}

		bitmaps.remove(bitmap);
		bitmapNames = null;
	}

	/**
	 * Adds a font, replacing any font with the same name. If copy is true,
	 * the resource file is copied to the project folder and the font's file
	 * is reset to the file name.
	 */
	public final void addFont(font item, boolean copy)
	{
		if (fonts == null)
		{
			fonts = FXCollections.observableArrayList();
		}

		// Same-name replacement as for bitmaps, but the old font is taken out of the list
		// directly, so its file is not deleted as removeFont would do.
		font existing = findFont(item.getName());
		if (existing != null)
		{
			fonts.remove(existing);
		}

		if (copy)
		{
			copyResource(item);
		}

		// The new font goes to the end of the list and the cached font names are reset.
		fonts.add(item);
		fontNames = null;
	}

	/**
	 * Removing a font also deletes its font file, unless it lies in a themes
	 * folder.
	 */
	public final void removeFont(font font)
	{
		if (fonts == null)
		{
			fonts = FXCollections.observableArrayList();
		}

		fonts.remove(font);
		// The font leaves the list before removeResource runs, and file deletion is attempted even
		// when the font was not in the list.
		removeResource(font);
		fontNames = null;
	}

	public final void addColor(color color)
	{
		if (colors == null)
		{
			colors = FXCollections.observableArrayList();
		}

		// Lookup uses findColor, so the replaced color is the first one with an equal name.
		color existing = findColor(color.getName());
		if (existing != null)
		{
			removeColor(existing);
		}

		colors.add(color);
		colorNames = null;
	}

	public final void removeColor(color color)
	{
		// Unlike the other remove methods this returns without creating a list when none exists.
		if (colors == null)
		{
			return;
		}

		colors.remove(color);
		colorNames = null;
	}

	/**
	 * For fonts and bitmaps. Copies the resource to the current project
	 * directory and resets its path to the file's base name.
	 *
	 * @param resource - Font or bitmap obj.
	 */
	private static void copyResource(vstobjbase resource)
	{
		// Files are resolved with the current designer theme included in the search, so a file
		// found only in the theme folder still reaches the themes check below.
		File resourceFile = null;
		if (resource instanceof bitmap)
		{
			resourceFile = resolveBitmapFile((bitmap) resource);
		} else if (resource instanceof font)
		{
			resourceFile = resolveFontFile((font) resource);
		} else
		{
			Logger.log("copyResource called for unknown type " + resource.getClass());
			return;
		}

		// The themes check is a case-insensitive substring test on the absolute path, so any file
		// whose path contains "themes" anywhere is left in place and its stored path is not
		// changed.
		if (resourceFile == null ||

				// Don't copy resource if currently in a theme.
				resourceFile.getAbsolutePath().toLowerCase().indexOf("themes") != -1)
		{
			return;
		}

		// Example: a bitmap resolved to art/knob.png outside the project is copied to the project
		// folder as knob.png; a file already in the project folder resolves to the same path and
		// is not copied again.
		File projectFolder = DspAppController.getProjectFolder(true);
		File dest = new File(projectFolder, resourceFile.getName());
		if (!dest.getAbsolutePath().equals(resourceFile.getAbsolutePath()))
		{
			try
			{
				Util.copyFile(resourceFile, dest);
			} catch (Exception ex)
			{
				// A failed copy is only logged; the stored path is still reset below to the bare
				// file name.
				Logger.logToGuiWarn(ex, "Unable to copy " + resourceFile + " to project folder " + projectFolder);
			}
		}

		// The stored path becomes the file name alone, which later resolves against the project
		// folder searched first by findFile.
		resourceFile = dest;

		if (resource instanceof bitmap)
		{
			((bitmap) resource).setPath(resourceFile.getName());
		} else if (resource instanceof font)
		{
			((font) resource).setFontfile(resourceFile.getName());
		}
	}

	/**
	 * Deletes the backing file of a removed resource only when it is found in the project folder
	 * or its parent, is not under a path containing "themes", and lies strictly inside one of the
	 * searched folders.
	 */
	private static void removeResource(vstobjbase resource)
	{
		File resourceFile = null;
		// No theme is passed, so the third slot never points at a theme directory here.
		File[] folders = getThemeFolders(null);
		if (resource instanceof bitmap)
		{
			resourceFile = dsp.gui.util.Util.findFile(folders, ((bitmap) resource).getPath());
		} else if (resource instanceof font)
		{
			resourceFile = dsp.gui.util.Util.findFile(folders, ((font) resource).getFontfile());
		} else
		{
			return;
		}

		// A reference whose file cannot be found is only logged at debug level.
		if (resourceFile == null)
		{
			Logger.logDebug("Removing non-exitant reference to resource " + resource.friendlyString());
			return;
		}

		// Don't delete resources in a theme.
		if (resourceFile.getAbsolutePath().toLowerCase().contains("themes"))
		{
			return;
		}

		// Only delete files that lie within one of the searched folders.
		if (!isInsideFolder(resourceFile, folders))
		{
			return;
		}

		// The result of delete is not checked, so a file that cannot be removed stays without any
		// message.
		resourceFile.delete();
	}

	/**
	 * Compares canonical paths so that ".." segments and symbolic links cannot place a file
	 * outside a folder while its plain path looks inside; a file equal to the folder itself does
	 * not count, and any IOException gives false.
	 */
	private static boolean isInsideFolder(File file, File[] folders)
	{
		try
		{
			java.nio.file.Path path = file.getCanonicalFile().toPath();
			for (File folder : folders)
			{
				if (folder == null)
				{
					continue;
				}
				java.nio.file.Path base = folder.getCanonicalFile().toPath();
				// Path.startsWith compares whole name elements, so /work/projX is not treated as
				// inside /work/proj.
				if (!path.equals(base) && path.startsWith(base))
				{
					return true;
				}
			}
		} catch (IOException ex)
		{
			return false;
		}
		return false;
	}

	/**
	 * Folders searched for resources: the current project folder, its parent
	 * folder and the folder of the given theme.
	 */
	private static File[] getThemeFolders(DesignerTheme currentTheme)
	{
		// The array always has three slots; missing folders are filled with File(""), except the
		// first slot, which is null when no project folder exists, hence the null check in
		// isInsideFolder.
		return new File[]
				{
						DspAppController.getProjectFolderIfExists(),
						DspAppController.getProjectFolderIfExists() != null ? DspAppController.getProjectFolder(true).getParentFile() : new File(""),
						currentTheme != null ? currentTheme.getDirectory() : new File("")
				};
	}

	// bitmap resource API
	private List<String> bitmapNames = null;
	/**
	 * Keyed by the resolved File, so two bitmap entries resolving to the same path share one
	 * decoded Image; entries are never removed.
	 */
	private HashMap<File, Image> imageCache = new HashMap<>();

	/**
	 * Builds the list once from the current bitmaps and returns the same list object until an add
	 * or remove resets it, so callers share it.
	 */
	public final List<String> getBitmapNames()
	{
		if (bitmapNames == null)
		{
			bitmapNames = new ArrayList<>();
			bitmaps.stream().forEach((item) ->
			{
				bitmapNames.add(item.getName());
			});
		}
		return bitmapNames;
	}

	/**
	 * Returns the first bitmap whose name equals name_; a null name_ matches nothing.
	 */
	public final bitmap findBitmap(String name_)
	{
		for (bitmap bmp : bitmaps)
		{
			if (name_ != null && name_.equals(bmp.getName()))
			{
				return bmp;
			}
		}

		return null;
	}

	public final Image loadImage(String bitmapName)
	{
		bitmap bmapItem = findBitmap(bitmapName);
		if (bmapItem == null)
		{
			return null;
		}

		// Resolution searches the project folder, its parent and the current theme folder.
		File bitmapFile = resolveBitmapFile(bmapItem);
		if (bitmapFile == null)
		{
			// The stored path does not resolve; retry with its file name alone
			// and repair the path if that resolves.
			String oldPath = bmapItem.getPath();
			// Example: a stored path old/dir/knob.png that cannot be found is retried as knob.png;
			// if that resolves, the model's path is rewritten to knob.png.
			File oldFile = new File(oldPath);

			bitmap bmap2 = new bitmap();
			bmap2.setName(bmapItem.getName());
			bmap2.setPath(oldFile.getName());
			bitmapFile = resolveBitmapFile(bmap2);
			if (bitmapFile != null)
			{
				bmapItem.setPath(oldFile.getName());
			}
		}

		// Check cache. Don't load file or create a new image if something is there
		// already.
		if (imageCache.containsKey(bitmapFile))
		{
			return imageCache.get(bitmapFile);
		}

		// When neither lookup resolves, opening the stream fails and the exception handler below
		// logs the error and returns null; the empty catch in finally absorbs any error from
		// closing, including when no stream was opened.
		FileInputStream fs = null;
		try
		{
			fs = new FileInputStream(bitmapFile);
			Image img = new Image(fs);
			imageCache.put(bitmapFile, img);
			return img;
		} catch (Exception ex)
		{
			Logger.logToGui(ex, "Could not load image " + bmapItem.getName() + ", from path " + bmapItem.getPath());
			return null;
		} finally
		{
			try
			{
				fs.close();
			} catch (Exception ex)
			{

			}
		}
	}

	/**
	 * Loads the named bitmap scaled to the given size. The ratio is always
	 * preserved and smoothing always applied; the pres and smooth arguments
	 * are not used.
	 */
	public final Image loadScaledImage(String bitmapName, double width, double height, boolean pres, boolean smooth)
	{
		// Scaled images bypass the cache, so each call decodes the file again and returns a new
		// Image.
		bitmap bmapItem = findBitmap(bitmapName);
		if (bmapItem == null)
		{
			return null;
		}

		File bitmapFile = resolveBitmapFile(bmapItem);
		if (bitmapFile == null)
		{
			return null;
		}

		FileInputStream fs = null;
		try
		{
			fs = new FileInputStream(bitmapFile);
			// width and height form a bounding box: with the ratio kept, a 200 by 100 bitmap asked
			// for at 50 by 50 comes out at 50 by 25.
			return new Image(fs, width, height, true, true);
		} catch (FileNotFoundException ex)
		{
			return null;
		} finally
		{
			try
			{
				fs.close();
			} catch (Exception ex)
			{

			}
		}
	}

	// font resource API
	private List<String> fontNames = null;
	/**
	 * Keyed by the font model's toString text; entries from createDefaultFont carry an "ns" prefix
	 * so both kinds of Font can share this map.
	 */
	private HashMap<String, Font> fontCache = new HashMap<>();

	public final List<String> getFontNames()
	{
		if (fontNames == null)
		{
			fontNames = new ArrayList<>();
			fonts.stream().forEach((item) ->
			{
				fontNames.add(item.getName());
			});
		}
		return fontNames;
	}

	/**
	 * Optional.get throws when no font matches, and a font with a null name throws on equals; both
	 * cases are caught and return null.
	 */
	public final font findFont(String name_)
	{
		try
		{
			return fonts.stream().filter(c -> c.getName().equals(name_)).findFirst().get();
		} catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Converts a font model to a JavaFX Font at the model's own size, loading any font file first
	 * so that its family is available to Font.font.
	 */
	public final Font toFxFont(font fontModel)
	{
		if (fontModel == null)
		{
			return null;
		}

		// The cache is checked before the file is looked at, so a cached Font is returned even if
		// the font file has since changed.
		String fontPath = fontModel.toString();
		if (fontCache.containsKey(fontPath))
		{
			return fontCache.get(fontPath);
		}

		// Loading a font file registers its family, and the model's fontname is overwritten with
		// that family so Font.font below asks for a family that exists; the size is cut to an int
		// here, so "12.5" loads at 12 while the final Font uses 12.5.
		if (fontModel.getFontfile() != null)
		{
			File fontFile = resolveFontFile(fontModel);
			if (fontFile != null && fontFile.exists())
			{
				// Load the font file and adopt the family name it declares.
				Font fFont = DesignerTheme.loadFont(fontFile, (int) Double.parseDouble(fontModel.getSize()));

				if (fFont != null && !fFont.getFamily().equals(fontModel.getFontname()))
				{
					fontModel.setFontname(fFont.getFamily());
				}
			}
		}

		// Only the exact string "true" turns on bold or italic; any other value keeps normal
		// weight or regular posture.
		FontWeight fWeight = FontWeight.NORMAL;
		FontPosture fPosture = FontPosture.REGULAR;
		if ("true".equals(fontModel.getBold()))
		{
			fWeight = FontWeight.BOLD;
		}

		if ("true".equals(fontModel.getItalic()))
		{
			fPosture = FontPosture.ITALIC;
		}

		// A size that is not a number throws NumberFormatException here and the Font is not
		// cached.
		Font applicationFont = Font.font(fontModel.getFontname(), fWeight, fPosture, Double.parseDouble(fontModel.getSize()));
		fontCache.put(fontPath, applicationFont);
		return applicationFont;
	}

	/**
	 * Resolves the font file against the project folders and the current
	 * designer theme.
	 */
	public static File resolveFontFile(font fontModel)
	{
		// Searches the project folder, its parent and the folder of the theme currently selected
		// in the designer.
		return dsp.gui.util.Util.findFile(getThemeFolders(DesignerAccordionController.getCurrentTheme()), fontModel.getFontfile());
	}

	public static File resolveBitmapFile(bitmap bmp)
	{
		return dsp.gui.util.Util.findFile(getThemeFolders(DesignerAccordionController.getCurrentTheme()), bmp.getPath());
	}

	/**
	 * Resolves the font file against the project folders only, without a theme.
	 */
	public static File resolveThemeFontFile(font fontModel)
	{
		return dsp.gui.util.Util.findFile(getThemeFolders(null), fontModel.getFontfile());
	}

	/**
	 * Resolves the bitmap file against the project folders only, without a theme.
	 */
	public static File resolveThemeBitmapFile(bitmap bmp)
	{
		return dsp.gui.util.Util.findFile(getThemeFolders(null), bmp.getPath());
	}

	/**
	 * Creates a Font at the default size from a vstgui font object (model),
	 * taking bold and italic into account. If a font file is set, that file
	 * is loaded directly.
	 */
	public final Font createDefaultFont(font fontModel)
	{
		if (fontModel == null)
		{
			return null;
		}

		// The "ns" prefix keeps default-size fonts apart from the sized fonts toFxFont stores
		// under the plain toString key.
		String fontName = "ns" + fontModel.toString();
		if (fontCache.containsKey(fontName))
		{
			return fontCache.get(fontName);
		}

		if (fontModel.getFontfile() != null)
		{
			// This branch builds the File straight from the stored fontfile without searching the
			// project or theme folders, and its result is not put in the cache.
			File file = new File(fontModel.getFontfile());
			return DesignerTheme.loadFont(file, Font.getDefault().getSize());
		}

		FontWeight fWeight = FontWeight.NORMAL;
		FontPosture fPosture = FontPosture.REGULAR;
		if ("true".equals(fontModel.getBold()))
		{
			fWeight = FontWeight.BOLD;
		}

		if ("true".equals(fontModel.getItalic()))
		{
			fPosture = FontPosture.ITALIC;
		}

		Font applicationFont = Font.font(fontModel.getFontname(), fWeight, fPosture, Font.getDefault().getSize());
		fontCache.put(fontName, applicationFont);
		return applicationFont;
	}

	// color resource API
	private List<String> colorNames = null;

	public final List<String> getColorNames()
	{
		if (colorNames == null)
		{
			colorNames = new ArrayList<>();
			colors.stream().forEach((item) ->
			{
				colorNames.add(item.getName());
			});
		}
		return colorNames;
	}

	public final color findColor(String name_)
	{
		try
		{
			return colors.stream().filter(c -> c.getName().equals(name_)).findFirst().get();
		} catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Returns a javafx Color from the vdsp color referred to by name.
	 */
	public final Color getFxColor(String name_)
	{
		// Channels are stored as decimal integer strings from 0 to 255 and divided by 255; for
		// example red "255" and alpha "128" give 1.0 and about 0.502.
		color vdspColor = findColor(name_);
		if (vdspColor == null)
		{
			return null;
		}

		// parseInt throws on non-numeric text, and JavaFX Color throws when a channel falls
		// outside 0 to 1, that is when a stored value is above 255 or negative.
		return new Color(
				Integer.parseInt(vdspColor.getRed()) / 255.0,
				Integer.parseInt(vdspColor.getGreen()) / 255.0,
				Integer.parseInt(vdspColor.getBlue()) / 255.0,
				Integer.parseInt(vdspColor.getAlpha()) / 255.0);
	}

	/**
	 * Goes through the designer controller's current model, so the result depends on which model
	 * that controller holds when called.
	 */
	public static Color getDesignerColor(String name_)
	{
		return DesignerController.getInstance().getModel().getFxColor(name_);
	}

	// control-tags API
	private controltag findControlTag(String tag_)
	{
		// Matches on the tag's name, not its tag number; no match or a null name is caught and
		// returns null.
		try
		{
			return controlTags.stream().filter(c -> c.getName().equals(tag_)).findFirst().get();
		} catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Used only while restoring; a duplicate name is logged and the earlier tag is replaced, so
	 * the new one goes to the end of the list.
	 */
	private void addControlTag(controltag controlTag)
	{
		if (controlTags == null)
		{
			controlTags = FXCollections.observableArrayList();
		}

		controltag existing = findControlTag(controlTag.getName());
		if (existing != null)
		{
			Logger.log("Overwriting control tag " + controlTag.getName());
			controlTags.remove(existing);
		}

		controlTags.add(controlTag);
	}

	/**
	 * Records the theme's name in the custom properties under "spektar.theme" so it is saved with
	 * the file, merges the theme's resources into this model and lets the theme restyle every
	 * container and view.
	 */
	public final void applyTheme(DesignerTheme theme)
	{
		VstGuiModel themeModel = theme.getModel();
		String path = theme.getName();
		customProperties.put("spektar.theme", path);

		// Theme resources replace model resources of the same name. Then the
		// theme is applied to each container and its views.
		if (bitmaps != null)
		{
			List<bitmap> removeList = new ArrayList<>();
			// Example: model colors [bg, text] and theme colors [bg, accent] end up as [text, bg,
			// accent], where bg and accent are the theme's own objects; the same name merge is
			// done for bitmaps and fonts.
			for (bitmap themeItem : themeModel.bitmaps)
			{
				for (bitmap modelItem : this.bitmaps)
				{
					if (themeItem.getName().equals(modelItem.getName()))
					{
						removeList.add(modelItem);
						break;
					}
				}
			}

			bitmaps.removeAll(removeList);
		} else
		{
			bitmaps = FXCollections.observableArrayList();
		}

		// addAll adds the theme model's objects themselves, so this model and the theme then share
		// those bitmap, color and font instances.
		bitmaps.addAll(themeModel.bitmaps);

		if (colors != null)
		{
			List<color> removeList = new ArrayList<>();
			for (color themeItem : themeModel.colors)
			{
				for (color modelItem : this.colors)
				{
					if (themeItem.getName().equals(modelItem.getName()))
					{
						removeList.add(modelItem);
						break;
					}
				}
			}

			colors.removeAll(removeList);
		} else
		{
			colors = FXCollections.observableArrayList();
		}

		colors.addAll(themeModel.colors);

		if (fonts != null)
		{
			List<font> removeList = new ArrayList<>();
			for (font themeItem : themeModel.fonts)
			{
				for (font modelItem : this.fonts)
				{
					if (themeItem.getName().equals(modelItem.getName()))
					{
						removeList.add(modelItem);
						break;
					}
				}
			}

			fonts.removeAll(removeList);
		} else
		{
			fonts = FXCollections.observableArrayList();
		}

		fonts.addAll(themeModel.fonts);

		// Each container is styled before its views, and only views listed directly in a container
		// are visited.
		Collection<cviewcontainer> containers = rootTemplate.getContainers();

		for (cviewcontainer container : containers)
		{
			theme.applyTo(container);

			for (view kid : container.getViews())
			{
				theme.applyTo(kid);
			}
		}
	}

	/**
	 * Channels are scaled by 255 and truncated, not rounded, so an opacity of 0.5 is stored as
	 * "127".
	 */
	public static color toModelColor(String name, Color fxColor)
	{
		color vdspColor = new color();
		vdspColor.setName(name);
		vdspColor.setAlpha("" + (int) (255 * fxColor.getOpacity()));
		vdspColor.setRed("" + (int) (255 * fxColor.getRed()));
		vdspColor.setGreen("" + (int) (255 * fxColor.getGreen()));
		vdspColor.setBlue("" + (int) (255 * fxColor.getBlue()));

		return vdspColor;
	}

	/**
	 * Makes an independent model by writing this one to XML and parsing the text back; because
	 * backupToString renumbers control tags, this model's tags are renumbered too.
	 */
	public final VstGuiModel copyModel()
			throws Exception
	{
		VstGuiModel copy = new VstGuiModel();
		// The default template built by the constructor is discarded here, and the copy's
		// listeners are still empty when it reports the load.
		copy.restoreFromString(backupToString());

		return copy;
	}

	/**
	 * Same channel conversion as getFxColor, from a color object instead of a name, with the same
	 * exceptions for non-numeric or out-of-range values.
	 */
	public static Color toFxColor(color vdspColor)
	{
		if (vdspColor == null)
		{
			return null;
		}

		return new Color(
				Integer.parseInt(vdspColor.getRed()) / 255.0,
				Integer.parseInt(vdspColor.getGreen()) / 255.0,
				Integer.parseInt(vdspColor.getBlue()) / 255.0,
				Integer.parseInt(vdspColor.getAlpha()) / 255.0);
	}

	/**
	 * Clears the stored custom properties.
	 */
	public final void clearCustomProperties()
	{
		// The theme name stored by applyTheme is a custom property too, so it is removed as well.
		customProperties.clear();
	}

	/**
	 * Adds a view to the model. Containers are added to the template; other
	 * views are added to the container found at their origin.
	 */
	public final void addView(view item)
	{
		if (item instanceof cviewcontainer)
		{
			rootTemplate.addContainer((cviewcontainer) item);
		} else
		{
			// The view's origin string is parsed to a point and the container holding that point
			// receives the view; when no container exists, findContainerAt returns null.
			cviewcontainer container = findContainerAt(propHelper.parsePoint(item.getOrigin()));
			container.addView(item);
		}
	}

	/**
	 * The first container is the default; a later container replaces the current choice whenever
	 * the point lies strictly inside its origin plus size, so with overlaps the last matching
	 * container in list order wins.
	 */
	private cviewcontainer findContainerAt(Point2D pos)
	{
		cviewcontainer retval = null;
		for (cviewcontainer cnt : rootTemplate.getContainers())
		{
			if (retval == null)
			{
				retval = cnt;
			} else
			{
				Point2D cntPos = propHelper.parsePoint(cnt.getOrigin());
				Point2D cntSize = propHelper.parsePoint(cnt.getSize());
				// Example: container B at origin 10, 10 with size 100, 50 contains point 20, 20,
				// but point 10, 20 sits on its edge, fails the strict test and stays with the
				// earlier choice.
				if ((cntPos.getX() < pos.getX() && (cntPos.getX() + cntSize.getX()) > pos.getX())
						&& ((cntPos.getY() < pos.getY() && (cntPos.getY() + cntSize.getY()) > pos.getY())))
				{
					retval = cnt;
				}
			}
		}

		return retval;
	}

	public final void removeView(view cview)
	{
		if (cview instanceof cviewcontainer)
		{
			rootTemplate.removeContainer((cviewcontainer) cview);
		} else
		{
			// The recorded parent container is preferred; the origin lookup is used only when the
			// view has no container parent, and it may pick a different container if views
			// overlap.
			if (cview.getParentView() != null && cview.getParentView() instanceof cviewcontainer)
			{
				cviewcontainer cnt = (cviewcontainer) cview.getParentView();
				cnt.removeView(cview);
			} else
			{
				cviewcontainer container = findContainerAt(propHelper.parsePoint(cview.getOrigin()));
				container.removeView(cview);
			}
		}
	}

	/**
	 * Replaces the whole list in one change through setAll; unlike addControlTag, duplicate names
	 * are not merged.
	 */
	public final void setControlTags(List<controltag> tags)
	{
		if (controlTags == null)
		{
			controlTags = FXCollections.observableArrayList();
		}

		controlTags.setAll(tags);
	}

	// Listeners for changes of the bitmap, font and color lists.
	public final void addItemListener(ListChangeListener<? super vstobjbase> listener)
	{
		// The same listener is attached to all three lists, so it receives changes from each;
		// lists created later by restoreFromStream do not carry it.
		bitmaps.addListener(listener);
		fonts.addListener(listener);
		colors.addListener(listener);
	}

	public final void removeItemListener(ListChangeListener<? super vstobjbase> listener)
	{
		bitmaps.removeListener(listener);
		fonts.removeListener(listener);
		colors.removeListener(listener);
	}

	// Events and listeners
	private Set<DataModelChangeListener> modelChangeListeners = new HashSet<>();

	public void addChangeListener(DataModelChangeListener l)
	{
		// Listeners are kept in a HashSet, so adding one twice has no effect and the order in
		// which they are called is unspecified.
		modelChangeListeners.add(l);
	}

	public void removeChangeListener(DataModelChangeListener l)
	{
		modelChangeListeners.remove(l);
	}

	/**
	 * Called at the end of restoreFromStream, and therefore also by restoreFromString and
	 * copyModel.
	 */
	private void notifyModelLoaded()
	{
		for (DataModelChangeListener l : modelChangeListeners)
		{
			l.modelLoaded();
		}
	}
}
