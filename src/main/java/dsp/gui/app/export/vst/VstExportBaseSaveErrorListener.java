package dsp.gui.app.export.vst;

import dsp.util.Logger;

import java.beans.ExceptionListener;

/* logs exceptions raised while encoding the saved export defaults */
class VstExportBaseSaveErrorListener implements ExceptionListener {
	/**
	 * Only logs the exception; nothing is rethrown to the encoder.
	 */
	@Override
	public void exceptionThrown(Exception e) {
		Logger.log("Exception! :"+e.toString());
	}
}
