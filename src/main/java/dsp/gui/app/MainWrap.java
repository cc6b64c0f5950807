/*
 * Application entry point plus small image-loading helpers that return null instead of throwing.
 */
package dsp.gui.app;

import dsp.util.Logger;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javafx.scene.image.Image;

import javax.imageio.ImageIO;

public class MainWrap {
	/**
	 * Logs to spektar.log under the user home unless the first argument is "sysout"; a failure to
	 * set the log file is ignored before control passes to Main.
	 */
	public static void main(String [] args) {
		if (args.length<=0 || !"sysout".equals(args[0])) {
			try {
				Logger.setLogFile(new File(dsp.System.getUserHomeAsStringWithNoTrailingSlashes() + "/spektar.log"));
			}catch(Exception ignore) {}
		}
		Main.main(args);
	}

	/**
	 * Resource names resolve relative to this class's package. A missing resource or a read error
	 * yields null, and the stream is closed in either case.
	 */
	public static Image loadImage(String resourceName) {
		InputStream is = MainWrap.class.getResourceAsStream(resourceName);
		if (is == null)
			return null;
		try (is) {
			return new Image(is);
		}catch(IOException e) {
			return null;
		}
	}

	public static BufferedImage loadBufferedImage(String resourceName) {
		InputStream is = MainWrap.class.getResourceAsStream(resourceName);
		if (is == null)
			return null;
		try (is) {
			return ImageIO.read(is);
		}catch(IOException e) {
			return null;
		}
	}

	/**
	 * Closes the caller's stream whether or not decoding succeeds; returns null for null input or
	 * an I/O error.
	 */
	public static BufferedImage readImage(InputStream is) {
		if (is==null)
			return null;
		try {
			return ImageIO.read(is);
		} catch (IOException e) {
			return null;
		}finally {
			if(is!=null){
				try{is.close();}catch(Exception ignore){}
			}
		}
	}
}
