package dsp.gui.designer;

import dsp.gui.designer.model.classes.cviewcontainer;
import dsp.gui.designer.model.propHelper;
import dsp.gui.designer.model.property;

import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.paint.Color;

/** The canvas node of a CViewContainer: holds the symbols of its views, at coordinates relative to it.
 * The order of its children is the drawing order. */
public class DesignerContainerSymbol extends DesignerSymbol {

	public DesignerContainerSymbol(DesignerView designerView) {
		super(designerView);
	}

	@Override
	public void applyFromModel(property p) {
		super.applyFromModel(p);
		cviewcontainer container = (cviewcontainer) modelView;
		if (p == null || p == container.backgroundcolor) {
			Color color = propHelper.parseColor(container.getBackgroundcolor());
			fillBackground = color == null ? null : new Background(new BackgroundFill(color, null, null));
		}
	}

	/** Adds the symbol of a child view, with the designer's mouse handlers. */
	public void addSymbol(DesignerSymbol symbol) {
		getChildren().add(symbol);
		designerView.controller.addSymbolHandlers(symbol);
		requestLayout();
	}

	public void removeSymbol(DesignerSymbol symbol) {
		getChildren().remove(symbol);
	}

	public void bringToFront(DesignerSymbol symbol) {
		symbol.toFront();
	}

	public void sendToBack(DesignerSymbol symbol) {
		symbol.toBack();
	}

	public void bringForward(DesignerSymbol symbol) {
		moveBy(symbol, 1);
	}

	public void sendBackward(DesignerSymbol symbol) {
		moveBy(symbol, -1);
	}

	private void moveBy(DesignerSymbol symbol, int steps) {
		int index = getChildren().indexOf(symbol) + steps;
		if (index >= 0 && index < getChildren().size()) {
			getChildren().remove(symbol);
			getChildren().add(index, symbol);
		}
	}
}
