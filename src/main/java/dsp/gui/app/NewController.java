/*
 * Drives the start dialog built from newdialog.fxml, where the user creates a .dgml project from a
 * name and an optional template, or reopens a recent or example project. loadDialog builds the
 * controller through FXMLLoader, fills the template, example and recent lists and sets their cell
 * factories. show then places the root in an undecorated modal stage, applies the theme
 * stylesheets and blocks until the stage closes. Each action handler closes that stage and passes
 * the chosen project on to DspAppController. The info label shows the latest version, which comes
 * from an update check that initialize starts when no version is known yet.
 */
package dsp.gui.app;

import dsp.System;
import dsp.gui.app.infra.Env;
import dsp.gui.help.LaunchTips;
import dsp.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

public class NewController implements ThemeChangeListener
{		
    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;
    
    @FXML
    private TabPane mainTabs;

    @FXML
    private BorderPane bpNewProject;

    @FXML
    private ListView<String> listTemplates;

    @FXML
    private Button bCreate;
    
    @FXML
    private ImageView imgLogo;
    
    @FXML
    private ImageView imgSidebar;
    
    @FXML
    Label lInfo;
    
    @FXML
    ListView<String> lRecent;
    
    @FXML
    ListView<String> lExamples;
    
    @FXML
    private TextField lProjectName;
    
    @FXML
    private Button bBrowse;
    
    @FXML
    Button bOpenRecent;
    
    @FXML
    private CheckBox cbStartup;
    
    Image image; 
    	
	private Parent root;
	
	/**
	 * With a row selected, opens that entry; the "Browse for a file..." row is included, and
	 * openProject turns it into the main file-open action. With nothing selected, closes this
	 * dialog and uses the main file-open action directly.
	 */
	@FXML
    void doOpenRecent(ActionEvent event) {
		
		if (lRecent.getSelectionModel().getSelectedItem() != null)
    		openProject(lRecent.getSelectionModel().getSelectedItem());
    	else
    	{
    		stage.close();
    		DspAppController.getInstance().doFileOpen(event);
    	}
    }
	
	@FXML
    void doOpenExample(ActionEvent event) {
		if (lExamples.getSelectionModel().getSelectedItem() != null)
			openProject(lExamples.getSelectionModel().getSelectedItem());    	
    }
	
	@FXML
    void doShowOnStartup(ActionEvent event) {
		Env.getCurrentConf().newonstartup.setEnabled(cbStartup.isSelected());
    }
	
	@FXML
    void doCancel(ActionEvent event) {
		stage.close();
    }
    
    /**
     * A save dialog is used because the target file need not exist yet. The chosen absolute path
     * goes into the name field, and because it contains a separator, doCreate takes it as a full
     * path. Cancelling leaves the field unchanged.
     */
    @FXML
    void doBrowse(ActionEvent event) 
    {
    	FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Choose file");
        fileChooser.getExtensionFilters().add(DspAppController.getInstance().projectFileFilter); 
        fileChooser.setInitialDirectory(System.getProjectsHome());
        File file = fileChooser.showSaveDialog(stage);
        if (file == null)
        	return;
        lProjectName.setText(file.getAbsolutePath());
    }

	/**
	 * Null until show() runs, so every handler that closes the dialog depends on show having been
	 * called first.
	 */
	private Stage stage;
	
    /**
     * A bare name becomes a folder under the projects home holding a file of the same name: "demo"
     * and "demo.dgml" both give projectsHome/demo/demo.dgml. A name containing the separator is
     * used as a full path and only gains .dgml when it lacks it. An empty field returns without
     * doing anything.
     */
    @FXML
    void doCreate(ActionEvent event)
    {
    	String pName = lProjectName.getText();
    	File f = null;
    	if (pName.length() != 0)
    	{
	    	if (pName.indexOf(File.separator) == -1) //only file name
	    	{    	    
	    		String dirName = pName;
	    	    if (pName.endsWith(".dgml"))
	    	    	dirName = pName.substring(0, pName.indexOf(".dgml")); //remove extension
	    	    else
	    	    	pName = pName+".dgml"; //add extension
	
	    	    File dir = new File(System.getProjectsHome()+"/"+dirName+"/");
	    	    // An existing folder is reused, because mkdirs just returns false for it.
	    	    dir.mkdirs(); //create project dir
	    		
	    		f = new File(dir, pName);
	    	}
	    	else
	    	{
	    		if (!pName.endsWith(".dgml"))
	    			pName = pName+".dgml";
	    		
	    		f = new File(pName);
	    	}
    	}
    	if (f == null)
    		return; // a project needs a name
    	String template = listTemplates.getSelectionModel().getSelectedItem();
    	// When a template is selected, it is opened into the current project before createProject
    	// is called with the new file.
    	if (template != null)
    	{
    		DspAppController.getProject().open(new File(System.getTemplatesHome()+"/project/"+template));    			
    	}
    	DspAppController.getInstance().createProject(f);
    	stage.close();		    	
    }

