/*
 * Builds a modal export wizard from six FXML pages. Each page's FXML controller acts as the page,
 * and the loaded node becomes its content. show() applies the theme stylesheets and displays the
 * window, and both finishing and cancelling repopulate the schematic view before closing.
 * getDesignGraph keeps a static graph, built on first call and cleared whenever a wizard is
 * constructed, so calls within one session share one initialized graph.
 */
package dsp.gui.app.export;

import dsp.graph.Graph;
import dsp.gui.app.DspAppController;
import dsp.gui.app.Main;
import dsp.gui.app.MainWrap;
import dsp.gui.app.infra.Env;
import dsp.gui.controls.Wizard;
import dsp.gui.controls.WizardPage;
import dsp.gui.schematic.SchematicController;
import dsp.model.SchematicModel;
import dsp.runner.Runner;
import dsp.util.Logger;

import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class ExportWizard extends Wizard{
	
	
	
	/**
	 * Static, so shared across instances; null means the next getDesignGraph call rebuilds it.
	 */
	private static Graph cachedGraph = null;
	
	
	public ExportWizard(Stage s)
	{
		super(s);
		
		setBaseTitle("Export...");
		
		// Clears any graph cached by an earlier wizard so this session reads the current
		// schematic.
		cachedGraph = null;
		
		WizardPage options = loadPage("exWizOptions.fxml");
		WizardPage designCheck = loadPage("exWizDesignCheck.fxml");
		WizardPage defineIo = loadPage("exWizDefineIo.fxml");
		
		WizardPage review = loadPage("exWizReview.fxml");
		
		
		WizardPage vstMeta = loadPage("exWizVstFx.fxml");
		
		WizardPage export = loadPage("exWizExport.fxml");
		
		addPages(options,designCheck,defineIo,review,vstMeta,export);
		
		resize(460, 400);

		
	}
	
	private static WizardPage loadPage(String fxml)
	{
		try {
			FXMLLoader loader = new FXMLLoader(ExportWizard.class.getResource(fxml));

			Parent root = loader.load();
			
			// The controller declared in the FXML must be a WizardPage, or this assignment fails
			// with a ClassCastException.
			WizardPage wp = loader.getController();

			wp.setContent(root);

			return wp;

		} catch (IOException e) {

			// Wrapping as unchecked makes a missing or malformed page fail the constructor.
			throw new RuntimeException("Loading fxml in Export wizard for " + fxml, e);
		}
	}
	
	public final void show()
	{	
		Scene scene;
		
		scene = new Scene(this, 480, 450);
		
		// Any theme other than "Light" gets the dark stylesheet; app.css is always added after the
		// theme.
		if ("Light".equals(Env.getCurrentConf().theme.getValue()))
		{
			scene.getStylesheets().add(MainWrap.class.getResource("ThemeLight.css").toExternalForm());
		}
		else
		{
			scene.getStylesheets().add(MainWrap.class.getResource("ThemeDark.css").toExternalForm());
		}
		
		scene.getStylesheets().add(MainWrap.class.getResource("app.css").toExternalForm());
		
		stage.setScene(scene);
		stage.getIcons().add(Main.appIcon);
		stage.initModality(Modality.APPLICATION_MODAL);
		
		stage.sizeToScene();

		stage.resizableProperty().set(false);
		
		stage.show();
		stage.toFront();
		
		// Raises the stage again once pending FX events have run.
		Platform.runLater(
				  new Runnable() { 
					  public void run() { 
						  stage.toFront(); 
					  } 
					  });
		
	}
		
	@Override
	public final void onFinish()
	{
		SchematicController.getInstance().populateView();
		stage.close();
	}
	
	
	@Override
	public final void onCancel()
	{
		SchematicController.getInstance().populateView();
		Logger.logDebug("Cancelled");
		stage.close();
	}


	public static Graph getDesignGraph()
	{
		if (cachedGraph == null)
		{			
			SchematicModel model = DspAppController.getInstance().getSchematicPane().getSchematicModel();
			// Cleanup runs before the graph is taken and initialized with the runner.
			model.cleanupDesign();
			cachedGraph  = model.getGraph();
			cachedGraph.init(Runner.getInstance());
			
		}
		return cachedGraph;

	}
	
}
