package dsp.gui.app;

// Shows the refreshed version info in the dialog
class NewControllerVersionInfoTask implements Runnable
{
	private String text;
	private NewControllerVersionListener closure;
	
	NewControllerVersionInfoTask(NewControllerVersionListener closure, String text)
	{
		this.closure = closure;
		this.text = text;
	}
	
	@Override
	public void run() {
		closure.controller.lInfo.setText(text);
	}
}
