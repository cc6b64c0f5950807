/*
 * Draws a 28-white-key piano strip for a KeyboardComponent, with its output ports and labelled
 * pots, and turns mouse clicks and computer-key presses into keyPressed and keyReleased calls on
 * that component. initEditing rebuilds the whole node tree. It sizes the symbol from the output
 * count and the pot rows, pins the canvas to the bottom edge, creates the key rectangles over the
 * canvas and installs the key handlers. The canvas only paints a dark backdrop in layoutChildren.
 * Each key is its own Rectangle whose fill is switched by press and release. Computer-key input
 * tracks a single held key in pressedKey, while mouse input acts on each key on its own.
 */
package dsp.gui.schematic.symbol;

import dsp.Note;
import dsp.graph.Component;
import dsp.graph.ControlPort;
import dsp.graph.Port;
import dsp.graph.components.KeyboardComponent;
import dsp.gui.schematic.EditableAudioPot;
import dsp.gui.schematic.IoPortView;
import dsp.gui.schematic.PotBox;
import dsp.gui.schematic.SchematicController;
import dsp.gui.schematic.Symbol;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontSmoothingType;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class KeyboardSymbol extends Symbol {

    /**
     * Width of the key strip: 28 white keys at 13 pixels each, with the symbol adding 7 pixels of
     * margin on each side.
     */
    public static final int WIDTH_PIX = 364;
    private static final Color keyOutlineColor = Color.gray(0.1);
    private static final Color whiteKeyColor = Color.IVORY;
    private static final Color blackKeyColor = Color.BLACK;

    private static final Color pressedWhiteKeyColor = Color.CORNFLOWERBLUE;
    private static final Color pressedBlackKeyColor = Color.CORNFLOWERBLUE;
    private Canvas canvas;
    KeyboardComponent component;
    private List<Key> keys;
    /**
     * Lower-cased character of the computer key currently held, or null, so at most one key sounds
     * from the keyboard at a time.
     */
    private String pressedKey = null;

    /**
     * One piano key. The white flag picks which pair of fills press and release use, and note and
     * octave are what the component receives on each press and release.
     */
    class Key extends Rectangle {
        private Note note;
        private boolean white;
        private int octave;

        public Key(double x, double y, double w, double h) {
            super(x, y, w, h);
            setStroke(keyOutlineColor);
            setArcHeight(1.5);
            setArcWidth(1.5);
        }

        public final void release() {
            if(white) {
                setFill(whiteKeyColor);
            } else {
                setFill(blackKeyColor);
            }
        }

        public final void press() {
            if(white) {
                setFill(pressedWhiteKeyColor);
            } else {
                setFill(pressedBlackKeyColor);
            }
        }

        /**
         * Also sets the resting fill, so setWhite must run before the key is shown.
         */
        public final void setWhite(boolean white) {
            this.white = white;
            if(white)
                setFill(whiteKeyColor);
            else
                setFill(blackKeyColor);
        }

        public final Note getNote() {
            return note;
        }

        public final void setNote(Note note) {
            this.note = note;
        }

        public final int getOctave() {
            return octave;
        }

        public final void setOctave(int octave) {
            this.octave = octave;
        }
    }




    public KeyboardSymbol(Component component) {
        super(component);
        this.component = (KeyboardComponent)component;
    }

    /**
     * The requested type is ignored; the keyboard is always built in editing mode.
     */
    public void init(DisplayType type) {
        this.displayType = DisplayType.EDITING;
        initEditing();
    }

    @Override
    public void initEditing() {
        getChildren().clear();
        List<Node> labels = new ArrayList<>();
        labelFont = Font.font(Font.font(10.0).getFamily(), FontWeight.NORMAL, 10.0);
        titleBar = new HBox();
        createTitle();
        titleBar.getChildren().add(title);
        smallFont = Font.font(Font.font(9.0).getFamily(), FontWeight.NORMAL, 8.0);

        // Outputs stack in 12-pixel rows; with two outputs the height is 23 + 24 + 14 + 45.5 =
        // 106.5, which is raised later if the pot rows need more.
        outputHeight = baseComponent.getOutputs().size() * 12.0;
        symbolWidth = WIDTH_PIX + 14;
        symbolHeight = 23 + outputHeight + 14.0 + 45.5;

        this.setWidth(symbolWidth);
        background = new Rectangle();
        background.setWidth(symbolWidth);

        canvas = new Canvas();
        canvas.setWidth(symbolWidth - 14);
        canvas.setHeight(45.5);
        canvas.setLayoutX(7);

        int i = 0;

        potBox = new PotBox(10,10);
        potBox.getContainer().setLayoutX(14);
        potBox.getContainer().setLayoutY(16);
        // Existing port views are reused from portViews, so a rebuild keeps the same view objects
        // and only an output without a view gets a new one.
        for (Port output : baseComponent.getOutputs()) {
            IoPortView view;
            if ((view = findPortView(output, portViews)) == null) {
                view = new IoPortView(this, output, 12.0, 12.0);
                portViews.add(view);
            }
            // Ports sit at the right edge, at 378 - 3.5 - 12 = 362.5, one 12-pixel row per output
            // starting at y 16.
            view.setLayoutX(symbolWidth - 3.5 - 12.0);
            view.setLayoutY(16 + i * 12.0);
            // label
            Text label;
            (label = new Text()).setFont(smallFont);
            label.setFill(textColor);
            label.textAlignmentProperty().set(TextAlignment.RIGHT);
            label.setText(view.getPort().getName());
            label.setFontSmoothingType(FontSmoothingType.LCD);
            // Right-aligns the label by ending it 3 pixels left of its port, using the text's
            // measured width.
            label.setLayoutX(view.getLayoutX() - (3 + label.getBoundsInLocal().getWidth()));
            label.setLayoutY(view.getLayoutY() + view.getPortHeight() - 3);
            labels.add(label);
            i++;
        }

        // Only control ports shown as a pot or switch get a pot; other inputs get no control here.
        for (Port input : baseComponent.getInputs()) {
            if (input instanceof ControlPort) {
                ControlPort cp;
                if (((cp = (ControlPort) input)).getDisplayMode() == ControlPort.DisplayMode.POT ||
                        cp.getDisplayMode() == ControlPort.DisplayMode.SWITCH) {
                    EditableAudioPot pot = new EditableAudioPot(this, cp);
                    potBox.getItems().add(pot);
                }
            }
        }

        // make room for pot rows
        potBox.rebuild();
        // Same height sum as above but driven by the pot rows, with 7 pixels between the pots and
        // the keys.
        double potHeight = 23 + potBox.getRowCount() * potRowHeight + 7 + 45.5;
        symbolHeight = Math.max(symbolHeight, potHeight);
        this.setHeight(symbolHeight);
        background.setHeight(symbolHeight);
        // Pins the 45.5-pixel canvas to the bottom with a 7-pixel margin (45.5 + 7 = 52.5). This
        // must happen before createKeys, which places the keys from the canvas position.
        canvas.setLayoutY(this.symbolHeight - 52.5);

        getChildren().addAll(background, canvas);
        getChildren().addAll(portViews);
        getChildren().addAll(potBox.getContainer());
        // Keys are added after the canvas so they sit on top of it, and the labels come last so
        // they stay above everything.
        getChildren().addAll(createKeys());
        getChildren().addAll(labels);
        refreshLayout();

        // The character's index in mappedKeys is used directly as its index in keys, which runs
        // left to right. Pressing a different key first releases the held one. Repeats of the held
        // key, as from auto-repeat, are ignored and not consumed.
        setOnKeyPressed(e -> {
            String ch = e.getCode().getChar().toLowerCase();
            // 25 characters, so only the first 25 entries of keys can be played from the computer
            // keyboard.
            String mappedKeys = "zsxdcvgbhnjmq2w3er5t6y7ui";
            int idx = mappedKeys.indexOf(ch);
            if (ch == null || idx  == -1) {
                return;
            }
            if (pressedKey == null || !pressedKey.equals(ch)) {
                // release old key
                if (pressedKey != null) {
                    int index  = mappedKeys.indexOf(pressedKey);
                    Key key = keys.get(index);
                    key.release();
                    component.keyReleased(key.getOctave(), key.getNote());
                }
                pressedKey = ch;

                Key key = keys.get(idx);
                key.press();
                component.keyPressed(key.getOctave(), key.getNote(), 1);
                e.consume();
            }
        });

        // Only the currently held key is released; the event is consumed and pressedKey cleared
        // only in that case.
        setOnKeyReleased(e -> {
            String ch = e.getCode().getChar().toLowerCase();
            String mappedKeys = "zsxdcvgbhnjmq2w3er5t6y7ui";
            int idx = mappedKeys.indexOf(ch);
            if (ch == null || idx  == -1 || !ch.equals(pressedKey)) { // a key let go after another was pressed is released already
                return;
            }
            Key key = keys.get(idx);
            key.release();
            component.keyReleased(key.getOctave(), key.getNote());
            e.consume();
            pressedKey = null;
        });

        titleBar.setAlignment(Pos.CENTER_LEFT);
        titleBar.relocate(4, 8);
        getChildren().add(titleBar);

        // Applies theme colors to the freshly built nodes, including the pot text colors.
        this.themeChanged();
        // attach port handlers
        this.getInputPortViews().forEach(portView -> SchematicController.getInstance().attachPortHandlers(portView));
        this.getOutputPortViews().forEach(portView -> SchematicController.getInstance().attachPortHandlers(portView));
    }

    public void customSymbolInit() {

    }

    @Override
    public void themeChanged() {
        super.themeChanged();
        // The cast holds because initEditing only adds EditableAudioPot items to potBox.
        potBox.getItems().forEach(i -> ((EditableAudioPot)i).refreshTextColors());
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        // Paints the whole canvas in the outline color on every layout pass; it shows as the dark
        // backdrop behind and between the key rectangles.
        GraphicsContext g = canvas.getGraphicsContext2D();
        g.save();
        g.setFill(keyOutlineColor);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        g.restore();
    }

    /**
     * Builds the keys in two orders. keys places each white key before the black key to its right,
     * giving left-to-right order for the computer-key lookup. The returned list puts every white
     * key first and every black key after, so black keys are drawn above and catch mouse clicks
     * where they overlap whites.
     */
    private List<Key> createKeys() {
        keys = new ArrayList<>();
        List<Key> l = new ArrayList<>();
        // create white keys
        for (int i = 0; i < 28; i++) {
            Key k = new Key(canvas.getLayoutX() + i * 13, canvas.getLayoutY(), 13, 45.5);
            k.setWhite(true);
            // Seven white keys per octave: i = 9 gives octave 1 and position 2 within it.
            int octave = (int)(i / 7.0);
            int note = i % 7;
            k.setNote(Note.fromIntWhite(i));
            k.setOctave(octave);
            l.add(0, k);
            keys.add(k);

            if (Note.blackKeys[note] == 1) {
                // create black key
                Key b;
                (b = new Key(canvas.getLayoutX() + (i + 1) * 13 - 3.25, canvas.getLayoutY(), 6.5, 27.30000114440918)).setWhite(false);
                b.setNote(Note.fromIntBlack(i));
                b.setOctave(octave);
                l.add(b);
                keys.add(b);
            }
        }

        for(Key key : l) {
            // Mouse presses act per key and do not touch pressedKey, so a mouse key and a computer
            // key can sound together.
            key.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent me) {
                    key.press();
                    component.keyPressed(key.getOctave(), key.getNote(), 1.0f);
                    me.consume();
                }
            });

            key.setOnMouseReleased(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent me) {
                    key.release();
                    component.keyReleased(key.getOctave(), key.getNote());
                    me.consume();
                }
            });

            // Consuming drags stops them from travelling further up the event chain while a key is
            // held.
            key.setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    e.consume();
                }
            });
        }


        return l;
    }
}
