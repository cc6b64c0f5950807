/*
 * A text field whose preferred width follows its text on every change, measured by a Text node in
 * the field's font, and which requests focus after construction; a static helper formats colors as
 * uppercase #RRGGBB.
 */
package dsp.gui.controls;

import javafx.application.Platform;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

public class EditableText extends TextField
{
   
    public EditableText()
    {
        super();

        this.getStyleClass().add("editable-text");
        this.setPrefWidth(0);
        
        // Resize the field to fit its current text
        textProperty().addListener((observable, oldValue, newValue) -> {
            Text text = new Text(this.getText());
            text.setFont(this.getFont());
            this.setPrefWidth(text.getBoundsInLocal().getWidth() + 0);
        });
          
      Platform.runLater(this::requestFocus);
    }
    

    public static String toHexString(Color color)
    {
        // Each channel from 0 to 1 is scaled by 255 and truncated, so 0.5 becomes 127 and prints
        // as 7F.
        return String.format("#%02X%02X%02X",
                (int)(color.getRed() * 255),
                (int)(color.getGreen() * 255),
                (int)(color.getBlue() * 255));
    }
}
