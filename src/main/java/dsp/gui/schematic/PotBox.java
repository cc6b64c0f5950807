/*
 * Holds an observable list of nodes and, on rebuild, deals them in order into centred HBox rows
 * stacked in one VBox, with at most maxPerRow per row. The getters for row count and items per row
 * rebuild first, so each call puts every item into freshly made rows.
 */
package dsp.gui.schematic;

import java.util.Iterator;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * An area where pots are laid out next to each other in rows of adjustable
 * width.
 */
public class PotBox {

	ObservableList<Node> items;

	private int maxPerRow = 4;

	boolean layoutDirty = false;

	private int itemsPerRow;

	private int rowCount;

	VBox container;

	public PotBox(final int width, final int maxPerRow) {

		this.items = FXCollections.observableArrayList();

		this.maxPerRow = maxPerRow;

		items.addListener(new ListChangeListener<Node>() {

			@Override
			public void onChanged(final javafx.collections.ListChangeListener.Change<? extends Node> c) {
				layoutDirty = false;
			}

		});

		container = new VBox();
	}

	public final ObservableList<Node> getItems() {
		return items;
	}

	/**
	 * Adds rows until ceil(count / rows) fits maxPerRow: 10 items with a limit of 4 try 10, then
	 * 5, then 4 per row, giving 3 rows of 4, 4 and 2. An empty list returns at once and keeps the
	 * previous rows and counts.
	 */
	public final void rebuild() {
		if (items.size() == 0) {
			return;
		}
		this.container.getChildren().clear();

		int itemCount = items.size();

		itemsPerRow = items.size();
		rowCount = 1;
		while (itemsPerRow > maxPerRow) {
			rowCount += 1;
			itemsPerRow = (itemCount + rowCount - 1) / rowCount;
		}

		// shrink the rows while the grid has more spare slots than rows
		while (true) {
			int capacity = itemsPerRow * rowCount;

			if (capacity <= itemCount + rowCount) {
				break;
			}
			itemsPerRow -= 1;
		}

		final VBox container = this.container;

		final Iterator<Node> childIterator = items.iterator();

		for (int rowNum = 0; rowNum < rowCount; rowNum += 1) {

			final HBox row = new HBox();

			row.setAlignment(Pos.TOP_CENTER);

			container.getChildren().add(row);

			for (int itemNum = 0; itemNum < itemsPerRow; itemNum += 1) {

				if (childIterator.hasNext()) {
					final Node child = childIterator.next();
					row.getChildren().add(child);
				} else {
					break;
				}
			}

		}
	}

	public final int getRowCount() {
		rebuild();
		return rowCount;
	}

	public final int getItemsPerRow() {
		rebuild();
		return itemsPerRow;
	}

	public final VBox getContainer() {
		return container;
	}
}
