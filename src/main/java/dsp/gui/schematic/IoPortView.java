/*
 * Draws one port of a schematic symbol as a JavaFX control: a circle when the port has no data
 * type, otherwise a rectangle. Its size is fixed by setSize, the stroke reflects selection, and
 * the fill is recomputed at each layout pass from the port's connection state. Position helpers
 * add the symbol's layout offset so callers get coordinates outside the symbol.
 */
package dsp.gui.schematic;

import dsp.graph.Port;

import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.control.Tooltip;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

public class IoPortView extends Control {

	Symbol symbol;

	Port port;

	private Shape shape;

	private boolean selected;

	double width;

	double height;

	public IoPortView(final Symbol symbol, final Port port, final double portWidth,
			final double portHeight) {
		selected = false;

		this.symbol = symbol;
		this.port = port;

		// The shape kind is decided once here, and setSize later branches on it.
		if (port.getDataType() == null) {
			shape = new Circle();
		} else {
			shape = new Rectangle();
		}

		getChildren().add(shape);

		if (null != port.getDescription() && port.getDescription().length() > 0) {
			final Tooltip tooltip = new Tooltip(Symbol.tooltipText(port));
			setTooltip(tooltip);
		}

		// setSelected comes after symbol is assigned because it reads the symbol's boundary
		// colours.
		setSize(portWidth, portHeight);
		setSelected(false);
	}

	public final void setSize(final double portWidth, final double portHeight) {

		width = portWidth;
		height = portHeight;

		// For a 10x10 port, the circle is centred at (5,5) with radius 4, and the rectangle is
		// drawn 8x8 from the origin.
		if (shape instanceof Circle) {
			((Circle) shape).setCenterX(width / 2);
			((Circle) shape).setCenterY(height / 2);
			((Circle) shape).setRadius(height / 2 - 1);
		} else if (shape instanceof Rectangle) {
			((Rectangle) shape).setX(0);
			((Rectangle) shape).setY(0);
			((Rectangle) shape).setWidth(width - 2);
			((Rectangle) shape).setHeight(height - 2);
		}
	}

	public final void setSelected(final boolean selected) {

		this.selected = selected;

		if (this.selected) {
			shape.setStrokeWidth(2.5d);
			shape.setStroke(symbol.getBoundaryColorSelected());

		} else {
			shape.setStrokeWidth(1d);
			shape.setStroke(symbol.getBoundaryColorNormal());
		}
	}

	public final Symbol getSymbol() {
		return symbol;
	}

	public final Port getPort() {
		return port;
	}

	@Override
	protected void layoutChildren() {

		// A port with a peer whose parent is not a bench component gets the hover paint; otherwise
		// a junction gives the boundary colour, and anything else gives the instance background.
		if (port.getPeer() != null && port.getParent().isBenchComponent() == false) {
			shape.setFill(SchematicView.hoverPaint);
		} else {
			if (port.getJunction() != null) {
				shape.setFill(symbol.getBoundaryColorNormal());
			} else {
				shape.setFill(symbol.getInstanceBackground());
			}
		}
	}

	public final double getPortWidth() {
		return width;
	}

	public final double getPortHeight() {
		return height;
	}

	/**
	 * The min, max and preferred sizes all return the stored size, so layouts cannot stretch or
	 * shrink the port.
	 */
	@Override
	protected double computeMinWidth(final double width) {
		return this.width;
	}

	@Override
	protected double computeMinHeight(final double height) {
		return this.height;
	}

	@Override
	protected double computeMaxWidth(final double width) {
		return this.width;
	}

	@Override
	protected double computeMaxHeight(final double height) {
		return this.height;
	}

	@Override
	protected double computePrefWidth(final double width) {
		return this.width;
	}

	@Override
	protected double computePrefHeight(final double height) {
		return this.height;
	}

	@Override
	protected Skin<?> createDefaultSkin() {
		// The skin is empty because the shape is added to the children directly in the
		// constructor.
		return new SkinBase<IoPortView>(this) {
		};
	}

	/**
	 * With the symbol at x=100 and this port at x=12, this returns 112.
	 */
	public final double getAbsoluteX() {
		return symbol.getLayoutX() + getLayoutX();
	}

	public final double getAbsoluteY() {
		return symbol.getLayoutY() + getLayoutY();
	}

	/**
	 * Continuing that example with a width of 10, the centre is at 117.
	 */
	public final double getCenterX() {
		return getAbsoluteX() + width / 2;
	}

	public final double getCenterY() {
		return getAbsoluteY() + height / 2;
	}
}
