/*
 * Wizard page that previews the exported design as a schematic Symbol and chooses the next page.
 * onEnter clones the design graph with ports hidden, initialises it with the Runner instance, puts
 * it in the host pane and centres it once layout has run. advance goes to the VST page only when
 * that wrapper was requested.
 */
package dsp.gui.app.export;

import dsp.graph.Graph;
import dsp.gui.controls.WizardPage;
import dsp.gui.schematic.Symbol;
import dsp.runner.Runner;
import dsp.util.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

public class ExWizReviewPage extends WizardPage {

    @FXML // fx:id="mainBox"
    private VBox mainBox; // Value injected by FXMLLoader

    @FXML // fx:id="pReviewHost"
    private BorderPane pReviewHost; // Value injected by FXMLLoader

    public ExWizReviewPage() {
        super("Review export");
    }

    @Override
    public final String validate() {
        return null;
    }

    @Override
    public final void onEnter() {
        Graph graph = ExportWizard.getDesignGraph();
        try {
            graph = graph.cloneWithPortsHidden();
            graph.init(Runner.getInstance());
        } catch (Exception e) {
            Logger.logSevere(e, "Could not clone graph and hide ports.");
        }
        final Symbol symbol = new Symbol(graph);
        pReviewHost.setCenter(symbol);

        // Deferred so it runs after this handler, once the host and symbol have had a chance to be
        // sized.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // For example, a 600-wide host and a 200-wide symbol give x = 300 - 100 = 200.
                symbol.setLayoutX(pReviewHost.getWidth() / 2 - symbol.getWidth() / 2);
                symbol.setLayoutY(pReviewHost.getHeight() / 2 - symbol.getHeight() / 2);
                nextButton.requestFocus();
            }

        }) ;
    }

    @Override
    public final void advance() {
        // Any value other than "Yes", including a missing setting, skips the next page: from index
        // 2 the wizard jumps to 4.
        if ( "Yes".equals( getWizard().getSettings().get( "Include VST wrapper" ) ) ) {
            super.advance();
        } else {
            getWizard().goToPage(getWizard().getCurrentIndex() + 2);  // Skip the VST meta
        }
    }
}
