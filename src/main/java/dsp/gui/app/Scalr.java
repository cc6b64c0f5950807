package dsp.gui.app;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

/** Resizes images with java.awt; null ops are skipped. */
public class Scalr {
	/** BALANCED: one bilinear step; QUALITY: bicubic, halving step by step when shrinking. */
	public enum Method { BALANCED, QUALITY }

	/** AUTOMATIC keeps the aspect ratio, fitting the width of landscape images and the height of portrait ones. */
	public enum Mode { AUTOMATIC, FIT_EXACT, FIT_TO_WIDTH }

	public static BufferedImage resize(BufferedImage src, Mode mode, int width, int height, BufferedImageOp... ops) {
		return resize(src, Method.BALANCED, mode, width, height, ops);
	}

	public static BufferedImage resize(BufferedImage src, Method method, Mode mode, int targetSize, BufferedImageOp... ops) {
		return resize(src, method, mode, targetSize, targetSize, ops);
	}

	public static BufferedImage resize(BufferedImage src, Method method, Mode mode, int width, int height, BufferedImageOp... ops) {
		double ratio = (double) src.getHeight() / src.getWidth();
		if (mode == Mode.FIT_TO_WIDTH || (mode == Mode.AUTOMATIC && ratio <= 1))
			height = (int) Math.round(width * ratio);
		else if (mode == Mode.AUTOMATIC)
			width = (int) Math.round(height / ratio);
		width = Math.max(1, width);
		height = Math.max(1, height);

		BufferedImage img = src;
		if (method == Method.QUALITY) {
			while (img.getWidth() / 2 >= width && img.getHeight() / 2 >= height)
				img = scale(img, img.getWidth() / 2, img.getHeight() / 2, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		}
		img = scale(img, width, height, method == Method.QUALITY ? RenderingHints.VALUE_INTERPOLATION_BICUBIC : RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		if (ops != null)
			for (BufferedImageOp op : ops)
				if (op != null)
					img = op.filter(img, null);
		return img;
	}

	private static BufferedImage scale(BufferedImage src, int width, int height, Object interpolation) {
		BufferedImage dst = new BufferedImage(width, height, src.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
		g.drawImage(src, 0, 0, width, height, null);
		g.dispose();
		return dst;
	}
}
