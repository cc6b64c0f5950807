/*
 * Shows the properties of whatever is selected in a view, swapping among a message pane, a symbol
 * pane and a designer pane inside an AnchorPane. The constructor registers a selection listener
 * that calls refresh. Refresh compares the selection with a cached copy and picks the pane by item
 * count and type. The static helpers addLabel and addProperty append rows to a grid using one
 * static row counter, so callers reset it with resetRow before filling each new grid.
 */
package dsp.gui.properties;

import dsp.gui.designer.DesignerSymbol;
import dsp.gui.designer.model.view;
import dsp.gui.framework.Selectable;
import dsp.gui.framework.Selection;
import dsp.gui.framework.ViewWithSelection;
import dsp.gui.schematic.Symbol;
import dsp.gui.schematic.WireConnection;
import dsp.gui.util.Util;

import java.util.HashSet;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.property.StringProperty;
import javafx.collections.SetChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class PropertiesPane extends AnchorPane {
	/**
	 * Tracks which pane is shown, so showMessage only swaps the node when coming from another
	 * pane.
	 */
	private ActivePane activePane = ActivePane.label;
	private ViewWithSelection selectionSource;
	private PaneDisplay symbolPane;
	private PaneDisplay messagePane;
	private PaneDisplay designerPane;
	
	private Set<Selectable> selectedItems = new HashSet<>();
	/**
	 * Shared by every grid built through the static helpers, not kept per instance.
	 */
	private static int nextRow = 0;


	public PropertiesPane(ViewWithSelection selectionSource) {
		this.selectionSource = selectionSource;
		this.messagePane = new SimpleMessagePane();
		messagePane.setSelection(selectionSource);
		this.symbolPane = new SymbolPropertiesPane();
		symbolPane.setSelection(selectionSource);
		this.designerPane = new DesignerPane();
		designerPane.setSelection(selectionSource);
		showPane(messagePane.getNode());

		// Register for selection changes
		Selection selection = selectionSource.getSelection();
		selection.addSelectionListener(new SetChangeListener<Selectable>() {
			@Override
			public void onChanged(Change<? extends Selectable> c) {
				refresh();
			}
		});
		refresh();
	}

	private void showPane(final Node p) {
		// The children are replaced later on the JavaFX application thread, not during this call.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				getChildren().clear();
				AnchorPane.setTopAnchor(p, 0.0);
				AnchorPane.setBottomAnchor(p, 0.0);
				AnchorPane.setLeftAnchor(p, 0.0);
				AnchorPane.setRightAnchor(p, 0.0);
				getChildren().add(p);
			}
		});
	}

	private void refresh() {
		Selection selection = selectionSource.getSelection();
		Set<Selectable> items = selection.getSelectables();
		// An unchanged selection skips the rebuild; selectedItems keeps its own copy of the items
		// to compare against.
		if (items.equals(selectedItems)) return;
		selectedItems.clear();
		selectedItems.addAll(items);

		if (items.isEmpty()) {
			showMessage("Selection empty");
		} else if (items.size() > 1) {
			showDesignerSymbols(items);
		} else {
			Selectable item = items.iterator().next();
			if (item instanceof Symbol) {
				showSymbol((Symbol)item);
			} else if (item instanceof WireConnection) {
				// nothing is shown for wire connections
			} else if (item instanceof DesignerSymbol) {
				showDesignerSymbol((DesignerSymbol)item);
			}
			else {
				showMessage("Unknown selectable type: " + item.getClass().getName());
			}
		}
	}

	private void showSymbol(Symbol symbol) {
		activePane = ActivePane.symbol;

		symbolPane.setObject(symbol);
		showPane(symbolPane.getNode());
	}

	private void showDesignerSymbol(DesignerSymbol symbol) {
		activePane = ActivePane.designer;

		designerPane.setObject(symbol.getView());
		showPane(designerPane.getNode());
	}
	
	private void showDesignerSymbols(Set<Selectable> items) {
		activePane = ActivePane.designer;

		Set<view> set = new HashSet<>();
		for (Selectable item : items) {
			if (item instanceof DesignerSymbol) {
				DesignerSymbol symbol = (DesignerSymbol) item;
				set.add(symbol.getView());
			}
		}
		if (set.isEmpty()) { showMessage("Multiple selection"); return; }
		designerPane.setObjects(set);
		showPane(designerPane.getNode());
	}

	private void showMessage(String message) {
		if (activePane != ActivePane.label) {
			showPane(messagePane.getNode());
		}
		activePane = ActivePane.label;
		messagePane.setObject(message);
	}

	public static void addLabel(GridPane grid, String text) {

		Label l = new Label();
		l.setText(text);
		l.setFont(Font.font(l.getFont().getFamily(), FontWeight.BOLD, l.getFont().getSize() ));
		
		// The label spans both columns, e.g. a heading across the label and value columns.
		grid.add(l, 0, nextRow, 2, 1);
		nextRow++;
	}
	
	public static void addProperty(ViewWithSelection selectionSource, Object bean, GridPane grid, String name, StringProperty property, String[] options, boolean enabled) {

		// A property with no matching editor gets no row and does not advance the row counter.
		PropertyEditorFactory factory = PropertyEditorManager.getEditor(bean, property, options);
		if (factory == null) return;
		Node editor;

		Label label = new Label();
		label.setText(Util.toDisplayName(name));
		label.setTooltip(new Tooltip(name));
		System.out.println("");
		editor = factory.createEditor(selectionSource, bean, grid, name, property, options, enabled);
		label.setMinHeight(25);
		// The label goes in column 0 and the editor in column 1; e.g. after resetRow, three calls
		// fill rows 0, 1 and 2.
		grid.add(label, 0, nextRow);
		grid.add(editor, 1, nextRow);

		nextRow++;
	}

	enum ActivePane {
		symbol, wire, label, designer
	}

	public static void resetRow() {
		nextRow = 0;
	}
}
