package dsp.gui.framework;

import java.util.Set;

/**
 * Interface defining methods that can be applied or undone.
 */
public interface Undoable {

    /**
     * A text description of the action in the user perspective. This text can be used
     * in the UI to show which action should be undone if a keyboard shortcut is used.
     *
     * @return The descriptive text for this undoable.
     */
	String getDescription();

	/**
	 * Applies the action to the model of the given context.
     */
	void apply(UndoContext context);

	/**
	 * Reverts the action that this Undoable executed, when applied
     */
	void undo(UndoContext context);

	/**
	 * Returns whether this change can be undone manually without reverting the file
	 *
	 * @return  True if this change can be undone manually, false if revert is required
     */
	boolean isDelta();

	/**
	 * Sets this Undoable's snapshot text to the given string
     */
	void setSnapshot(String snapshot);

    /**
     * Gets this Undoable's snapshot text.
     */
	String getSnapshot();

    /**
     * Sets whether this Undoable has been applied (for toggling)
     */
	void setApplied(boolean b);

	/**
	 * Stores the set of items selected when the action is executed
	 */
	void setSelectionState(Set<Selectable> selectables);

}
