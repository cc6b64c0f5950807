// Replacement of the maker's DSP engine library (written from the program's calls).
package com.cosmic.data.comp;

import dsp.graph.Component;
import dsp.graph.ControlPort;
import dsp.graph.OutputPort;
import dsp.runner.Runner;
import dsp.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads rows from its url (a local file or an http address), splits each row with its extractor (the "extractor"
 * attribute, a regular expression; default commas, semicolons, tabs or blanks) and outputs the values of the chosen
 * column ("field" attribute, from 0), Rate rows per second, over and over. Rows without a number there are skipped.
 */
public class DataController extends Component {

	static final String EXTRACTOR = "\\s*[,;\\t]\\s*|\\s+";

	private final ControlPort rate = addControl("Rate", 0, 100, 1);
	private final OutputPort out = addOutput("Out");
	private volatile float[] values = new float[0];
	private double row;

	public void setUrl(String url) { setAttribute("url", url); }

	public void setField(String column) { setAttribute("field", column); }

	/** Loads the rows (on a background thread). */
	public void doInit() {
		final String url = getAttribute("url");
		if (url == null || url.isEmpty()) return;
		Thread t = new Thread(() -> load(url), "data controller load");
		t.setDaemon(true);
		t.start();
	}

	private void load(String url) {
		String ex = getAttribute("extractor");
		int col = 0;
		try {
			col = Integer.parseInt(getAttribute("field").trim());
		} catch (Exception e) {
			// column 0
		}
		List<Float> l = new ArrayList<>();
		try (InputStream in = url.contains("://") ? new URL(url).openStream() : Files.newInputStream(new File(url).toPath());
				BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				String[] cells = line.trim().split(ex == null ? EXTRACTOR : ex);
				if (col < cells.length) {
					try {
						l.add(Float.parseFloat(cells[col]));
					} catch (NumberFormatException e) {
						// not a number: skipped
					}
				}
			}
		} catch (Exception e) {
			Logger.logToGuiWarn(e, "Data controller " + getAssignedName() + ": cannot read " + url);
			return;
		}
		float[] v = new float[l.size()];
		for (int i = 0; i < v.length; i++) v[i] = l.get(i);
		values = v;
		row = 0;
		Logger.log("Data controller " + getAssignedName() + ": " + v.length + " values from " + url);
	}

	@Override
	public void init(Runner r) {
		super.init(r);
		row = 0;
		if (values.length == 0) doInit();
	}

	@Override
	public void execute() {
		float[] v = values;
		if (v.length == 0) return;
		out.setValue(v[(int) row % v.length]);
		row += rate.getValue() / (runner == null ? 44100 : runner.getSampleRate());
		if (row >= v.length) row -= v.length * Math.floor(row / v.length);
	}
}
