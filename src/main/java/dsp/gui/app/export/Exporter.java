package dsp.gui.app.export;

import dsp.graph.Graph;
import dsp.gui.app.LibraryManager;
import dsp.gui.app.export.vst.VstFxExport;
import dsp.gui.app.export.vst.VstiExport;
import dsp.lib.Library;
import dsp.lib.UserLibrary;
import dsp.res.Resource;
import dsp.res.ResourceContext;
import dsp.res.ResourceManager;
import dsp.runner.Runner;
import dsp.script.ComponentModel;
import dsp.script.c.CTranslator;
import dsp.script.c.CTranslatorContext;
import dsp.script.java.JavaTranslator;
import dsp.script.java.JavaTranslatorContext;
import dsp.script.java.ScriptedJavaComponentFactory;
import dsp.util.Logger;
import dsp.util.Progress;
import dsp.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Exports a graph as a library component or as source code, depending on the
 * export type, method and language given in the options.
 */
public class Exporter implements Runnable{
	
	/**
	 * Every export step renames and re-initialises this clone, never the graph passed in.
	 */
	private Graph graphClone;
	private HashMap<String, String> options;
	private Progress progress;

	/**
	 * If cloning fails, graphClone stays null and the error is reported through progress.
	 */
	public Exporter(Graph graph, HashMap<String, String> options, Progress progress) {
		this.options = options;
		this.progress = progress;
		try {
			graphClone = graph.cloneWithPortsHidden();
		} catch (Exception e) {
			Logger.logSevere(e, "Error: Could not create graph clone with hidden ports.");
			progress.complete("Error: Could not create graph clone with hidden ports.");
			return;
		}
	}

	@Override
	public void run(){

		progress.update(0, "");
		progress.update(0, "===========================");
		progress.update(0, "Starting export...");
		
		try {
			// An export type other than Library or Source performs no export and still reaches the
			// success message.
			if ("Library".equals(options.get("Export type"))){
				if ("Graph".equals(options.get("Export method"))) {
					exportGraph();
				} else if ("Native".equals(options.get("Export method"))) {
					exportNative();
				} else {
					throw new Exception("Inconsistent request to export. \n"
							+ "\t\tExport type is 'Library' but provided method \t\t"
							+ options.get("Export method") + 
							"' does not match available methods 'Graph', 'Native'");
				}
			} else if ("Source".equals(options.get("Export type"))) {
				if ("Java".equals(options.get("Export language"))) {
					exportJava();
				} else if ("C".equals(options.get("Export language"))) {
					exportC();
				} else if ("C++".equals(options.get("Export language"))) {
					exportCpp();
				} else if ("Script".equals(options.get("Export language"))) {
					exportScript();
				} else {
					throw new Exception("Inconsistent request to export. \n"
							+ "\t\tExport type is 'Source' but provided target language \t\t"
							+ options.get("Export language") + 
							"' does not match available languages 'Java', 'C'");
				}
			}
			
			// Runs after every successful export, including source exports that don't touch a
			// library.
			LibraryManager.initOnFxThread();
			progress.complete("Export completed successfully.");
			
		} catch (Exception e) {
			Logger.log(e);
			// Every failure, including an unknown method or language, ends progress with an error
			// here instead of escaping run.
			progress.complete("Error : " + e.getMessage());
		}
	}

	/**
	 * This method fetches the options and library from the provided arguments in this.options and the 
	 * dialog and exports the graph as a component.
	 * @throws Exception
	 */
	private void exportGraph() throws Exception {
		progress.update(0, "Export to graph requested");

		LibraryManager libManager = LibraryManager.getInstance();
		
		String componentName =  options.get("Component name");
		String description = options.get("Description");
		// The default applies only when the key is absent; a key mapped to null yields null.
		String category = options.getOrDefault("Component category", "Scripted");
		String iconLocation = options.get("Icon");
		String libraryName = options.get("Target library");
		
		progress.update(10, "Opening library...");
		
		Library library = null;
		// The first library with a matching name wins; a null name never matches, giving "not
		// found".
		for (Library l: libManager.getModel().getLibraries()) {
			if (l.getName().equals(libraryName)) {
				library = l;
				break;
			}
		}
		if (library == null) {
			throw new Exception("Specified library '" + libraryName + "' not found.");
		}
		
		// Only User libraries are writable; the cast below relies on this check.
		if (library.getLibraryType() != Library.LibraryType.User) {
			throw new Exception("Specified library " + libraryName + " does not support editing");
		}
		//done fetching out of data required by dialog
		
		//prepare graph
		setUpResourceContext(null);
		UserLibrary userLibrary = (UserLibrary) library;
		progress.update(15, "Library ok");
		
		progress.update(15, "Setting up graph...");
		graphClone.setOverrideName(componentName);
		graphClone.setDescription(description);
		
		progress.update(20, "Building (this could take a while)...");
		userLibrary.defineItemFromGraph(category, componentName, graphClone, iconLocation, null, progress);
		progress.update(100, "Graph export ok.");
		//finished
	}

