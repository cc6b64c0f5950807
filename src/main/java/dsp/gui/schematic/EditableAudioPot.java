/*
 * Draws a rotary knob bound to a ControlPort, with the port name below and an editable value field
 * across the top, and keeps knob angle, text and port value in step. Mouse drags change the value
 * through handleDrag and setValueInternal. On release the whole drag is recorded as one undoable
 * PotChangeAction, from the value at press to the current one. Typed entries are applied by
 * setValueFromText on Enter or on focus loss. Port changes made elsewhere arrive through
 * valueChanged and are redrawn on the JavaFX thread. The size stays fixed at the width and height
 * set in the constructor.
 */
package dsp.gui.schematic;

import dsp.graph.ControlChangeListener;
import dsp.graph.ControlPort;
import dsp.graph.GraphControlPort;
import dsp.gui.actions.schematic.PotChangeAction;
import dsp.gui.app.DspAppController;
import dsp.gui.controls.EditableText;

import java.util.function.UnaryOperator;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.text.Font;
import javafx.scene.text.FontSmoothingType;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;
import javafx.scene.transform.Rotate;

public class EditableAudioPot extends Pane implements ControlChangeListener {
	ControlPort port;

	private Line pointerLine;

	private Text label;

	private EditableText valueField;

	private Circle knob;

	private double fontSize = 8;

	private double width;

	private double height;

	private double unit;

	private double angle;

	private double knobSize;

	/**
	 * Screen position of the last press; -1 in dragStartX means no press is in progress, and
	 * handleDrag ignores drag events then.
	 */
	double dragStartX = -1;

	double dragStartY = -1;

	private Rotate rotation;

	/**
	 * Value last drawn; valueChanged compares against it to skip port notifications that would
	 * change nothing on screen.
	 */
	private float lastValue = 0;

	private ContextMenu contextMenu;

	/**
	 * Port value at press time; drag offsets are added to it, and commitChange uses it as the undo
	 * value.
	 */
	float dragStartValue;

