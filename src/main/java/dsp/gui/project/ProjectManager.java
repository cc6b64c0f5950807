package dsp.gui.project;

import dsp.gui.app.DspAppController;
import dsp.gui.designer.DesignerController;
import dsp.gui.schematic.SchematicController;
import dsp.gui.util.Util;
import dsp.res.Resource;
import dsp.runner.Runner;
import dsp.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Tracks the current project file and a modified flag. Saving writes the schematic and the design
 * next to the project file.
 */
public class ProjectManager {
	/**
	 * Starts true, so a project that has never been saved counts as modified.
	 */
	private boolean modified = true;

	private File projectFile=null; // project filename

	/**
	 * Save the project in background thread
	 */
	public final void saveInBackground() {
		DspAppController.setStatusBusy("Saving");
		// The finally resets the busy status even when save throws.
		DspAppController.runMuchLaterOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					save();
				} finally {
					DspAppController.setStatusReady();
				}
			}
		});
	}

	/**
	 * Save the project on active thread.
	 * 	Files are:
	 * 		- schematic
	 * 		- GUI
	 */
	public final void save() {

		// projectFile must already be set by open, saveAs or setProjectFile. With null, the
		// getParentFile call below throws.
		DspAppController app=DspAppController.getInstance();

		// save schematic
		SchematicController.getInstance().saveFile(projectFile);
		// save design
		DesignerController.getInstance().saveDesign(projectFile.getParentFile(), projectFile.getName());

		// Cleared only after both the schematic and the design are written. If either save throws,
		// the flag stays set.
		modified = false;
		
		app.getSchematicUndoManager().setModified(false);
		DesignerController.getInstance().getUndoManager().setModified(false);

		// set current project folder on the runner
		Runner.getInstance().setProjectFolder(projectFile.getParentFile().getAbsolutePath());
	}

	/**
	 * Save the project as the given file
	 * @param file the project filename
	 */
	public final void saveAs(File file) {
		// export the design resources
		File resourceFolder = new File(file.getParent(), Util.getBaseName(file.getName()) + "/");

		// ATTENTION: this is executed BEFORE the new path is loaded as current
		// path
		// this group all resoures in the exporter folder with the same name as
		// the PRJ
		DesignerController.getInstance().exportResources(resourceFolder);

		// save design
		DesignerController.getInstance().saveDesign(file.getParentFile(), file.getName());

		// copy resource files into target directory
		for(Resource r:SchematicController.getInstance().getModel().getGraph().getGraphResources()){
			
			// current resource path
			String resourceFileName=r.getRuntimeVersion();
		
			// convert path into a file
			File resourceFile=new File(resourceFileName);
			
			// target file
			File targetResourceFile=new File(resourceFolder, resourceFile.getName());
			
			// A failed copy only logs a warning. The loop goes on and the rest of saveAs still
			// runs.
			try {
				dsp.util.Util.copyFile(resourceFile, targetResourceFile);
			} catch (IOException ex) {
				Logger.logToGuiWarn(ex, "Error copying resource "+resourceFileName);
			}			
		}

		// set current project file
		projectFile=file;

		// projectFile already points at the new file here, so the runner folder set below follows
		// the new location.
		DspAppController app=DspAppController.getInstance();
		// save schematic
		SchematicController.getInstance().saveFile(file);

		modified = false;

		// Both undo managers are marked clean, matching the project flag.
		app.getSchematicUndoManager().setModified(false);
		DesignerController.getInstance().getUndoManager().setModified(false);

		// set current project folder on the runner
		Runner.getInstance().setProjectFolder(projectFile.getParentFile().getAbsolutePath());

	}

	/**
	 * Open the project in background
	 * @param file the project file
	 */
	public final void openInBackground(final File file) {
		// The finally resets the status even if open throws, after a 50 ms pause.
		DspAppController.runMuchLaterOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					open(file);
				} finally {
					// short pause before resetting the status
					try {
						Thread.sleep(50);
					} catch (Exception ex) {
						// ignoring, nothing to do
					}
					DspAppController.setStatusReady();
				}
			}
		});
	}

	/**
	 * Opens a project in the caller thread
	 * @param file the project filename
	 */
	public final void open(File file) {

		// With a null file nothing is loaded, but the title, recent-files menu, designer and zoom
		// are still refreshed.
		DspAppController app=DspAppController.getInstance();

		// 1. open schematic if necessary
		if (file != null) {

			// Set projectFile to the filename
			projectFile = file;

			// clear/prepare runner
			Runner.clear();

			// load schematic from file
			SchematicController.getInstance().loadFile(projectFile);

			// edit history: save filename and directory into the history
			DspAppController.getHistory().folder = projectFile.getParentFile();
			// History is saved before the design loads, so a failing design load still leaves the
			// file in the history.
			DspAppController.getHistory().addToHistory(projectFile.getAbsolutePath());
			DspAppController.saveSettings();

			// 2. load design, if any
			DesignerController.getInstance().loadDesign(file.getParentFile(), file.getName());
			// The runner gets the model only after schematic and design are both loaded.
			Runner.getInstance().setModel(SchematicController.getInstance().getModel());

			// set current project folder on the runner
			Runner.getInstance().setProjectFolder(file.getParentFile().getAbsolutePath());
		}

		DspAppController.setWindowTitle();
		app.setLastFilesMenu();

		// refresh designer
		app.refreshDesigner();

		// zoomfit after loading
		if (DspAppController.getInstance().getActivePane() == DspAppController.ActivePane.Schematic) {
			// Zoom-fit applies only when the schematic pane is active. Otherwise the scale is
			// reset to 1.0.
			app.doZoomFit(null);

		} else {
			// reset scale
			app.setScale(1.0);
		}
	}

	public final boolean isModified() {
		return modified;
	}

	public final void setModified(boolean modified) {
		this.modified = modified;
	}

	public final File getProjectFile() {
		return projectFile;
	}

	/**
	 * Without a project this is the projects home. Otherwise the name is cut at its first dot:
	 * "/p/a.b.prj" gives "/p/a-presets".
	 */
	public final File getPresetsFolder() {
		if(projectFile==null) return dsp.System.getProjectsHome();
		String presetName= projectFile.getName();
		if(presetName.indexOf('.')!=-1)
			presetName= presetName.substring(0, presetName.indexOf('.'));
		return new File(projectFile.getParent(),presetName+ "-presets");
	}

	public final void setProjectFile(File projectFile) {
        this.projectFile=projectFile;
	}

}
