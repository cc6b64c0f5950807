package dsp.gui.framework;

import dsp.gui.designer.DesignerContainerSymbol;
import dsp.gui.designer.DesignerSymbol;
import dsp.gui.schematic.Symbol;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;

/**
 * This class manages a set of Selectables. It calls select() and deselect() on the
 * objects as they enter and leave the selection. It also provides an overall bounding
 * rectangle spanning the complete selection.
 */
public class Selection {

	/**
	 * The currently selected items.
	 */
	private ObservableSet<Selectable> selectedItems;
	
	/**
	 * Derived flags, recomputed from the whole set by the listener in the constructor on every set
	 * change.
	 */
	ReadOnlyBooleanWrapper anySelected = new ReadOnlyBooleanWrapper();

    ReadOnlyBooleanWrapper containsSymbol = new ReadOnlyBooleanWrapper();

    ReadOnlyBooleanWrapper multipleSymbols = new ReadOnlyBooleanWrapper();

    ReadOnlyBooleanWrapper containsDesignerSymbol = new ReadOnlyBooleanWrapper();

    ReadOnlyBooleanWrapper multipleDesignerSymbols = new ReadOnlyBooleanWrapper();

    ReadOnlyBooleanWrapper containsDesignerContainer = new ReadOnlyBooleanWrapper();

    ReadOnlyBooleanWrapper containsDesignerLeaf = new ReadOnlyBooleanWrapper();

	/**
	 * Creates a new selection.
	 * 
	 */
	public Selection() {
		this.selectedItems = FXCollections.observableSet();
		
		this.selectedItems.addListener(new SetChangeListener<Selectable>() {

            @Override
            public void onChanged(Change<? extends Selectable> change) {

                // Runs once per added or removed element, so during clearSelection or setSelection
                // the flags pass through intermediate states.
                Selection.this.containsSymbol.set(Selection.this.containsSymbol());
                Selection.this.multipleSymbols.set(Selection.this.hasMultipleSymbols());
                Selection.this.containsDesignerSymbol.set(Selection.this.containsDesignerSymbol());
                Selection.this.containsDesignerContainer.set(Selection.this.containsDesignerContainer());
                Selection.this.multipleDesignerSymbols.set(Selection.this.hasMultipleDesignerSymbols());
                Selection.this.containsDesignerLeaf.set(Selection.this.containsDesignerLeaf());
                Selection.this.anySelected.set(Selection.this.hasSelection());
            }
		    
		});
	}
	
	/**
	 * Selects one object, deselecting all other currently 
	 * selected objects if any.
	 * 
	 * @param sel the object to select
	 */
	public final void select(Selectable sel) {
		// When sel is already the only selected item, returning early avoids a deselect/select
		// cycle on it.
		if (selectedItems.size() == 1 && selectedItems.contains(sel))
			return;
		clearSelection();
		addToSelection(sel);
	}
	
	/**
	 * Allows to set a number of selectables as the currently selected elements.
	 * Deselects and removes all selectables of the current selection that are
	 * not in the new collection, then selects the new ones.
	 * 
	 * @param elements the items to become the new selection
	 */
	public final void setSelection(Collection<Selectable> elements) {
		if (selectedItems.equals(elements)) {
			return;
		}

		// Dropped items are deselected while they are still in the set, then removed in one pass.
		selectedItems.forEach(e -> {
			if (!elements.contains(e)) {
				e.deselect();
			}
		});
		selectedItems.removeIf(e -> !elements.contains(e));
		
		elements.forEach(e -> {
			// The contains check keeps duplicates in elements from being selected twice. Unlike
			// addToSelection, the item is added before select() runs, so set listeners see it
			// first.
			if (! selectedItems.contains(e)) {
				selectedItems.add(e);
				e.select();
			}
		});
	}
	
	/**
	 * Adds one object to the current selection of objects.
	 * 
	 * @param sel the object to be added to the selection
	 */
	public final void addToSelection(Selectable sel) {
		if (selectedItems.contains(sel))
			return;
		
		// select() runs before the add, so set listeners see the item already highlighted.
		sel.select();
		selectedItems.add(sel);
	}

