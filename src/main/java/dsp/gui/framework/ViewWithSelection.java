package dsp.gui.framework;

/**
 * A view that holds a selection of items.
 */
public interface ViewWithSelection {


	/** Return the selection of this view */
	Selection getSelection();


	/**
	 * Tells whether this view accepts the event given by source, id and value.
	 */
	boolean accept(Object source, String id, String value);

	/** Dispatch an external event */
	void dispatch(Object source, String id, String value);

	/** Request the view to layout anything that needs it */
	void requestLayout();

	void select(Selectable item);

	void requestFocus();
	

}