    /**
     * Synchronized on the controller. The sentinel row goes to the file-open action instead of
     * being opened. For any other path, the busy status is set at once, the open itself is queued
     * with Platform.runLater so it runs after the current event, and the dialog closes before
     * loading finishes.
     */
    final synchronized void openProject(String pname)
    {
    	if ("Browse for a file...".equals(pname))
    	{
    		stage.close();
    		DspAppController.getInstance().doFileOpen(null);
    		return;
    	}
    	
		DspAppController.setStatusSync(true, "Loading", DspAppController.getInstance().busyImage);
		Platform.runLater(new Runnable() 
		{			
			@Override
			public void run() 
			{		    			    			    
    			DspAppController.getProject().open(new File(pname));
    			DspAppController.setStatusReady();			    
            }
        });
		stage.close(); 
    }
    
	@FXML
    void initialize() 
	{
		bCreate.setDisable(false);
		cbStartup.setSelected(Env.getCurrentConf().newonstartup.isEnabled());
		
		imgLogo.setPreserveRatio(true);
		imgLogo.setSmooth(true);
		imgLogo.setFitWidth(700);
		imgLogo.setImage(MainWrap.loadImage("newdlg.png"));
		
		imgSidebar.setPreserveRatio(false);
		imgSidebar.setSmooth(true);
		imgSidebar.setFitWidth(200);
		imgSidebar.setFitHeight(450);
		imgSidebar.setImage(MainWrap.loadImage("newdlgSidebar.png"));
		
		ImageView iv = new ImageView(MainWrap.loadImage("browse.png"));
		iv.setFitHeight(20);
		iv.setPreserveRatio(true);
		bBrowse.setGraphic(iv);
				
		// Shared icon used by every RecentCell, in both the example and recent lists.
		image = MainWrap.loadImage("example.png");
		
		lInfo.setStyle("-fx-font-size:0.7em; -fx-text-fill: black;");
		// With no version known yet, shows a placeholder, registers a listener that replaces the
		// text when the version arrives, then starts the check. Registering before startCheck
		// means an early result is not missed.
		if (UpdateCheck.latestVersion.get() == null || UpdateCheck.latestVersion.get().length() == 0)
		{
			lInfo.setText(buildInfoText("[checking...]"));
			UpdateCheck.latestVersion.addListener(new NewControllerVersionListener(this));
			
			UpdateCheck.startCheck();
		}
		else
		{
			lInfo.setText(buildInfoText(UpdateCheck.latestVersion.get()));
		}
		
		
		lExamples.setOnMouseClicked(new EventHandler<MouseEvent>() 
		{
			@Override
			public void handle(MouseEvent t) 
			{				
				if (t.getClickCount() == 2 && lExamples.getSelectionModel().getSelectedItem() != null)
				{					
					openProject(lExamples.getSelectionModel().getSelectedItem());
				}
			}
		});
		
		// A single click only relabels the button: "Open" for a real project, "Browse" for the
		// sentinel row or no selection. This matches what doOpenRecent will do with the same
		// selection.
		lRecent.setOnMouseClicked(new EventHandler<MouseEvent>() 
		{
			@Override
			public void handle(MouseEvent t) 
			{
				if (t.getClickCount() == 2 && lRecent.getSelectionModel().getSelectedItem() != null)
				{					
					openProject(lRecent.getSelectionModel().getSelectedItem());
				}
				else
				{
					String prj = lRecent.getSelectionModel().getSelectedItem();
					if (prj != null && !"Browse for a file...".equals(prj))
						bOpenRecent.setText("Open");
					else
						bOpenRecent.setText("Browse");
				}
			}
		});
		
		// The Welcome tab goes in at index 0, ahead of the FXML tabs, and is selected only on the
		// first run.
		if (Env.getCurrentConf().tips.isEnabled() || Main.firstRun)
		{
			Node tips = LaunchTips.showTips("docs/quickstart.html");
			mainTabs.getTabs().add(0, new Tab("Welcome", tips));
			if (Main.firstRun)
				mainTabs.getSelectionModel().select(0);
		}
	}

