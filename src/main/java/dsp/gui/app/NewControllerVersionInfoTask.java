package dsp.gui.app;

// Shows the refreshed version info in the dialog
class NewControllerVersionInfoTask implements Runnable
{
	private String text;
	private NewControllerVersionListener listener;
	
	NewControllerVersionInfoTask(NewControllerVersionListener listener, String text)
	{
		this.listener = listener;
		this.text = text;
	}
	
	/**
	 * Must run on the FX thread because it sets the dialog's label.
	 */
	@Override
	public void run() {
		listener.controller.lInfo.setText(text);
	}
}
