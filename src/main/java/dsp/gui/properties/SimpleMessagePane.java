/*
 * Shows a single text message in a label inside a full-width VBox, and setSelection creates these
 * nodes, so it must run before setObject or getNode.
 */
package dsp.gui.properties;

import dsp.gui.framework.ViewWithSelection;

import java.util.Set;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * Presents a simple label as a simple message
 * 
 */
public class SimpleMessagePane implements PaneDisplay
{
	private VBox box;
	private Label label;

	@Override
	public final void setSelection(ViewWithSelection selection)
	{
		// Each call builds new nodes, so a node fetched earlier by getNode is no longer updated.
		this.label = new Label();
		this.box = new VBox();
		this.box.setFillWidth(true);
		this.box.getChildren().add(label);
	}
	
	@Override
	public final void setObject(Object object)
	{
		// A non-String object throws ClassCastException here.
		this.label.setText((String) object);
	}
	
	@Override
	public final Node getNode()
	{
		return this.box;
	}
	
	@Override
	public final void setObjects(Set<? extends Object> objects)
	{
		// The set's contents are ignored and a fixed message is shown instead.
		this.setObject("Multiple selection");
	}

}
