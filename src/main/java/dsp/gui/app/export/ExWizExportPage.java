/*
 * Final wizard step that shows the chosen settings and runs the export in the background. onEnter
 * writes each setting into the summary box and enables the export button. doExport hands the
 * design graph, the wizard settings and a Progress object to an Exporter on a new thread, with
 * this page listening on that Progress. update and complete push each report onto the JavaFX
 * thread through Platform.runLater and append it to the log box.
 */
package dsp.gui.app.export;

import dsp.graph.Graph;
import dsp.gui.controls.WizardPage;
import dsp.util.Progress;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.VBox;

public class ExWizExportPage extends WizardPage implements Progress.Listener {

    @FXML // fx:id="mainBox"
    private VBox mainBox; // Value injected by FXMLLoader

    @FXML // fx:id="tfSummary"
    private TextArea tfSummary; // Value injected by FXMLLoader

    @FXML // fx:id="bExport"
    private Button bExport; // Value injected by FXMLLoader

    @FXML // fx:id="tfLog"
    private TextArea tfLog; // Value injected by FXMLLoader

    /**
     * Starts one export per click; the page itself is registered as the progress listener, so log
     * output depends on the Exporter reporting through p.
     */
    @FXML void doExport(ActionEvent event) {

        Graph graph = ExportWizard.getDesignGraph();
        Progress p = new Progress();
        p.addListener(this);
        Exporter exporter = new Exporter(graph, getWizard().getSettings(), p);
        Thread t = new Thread( exporter );
        t.start();
        // Disabled once the thread has started, so a second export cannot start alongside it; only
        // onEnter enables the button again.
        bExport.setDisable(true);

    }

    public ExWizExportPage() {
        super("Ready to export");
    }

    @FXML // This method is called by the FXMLLoader when initialization is complete
    void initialize() {
        assert mainBox != null : "fx:id=\"mainBox\" was not injected: check your FXML file 'exWizExport.fxml'.";
        assert tfSummary != null : "fx:id=\"tfSummary\" was not injected: check your FXML file 'exWizExport.fxml'.";
        assert bExport != null : "fx:id=\"bExport\" was not injected: check your FXML file 'exWizExport.fxml'.";
        assert tfLog != null : "fx:id=\"tfLog\" was not injected: check your FXML file 'exWizExport.fxml'.";

    }

    @Override
    public final String validate() {
        return null;
    }

    @Override
    public final void advance() {
        // Don't need to do anything
    }

    @Override
    public final void onEnter() {
        StringBuilder sb = new StringBuilder();
        // Writes one "key: value" line per setting, ending in CRLF, in the order the settings
        // map's keySet gives.
        for ( String key : getWizard().getSettings().keySet() ) {
            sb.append(key);
            sb.append(": ");
            sb.append(getWizard().getSettings().get(key) );
            sb.append("\r\n");
        }
        tfSummary.setText(sb.toString());
        bExport.setDisable(false);
    }

    /**
     * The Exporter runs on its own thread, so log writes are handed to the JavaFX thread with
     * Platform.runLater.
     */
    public void update(int progress, String message) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                String ps = "";
                // A progress of -1 means no percentage: update(-1, "x") logs "@%\t: x", while
                // update(40, "x") logs "@40%\t: x".
                if ( progress != -1 ) {
                    ps = Integer.toString(progress);
                }
                tfLog.appendText( "@" + ps + "%\t: " + message + "\n");
            }

        }) ;
    }

    public void complete(String message) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                tfLog.appendText("Done+\t: " + message + "\n");
            }

        }) ;
    }
}