	/**
	 * Static so the version listener can rebuild the text. The last line depends on whether
	 * DspAppController reports a license, and uses the stored license e-mail when it does.
	 */
	static String buildInfoText(String version)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(Main.appName+"\nVersion: "+Main.version+"\n");
		sb.append("Latest available: "+version+"\n");
		sb.append("(c)2024 Acme Labs\nhttps://vendor.example\n");
		sb.append(DspAppController.getInstance().isLicensed() ? ("Licensed to "+Env.getCurrentConf().licenseemail.getValue()+"\n") : "Non-commercial use only\n");
	  
		return sb.toString();	
	}
	
	/**
	 * Walks the tree depth-first and collects absolute paths of .dgml and .xml files. A null
	 * array, which listFiles returns for a missing folder, adds nothing.
	 */
	private void collectProjects(File[] files, List<String> out)
	{
		if (files == null)
			return;
		for (final File file : files) 
		{
	        if (file.isDirectory()) 
	        {
	        	collectProjects(file.listFiles(), out);
	        } 
	        else 
	        {
	        	if (file.getName().endsWith(".dgml") || file.getName().endsWith(".xml"))
	        		out.add(file.getAbsolutePath());
	        }
		}
	}
	
	/**
	 * Shows a path as an icon, the file name at a fixed 120 px and the parent folder, with the
	 * full path as a tooltip. For the sentinel row the parent is null, so the location label stays
	 * blank.
	 */
	class RecentCell extends ListCell<String>
	{
		private NewController owner = NewController.this;
		
        @Override
        public void updateItem(String projectName, boolean empty) 
        {
            super.updateItem(projectName, empty);
            // Cells are reused as the list scrolls, so an empty cell must clear both text and
            // graphic.
            if (empty || projectName == null) 
            {
                setText(null);
                setGraphic(null);
            } 
            else 
            {
            	File pp = new File(projectName);            	
            	Label prjName = new Label(pp.getName());            	
            	Label prjLoc = new Label(pp.getParent());
            	
            	setText(null);
            	setTooltip(new Tooltip(pp.getAbsolutePath()));
                ImageView icon = new ImageView(owner.image);
                icon.setFitHeight(20);
                icon.setPreserveRatio(true);
                            	
            	HBox hb = new HBox();
                hb.setAlignment(Pos.CENTER_LEFT);
                // Fixed 5 px spacer between the icon and the name.
                Pane pane = new Pane();
                pane.setMinWidth(5);
                pane.setMaxWidth(5);
                prjName.setMaxWidth(120);
                prjName.setPrefWidth(120);
            	hb.getChildren().addAll(icon, pane, prjName, prjLoc);
                setGraphic(hb);
            }
        }
    }
	
	private static String loadDescription(String template) throws IOException
	{
		return Util.loadFile(System.getTemplatesHome()+"/project/"+template+".desc");
	}
	
	/**
	 * Returns null when the png is missing or can't be read. ImageView accepts a null image and
	 * then shows nothing.
	 */
	private static Image loadPreviewImage(String template)
	{
		String s = System.getTemplatesHome()+"/project/"+template+".png";
		File f = new File(s);
		if (f.exists())
		{
			FileInputStream is = null;
			try
			{
				is = new FileInputStream(f);
				return new Image(is);
			}
			catch(Exception e)
			{				
			}
			finally
			{
				if (is!=null)
					try{ is.close(); }catch(Exception e){}
			}
		}
		
		return null;
	}
	
	/**
	 * Creates the folder on first use. Only .dgml names are kept, and the preview and description
	 * files are found by adding a suffix to the full name: "basic.dgml" looks for "basic.dgml.png"
	 * and "basic.dgml.desc".
	 */
	private static List<String> listTemplateNames()
	{
		File tdir = new File(System.getTemplatesHome()+"/project/");
		if (!tdir.exists())
		{
			tdir.mkdirs();
		}
		File[] tfiles = tdir.listFiles();
		
		List<String> items = new ArrayList<String>();
		for (File f : tfiles)
		{
			String templ = f.getName();
			if (templ.endsWith(".dgml"))
				items.add(templ);
		}
		return items;
	}
	
	/**
	 * Returns a controller whose dialog has not been shown yet; show() must be called to display
	 * it. With atStart false and a non-empty history, tab index 2 is selected.
	 */
	public static NewController loadDialog(boolean atStart) throws IOException
	{
		FXMLLoader floader = new FXMLLoader(NewController.class.getResource("newdialog.fxml"));
		Parent root = floader.load();
		NewController ctrl = floader.getController();
				
		ctrl.root = root;
		// The cast depends on the FXML root being a BorderPane.
		BorderPane bp = (BorderPane)ctrl.root;		
		bp.setBorder(new Border(new BorderStroke(Color.DARKORANGE, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(5)))); //5 px wide rectangle border radius 0 (default)
				
		ctrl.listTemplates.getItems().addAll(listTemplateNames());
		
		ctrl.listTemplates.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
			
			@Override
			public ListCell<String> call(ListView<String> arg0) {
				return ctrl.new TemplateCell();
			}
		});
		
		//load example projects
		File exampleProjectsDir = new File(System.getUserHome(), "projects/examples/");
		File[] exmpls = exampleProjectsDir.listFiles();
		List<String> exmplNames = new ArrayList<String>();
		ctrl.collectProjects(exmpls, exmplNames);
		ctrl.lExamples.getItems().addAll(exmplNames);
		ctrl.lExamples.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {			
			@Override
			public ListCell<String> call(ListView<String> arg0) {
				return ctrl.new RecentCell();
			}
		});
		
		ctrl.lRecent.getItems().addAll(DspAppController.getHistory().getHistory());
		// The sentinel row is appended after the history entries, so it is always the last row.
		ctrl.lRecent.getItems().add("Browse for a file...");
		ctrl.lRecent.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
			
			@Override
			public ListCell<String> call(ListView<String> arg0) {
				return ctrl.new RecentCell();
			}
		});		
		
		//key combo for close
		ctrl.root.setOnKeyPressed(new EventHandler<KeyEvent>(){
			@Override
			public void handle(KeyEvent arg0) 
			{
				KeyCode kc = arg0.getCode();
				switch(kc)
				{
					case ESCAPE: ctrl.doCancel(null);break;
				}
			}});
		if (!atStart && DspAppController.getHistory().getHistory().size() > 0)
		{
			ctrl.mainTabs.getSelectionModel().select(2);
		}
		return ctrl;
	}
	
	/**
	 * Each row shows a preview image, the template name, an optional description and the file's
	 * modification time. The cell width is bound to the list width minus 2, and the label wraps
	 * inside that width.
	 */
	class TemplateCell extends ListCell<String>
	{
		private NewController owner = NewController.this;
		
        @Override
        public void updateItem(String item, boolean empty) 
        {
            super.updateItem(item, empty);
            if (empty || item == null) 
            {
                setText(null);
                setGraphic(null);
            } 
            else 
            {    
                prefWidthProperty().bind(owner.listTemplates.widthProperty().subtract(2));
                setMaxWidth(Control.USE_PREF_SIZE);
            	
            	HBox hb = new HBox();
            	hb.setSpacing(10);
            	
            	File templateFile = new File(System.getTemplatesHome()+"/project/"+item);
            	ImageView iv = new ImageView(loadPreviewImage(item));
            	iv.setFitHeight(80);
            	iv.setPreserveRatio(true);
            	            	
            	Label info = null;
            	StringBuilder descr = new StringBuilder();
            	descr.append("Template: "+item+"\n");
            	     
            	// When the .desc file is missing or fails to load, the description line is left
            	// out.
            	try {descr.append("Description: "+loadDescription(item)+"\n");} catch(Exception e){}
            	             	
    	    	descr.append("Last modified: "+new Date(templateFile.lastModified()).toString());
            	info = new Label(descr.toString());
            	info.setWrapText(true);
            	hb.getChildren().addAll(iv, info);            	
                setGraphic(hb);
            }
        }
    }

	/**
	 * The theme sheet is added before app.css, so app.css rules win where both set the same
	 * property with equal specificity.
	 */
	@Override
	public final void applyTheme(boolean isLight)
	{    	
		if (isLight)    		    		
    		scene.getStylesheets().add(MainWrap.class.getResource("ThemeLight.css").toExternalForm());
		else
			scene.getStylesheets().add(MainWrap.class.getResource("ThemeDark.css").toExternalForm());
		
		scene.getStylesheets().add(MainWrap.class.getResource("app.css").toExternalForm());
	}

	private Scene scene;
	
	/**
	 * Reuses the same scene and stage on later calls. Registers this controller for theme changes
	 * before applying the current theme. showAndWait blocks the caller until the dialog closes.
	 */
	public final void show()
	{				
		if (scene == null)
			scene = new Scene(root, 705, 519);
		if (stage == null)
		{
			stage = new Stage();
			stage.initStyle(StageStyle.UNDECORATED);
			stage.initModality(Modality.APPLICATION_MODAL);
			stage.setScene(scene);
			stage.sizeToScene();
			stage.resizableProperty().set(false);
		}
		DspAppController.getInstance().addThemeChangeListener(this);
		applyTheme("Light".equals(Env.getCurrentConf().theme.getValue()));
		stage.showAndWait();		
	}
}
