/*
 * Holds an undoable action's title, snapshot string, selection set and applied flag, with an undo
 * that does nothing. The constructor argument serves as the title that getDescription and toString
 * return, while the description field holds only what setSnapshot stores.
 */
package dsp.gui.framework;

import java.util.Set;

/**
 * Simplified Undoable implementation with default behaviour.
 */
public abstract class UndoableAdapter implements Undoable {

	private String title = null;
	private String description=null;
	private boolean modified = false;
	
	protected Set<Selectable> selection = null;


	public UndoableAdapter(String description) {
		super();
		this.title = description;
	}
	
	@Override
	final public String getDescription() {
		return title;
	}

	@Override
	public void undo(UndoContext context) {
	}

	@Override
	public boolean isDelta() {
		return false;
	}

	@Override
	final public void setSnapshot(String snapshot) {
		this.description  = snapshot;
	}
	
	@Override
	final public String getSnapshot() {
		return description;  // just return description for simple transaction
	}
	
	/**
	 * Reports the last value passed to setApplied, and is false until then.
	 */
	final public boolean isModified() {
		return modified;
	}
	
	public String toString() {
		return title;
	}

	public final Set<Selectable> getSelection() {
		return selection;
	}

	@Override
	public final void setSelectionState(Set<Selectable> state) {
		// Keeps the given set reference itself, so later changes to that set show through
		// getSelection.
		this.selection  = state;
	}

	@Override
	public final void setApplied(boolean applied) {
		this.modified = applied;
	}
	
}