	/**
	 * This method fetches the options from the provided arguments in this.options and the 
	 * dialog and exports the graph as a native component.
	 * @throws Exception
	 */
	private void exportNative() throws Exception {
		progress.update(0, "Export to native library component requested");

		LibraryManager libManager = LibraryManager.getInstance();
		
		String componentName =  options.get("Component name");
		String description = options.get("Description");
		String category = options.getOrDefault("Component category", "Scripted");
		String iconLocation = options.get("Icon");
		String libraryName = options.get("Target library");
		
		progress.update(10, "Opening library...");
		
		Library library = null;
		for (Library l: libManager.getModel().getLibraries()) {
			if (l.getName().equals(libraryName)) {
				library = l;
				break;
			}
		}
		if (library == null) {
			throw new Exception("Specified library '" + libraryName + "' not found.");
		}
		
		if (library.getLibraryType() != Library.LibraryType.User) {
			throw new Exception("Selected library " + libraryName + " does not support editing");
		}
		//done with fetching data out of library
		
		UserLibrary userLibrary = (UserLibrary) library;
		progress.update(15, "Preparing model and scripts...");
		setUpResourceContext(null);
		// Options are written onto the model after init, so they override what the graph supplied.
		ComponentModel model = graphClone.getComponentModel();
		model.setCategory(category);
		model.setName(componentName);
		model.setDescription(description);
		model.setIconLocation(iconLocation);

		progress.update(20, "Building (this could take a while)...");
		userLibrary.defineItemFromModel(model, progress);
		progress.update(100, "Native export ok.");
	}
	
	/**
	 * This method fetches the options from the provided arguments in this.options and the 
	 * dialog and exports the graph as Java src.
	 * @throws Exception
	 */
	private void exportJava() throws Exception {
		progress.update(0, "Export to Java requested");
		String componentName =  options.get("Component name");
		String description = options.get("Description");
		graphClone.setOverrideName(componentName);
		graphClone.setDescription(description);

		String sourceFolderLocation = options.get("Target folder");
		
		progress.update(10, "Generating source ...");
		
		ScriptedJavaComponentFactory factory = ScriptedJavaComponentFactory.getInstance();
		// The context comes from the shared factory, so the root and resource settings set below
		// stay on it after this export.
		JavaTranslatorContext translatorContext = (JavaTranslatorContext) factory.getTranslatorContext();
		JavaTranslator translator = new JavaTranslator();
		translatorContext.setRootForGeneratedSources(sourceFolderLocation);
		translatorContext.setResContext(setUpResourceContext(sourceFolderLocation));
		progress.update(20, "Translating (this could take a while)...");
		translator.translate(translatorContext, graphClone.getComponentModel(), null, progress);
		progress.update(100, "Java export ok.");
	}

	/**
	 * This method fetches the options from the provided arguments in this.options and the 
	 * dialog and exports the graph as C src.  It also exports any VST wrappers sources or binaries
	 * that are flagged as required.
	 * @throws Exception
	 */
	private void exportC() throws Exception {
		progress.update(0, "Export to C requested");
		progress.update(10, "Validating config...");
		String componentName =  options.get("Component name");
		String description = options.get("Description");
		graphClone.setOverrideName(componentName);
		graphClone.setDescription(description);
		String componentFolderLocation =  options.get("Target folder");
		// sources go to the root of the target folder, or to its source subfolder when a VST wrapper is included
		
		String sourceFolderLocation = options.get("Target folder");
		
		//get destination folder
		boolean includeVst =  options.get("Include VST wrapper") != null && "yes".equals(options.get("Include VST wrapper").toLowerCase());
		if (includeVst) {
			// Sources move to a subfolder, while resources still go under the target folder: for
			// "/out", sources go to "/out/source/" and "a.wav" to "/out/resource/a.wav".
			sourceFolderLocation = componentFolderLocation + "/source/";
		}
		progress.update(10, "Generating sources...");
		
		CTranslatorContext translatorContext = new CTranslatorContext();
		translatorContext.setRootForGeneratedSources(sourceFolderLocation);
		ResourceContext resContext = copyGraphResources(componentFolderLocation);
		translatorContext.setResContext(resContext);
		// copyGraphResources has already copied the files, so the translator must not copy them
		// again.
		translatorContext.setCopyResources(false);
		//resources should already be copied over by copyGraphResources
		CTranslator translator = new CTranslator();
		translator.translate(translatorContext, graphClone.getComponentModel(), null, progress);
		// done with standard c export
		
		if (!includeVst) {
			progress.update(100, "C export ok.");
			return;
		}
		
		progress.update(40, "C export ok, exporting VST");
		
		// A VST type other than Effect or Instrument leaves the C sources without a wrapper and
		// still reports success.
		if ("Effect".equals(options.get("VST type"))) {
			VstFxExport vstFxExport = new VstFxExport();
			vstFxExport.export(graphClone, options, progress);
		} else if ("Instrument".equals(options.get("VST type"))) {
			VstiExport vstiExport = new VstiExport();
			vstiExport.export(graphClone, options, progress);
		}
		// completed FX or VST export
	}
	
