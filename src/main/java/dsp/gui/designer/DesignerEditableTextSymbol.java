/*
 * Shows a text label from the model as an editable text field inside a designer symbol. The
 * EditableText sits in an AnchorPane inset by half the margin on each side, so a band around it
 * still belongs to the symbol. Mouse filters on the editor retarget events to the symbol and hand
 * them to the DesignerController singleton and to this symbol's own handlers, except while the
 * runner is active. Two listeners keep the editor text and the ctextlabel title in step.
 * applyFromModel copies size, font, colors, text, alignment and background into the controls, and
 * onPortChanged shows a bound port's value.
 */
package dsp.gui.designer;

import dsp.graph.ControlPort;
import dsp.gui.app.DspAppController;
import dsp.gui.controls.EditableText;
import dsp.gui.designer.model.VstGuiModel;
import dsp.gui.designer.model.classes.ctextlabel;
import dsp.gui.designer.model.color;
import dsp.gui.designer.model.font;
import dsp.gui.designer.model.propHelper;
import dsp.gui.designer.model.property;
import dsp.gui.designer.model.view;
import dsp.runner.Runner;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public class DesignerEditableTextSymbol extends  DesignerControlSymbol {

    /**
     * Starts as "Text". create may later replace that with the model title, and in running mode
     * onPortChanged writes port values into it.
     */
    EditableText editor = new EditableText();
    /**
     * Shared by every instance: the focus listener of whichever editor changes focus sets it, and
     * Escape or Enter clears it.
     */
    static boolean focused = false;

    public DesignerEditableTextSymbol(final DesignerView view) {
        super(view);
        editor.setText("Text");
    }

    @Override
    public void setupEvents() {
        super.setupEvents();

        // These are filters, so they see each mouse event in the capturing phase, before the
        // editor's own handlers do.
        editor.addEventFilter(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                if (Runner.isRunning()) {
                    // dont modify state or graph
                    return;
                }

                // event has to be  modified to be able to identify correct coordinates
                final MouseEvent me = t.copyFor(DesignerEditableTextSymbol.this, DesignerEditableTextSymbol.this);
                // The DesignerController gets the retargeted event before this symbol's
                // handlePressed does. Press and release are not consumed, so the editor still
                // receives them.
                DesignerController.getInstance().onSymbolPressed(me);
                handlePressed(me);
            }
        }); // end handler

        editor.addEventFilter(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                if (Runner.isRunning()) {
                    // dont modify state or graph
                    return;
                }

                // event has to be  modified to be able to identify correct coordinates
                MouseEvent me = t.copyFor(DesignerEditableTextSymbol.this, DesignerEditableTextSymbol.this);
                DesignerController.getInstance().onSymbolReleased(me);
                handleReleased(me);
           }
        }); // end handler

        editor.addEventFilter(MouseEvent.MOUSE_DRAGGED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                if (Runner.isRunning()) {
                    // dont modify state or graph
                    return;
                }

                final MouseEvent me = t.copyFor(DesignerEditableTextSymbol.this, DesignerEditableTextSymbol.this);
                DesignerController.getInstance().onSymbolDragged(me);
                handleDragged(me);
                // Only drags are consumed. The event stops here, so the editor's own handlers
                // never see the drag.
                t.consume();
            }
        }); // end handler

        editor.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent t) {
                // Escape and Enter both end editing. Focus goes back to the active view, and
                // applyFromModel(null) re-reads every property, so the editor shows the model
                // values again.
                if ((t.getCode() == KeyCode.ESCAPE) || (t.getCode() == KeyCode.ENTER)) {
                    DspAppController.focusActiveView();
                    applyFromModel(null); // refresh from model
                    focused = false;
                }
            }
        });
        // Tracks focus in the static flag, so the last focus change of any instance decides its
        // value.
        editor.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                focused = newValue;
            }
        });

        // The editor uses the symbol's context menu, and a menu request over the editor is routed
        // to the controller's symbol menu.
        editor.contextMenuProperty().set(getContextMenu());
        editor.setOnContextMenuRequested(event -> DesignerController.getInstance().showSymbolMenu(this, event));
    }

    @Override
    public void create(final view v) {
        super.create(v);

        // A view with no size gets 60 by 15 here, before the size property is read further down.
        if ( v.getSize() == null) {
            v.setSize("60,15");
        }

        final ctextlabel control = ((ctextlabel)modelView);
        // Takes the current control tag now, and the listener below keeps it in step with later
        // model changes.
        setControltag(control.getControltag());
        control.controltag.addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                setControltag(newValue);
            }
        });

        // Removes every child already present, so the anchor pane added below is the symbol's only
        // child.
        getChildren().clear();

        if (control.getTitle() == null) {
            control.setTitle("Text");
        }

        // the anchor pane keeps a margin around the editor as clickable area of the symbol
        AnchorPane pane = new AnchorPane();

        pane.getChildren().add(editor);
        // Half a margin on each of the four sides adds up to one margin per axis. That matches the
        // editor size of width or height minus margin set below.
        AnchorPane.setTopAnchor(editor, 0.5 * margin);
        AnchorPane.setBottomAnchor(editor,  0.5 * margin);
        AnchorPane.setLeftAnchor(editor, 0.5 * margin);
        AnchorPane.setRightAnchor(editor,  0.5 * margin);

        Point2D p;
        property size = this.getLabel().size;
        // If the size "60,15" parses as x 60 and y 15, the symbol becomes 60 by 15 and the editor
        // 60 minus margin by 15 minus margin. An unparsable size leaves both unsized.
        if ((size != null) &&  ((p = propHelper.parsePoint(size)) != null)) {
            // anchor pane must be bigger to enforce the bigger clickable area
            editor.setMaxWidth(p.getX()-margin);
            editor.setMinWidth(p.getX()-margin);
            editor.setPrefWidth(p.getX()-margin);
            editor.setMaxHeight(p.getY()-margin);
            editor.setMinHeight(p.getY()-margin);
            editor.setPrefHeight(p.getY()-margin);

            setWidth(p.getX());
            setHeight(p.getY());

            // force update "manually"
            prefWidthProperty().set(p.getX());
            prefHeightProperty().set(p.getY());
        }

        getChildren().add(pane);
        pane.setLayoutX(0);
        pane.setLayoutY(0);

        // update model on changed user input
        editor.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // skip empty or unchanged values
                if ((newValue!= null) && (newValue != getLabel().getTitle()))
                    getLabel().setTitle(newValue);
            }
        });

        ((ctextlabel)modelView).title.addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Model-to-editor direction: a non-null title set on the model is shown in the
                // editor. The listener above covers the opposite direction.
                if ((newValue!= null) && (newValue != editor.getText()))
                    editor.setText(newValue);
            }
        });


        // take model values
        applyFromModel(null);

    }

    /**
     * A null prop refreshes everything. Otherwise only the branch whose model property is the same
     * object as prop runs, because each check uses == and not equals.
     */
    @Override
    public void applyFromModel(final property  prop) {
        super.applyFromModel(prop);

        VstGuiModel model = designerView.model;
        ctextlabel control =((ctextlabel)modelView);

        String s;
        Point2D p;
        property size = this.getLabel().size;

        // The guard compares prop with the label's size property, but the value is read through
        // control.getSize(). Both come from the same modelView.
        if (((prop == null) || (prop == size)) && ((p = propHelper.parsePoint(control.getSize())) != null)) {
            // anchor pane must be bigger to enforce the bigger clickable area
            editor.setMaxWidth(p.getX()-margin);
            editor.setMinWidth(p.getX()-margin);
            editor.setPrefWidth(p.getX()-margin);
            editor.setMaxHeight(p.getY()-margin);
            editor.setMinHeight(p.getY()-margin);
            editor.setPrefHeight(p.getY()-margin);

            setWidth(p.getX());
            setHeight(p.getY());

            // force update "manually"
            prefWidthProperty().set(p.getX());
            prefHeightProperty().set(p.getY());
        }

        if ((prop == null) || (prop == ((ctextlabel)modelView).font)) {
            // The 10-point font stays in place only until the model's font is applied on the next
            // lines.
            Font fxFont = Font.font(10);  // fallback value
            editor.setFont(fxFont);

            fxFont = model.toFxFont(model.findFont(getLabel().getFont()));
            editor.setFont(fxFont);

            // Rebuilding the style here keeps the CSS font settings in line with the font just
            // set.
            updateTextStyle();
        }
        if ((prop == null) || ( prop == ((ctextlabel)modelView).fontcolor)) {
            if ((s = control.fontcolor.getValue()) != null) {
                color fcolor;
                if ((fcolor =  model.findColor(s)) != null) {
                    // Sets a style holding only the text fill. updateTextStyle then replaces the
                    // whole style string whenever the label's font is found, and writes the fill
                    // again from the color entry.
                    editor.setStyle(String.format("-fx-text-fill: %s;", EditableText.toHexString(model.getFxColor(s))));
                }
            }
            updateTextStyle();
        }
        // A null title leaves the editor text as it is.
        if (((prop == null) || (prop == control.title)) && ( (s = control.title.getValue()) != null)) {
            editor.setText(s);
        }
        if ((prop == null) || (prop == control.textalignment)) {
            if ((s = control.textalignment.getValue()) != null) {
                // Only "left", "right" and "center" change the alignment. Any other value keeps
                // the current one.
                if ("left".equals(s))
                    editor.setAlignment(Pos.CENTER_LEFT);
                if ("right".equals(s))
                    editor.setAlignment(Pos.CENTER_RIGHT);
                if ("center".equals(s))
                    editor.setAlignment(Pos.CENTER);
            }
        }
        Color c;
        if (((prop == null) || (prop == modelView.transparent)) && (propHelper.getBoolean(this.modelView.transparent)))
            backgroundShape.setFill(Color.TRANSPARENT);
        // This runs after the transparency step, so a resolvable back color overrides a
        // transparent flag.
        if (((prop == null) || ( prop == control.backcolor)) && ((c =model.getFxColor(control.backcolor.getValue())) != null))
             backgroundShape.setFill(c);

        requestLayout();
    }

    /**
     * Builds one CSS string from the label's font and font color and sets it on the editor. The
     * background is always transparent, so the symbol's background shape shows through.
     */
    private void updateTextStyle(){
        ctextlabel control =((ctextlabel)modelView);
        StringBuilder s = new StringBuilder();
        VstGuiModel model = designerView.model;
        font font;

        s.append("-fx-background: transparent;\n");
        s.append("-fx-background-color: transparent;\n");

        // If the font name is not found, the editor keeps its current style, but it is still
        // re-added below.
        if ((font = model.findFont(control.getFont())) != null) {
            s.append("-fx-font-family: '" + font.getFontname() + "';\n");
            s.append("-fx-font-size: " + font.getSize() + ";\n");
            // Bold and italic are switched on only by the exact string "true". Any other value,
            // null included, gives "normal".
            String b = "true".equals(font.getBold()) ? "bold": "normal";
            s.append("-fx-font-weight: " + b + ";\n");
            b = "true".equals(font.getItalic()) ? "italic":"normal";
            s.append("-fx-font-style: " + b + ";\n");

            color cl;
            if ((cl = model.findColor(control.getFontcolor())) != null) {
                s.append("-fx-text-fill: " + cl.toHashHexNoAlpha() + ";\n");
            }

            String o;
            if ((o = s.toString()).length() > 0)
                editor.setStyle(o);
        }

        // re-add the editor to its anchor pane to force a layout refresh
        AnchorPane pane = (AnchorPane) editor.getParent();
        // The editor's parent must be the AnchorPane added in create. Before create, getParent
        // returns no pane to re-add into.
        pane.getChildren().remove(editor);
        pane.getChildren().add(editor);
    }

    final ctextlabel getLabel() { return (ctextlabel) modelView;}

    // resize override to move the global size to the editor size
    @Override
    public void setWidth(double v) {
        // Zero and negative widths are ignored. Min, pref and max are all pinned to v so layout
        // cannot stretch the symbol, and the editor gets v minus margin.
        if (v <= 0)
            return;

        super.setWidth(v);
        setPrefWidth(v);
        setMinWidth(v);
        setMaxWidth(v);
        editor.setMaxWidth(v-margin);
        editor.setMinWidth(v-margin);
        editor.setPrefWidth(v-margin);
    }
    @Override
    public void setHeight(double v) {
        // Zero and negative heights are ignored. The same pinning as for width applies vertically.
        if (v <= 0)
            return;

        super.setHeight(v);
        setPrefHeight(v);
        setMinHeight(v);
        setMaxHeight(v);
        editor.setMaxHeight(v-margin);
        editor.setMinHeight(v-margin);
        editor.setPrefHeight(v-margin);
    }

    // update the displayed value from the port
    @Override
    protected final void onPortChanged(ControlPort port) {
        // Reads boundPort and not the port argument, and does nothing while no port is bound.
        if (boundPort == null)
            return;
        if (boundPort.getDisplayMode() == ControlPort.DisplayMode.SWITCH) {
            // The state index is value minus minimum, truncated to int. With minimum 1 and value
            // 3, for example, the index is 2 and the third state name is shown.
            String s = (boundPort.getStateNames().get((int)(boundPort.getValue() - boundPort.getMinimumValue())));
           editor.setText(s);

        } else {
            // Other modes show three decimals in the default locale, so 0.5 shows as "0.500".
            editor.setText(String.format("%.3f", boundPort.getValue()));
        }

        requestLayout();
    }
}
