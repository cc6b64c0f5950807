/*
 * Runs a DesignChecker over the current schematic each time the wizard enters this page, shows the
 * collected wizard settings and the checker's progress text, and blocks moving on until a scan has
 * finished without errors. onEnter lists the settings, then schedules runScan on the JavaFX
 * thread. runScan disables both buttons, runs the checks in a later queued task, and then
 * re-enables them after refreshing the schematic view. The fix button repeats the scan once with
 * automatic fixing on.
 */
package dsp.gui.app.export;

import dsp.gui.app.DspAppController;
import dsp.gui.app.export.tools.DesignChecker;
import dsp.gui.controls.WizardPage;
import dsp.gui.schematic.SchematicController;
import dsp.model.SchematicModel;
import dsp.util.Logger;
import dsp.util.Progress;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextArea;

public class ExWizDesignCheckPage extends WizardPage implements Progress.Listener {

    @FXML
    private TextArea tfConfig;

    @FXML
    TextArea tfReport;

    @FXML
    Button bFix;

    @FXML
    Button bRescan;

    @FXML
    CheckBox cbShowWarnings;

    public ExWizDesignCheckPage() {
        super("Design check");
    }

    /**
     * scanDone gates validate and is reset at each entry; hasErrors holds the last scan's result;
     * fixRequested turns auto-fix on for the next scan only.
     */
    AtomicBoolean scanDone = new AtomicBoolean(false);
    AtomicBoolean hasErrors = new AtomicBoolean(false);
    boolean fixRequested = false;

    @Override
    public final void onEnter() {
        final HashMap<String, String> params = getWizard().getSettings();

        scanDone.set(false);
        tfConfig.clear();

        for (Map.Entry<String, String> param : params.entrySet()) {
            // Settings whose key contains "___" are left out of the listing.
            if (param.getKey().indexOf("___") == -1) {
                tfConfig.appendText(param.getKey());
                tfConfig.appendText(" = ");
                tfConfig.appendText(param.getValue());
                tfConfig.appendText("\n");
            }
        }

        // A failure while starting the scan counts as an error and ends the scan, so validate
        // stops reporting "Checking design...".
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    runScan();
                } catch (Exception ex) {
                    hasErrors.set(true);
                    tfReport.appendText("\n" + ex + (ex.getMessage()!= null? ex.getMessage() : ""));
                    Logger.logSevere(ex);
                    scanDone.set(true);
                }
            }
        });
    }

    @FXML
    void doRescan(ActionEvent event) {
        onEnter();
    }

    @FXML
    void doFix(ActionEvent event) {
        fixRequested = true;
        onEnter();
    }


    private void runScan() {
        bRescan.setDisable(true);
        bFix.setDisable(true);


        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                DesignChecker checker;

                try {
                    tfReport.clear();
                    tfReport.appendText("Scanning design...\n");

                    SchematicModel schemModel =
                        DspAppController.getInstance().getSchematicPane().getSchematicModel();

                    checker = new DesignChecker();
                    checker.setAutoFix(fixRequested);
                    checker.setVerbose(cbShowWarnings.isSelected());

                    Progress progress = new Progress();
                    progress.addListener(ExWizDesignCheckPage.this);

                    // runChecks returns true on success, so its negation is the error flag.
                    hasErrors.set(!checker.runChecks(schemModel, getWizard().getSettings(), progress));
                } catch (Exception ex) {
                    hasErrors.set(true);
                    tfReport.appendText("\n" + ex + (ex.getMessage()!= null? ex.getMessage() : ""));
                    Logger.logSevere(ex);
                } finally {
                    // Whether the checks pass, fail or throw, the scan is marked done and the page
                    // status is refreshed, so validate never stays stuck in "Checking design...".
                    scanDone.set(true);

                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            updateStatus();
                        }
                    });


                    // The buttons are re-enabled even if refreshing the schematic view throws.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SchematicController.getInstance().populateView();
                            } finally {
                                bRescan.setDisable(false);
                                bFix.setDisable(false);
                            }
                        }
                    });



                    // Cleared after each scan so a later rescan checks without fixing.
                    fixRequested = false;
               }
            }
        });

    }

    @Override
    public final String validate() {

        if (scanDone.get()) {
            if (hasErrors.get()) {
                return "Design has errors - please review report.";
            }

            return null;
        }

        return "Checking design...";

    }

    @Override
    public void update(int perc, String text) {
        tfReport.appendText(text);
    }

    @Override
    public void complete(String desc) {
        tfReport.appendText(desc);
    }


}
