package dsp.gui.designer;

import dsp.gui.app.MainWrap;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.bitmap;
import dsp.gui.designer.model.classes.ccontrol;
import dsp.gui.designer.model.classes.cparamdisplay;
import dsp.gui.designer.model.classes.cslider;
import dsp.gui.designer.model.classes.cviewcontainer;
import dsp.gui.designer.model.color;
import dsp.gui.designer.model.controltag;
import dsp.gui.designer.model.font;
import dsp.gui.designer.model.propHelper;
import dsp.gui.designer.model.property;
import dsp.gui.designer.model.template;
import dsp.gui.designer.model.view;
import dsp.script.Template;
import dsp.util.Logger;
import dsp.util.Progress;
import dsp.util.Util;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javafx.geometry.Point2D;

import javax.imageio.ImageIO;

import org.imgscalr.Scalr;

/**
 * Prepares the designer's VstGui model and its resources for export as UiDesc
 */
public class ExportHelper
{
	private VstGuiModel model;
	private VstGuiModel exportModel;
	private Progress progress;

	/**
	 * Builds the resampled export copy at once, so exportTemplate, addResources and copyResources
	 * all work on the same exportModel.
	 */
	public ExportHelper(Progress progress) throws Exception
	{
		this.progress = progress;
		model = DesignerController.getInstance().getModel();
		DesignerAccordionController.getCurrentTheme();
		preprocessResources();
	}

	public final Template exportTemplate(Template template, List<String> allTags, HashMap<String, Integer> ctrlTags) throws Exception
	{
		if (!hasViews())
			return template;

		progress.increment(1, "Creating VstGui UiDesc");
		List<controltag> tags = exportModel.getControlTags();
		if (tags == null)
			return template;

		for (controltag tag : tags)
		{
			// Fill in actual ctrltag numbers
			Integer num = ctrlTags.get(tag.getName());
			// Tags with no number in ctrlTags keep their current tag value.
			if (num != null)
				tag.setTag(num.toString());
		}

		// Delete tags listed in allTags
		tags.removeIf(tag -> allTags.contains(tag.getName()));


		// Only this copy gets file-name-only paths and cleared private values. exportModel keeps
		// the full paths, which addResources and copyResources need to find the files.
		VstGuiModel export = exportModel.copyModel();

		// Resolve bitmap files and keep only their file names
		for (bitmap b : export.getBitmaps())
		{
			// Get actual name and path of bitmap file on disk
			File resolved = VstGuiModel.resolveBitmapFile(b);
			if (resolved == null)
			{
				Logger.logToGui("Unable to export bitmap " +b.getPath());
			}
			// An unresolved bitmap still keeps the file name of its stored path, for example
			// "img/knob.png" becomes "knob.png".
			final String name = (resolved != null ? resolved : new File(b.getPath())).getName();
			b.setPath(name);

			for (property set: b.getProperties())
			{
				// Clear private properties
				switch (set.valueType)
				{
					case pprivate:
						set.setValue(null);
						break;
				};

			}
		}

		for (font f: export.getFonts())
		{
			// Remove any absolute paths to resolved resources
			f.fontfile.setValue(null);

			for (property set: f.getProperties())
			{
				// Clear private properties
				switch (set.valueType)
				{
					case pprivate:
						set.setValue(null);
						break;
				};
			}
		}

		for (color c: export.getColors())
		{
			for (property set: c.getProperties())
			{
				// Clear private properties
				switch (set.valueType)
				{
					case pprivate:
						set.setValue(null);
						break;
				};
			}
		}

		for (controltag tag: export.getControlTags())
		{
			for (property set: tag.getProperties())
			{
				// Clear private properties
				switch (set.valueType)
				{
					case pprivate:
						set.setValue(null);
						break;
				};
			}
		}

		export.clearCustomProperties();

		// Sets template size
		{
			// Min, max and size are made equal so the exported editor has a fixed size.
			template exportTmp = export.getTemplate();
			exportTmp.setAutosize(null);
			exportTmp.setMaxSize(exportTmp.getSize());
			exportTmp.setMinSize(exportTmp.getSize());
		}

		for (cviewcontainer cont : export.getContainers())
		{
			for (property set: cont.getProperties())
			{
				// Clear private properties
				switch (set.valueType)
				{
					case pprivate:
						set.setValue(null);
						break;
				};
			}

			for (view v: cont.getViews())
			{
				for (property set: v.getProperties())
				{
					// Clear private properties
					switch (set.valueType)
					{
						case pprivate:
							set.setValue(null);
							break;
					};

					// Replace magic const transparent
					if (set.valueType == property.type.colorstring)
					{
						// The colour name "transparent" is turned into the view's transparent
						// flag, and the colour itself is cleared.
						String val = set.getValue();
						if ( "transparent".equals(val))
						{
							v.setTransparent("true");
							set.setValue(null);
						}
					}
				}
			}
		}

		String uidesc = export.backupToString();

		progress.increment(1, "Creating VstGui UiDesc: Done");

		return new Template(uidesc);
	}

