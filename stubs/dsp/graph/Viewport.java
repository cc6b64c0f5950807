// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph;

import dsp.runtime.color;
import dsp.runtime.gcontext;
import dsp.runtime.image;

/** Drawing API a component with a display uses through its gcontext's drawingObject (colours are ARGB ints). */
public interface Viewport {
	void init(gcontext gc);
	image makeImage(gcontext context, int w, int h);
	void commitImage(gcontext context, image img);
	void drawRect(gcontext context, float x, float y, float w, float h, int color);
	void fillRect(gcontext context, float x, float y, float w, float h, int color);
	void drawRoundRect(gcontext context, float x, float y, float w, float h, float r, int color);
	void fillRoundRect(gcontext context, float x, float y, float w, float h, float r, int color);
	void drawLine(gcontext context, float x1, float y1, float x2, float y2, float stroke, int color);
	void drawText(gcontext context, float x, float y, String text, float fontSize, int color);
	int textWidth(gcontext context, String text, float fontSize, int color);
	void drawImage(gcontext context, float x, float y, image image);
	void commit(gcontext context);
	color makeColor(int argb);
	color makeColorPalS(gcontext context, String name, int shade);
	color makeColorPal(gcontext context, int palette, int shade);
	int makeColorPalSInt(gcontext context, String name, int shade);
	int makeColorPalInt(gcontext context, int palette, int shade);
	int makeColorInt(color color);
	void gradientFillRoundRect(gcontext context, float x, float y, float w, float h, float r, float x1, float y1, int color1, float x2, float y2, int color2);
}