	/**
	 * Not yet implemented
	 */
	private void exportCpp() throws Exception {
		throw new Exception("C++ export is not yet implemented");
	}

	
	/**
	 * This method fetches the options from the provided arguments in this.options and the 
	 * dialog and exports the graph as a component script.
	 * @throws Exception
	 */
	private void exportScript() throws Exception {
		progress.update(0, "Export to Script requested");
		String componentName =  options.get("Component name");
		String description = options.get("Description");
		graphClone.setOverrideName(componentName);
		graphClone.setDescription(description);
		
		String componentFolderLocation = options.get("Target folder");
		setUpResourceContext(componentFolderLocation);
		progress.update(20, "Generating model...");
		ComponentModel model = graphClone.getComponentModel();
		progress.update(60, "Generating scripts...");
		// A null target folder makes this path relative to the working directory.
		File scriptFile = new File(componentFolderLocation, model.getName() + ".script");
		String scriptCode = model.toXml();
		progress.update(90, "Saving...");
		Util.saveFile(scriptFile, scriptCode);
		progress.update(100, "Script export ok.");
	}


	/**
	 * Reuses the Runner's resource context or installs the manager's one, and sets the Export
	 * stage before graph init so discovery sees it.
	 */
	private ResourceContext setUpResourceContext(String destination) throws IOException {
		ResourceContext resContext = null;
		try {
			resContext = Runner.getInstance().getResourceContext();
		} catch (Exception e) {
			// A failure fetching the context is treated like having none.
			e.printStackTrace();
		}
		if (resContext == null) {
			resContext = ResourceManager.getContext();
			Runner.getInstance().setResourceContext(resContext);
		}
		if (destination != null) {
			resContext.setExportTarget(destination);
		}
		resContext.setCurrentStage(ResourceContext.ExecutionStage.Export);
		
		graphClone.init(Runner.getInstance()); //so that resources are correctly discovered by the resManager
		return resContext;
	}
	
	private ResourceContext copyGraphResources(String destination) throws IOException {
		boolean includeVst =  options.get("Include VST wrapper") != null && "yes".equals(options.get("Include VST wrapper").toLowerCase());
		ResourceContext resContext = null;
		try {
			resContext = Runner.getInstance().getResourceContext();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resContext == null) {
			resContext = ResourceManager.getContext();
			Runner.getInstance().setResourceContext(resContext);
		}
		resContext.setExportTarget(destination);
		resContext.setCurrentStage(ResourceContext.ExecutionStage.Export);
		
		graphClone.init(Runner.getInstance()); //so that resources are correctly discovered by the resManager
		if (includeVst) {
			for (Resource res: graphClone.getGraphResources()) {
				// The runtime version is used as a file path and only its file name is kept, so
				// equal names from different folders map to the same target.
				String sourceLocation = res.getRuntimeVersion();
				File resFile = new File(sourceLocation);
				// With VST the export location is the bare name, "kick.wav"; without it,
				// "resource/kick.wav". Either way the file lands in
				// "<destination>/resource/kick.wav".
				res.setExportLocation(resFile.getName());
				File targetFile = new File(destination+"/resource/" + res.getExportLocation());
				Util.copyFile(resFile, targetFile);
			}
		} else {
			for (Resource res: graphClone.getGraphResources()) {
				String sourceLocation = res.getRuntimeVersion();
				File resFile = new File(sourceLocation);
				res.setExportLocation("resource/" + resFile.getName());
				File targetFile = new File(destination, res.getExportLocation());
				Util.copyFile(resFile, targetFile);
			}
		}
		return resContext;
	}
	
}