	private void preprocessResources() throws Exception
	{
		progress.increment(1, "Preprocessing VstGui UiDesc");

		// Resample if needed or do other transformations to
		// resources if they are not to be exported as is.

		exportModel = model.copyModel();

		for (cviewcontainer container : exportModel.getContainers())
		{
			for (view v: container.getViews())
			{
				// Proportional dimensions for CSliders
				if (v instanceof cslider)
				{
					cslider slider = (cslider)v;

					String bmp = slider.getBitmap();
					String hb = slider.getHandlebitmap();
					// vert is true for horizontal sliders. Their size is swapped here and the
					// bitmap is rotated in modifyBitmap, so it is scaled upright and turned
					// afterwards.
					boolean vert = "horizontal".equalsIgnoreCase(slider.getOrientation());

					// Handle Background
					if (bmp != null )
					{
						bitmap exb = model.findBitmap(bmp);
						// Convert to get new bitmap properties
						Point2D size = propHelper.parsePoint(v.getSize());
						if (vert)
							size = new Point2D(size.getY(), size.getX());
						// The background is stretched to the exact size. The handle below is only
						// scaled to the width, keeping its aspect ratio.
						exb = modifyBitmap(exb, size, vert, true, true);

						exportModel.addBitmap(exb, false);
						v.setBitmap(exb.getName());
					}

					// Handle Handle
					if (hb != null)
					{
						// Modify handle bitmap
						bitmap exb = model.findBitmap(hb);
						Point2D size = propHelper.parsePoint(v.getSize());

						if (vert)
							size = new Point2D(size.getY(), size.getX());

						exb = modifyBitmap(exb, size, vert, true, false);

						exportModel.addBitmap(exb, false);
						slider.setHandlebitmap(exb.getName());
					}
				}


				else
					// Bitmap based controls other than parameter displays
					{

					// Parameter displays are skipped. Every other control has each bitmap-name
					// property stretched to the control's size.
					if (v instanceof ccontrol && !(v instanceof cparamdisplay))
					{
						// Resize each bitmap to the control's size
						List<property> props = v.getProperties();
						for (property set : props)
						{
							property exprop = set;

							// find bitmaps
							if (set.valueType == property.type.bitmapname)
							{
								if (exprop.getValue() != null)
								{
									String bname = exprop.getValue();  // attribute name
									bitmap ex = model.findBitmap(bname);
									bitmap nuw = modifyBitmap(ex, propHelper.parsePoint(v.getSize()), false, true, false);
									exportModel.addBitmap(nuw, false);
									exprop.setValue(nuw.getName());
								}
							}
						}
					}
				}
			}
		}
		progress.increment(1, "Preprocessing VstGui UiDesc: Done");
	}

	/**
	 * Resamples the bitmap to the size and orientation specified
	 * @param bmp Bitmap to modify
	 * @param size New Size
	 * @param rotate True to rotate bitmap 90 degrees CCW
	 * @param exactSize  True to scale to the exact size, else scale to the width of the size
	 * @return the new bitmap, named after the original bitmap and the width (bmp itself when its file is missing)
	 */
	private static bitmap modifyBitmap(bitmap bmp, Point2D size, boolean rotate, boolean PropHelper_PR, boolean exactSize) throws IOException
	{
		Logger.logDebug("Export: modifying bitmap " + bmp.getName() + ", " + bmp.getPath());
		File src = VstGuiModel.resolveBitmapFile(bmp);
		Logger.logDebug("Export: modifying bitmap " + bmp.getName() + ", found " + src);
		if (src == null)
			return bmp;   // its file is missing: exported as it is

		double destDim = size.getX();

		File tempDir = dsp.System.getTemp();
		// The temp file and the new bitmap are named from the original name plus the width. For
		// example, "knob" at 40 wide gives "knob40.0.png" and bitmap "knob40.0".
		File dst = new File(tempDir, bmp.getName() + destDim + ".png");
		{
			BufferedImage srcImg = MainWrap.readImage(new FileInputStream(src));
			BufferedImage dstImg = null;
			if (exactSize) dstImg = Scalr.resize(srcImg, Scalr.Mode.FIT_EXACT, (int) size.getX(), (int) size.getY(), (BufferedImageOp) null);
			else dstImg = Scalr.resize(srcImg, Scalr.Method.BALANCED, Scalr.Mode.FIT_TO_WIDTH, (int) destDim, (BufferedImageOp) null);

			// Rotation comes after scaling, so size is the unrotated one. A 100x20 horizontal
			// slider passes (20,100), is scaled to 20x100, and is rotated to 100x20.
			if (rotate) dstImg = rotateImage(dstImg);

			Logger.logDebug("Export: modifying bitmap " + bmp.getName() + ", writing to " + dst.getName());
			// ImageIO.write returns false, rather than throwing, when no PNG writer is registered.
			boolean success = ImageIO.write(dstImg, "PNG", dst);
			if (!success)
			{
				throw new IOException(" No appropriate writer found for PNG. Wrong Java version?");
			}
		}

		// Create new bitmap with the absolute path
		bitmap ret = new bitmap();
		ret.setName(bmp.getName() + destDim);
		ret.setPath(dst.getAbsolutePath());
		Logger.logDebug("Export: modifying bitmap " + bmp.getName() + ", set abs path to " + dst.getAbsolutePath());
		return ret;
	}

