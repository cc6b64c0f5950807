// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;
import dsp.graph.InputPort;
import dsp.graph.Viewport;
import dsp.runtime.gcontext;

/** A display component: draws the envelope of its input over the last second through its gcontext's Viewport. */
public class WaveViewport extends Component {

	static final int W = 160, H = 60;

	private final InputPort in = addInput("In");
	private final gcontext gc = new gcontext(this, W, H);
	private final float[] lo = new float[W], hi = new float[W];
	private volatile int column;
	private int count;
	private float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;

	@Override
	public gcontext getGraphicsContext() { return gc; }

	@Override
	public void execute() {
		float v = in.getValue();
		min = Math.min(min, v);
		max = Math.max(max, v);
		if (++count >= (runner == null ? 44100 : runner.getSampleRate()) / W) {
			int c = column;
			lo[c] = min;
			hi[c] = max;
			column = (c + 1) % W;
			count = 0;
			min = Float.MAX_VALUE;
			max = -Float.MAX_VALUE;
		}
	}

	@Override
	public void draw() {
		Viewport v = gc.drawingObject;
		if (v == null) return;
		v.fillRect(gc, 0, 0, W, H, 0xff0b0b1e);
		v.drawLine(gc, 0, H / 2f, W, H / 2f, 1, 0xff303050);
		int start = column;
		float peak = 0;
		for (int x = 0; x < W; x++) {
			int i = (start + x) % W;
			float a = Math.max(-1, Math.min(1, lo[i])), b = Math.max(-1, Math.min(1, hi[i]));
			peak = Math.max(peak, Math.max(Math.abs(a), Math.abs(b)));
			v.drawLine(gc, x, H / 2f - b * (H / 2f - 2), x, H / 2f - a * (H / 2f - 2), 1, 0xff53ff1a);
		}
		v.drawText(gc, 4, 11, String.format("peak %.2f", peak), 9, 0xffc0c0c0);
		v.commit(gc);
	}
}
