/*
 * Shows a small window with a label and a progress bar that reports progress as a
 * Progress.Listener. update and complete can be called from any thread, since each one queues its
 * UI change with Platform.runLater. complete closes the window and sets the completed flag.
 */
package dsp.gui.app;

import dsp.util.Progress;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class ProgressForm implements Progress.Listener
{
    private Stage stage;
    private ProgressBar progressBar;
    private Label label;           		    	
    
    private AtomicBoolean completed;
    
    /** Shows the form; made on the FX thread. */
    public ProgressForm()
    {
    	stage = new Stage();
    	label = new Label();
    	progressBar = new ProgressBar();
    	completed = new AtomicBoolean(false);
    	stage.setScene(new Scene(new VBox(label, progressBar)));
    	stage.show();
    }
    
    /**
     * percent is expected in 0 to 100 and is scaled to the 0.0 to 1.0 range that ProgressBar uses:
     * 45 becomes 0.45.
     */
    public void update(final int percent, final String text)
    {
    	Platform.runLater(new Runnable(){
			@Override
			public void run() 
			{				
				label.setText(text);
				progressBar.setProgress(((double)percent)/100);
			}});    	 
    }
    
    /**
     * Closes the window on the FX thread, then wakes waiting threads and marks the form completed.
     */
    public void complete(final String filename)
    {
    	Platform.runLater(new Runnable(){
			@Override
			public void run() 
			{
				stage.close();
				synchronized(this)
				{					
					notifyAll();
					completed.set(true);
				}
			}});    	
    }
}
