/*
 * Shows a wrapping text area whose text is kept in the component's text attribute as Base64, so a
 * note is stored as a plain attribute string. Every edit re-encodes the whole text, and init
 * decodes the stored attribute back into the area.
 */
package dsp.gui.schematic.symbol;

import dsp.graph.Component;
import dsp.gui.schematic.Symbol;

import java.util.Base64;

import javafx.geometry.Pos;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class NotepadSymbol extends Symbol {

    private StackPane container;
    private TextArea textArea;
    
    public NotepadSymbol(Component component) {
        super(component);
    }

    public void init(DisplayType type) {
        super.init(type);
        String text = null;

        // Decoding and encoding both use the platform default charset, so "hi" is stored as aGk=
        // and decodes back to hi. Nothing is loaded if the text area does not exist yet.
        if ((text = baseComponent.getAttribute("text")) != null) {
            String str = new String(Base64.getDecoder().decode(text));
            if(textArea != null) {
                textArea.setText(str);
            }
        }
    }

    @Override
    protected final Pane createPane() {
        // Built once and cached. The listener below writes the attribute on every text change,
        // including the setText in init.
        if(container == null) {
            container = new StackPane();
            textArea = new TextArea();
            textArea.setWrapText(true);
            StackPane.setAlignment(textArea, Pos.CENTER);
            container.resize(200, 100);
            container.getChildren().addAll(textArea);
            textArea.textProperty().addListener(e -> {
                baseComponent.setAttribute("text", Base64.getEncoder().encodeToString(textArea.getText().getBytes()));
            });
        }
        return container;
    }

    protected void layoutChildren() {
        super.layoutChildren();
    }
}
