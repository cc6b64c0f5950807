/*
 * Shows a message to the user in a popup that holds a bordered row: a label with the severity's
 * icon as its graphic and the text, then a close mark. Clicking any part of it, or pressing
 * Escape, hides the popup, and hiding it removes the alert from its manager. The class is itself a
 * Rectangle, and the popup's vertical position follows that rectangle's bounds in its parent.
 * stackOffset gives the vertical offset for an alert at a given position in the stack.
 */
package dsp.gui.framework;

import dsp.gui.schematic.SchematicView;
import dsp.util.Logger;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Popup;

/**
 * Builds a small GUI box to display an alert/information to the user.
 */
public class AniAlert extends Rectangle {

    /**
     * Package-private so the listener and handler classes in this package can move and hide the
     * popup directly.
     */
    Popup popup;

    private AniAlertManager manager;

    HBox alertBox;

    AniAlert (AniAlertManager alertManager, Logger.Severity severity, String text) {

        manager = alertManager;

        popup = new Popup();

        alertBox = new HBox();

        Image icon = AniAlertManager.iconFor(severity);

        ImageView alertIcon = new ImageView(icon);
        Label alertText = new Label(text);
        HBox.setHgrow(alertText, Priority.ALWAYS);

        alertBox.setStyle("-fx-padding: 2;" +
                "-fx-border-style: solid inside;" +
                "-fx-border-width: 2;" +
                "-fx-border-insets: 5;" +
                "-fx-border-radius: 5;" +
                "-fx-border-color: white;");

        alertBox.setAlignment(Pos.CENTER_LEFT);

        alertText.setGraphic(alertIcon);

        Label closeButton = new Label(" x ");

        alertBox.getChildren().addAll(alertText, closeButton);

        // Use same background color as the schematic
        Color c = new Color(
                SchematicView.backgroundColor.getRed(),
                SchematicView.backgroundColor.getGreen(),
                SchematicView.backgroundColor.getBlue(),
                0.8);
        // Null corner radii and insets make the translucent fill (alpha 0.8) cover the whole box.
        BackgroundFill backgroundFill = new BackgroundFill(c, null, null);

        alertBox.setBackground(new Background(backgroundFill));

        alertText.setOnMouseClicked(e -> popup.hide());
        alertText.setMaxWidth(300);
        closeButton.setOnMouseClicked( e -> popup.hide());
        alertIcon.setOnMouseClicked(e -> popup.hide());
        alertBox.setOnMouseClicked(e -> popup.hide());

        popup.setAutoFix(true);
        // Auto-hide is off, so the popup stays up until it is clicked, Escape is pressed or other
        // code hides it.
        popup.setAutoHide(false);
        popup.setHideOnEscape(true);
        popup.getContent().add(alertBox);

        // Runs however the popup was hidden, so the manager drops this alert on any close path.
        popup.setOnHidden(e -> {
            manager.removeAlert(AniAlert.this);
        });

        // Whenever the rectangle's bounds in its parent change, the popup's top is moved to the
        // rectangle's new minimum Y.
        this.boundsInParentProperty().addListener(i -> {
            double y = boundsInParentProperty().getValue().getMinY();
            popup.setY(y);
        });

    }

    // Vertical offset of the alert at the given stack position, relative to the top of the window
    public static double stackOffset(int index) {
        // Each position sits 30 below the one before: index 0 gives 110 and index 2 gives 170.
        return 110.0 + (index * 30.0);
    }

}
