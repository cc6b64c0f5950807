/*
 * Implements the Viewport drawing operations on an AWT BufferedImage held in the gcontext's
 * java_Image field. init creates that ARGB image once. Each draw call then gets a new Graphics
 * from the image, turns the packed int color into an AWT Color through makeColor, and truncates
 * float coordinates to int. commit copies the finished pixels into the context's w, h and data
 * fields. commitImage does the reverse for a standalone image built by makeImage. Named palettes
 * map to rows of a fixed color table, and unknown names fall back to the first row.
 */
package dsp.gui.schematic.symbol;

import dsp.graph.Viewport;
import dsp.runtime.color;
import dsp.runtime.gcontext;
import dsp.runtime.image;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class SpektarAwtViewportImpl implements Viewport {

    /**
     * Six rows of eight packed ARGB values. makeColorPal indexes it as [palette][shade], so
     * palette must be 0 to 5 and shade 0 to 7, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[][] palette = {
            {
                    -3851, -1644806, -2572328, -2252579, -2461482, -6737204, -7077677, -65281
            }
            ,
            {
                    -983041, -5185306, -10510688, -16728065, -14774017, -5192482, -8689426, -5383962
            }
            ,
            {
                    -6943, -2396013, -18751, -16181, -32944, -1468806, -60269, -3730043
            }
            ,
            {
                    -655366, -10039894, -5374161, -8388864, -6751336, -6632142, -13726889, -16713062
            }
            ,
            {
                    -13431296, -10085376, -6739712, -3393792, -43008, -28160, -20736, -13056
            }
            ,
            {
                    -2302756, -2894893, -8943463, -9868951, -13676721, -9404272, -15724528, -16777216
            }
    };

    @Override
    public void init(gcontext gc) {
        // An image already attached to the context is kept, so repeated init calls do not discard
        // drawn content; gc.w and gc.h are read only when no image exists yet.
        if (gc.java_Image != null) {
            return;
        }

        gc.java_Image = new BufferedImage(gc.w, gc.h, BufferedImage.TYPE_INT_ARGB);
    }

    public image makeImage(gcontext context, int w, int h) {
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // The new image starts fully transparent, and wrapImage fills img.data with a copy of its
        // w*h pixels.
        return wrapImage(new image(), bi, null);
    }

    public void commitImage(gcontext context, image img) {
        BufferedImage bufferedImage = (BufferedImage) img.java_Image;
        // Writes img.data back row by row with scan width img.w, so data must hold at least w*h
        // entries; edits to data do not appear in the BufferedImage until this runs.
        bufferedImage.setRGB(0, 0, img.w, img.h, img.data, 0, img.w);
    }

    public void drawRect(gcontext context, float x, float y, float w, float h, int color) {
        Graphics g = ((BufferedImage) context.java_Image).getGraphics();
        color colorObj = makeColor(color);
        g.setColor(new Color(colorObj.r, colorObj.g, colorObj.b, colorObj.a));
        // The casts truncate float arguments toward zero, so x = 3.9 draws at 3.
        g.drawRect((int) x, (int) y, (int) w, (int) h);
    }

    public void fillRect(gcontext context, float x, float y, float w, float h, int color) {
        Graphics g = ((BufferedImage) context.java_Image).getGraphics();
        color colorObj = makeColor(color);
        g.setColor(new Color(colorObj.r, colorObj.g, colorObj.b, colorObj.a));
        g.fillRect((int) x, (int) y, (int) w, (int) h);
    }

    public void drawRoundRect(gcontext context, float x, float y, float w, float h, float r, int color) {
        Graphics g = ((BufferedImage) context.java_Image).getGraphics();
        color colorObj = makeColor(color);
        g.setColor(new Color(colorObj.r, colorObj.g, colorObj.b, colorObj.a));
        // r is used as both arc width and arc height, which gives circular corners of diameter r.
        g.drawRoundRect((int) x, (int) y, (int) w, (int) h, (int) r, (int) r);
    }

    public void fillRoundRect(gcontext context, float x, float y, float w, float h, float r, int color) {
        Graphics g = ((BufferedImage) context.java_Image).getGraphics();
        color colorObj = makeColor(color);
        g.setColor(new Color(colorObj.r, colorObj.g, colorObj.b, colorObj.a));
        g.fillRoundRect((int) x, (int) y, (int) w, (int) h, (int) r, (int) r);
    }

    public void drawLine(gcontext context, float x1, float y1, float x2, float y2, float stroke, int color) {
        Graphics2D g = (Graphics2D) ((BufferedImage) context.java_Image).getGraphics();
        color colorObj = makeColor(color);
        g.setColor(new Color(colorObj.r, colorObj.g, colorObj.b, colorObj.a));
        // The stroke width applies only to this call, because every method gets a new Graphics
        // with default settings.
        g.setStroke(new BasicStroke(stroke));
        g.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
    }

    public void drawText(gcontext context, float x, float y, String text, float fontSize, int color) {
        Graphics g = ((BufferedImage) context.java_Image).getGraphics();

        color colorObj = makeColor(color);
        g.setColor(new Color(colorObj.r, colorObj.g, colorObj.b, colorObj.a));

        Font f = g.getFont();
        // deriveFont(float) keeps the default font face and changes only its point size; y is the
        // text baseline, not the top.
        g.setFont(f.deriveFont(fontSize));

        g.drawString(text, (int) x, (int) y);
    }

    public int textWidth(gcontext context, String text, float fontSize, int color) {
        Graphics g = ((BufferedImage) context.java_Image).getGraphics();
        Font f = g.getFont();
        // Uses the same default font and size derivation as drawText, so the measured width
        // matches the drawn text; the result is in whole pixels.
        g.setFont(f.deriveFont(fontSize));
        FontMetrics metrics = g.getFontMetrics();
        return metrics.stringWidth(text);
    }

    public void drawImage(gcontext context, float x, float y, image image) {
        Graphics g = ((BufferedImage) context.java_Image).getGraphics();
        // A null observer is enough here because a BufferedImage is already fully loaded, so
        // drawing happens at once.
        g.drawImage((BufferedImage) image.java_Image, (int) x, (int) y, null);
    }

    public void commit(gcontext context) {
        // Takes a fresh pixel snapshot of the context image; anything drawn after this call
        // reaches context.data only when commit runs again.
        image wrapped = wrapImage(new image(), (BufferedImage) context.java_Image, null);
        context.w = wrapped.w;
        context.h = wrapped.h;
        context.data = wrapped.data;
    }

    public color makeColor(int argb) {
        color result = new color();
        // The mask removes the sign extension from the arithmetic shift: for 0x80FF0000, which is
        // negative as an int, alpha becomes 0x80 = 128, red 255, green 0 and blue 0.
        result.a = 0xFF & (argb >> 24);
        result.r = 0xFF & (argb >> 16);
        result.g = 0xFF & (argb >> 8);
        result.b = 0xFF & argb;

        return result;
    }

    public color makeColorPalS(gcontext context, String name, int shade) {
        // Names match ignoring case. A null or unrecognised name gets palette 0, because
        // equalsIgnoreCase returns false for it.
        if ("Violet".equalsIgnoreCase(name)) {
            return makeColorPal(context, 0, shade);
        }
        if ("Sky".equalsIgnoreCase(name)) {
            return makeColorPal(context, 1, shade);
        }
        if ("Rosy".equalsIgnoreCase(name)) {
            return makeColorPal(context, 2, shade);
        }
        if ("Leafy".equalsIgnoreCase(name)) {
            return makeColorPal(context, 3, shade);
        }
        if ("Fire".equalsIgnoreCase(name)) {
            return makeColorPal(context, 4, shade);
        }
        if ("Gray".equalsIgnoreCase(name)) {
            return makeColorPal(context, 5, shade);
        }

        return makeColorPal(context, 0, shade);
    }

    public color makeColorPal(gcontext context, int palette, int shade) {
        return makeColor(this.palette[palette][shade]);
    }

    /**
     * Uses the same name-to-row mapping as makeColorPalS but returns the packed value produced by
     * color.get().
     */
    public int makeColorPalSInt(gcontext context, String name, int shade) {
        if ("Violet".equalsIgnoreCase(name)) {
            return makeColorPal(context, 0, shade).get();
        }
        if ("Sky".equalsIgnoreCase(name)) {
            return makeColorPal(context, 1, shade).get();
        }
        if ("Rosy".equalsIgnoreCase(name)) {
            return makeColorPal(context, 2, shade).get();
        }
        if ("Leafy".equalsIgnoreCase(name)) {
            return makeColorPal(context, 3, shade).get();
        }
        if ("Fire".equalsIgnoreCase(name)) {
            return makeColorPal(context, 4, shade).get();
        }
        if ("Gray".equalsIgnoreCase(name)) {
            return makeColorPal(context, 5, shade).get();
        }

        return makeColorPal(context, 0, shade).get();
    }

    public int makeColorPalInt(gcontext context, int palette, int shade) {
        return makeColor(this.palette[palette][shade]).get();
    }

    public int makeColorInt(color color) {
        return color.get();
    }

    private static image wrapImage(image img, BufferedImage bfImage, String fName) {
        img.java_Image = bfImage;
        img.w = bfImage.getWidth();
        img.h = bfImage.getHeight();
        // getRGB returns a new array of w*h pixels in default ARGB form with row stride w, so
        // img.data is a copy, not a view of the image.
        img.data = bfImage.getRGB(0, 0, img.w, img.h, null, 0, img.w);
        img.fnameSource = fName;

        return img;
    }

    public void gradientFillRoundRect(gcontext context, float x, float y, float w, float h, float r, float x1, float y1, int color1, float x2, float y2, int color2) {
        Graphics2D g = (Graphics2D) ((BufferedImage) context.java_Image).getGraphics();
        color c1 = makeColor(color1);
        color c2 = makeColor(color2);

        Color p1 = new Color(c1.r, c1.g, c1.b, c1.a);
        Color p2 = new Color(c2.r, c2.g, c2.b, c2.a);
        // The gradient line from (x1,y1) to (x2,y2) does not depend on the rectangle. This
        // GradientPaint constructor is acyclic, so points beyond either end take that end's color.
        g.setPaint(new GradientPaint(x1, y1, p1, x2, y2, p2));
        g.fillRoundRect((int) x, (int) y, (int) w, (int) h, (int) r, (int) r);
    }
}
