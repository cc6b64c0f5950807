/*
 * Builds and shows a modal settings dialog for the active audio system. It picks an FXML layout by
 * the system's type and wraps the loaded panel with a status label and OK and Cancel buttons. It
 * applies the theme sheets and hands a new SettingsPanel to the layout's controller so the
 * controller can report status. The controller loads before the stage shows, applies on OK, and is
 * stopped whenever the stage hides.
 */
package dsp.gui.settings;

import dsp.audio.AsioAudioSystem;
import dsp.audio.AudioManager;
import dsp.audio.AudioSystem;
import dsp.audio.JackAudioSystem;
import dsp.gui.app.Main;
import dsp.gui.app.MainWrap;
import dsp.gui.app.infra.Env;

import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.Modality;
import javafx.stage.Stage;

/*dsp, Common DSP***************************************************************

 Title: SettingsPanel

 Description: Audio settings dialog, hosts the panel of the active audio system

 / *************************************************************************** */
public class SettingsPanel {

    private Label lStatus = new Label();

    public static void show() throws IOException {
        AudioSystem audioSystem = AudioManager.getInstance().getActiveAudioSystem();
        // The Java Sound layout is the fallback: any audio system that is neither ASIO nor JACK
        // gets it.
        String fxml = "javaSoundSettingsPanel.fxml";
        if (audioSystem instanceof AsioAudioSystem)
            fxml = "asioSettingsPanel.fxml";
        else if (audioSystem instanceof JackAudioSystem)
            fxml = "jackSettingsPanel.fxml";

        FXMLLoader loader = new FXMLLoader(SettingsPanel.class.getResource(fxml));
        Parent panel = loader.load();
        AudioSettingsController controller = loader.getController();
        SettingsPanel settings = new SettingsPanel();

        Stage stage = new Stage();
        Button bOk = new Button("OK");
        bOk.setDefaultButton(true);
        bOk.setOnAction(e -> {
            controller.apply();
            stage.close();
        });
        Button bCancel = new Button("Cancel");
        bCancel.setCancelButton(true);
        bCancel.setOnAction(e -> stage.close());
        // Letting the status label grow with no width cap makes it take all free width, which
        // pushes the buttons to the right edge.
        HBox.setHgrow(settings.lStatus, Priority.ALWAYS);
        settings.lStatus.setMaxWidth(Double.MAX_VALUE);
        HBox buttons = new HBox(5, settings.lStatus, bOk, bCancel);
        buttons.setAlignment(Pos.CENTER_RIGHT);
        buttons.setPadding(new Insets(5));
        BorderPane root = new BorderPane(panel);
        root.setBottom(buttons);

        Scene scene = new Scene(root);
        // Only the exact value "Light" selects the light sheet; any other value, null included,
        // gives the dark one. app.css is added after the theme sheet.
        if ("Light".equals(Env.getCurrentConf().theme.getValue()))
            scene.getStylesheets().add(MainWrap.class.getResource("ThemeLight.css").toExternalForm());
        else
            scene.getStylesheets().add(MainWrap.class.getResource("ThemeDark.css").toExternalForm());
        scene.getStylesheets().add(MainWrap.class.getResource("app.css").toExternalForm());

        stage.setScene(scene);
        stage.getIcons().add(Main.appIcon);
        stage.setTitle("Audio settings (" + audioSystem.getName() + ")");
        stage.initModality(Modality.APPLICATION_MODAL);
        // Hiding covers OK, Cancel and closing the window, so the controller is stopped on every
        // way out.
        stage.setOnHidden(e -> controller.stop());

        controller.setSettingsPanel(settings);
        controller.load();
        stage.show();
    }

    /**
     * Callable from any thread: on the JavaFX thread the label updates at once, otherwise the
     * update is queued with runLater. An error shows red text, and otherwise the inline style is
     * cleared.
     */
    public final void setStatus(boolean isError, String message) {
        Runnable r = () -> {
            lStatus.setStyle(isError ? "-fx-text-fill: red;" : "");
            lStatus.setText(message);
        };
        if (Platform.isFxApplicationThread())
            r.run();
        else
            Platform.runLater(r);
    }
}
