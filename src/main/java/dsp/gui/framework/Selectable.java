package dsp.gui.framework;

import javafx.geometry.Bounds;

/**
 * Defines a common interface for all objects that can be selected in the GUI through any kind
 * of interaction.
 */
public interface Selectable {

	/**
	 * To be called when this object is selected. This should visually highlight the object when 
	 * implemented.
	 *
	 */
	public void select();
	
	/**
	 * To be called when this object is no longer selected. This should undo any visual changes
	 * made in select();
	 * 
	 */
	public void deselect();
	
	/**
	 * Returns the bounds (i.e. dimensions and placement) of this
	 * object in the coordinate system of its parent view.
	 * Used e.g. to compute one bounding rectangle around multiple objects
	 * selected at the same time.
	 * 
	 * @return The Bounds (dimensions and coordinates) of this object in its parent view.
	 */
	public Bounds getSelectableBoundsInParentView();
}
