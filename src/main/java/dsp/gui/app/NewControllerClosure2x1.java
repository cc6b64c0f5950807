package dsp.gui.app;

// Shows the refreshed version info in the dialog
class NewControllerClosure2x1 implements Runnable
{
	private String text;
	private NewControllerClosure2 closure;
	
	NewControllerClosure2x1(NewControllerClosure2 closure, String text)
	{
		this.closure = closure;
		this.text = text;
	}
	
	@Override
	public void run() {
		closure.controller.lInfo.setText(text);
	}
}