	public EditableAudioPot(final Symbol symbol, final ControlPort port) {

		this.port = port;

		final EditableAudioPot pot = this;

		// Fixed 36 by 36 box; with unit 6 the knob is 15 across (radius 7.5) and is centred at
		// 18,18.
		pot.width = 6d * 6d;
		pot.height = 6d * 6d;
		pot.unit = 6d;
		pot.knobSize = pot.unit * 2.5d;

		resize(pot.width, pot.height);

		// Runs before pointerLine, rotation and valueField exist, so setValueInternal only stores
		// the angle here; it is applied when the Rotate is created further down.
		setValueInternal(port.getValue());

		// Pointer runs from just inside the rim (y -6.5) toward the centre (y -3.75), in
		// coordinates about the knob centre, so turning it about the origin moves it like a dial.
		pointerLine = new Line(0, -knobSize / 2d + 1d, 0, -knobSize / 4d);

		label = new Text(port.getName());

		valueField = new EditableText();

		knob = new Circle();

		final Text label = this.label;

		label.setFont(Font.font(Font.getDefault().getFamily(), fontSize));
		label.setFill(Symbol.textColor);
		label.setFontSmoothingType(FontSmoothingType.LCD);
		label.setBoundsType(TextBoundsType.VISUAL);

		final EditableText valueField = this.valueField;

		valueField
				.setStyle("-fx-text-inner-color: " + EditableText.toHexString(Symbol.textColor) + ";");
		valueField.setAlignment(Pos.TOP_CENTER);

		// Accepts an edit only when the inserted fragment is an optional sign, digits and at most
		// one dot; anything else becomes an empty insertion at the caret, so the keystroke is
		// dropped. Only the fragment is checked, so the whole text can still be unparseable, which
		// the key handler shows in red.
		UnaryOperator<TextFormatter.Change> operator = change -> {

			if (change.getText().matches("^([+-]?\\d*\\.?\\d*)$"))
				return change;

			change.setText("");
			change.setRange(change.getRangeStart(), change.getRangeStart());
			return change;
		};

		final TextFormatter formatter = new TextFormatter(operator);

		// On Enter, a parse failure puts the port's current value back as text; the formatter is
		// removed and is only reinstalled by the click handler, then focus returns to the active
		// view.
		valueField.setOnAction(event -> {
			try {
				setValueFromText(valueField.getText());
			} catch (Exception e) {
				valueField.setText(formatValue(port.getValue()));
			}
			valueField.setTextFormatter(null);
			DspAppController.focusActiveView();

			valueField.setStyle("-fx-text-inner-color: "
					+ EditableText.toHexString(Symbol.textColor) + ";");
		});

		// Losing focus applies the text the same way as Enter, so clicking elsewhere keeps an edit
		// instead of discarding it.
		valueField.focusedProperty().addListener((InvalidationListener) observable -> {
			if (!valueField.focusedProperty().get()) {
				try {
					setValueFromText(valueField.getText());
				} catch (Exception e) {
					valueField.setText(formatValue(port.getValue()));
				}
				valueField.setTextFormatter(null);
				valueField.setStyle("-fx-text-inner-color: "
						+ EditableText.toHexString(Symbol.textColor) + ";");
			}
		});

		valueField.setOnMouseClicked(event -> {
			valueField.setTextFormatter(formatter);
			valueField.requestFocus();
		});

		// Colours the text red while it is not a number or lies outside the port's minimum to
		// maximum range; it never changes the port.
		valueField.setOnKeyTyped(event -> {
			try {
				float value;
				if ((value = Float.parseFloat(valueField.getText())) >= port.getMinimumValue()
						&& value <= port.getMaximumValue()) {
					valueField.setStyle(
							"-fx-text-inner-color: " + EditableText.toHexString(Symbol.textColor)
									+ ";");
				} else {
					valueField.setStyle("-fx-text-inner-color: red;");
				}
			} catch (Exception e) {
				valueField.setStyle("-fx-text-inner-color: red;");
			}
		});

		this.valueField.setText(formatValue(port.getValue()));

		layoutContents();

		knob.setCenterX(pot.width / 2d);
		knob.setCenterY(pot.height / 2d);

		knob.setRadius(knobSize / 2d);
		// Ports that are GraphControlPort instances or have a peer get the hover paint, all others
		// antique white.
		knob.setFill(port instanceof GraphControlPort ? SchematicView.hoverPaint
				: port.getPeer() != null ? SchematicView.hoverPaint : Color.ANTIQUEWHITE);

		knob.setStroke(Color.BLACK);
		knob.setSmooth(true);
		knob.setStrokeWidth(1.3);

		pointerLine.setTranslateX(pot.width / 2d);
		pointerLine.setTranslateY(pot.height / 2d);

		pointerLine.setStroke(Color.BLACK);
		pointerLine.setSmooth(true);
		pointerLine.setStrokeWidth(2.3);

		rotation = new Rotate();
		rotation.setAngle(angle);

		// The Rotate pivots at the line's local origin, which the translation above places on the
		// knob centre.
		pointerLine.getTransforms().add(rotation);

		this.getChildren().addAll(new Node[] { knob, label, valueField, pointerLine });

		if (null != port.getDescription() && port.getDescription().length() > 0) {
			final Tooltip tooltip = new Tooltip(port.getDescription());
			Tooltip.install(this, tooltip);
		}

		setOnContextMenuRequested(event -> {
			if (null != contextMenu) {
				contextMenu.show(this, event.getScreenX(), event.getScreenY());
				event.consume();
			}
		});

		setOnMouseClicked(event -> event.consume());

		// Press records the start value and screen position; consuming the event keeps it from
		// reaching the parent.
		setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(final MouseEvent event1) {
				event1.consume();
				pot.requestLayout();
				pot.dragStartValue = pot.port.getValue();
				pot.dragStartX = event1.getScreenX();
				pot.dragStartY = event1.getScreenY();
			}

		});

		// Release clears the drag sentinel and records one undo step covering the whole drag.
		setOnMouseReleased(new EventHandler<MouseEvent>() {
			@Override
			public void handle(final MouseEvent event1) {
				pot.dragStartX = -1;
				pot.dragStartY = -1;
				pot.requestLayout();
				pot.resetStroke();
				event1.consume();
				pot.commitChange();
			}
		});

		setOnMouseDragged(new EventHandler<MouseEvent>() {

			@Override
			public void handle(final MouseEvent event1) {
				pot.handleDrag(event1, event1.getScreenX(), event1.getScreenY());
				pot.highlightStroke();
				event1.consume();
			}

		});

		knob.setOnMouseEntered(event -> highlightStroke());

		knob.setOnMouseExited(event -> resetStroke());

		// From here on, changes made to the port elsewhere call valueChanged.
		port.addControlChangeListener(this);

		DspAppController.focusActiveView();

	}

	public final void setHighlighted(final boolean highlighted) {
		final Paint paint = highlighted ? SchematicView.hoverPaint : Color.ANTIQUEWHITE;
		knob.setFill(paint);
	}

	final void resetStroke() {
		knob.setStroke(Color.BLACK);
		pointerLine.setStroke(Color.BLACK);
	}

	final void highlightStroke() {
		final Color accent = SchematicView.accentColor;
		final Color color = accent.darker();
		knob.setStroke(color);
		pointerLine.setStroke(color);
	}

	/**
	 * Centres the label horizontally with its baseline at height - unit + 4 = 34; the value field
	 * spans the full 36 width across the top and is one pixel taller than the font.
	 */
	private void layoutContents() {
		label.setX(width / 2d - label.getLayoutBounds().getWidth() / 2d);
		label.setY(height - unit + 4d);

		valueField.setLayoutX(0d);
		valueField.setLayoutY(0d);
		valueField.setMaxWidth(width);
		valueField.setMinWidth(width);
		valueField.setPrefWidth(width);
		valueField.setMaxHeight(fontSize + 1);
		valueField.setMinHeight(fontSize + 1);
		valueField.setPrefHeight(fontSize + 1);
	}

	/**
	 * Builds an undo step from the press value to the port's present value; it is flagged as
	 * applied because dragging has already set the port.
	 */
	final void commitChange() {
		final PotChangeAction action = new PotChangeAction(this, dragStartValue,
				port.getValue(), "Pot " + port.getName() + " change");

		action.setApplied(true);

		SchematicController.getInstance().undoManager.execute(action);
	}

	/**
	 * Each pixel moves the value by a hundredth of the range; Shift divides that by 10, Control by
	 * 100, both by 1000. Only the larger of the horizontal and vertical offsets counts, with right
	 * and up positive. Example: range 0 to 10, start 2, mouse 30 px up and 5 px right gives 2 + 30
	 * * 0.1 = 5. Offsets are measured from the press, not the previous event, so the value does
	 * not drift.
	 */
	final void handleDrag(final MouseEvent event, final double x, final double y) {

		double multiplier = (port.getMaximumValue() - port.getMinimumValue()) / 100d;

		if (event.isShiftDown()) {
			multiplier /= 10d;
		}

		if (event.isControlDown()) {
			multiplier /= 100d;
		}

		if (dragStartX != -1) {

			final double deltaX = x - dragStartX;
			final double deltaY = dragStartY - y;

			final double change;

			final double initValue = dragStartValue;
			if (Math.abs(deltaX) > Math.abs(deltaY)) {
				change = initValue + deltaX * multiplier;
			} else {
				change = initValue + deltaY * multiplier;
			}

			setValueInternal((float) change);
		}
	}

	/**
	 * Writes to the port only when the value differs, then reads the port's value back, so angle
	 * and text show what the port holds.
	 */
	private void setValueInternal(final float newValue) {
		float value;

		if (newValue != port.getValue()) {
			port.setValue(newValue);
		}

		value = port.getValue();

		lastValue = value;

		// With a range of 0 to 10, value 0 gives -150 degrees, 5 gives 0 and 10 gives +150.
		final double range = port.getMaximumValue() - port.getMinimumValue();

		// map the value onto a 300 degree sweep centred on zero
		angle = 300d * (value - port.getMinimumValue() - range / 2d) / range;

		final String text = formatValue(value);

		if (null != pointerLine) {
			rotation.setAngle(angle);
		}

		if (valueField != null) {
			valueField.setText(text);
			layoutContents();
		}

		requestLayout();
	}

	/**
	 * In SWITCH mode with state names the text must equal a name exactly, and the value becomes
	 * minimum plus that name's position; text matching no name leaves the port unchanged.
	 * Otherwise the text is parsed as a float, and a NumberFormatException reaches the callers,
	 * which restore the shown text.
	 */
	private void setValueFromText(final String text) {

		if (port.getDisplayMode() == ControlPort.DisplayMode.SWITCH) {
			if (null != port.getStateNames()) {
				int index = 0;
				for (final String stateName : port.getStateNames()) {
					if (stateName.equals(text)) {
						port.setValue(port.getMinimumValue() + index);
						return;
					}
					index += 1;
				}
			} else {
				float value = Float.parseFloat(text);
				port.setValue(value);
			}
		} else {
			float value = Float.parseFloat(text);
			port.setValue(value);
		}
	}

	/**
	 * SWITCH ports show the state name at index value minus minimum, or the whole number when
	 * there are no names. Other ports show Float.toString cut to at most three decimals unless it
	 * is in exponent form: 0.123456 becomes 0.123, while 1.5 stays 1.5.
	 */
	private String formatValue(final float value) {

		String text;
		if (port.getDisplayMode() == ControlPort.DisplayMode.SWITCH) {
			if (null != port.getStateNames()) {
				text = port.getStateNames().get((int) (port.getValue() - port.getMinimumValue()));
			} else {
				text = "" + (int) port.getValue();
			}
		} else {
			text = Float.toString(value);

			if (text.toLowerCase().indexOf('e') == -1) {
				if (text.length() > text.indexOf(".") + 4) {
					text = text.substring(0, text.indexOf(".") + 4);
				}
			}
		}

		return text;
	}

	@Override
	public boolean isResizable() {
		return false;
	}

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

	public final ControlPort getPort() {
		return port;
	}

	public final void setContextMenu(final ContextMenu contextMenu) {
		this.contextMenu = contextMenu;
	}

	/**
	 * Ignores notifications equal to the last drawn value, and defers the redraw with
	 * Platform.runLater so the scene graph is touched on the JavaFX application thread whichever
	 * thread changed the port.
	 */
	@Override
	public void valueChanged(final ControlPort port) {
		if (lastValue != port.getValue()) {
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					setValueInternal(port.getValue());
				}
			});
		}
	}

	/**
	 * Reapplies Symbol.textColor to the label and the value field, for use after that colour
	 * changes.
	 */
	public final void refreshTextColors() {
		for (final Node child : getChildren()) {
			if (child instanceof Text) {
				((Text) child).setFill(Symbol.textColor);
			} else if (child instanceof EditableText) {
				((EditableText) child).setStyle(
						"-fx-text-inner-color: " + EditableText.toHexString(Symbol.textColor)
								+ ";");
			}
		}
	}
}
