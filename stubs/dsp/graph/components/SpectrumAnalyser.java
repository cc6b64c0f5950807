// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.graph.components;

import dsp.graph.Component;
import dsp.graph.InputPort;
import dsp.util.FastFloatBufferListener;

/**
 * A four-channel spectrum analyser: fills a buffer per connected input (In 0..In 3) and hands copies to the channel
 * listeners, which plot them. Controls: Res (bins), Mode (plot mode), Scan (readout frequency, Hz), Ch 0..Ch 3 (gain / 2).
 */
public class SpectrumAnalyser extends Component {

	/** Told when a run has ended. */
	public interface SaListener {
		void ended();
	}

	public enum Mode {
		Plot, Lines, Bar;

		public static Mode valueOf(int i) { return values()[Math.max(0, Math.min(values().length - 1, i))]; }
	}

	static final int SIZE = 2048;

	private final InputPort[] in = new InputPort[4];
	private final FastFloatBufferListener[] listeners = new FastFloatBufferListener[4];
	private final float[][] buffers = new float[4][SIZE];
	private volatile SaListener endListener;
	private volatile boolean running;
	private int fill;

	public SpectrumAnalyser() {
		addControl("Res", 8, 165, 64);
		addSwitch("Mode", 0, "Plot", "Lines", "Bar");
		addControl("Scan", 0, 20000, 1000);
		for (int ch = 0; ch < 4; ch++) addControl("Ch " + ch, 0, 1, 0.5f);
		for (int ch = 0; ch < 4; ch++) in[ch] = addInput("In " + ch);
	}

	public float getInputValue(String name) {
		InputPort p = getInputPort(name);
		return p == null ? 0 : p.getValue();
	}

	public void setEndListener(SaListener l) { endListener = l; }

	public void setChannelListener(int ch, FastFloatBufferListener l) { listeners[ch] = l; }

	@Override
	public void execute() {
		if (!running) {
			running = true;
			RunWatch.whenStopped(() -> {
				running = false;
				SaListener l = endListener;
				if (l != null) l.ended();
			});
		}
		for (int ch = 0; ch < 4; ch++) buffers[ch][fill] = in[ch].getValue();
		if (++fill == SIZE) {
			fill = 0;
			for (int ch = 0; ch < 4; ch++) {
				FastFloatBufferListener l = listeners[ch];
				if (l != null && (in[ch].getJunction() != null || in[ch].getPeer() != null)) l.bufferReady(ch, buffers[ch].clone());
			}
		}
	}
}