	/**
	 * Turns the image 90 degrees counter-clockwise. Source pixel (x, y) goes to (y, width-1-x), so
	 * the top-right corner becomes the top-left, and width and height swap.
	 */
	private static BufferedImage rotateImage(BufferedImage src)
	{
		int width = src.getWidth();
		int height = src.getHeight();

		BufferedImage dest = new BufferedImage(height, width, src.getType());

		for (int y= 0; y< height; y++)
			for (int x = 0; x < width; x++)
				dest.setRGB(y, width - x - 1, src.getRGB(x,y));

		return dest;
	}

	public final void addResources(Template template)
	{
		if (!hasViews())
			return;

		// exportModel is set only by the constructor's preprocessing.
		if (exportModel == null)
			throw new RuntimeException("Out of order use of ExportHelper");

		progress.increment(1, "Adding VstGui UiDesc resources");
		for (bitmap b : exportModel.getBitmaps())
		{
			File f = VstGuiModel.resolveBitmapFile(b);
			// Bitmaps are listed by file name only, matching the flat resource folder that
			// copyResources writes. Fonts get the "font/" prefix for the font subfolder.
			if (f != null && f.exists())
				template.putRowVariable("resources", "resource", f.getName());
			else
				Logger.log("Required resource not found " + b.getPath());
		}
		for (font font : exportModel.getFonts())
		{
			String str = font.getFontfile();
			// A font file value shorter than three characters counts as no file.
			if (str!= null && str.length() >= 3)
			{
				File f = VstGuiModel.resolveFontFile(font);
				if (f != null && f.exists())
					template.putRowVariable("fonts", "resource", "font/" + f.getName());
				else
					Logger.log("Required resource not found " + font.getFontfile());
			}
		}
		progress.increment(1, "Adding VstGui UiDesc resources: Done");
	}


	// Copies bitmaps and fonts into the resource folder below the given path
	public final void copyResources(File path) throws Exception
	{
		if (exportModel == null)
			throw new RuntimeException("Out of order use of ExportHelper");

		progress.increment(1, "Copying VstGui UiDesc resources");
		if (exportModel.getBitmaps() != null)
		{
			for (bitmap b : exportModel.getBitmaps())
			{
				File src = VstGuiModel.resolveBitmapFile(b);
				if (src == null)
				{
					Logger.log("Missing file " + b.getPath() + " for bitmap " + b.getName());
					continue;
				}
				File dst = new File(path.getAbsolutePath() + "/resource/" + src.getName());
				Util.copyFile(src, dst);
			}
		}
		if (exportModel.getFonts() != null)
		{
			for (font f : exportModel.getFonts())
			{
				String str = f.getFontfile();
				if (str != null && str.length() >= 3)
				{
					File src = VstGuiModel.resolveFontFile(f);
					if (src == null)
					{
						Logger.log("Missing file " + f.getFontfile() + " for font " + f.getFontname());
						continue;
					}
					File dst = new File(path.getAbsolutePath() + "/resource/font/" + src.getName());
					// Creates resource/font, and resource itself if it is missing.
					dst.getParentFile().mkdirs();   // Fonts directory
					Util.copyFile(src, dst);
				}
			}
		}
		progress.increment(1, "Copying VstGui UiDesc resources: Done");
	}

	private boolean hasViews()
	{
		// Only the first container is checked. With no views there, nothing is exported and the
		// template comes back unchanged.
		if (model.getContainers().size() > 0 && !model.getContainers().iterator().next().getViews().isEmpty())
		{
			return true;
		}
		else
			return false;
	}

}
