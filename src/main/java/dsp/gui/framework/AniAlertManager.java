package dsp.gui.framework;

import dsp.gui.app.DspAppController;
import dsp.util.Logger;

import java.util.Timer;

import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * The AniAlertManager shows small notifications popups on the main window.  These can be
 * any severity and display a short (truncated) message.
 * Notifications disappear after a set amount of time, and clicking on them closes them.
 */
public class AniAlertManager {

    private static AniAlertManager instance;

    private static Image noneIcon, infoIcon, warnIcon, errorIcon;

    ObservableList<AniAlert> alerts = FXCollections.observableArrayList();

    Timer timer;

    public AniAlertManager() {

        this.alerts.addListener(new ListChangeListener<AniAlert>() {

            @Override
            public void onChanged(Change<? extends AniAlert> change) {
                change.next();
                if (change.getRemovedSize() > 0) {

                    // move remaining windows up when a top window closes
                    int i = 0;
                    for(AniAlert w : alerts) {
                        TranslateTransition transition = new TranslateTransition(Duration.millis(250), w);
                        double oldMinY = w.popup.getY();
                        transition.setFromY(oldMinY);

                        Stage stage = DspAppController.getStage();
                        transition.setToY(stage.getY() + AniAlert.stackOffset(i));
                        transition.play();

                        i++;
                    }
                }
            }
        });

        this.timer = new Timer();
    }

    public static void showAlert(Logger.Severity severity, String text) {

        if (instance == null) {
            instance = new AniAlertManager();
        }

        // the alert stays visible for 7 seconds
        Platform.runLater(new AniAlertManagerShowTask(instance, severity, text, 7L));
    }


    /**
     * Returns the image icon for the given alert severity
     *
     * @param severity The severity type, or null for none default
     * @return The icon for the severity
     */
    public static Image iconFor (Logger.Severity severity) {
        try {
            if (noneIcon == null)
                noneIcon = new Image(AniAlertManager.class.getResourceAsStream("none16.png"));
            if (infoIcon == null)
                infoIcon = new Image(AniAlertManager.class.getResourceAsStream("info16.png"));
            if (warnIcon == null)
                warnIcon = new Image(AniAlertManager.class.getResourceAsStream("warn16.png"));
            if (errorIcon == null)
                errorIcon = new Image(AniAlertManager.class.getResourceAsStream("error16.png"));

        } catch (Exception e) {
            // dont care if an icon doesn't load
        }

        if (severity == null) {
            return noneIcon;
        }

        switch (severity) {

            default:
                return infoIcon;
            case Medium_GuiLog:
                return warnIcon;
            case High_GuiDialog:
                return errorIcon;
        }

    }

    final void removeAlert(AniAlert w) {
        alerts.remove(w);
    }

}
