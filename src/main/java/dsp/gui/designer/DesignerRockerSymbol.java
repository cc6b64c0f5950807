package dsp.gui.designer;

import dsp.graph.ControlPort;
import dsp.runner.Runner;

import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.scene.input.MouseEvent;

/** Designer symbol for a two position switch.
 * Clicking on the left 1/2 of the image sets the value to min, clicking
 * on the right 1/2 of the image sets the value to max. After a delay
 * the symbol is refreshed from its target port.
 */
public class DesignerRockerSymbol extends DesignerAniSymbol
{
    public DesignerRockerSymbol(DesignerView designerView)
    {   super(designerView); 
        animationState = 1;
        
        // nanotime when the last set occured
        lastSetTime = System.nanoTime();
    }
    

    @Override
    protected final void onMousePressed(MouseEvent mouseEvent)
    {   if(!Runner.isRunning())
        return;
        
    	// x > w/2: patch on
        double x = mouseEvent.getX();
        double w = this.getWidth() / 2;
        
        ControlPort ctlPort = boundPort;
        if(ctlPort == null)
        ctlPort = findTargetPort();

        if(ctlPort == null)
        return;
        
        float newValue = ctlPort.getMaximumValue();
        if(x < w)
        {   // Left side click: patch off 
            newValue = ctlPort.getMinimumValue();
        }
        
        animationState = 1;
        lastSetTime = System.nanoTime();
        
        // Set the port value
        ctlPort.setValue(newValue);
        
        // Refresh from the port after a delay.
        Timer timer = new Timer();
        timer.schedule(new TimerTask()
                {   @Override
                    public void run()
                    {   Platform.runLater(new Runnable()
                            {   @Override
                                public void run()
                                {   // Let the symbol know the port changed
                                    onPortChanged(findTargetPort());
                                }
                            });
                    }
                }, 1 + (delayNanos / 1000000));

    }
}
