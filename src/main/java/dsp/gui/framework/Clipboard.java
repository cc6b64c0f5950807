package dsp.gui.framework;

import dsp.gui.schematic.Symbol;

import java.util.Set;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;

/**
 * A simple helper class that stores the selectables currently stored on the clipboard.
 */
public class Clipboard {

	/**
	 * The view whose selection is copied to the clipboard.
	 */
	private ViewWithSelection view;

	/**
	 * Defines which items are in the clipboard at the moment. The items are
	 * referenced directly rather than copied.
	 */
	private ObservableSet<Selectable> items = FXCollections.observableSet();
	
	/**
	 * Indicates whether the Clipboard contains any Symbols, based on the contents of 'items'
	 */
	ReadOnlyBooleanWrapper containsSymbols = new ReadOnlyBooleanWrapper();

	ReadOnlyBooleanWrapper hasContents = new ReadOnlyBooleanWrapper();
	
	/**
	 * Creates a new Clipboard object.
	 *
	 */
	public Clipboard(ViewWithSelection view) {
	    this.view = view;
		this.items.addListener(new SetChangeListener<Selectable>() {

            @Override
            public void onChanged(Change<? extends Selectable> change) {
                containsSymbols.set(itemsContainSymbol());
                hasContents.set(isNotEmpty());
            }
		    
		});
	}
	
	/**
	 * Fills the Clipboard with the current Selection. Keep in mind, that the
	 * Selectables are referenced directly rather than hard-copied.
	 * 
	 */
	public final void copySelection() {
		Selection sel = view.getSelection();
		items.clear();
		items.addAll(sel.getSelectables());
	}
	
	/**
	 * Returns the contents of the clipboard.
	 * 
	 * @return the current contents on the clipboard.
	 */
	public final Set<Selectable> getItems() {
		return items;
	}
	
	/**
	 * Check whether any object is currently stored on the clipboard.
	 * 
	 * @return True, if the clipboard contains any Selectables.
	 */
	public final boolean isNotEmpty() {
		return ! items.isEmpty();
	}
	
	/**
	 * Check whether the clipboard contains any Symbols.
	 * 
	 * @return True, if the clipboard contains at least one Symbol.
	 */
	public final boolean itemsContainSymbol() {
	    return items.stream().anyMatch(i -> i instanceof Symbol);
	}
	
	public final ReadOnlyBooleanProperty containsSymbolsProperty() {
	    return containsSymbols;
	}

	public final void clear() {
		items.clear();
	}
	
	
	
}
