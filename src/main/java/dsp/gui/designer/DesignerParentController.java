/*
 * Drives the designer window built from vstguiEditView.fxml. getInstance loads that file once and
 * keeps the loader's controller as the shared instance. setupView puts a new DesignerView into the
 * scroll pane and binds it to the DesignerController. bindToStage stores the stage and adds
 * listeners that clamp the split pane's first divider whenever the stage width, the maximized
 * state, the scene width or the divider itself changes. The clamp runs only through those
 * listeners, and only once the stage has been stored.
 */
package dsp.gui.designer;

import dsp.gui.app.infra.Env;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.Observable;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

public class DesignerParentController {

    @FXML // ResourceBundle that was given to the FXMLLoader
    private ResourceBundle resources;
    @FXML // URL location of the FXML file that was given to the FXMLLoader
    private URL location;

    @FXML
    private ScrollPane designScroll;

    @FXML
    BorderPane contProperties;

    @FXML
    private BorderPane designerParentPane;

    private DesignerView designerView;

    @FXML
    private SplitPane splitPane;

    private Stage stage;

    /**
     * for other controllers to access the same instance
     */
    private static DesignerParentController instance = null;

    @FXML
        // This method is called by the FXMLLoader when initialization is complete
    void initialize() {
        assert contProperties != null : "fx:id=\"contProperties\" was not injected: check your FXML file 'vstguiEditView.fxml'.";
    }

    // keep the width right of the divider between 300 and 450 pixels
    private void constrainDivider() {
        // d is the divider's fraction from the left, so (1 - d) times the stage width gives the
        // right side in pixels. A stage width of 1000 with d at 0.8 gives 200, which is below 300,
        // so d becomes 0.7.
        double d = splitPane.getDividers().get(0).positionProperty().get();
        double angrenzend = 1.0 - d;
        double v = angrenzend * stage.getWidth();

        if (v <300) {
            // Setting the position fires the position listener, which calls this method again. The
            // new value is now in range, so the second call changes nothing.
            splitPane.getDividers().get(0).positionProperty().set(1.0 - 300.0/stage.getWidth());
            return;
        }
        if (v >450) {
            splitPane.getDividers().get(0).positionProperty().set(1.0 - 450.0/stage.getWidth());
        }
    }

    public final void setupView() {
        final DesignerController controller = DesignerController.getInstance();

        // Each call creates a new DesignerView and binds it to the controller in place of the
        // previous one in the scroll pane.
        designerView = new DesignerView();
        designScroll.setContent(designerView);

        controller.bindView(designerView);
        designerView.setModel(null);
    }

    /**
     * Loads the FXML only on the first call. Later calls return the same controller, so all
     * callers share its view and stage.
     */
    public static DesignerParentController getInstance() throws IOException {
        if (instance != null)
            return instance;

        // create the designer ui
        FXMLLoader loader = new FXMLLoader(DesignerParentController.class.getResource("vstguiEditView.fxml"));
        loader.load();

        instance = loader.getController();

        return instance;
    }

    public final void bindToStage(Stage stage, Scene scene) {
        this.stage = stage;


        stage.widthProperty().addListener((arg0) -> {
            constrainDivider();
        });
        stage.maximizedProperty().addListener((arg0) -> {
            constrainDivider();
        });
        scene.widthProperty().addListener((Observable arg0) -> {
            constrainDivider();
        });

        splitPane.getDividers().get(0).positionProperty().addListener((arg0) -> {
            constrainDivider();
        });


        // Restores the divider position from the current configuration. The listener added just
        // above then clamps it to the 300 to 450 pixel range.
        splitPane.getDividers().get(0).positionProperty().set(Env.getCurrentConf().dsplit.getDoubleValue());
    }

    public final Pane getDesignerParentPane() {
        return designerParentPane;
    }

    public final DesignerView getDesignerView() {
        return designerView;
    }
}
