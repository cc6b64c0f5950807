// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;
import dsp.graph.InputPort;
import dsp.util.FastFloatBufferListener;

/** A two-channel scope: fills a buffer per channel (started at a rising zero crossing of Ch 0) and hands copies to the channel listeners. */
public class SignalScope extends Component {

	static final int SIZE = 1024;

	private final InputPort[] in = { addInput("Ch 0"), addInput("Ch 1") };
	private final FastFloatBufferListener[] listeners = new FastFloatBufferListener[2];
	private final float[][] buffers = new float[2][SIZE];
	private int fill = -1, wait;
	private float last;

	public void setChannelListener(int ch, FastFloatBufferListener l) { listeners[ch] = l; }

	@Override
	public void execute() {
		float v0 = in[0].getValue();
		if (fill < 0) {
			if ((last <= 0 && v0 > 0) || ++wait > SIZE) fill = 0;
			last = v0;
			if (fill < 0) return;
		}
		buffers[0][fill] = v0;
		buffers[1][fill] = in[1].getValue();
		if (++fill == SIZE) {
			for (int ch = 0; ch < 2; ch++) {
				FastFloatBufferListener l = listeners[ch];
				if (l != null) l.bufferReady(ch, buffers[ch].clone());
			}
			fill = -1;
			wait = 0;
		}
	}
}