	/**
	 * Clears the current selection
	 *
     */
	public final void clearSelection() {
		// Every item is deselected before the set is emptied; set listeners then fire once per
		// removed item.
		selectedItems.forEach(s -> s.deselect());
		selectedItems.clear();
	}

	/**
	 * Returns a bounding rectangle around all Selectables to be enclosed in this Selection,
	 * or null if nothing is selected.
	 */
	public final Rectangle2D getBounds() {
		if (selectedItems.isEmpty())
			return null;
		
		double minX = Double.MAX_VALUE, 
				minY = Double.MAX_VALUE, 
				maxX = 0, 
				maxY = 0;
		
		// Example: bounds (10,10)-(50,40) and (30,20)-(80,60) give a rectangle at (10,10) with
		// width 70 and height 50.
		for (Selectable s : selectedItems) {
		    Bounds bi = s.getSelectableBoundsInParentView();
			if (bi.getMinX() < minX) { minX = bi.getMinX(); }
			if (bi.getMinY() < minY) { minY = bi.getMinY(); }
			if (bi.getMaxX() > maxX) { maxX = bi.getMaxX(); }
			if (bi.getMaxY() > maxY) { maxY = bi.getMaxY(); }
		}
		
		// Clamping keeps width and height non-negative, which the Rectangle2D constructor
		// requires.
		if (maxX < minX) { maxX = minX; }
		if (maxY < minY) { maxY = minY; }
		
		
		return new Rectangle2D(
				minX, 
				minY, 
				maxX - minX, 
				maxY - minY);
	}

	/**
	 * Returns the objects that comprise the selection
	 * 
	 * @return the objects that comprise the selection
	 */
	public final Set<Selectable> getSelectables() {
		// Copies into a new set, so the result is a snapshot that later selection changes do not
		// affect.
		HashSet<Selectable> hs = new HashSet<>();
		hs.addAll(selectedItems);
        return Collections.unmodifiableSet(hs);
	}
	
	/**
	 * Indicates whether any Selectables are currently selected
	 * 
	 * @return True, if at least one item is selected.
	 */
	public final boolean hasSelection() {
		return ! selectedItems.isEmpty();
	}

	/**
	 * Indicates whether the given Selectable object is currently selected
	 * 
	 * @return True, if the item is selected
	 */
	public final boolean isSelected(Selectable sel) {
		return selectedItems.contains(sel);
	}
	
	/**
	 * Adds a given SetChangeListener to the selection.
	 *
	 * @param listener  A listener to be notified whenever the selection changes.
	 */
	public final void addSelectionListener(SetChangeListener<? super Selectable> listener) {
	    selectedItems.addListener(listener);
	}
	
	public final boolean containsSymbol() {
	    return selectedItems.stream().anyMatch(i -> i instanceof Symbol);
	}

    public final boolean containsDesignerSymbol() {
        return selectedItems.stream().anyMatch(i -> i instanceof DesignerSymbol);
    }

	// Whether this selection contains a non-container designer symbol
    public final boolean containsDesignerLeaf() {
        // Container symbols are excluded even if they are also DesignerSymbol instances.
        return selectedItems.stream().anyMatch(i -> (i instanceof DesignerSymbol && !(i instanceof DesignerContainerSymbol)));
    }

	// Whether this selection contains a container
    public final boolean containsDesignerContainer() {
        return selectedItems.stream().anyMatch(i -> i instanceof DesignerContainerSymbol);
    }

    public final ReadOnlyBooleanProperty containsSymbolProperty() {
        return containsSymbol;
    }

	public final ReadOnlyBooleanProperty anySelectedProperty() { return anySelected; }
	
	public final ReadOnlyBooleanProperty multipleSymbolsProperty() {
	    return multipleSymbols;
	}
	
	public final boolean hasMultipleSymbols() {

		// Only Symbol instances count; other selectables in the set are ignored.
		if (selectedItems.stream().filter(item -> item instanceof Symbol).count() > 1L) {
			return true;
		} else {
			return false;
		}
	}

    public final boolean hasMultipleDesignerSymbols() {
        if (selectedItems.stream().filter(item -> item instanceof DesignerSymbol).count() > 1L) {
            return true;
        } else {
            return false;
        }
    }

}
