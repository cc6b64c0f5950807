/*
 * Builds a VST 3 source project from a graph by filling text templates and writing them to a
 * folder. The constructor picks a configuration that maps each template path to default key/value
 * pairs. It takes that from a per-project cache file, then a per-mode cache file, then the
 * built-in spec, in that order. export loads one template per non-common key and sets common and
 * per-file variables, with per-run config overriding defaults. fillTemplates then adds rows
 * derived from the graph's controls, outputs, resources and presets, and writeFiles writes each
 * template under a renamed path.
 */
package dsp.gui.app.export.vst;

import dsp.graph.ControlPort;
import dsp.graph.ControlPort.DisplayMode;
import dsp.graph.Graph;
import dsp.graph.OutputPort;
import dsp.graph.Preset;
import dsp.graph.PresetManager;
import dsp.gui.app.DspAppController;
import dsp.gui.designer.ExportHelper;
import dsp.res.Resource;
import dsp.script.Template;
import dsp.util.Logger;
import dsp.util.Progress;
import dsp.util.Util;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

/**
 * Handles the bulk of the export of a kernel and its user interface to VST 3. Extended by VstiExport
 * (instrument) and VstFxExport (effect).
 */
public abstract class VstExportBase  {
	/** Selects the template set: effect or instrument */
	enum mode { fx, inst };
	
	/**
	 * Template path to its default parameters, plus the special "common" entry; its key set
	 * decides which templates export loads.
	 */
	private HashMap<String, HashMap<String, String>> defaults;
	private mode exportMode; 
	private String componentName;
	private String capComponentName;
	/**
	 * Capitalised control name to its parameter id, filled by fillTemplates and read in the same
	 * pass by the editor export and preset strings.
	 */
	private HashMap<String, Integer> paramIndices = new HashMap<String, Integer>();
	/**
	 * Created fresh in each export call, so writeFiles and fillTemplates only work after export
	 * has set it.
	 */
	private ExportHelper exportHelper;
	
	/**
	 * Variables export sets itself; they are skipped when copying configuration so a "compname"
	 * entry in the spec never overrides the fixed value.
	 */
	private static HashSet<String> reservedKeys = new HashSet<String>();

	/* construct an exporter with specified configuration base and mode of either "Instrument" or "Effect" */
	public VstExportBase(String spec[][], String modeName) {
		// Any mode name other than "Effect" selects the instrument templates; the name is also
		// used verbatim in the cache file names.
		defaults = buildConfig(spec, modeName);
		if("Effect".equals(modeName))
			this.exportMode = mode.fx;
		else
			this.exportMode = mode.inst;			
	}
	
	private HashMap<String, HashMap<String, String>> buildConfig(String spec[][], String modeName) {
		// first try loading from file
		HashMap<String, HashMap<String, String>> defaults = loadProjectDefaults(modeName);
		if(defaults != null)
			return defaults;
		
		// The per-mode file is only consulted when no file exists for the current project or it
		// fails to decode.
		defaults = loadFileDefaults(modeName);
		if(defaults != null)
			return defaults;
		
		
		// use built-in template spec
		HashMap<String, HashMap<String, String>> results = new LinkedHashMap<String, HashMap<String, String>>();
		
		// The first string of each entry is the template path; every other string must be a single
		// key=value pair.
		for(String [] entry : spec) {
			String templateName = entry[0];
			HashMap<String, String> map = new LinkedHashMap<String, String>();
			for(String s : entry) {
				// Skips the path itself, and also any later string that happens to equal it.
				if(s.equals(templateName))
					continue;
				// A value containing a second "=" gives more than two parts, so it is logged and
				// dropped rather than stored.
				String[] parts = s.split("=");
				if(parts.length == 2)
					map.put(parts[0], parts[1]);
				else { 
					Logger.logSevere("Built in configuration error : "+s);
				}
			}
			results.put(templateName, map);
		}
		
		return results;
	}
	
	private static HashMap<String, HashMap<String, String>> loadFileDefaults(String modeName) {
		File home = dsp.System.getCacheHome();
		// Same file name that saveDefaults writes, e.g. "vstexport.Instrument.defaults" for the
		// instrument exporter.
		File defaultRecord = new File(home, "vstexport."+modeName+".defaults");
		if(!defaultRecord.exists())
			return null;
		
		FileInputStream fis = null;
		try {			
			fis = new FileInputStream(defaultRecord);
			XMLDecoder xmlDec = new XMLDecoder(fis);
			HashMap<String, HashMap<String, String>> result = (HashMap)xmlDec.readObject();
			xmlDec.close();
			
			return result;
		} catch (Exception e) {		
			// Any read or decode failure yields null so buildConfig falls through to the next
			// source.
			return null;
		} finally {
			try {
				if(fis != null)
					fis.close();
			} catch (Exception e) {
	
			}
		}
	}
	
	/* load the configuration saved for the currently open project, if any */
	private static HashMap<String, HashMap<String, String>> loadProjectDefaults(String modeName) {
		File home = dsp.System.getCacheHome();
		
		DspAppController controller = DspAppController.getInstance();
		if(controller == null)
			return null;
		
		// Keyed by the project file's name, e.g. "vstexport.Effect.mydelay.dsp" for a project file
		// named "mydelay.dsp".
		String project = DspAppController.getInstance().getProjectFile().getName();
		File defaultRecord = new File(home, "vstexport."+modeName+"."+project);
		if(!defaultRecord.exists())
			return null;
		
		FileInputStream fis = null;
		try {			
			fis = new FileInputStream(defaultRecord);
			XMLDecoder xmlDec = new XMLDecoder(fis);
			HashMap<String, HashMap<String, String>> result = (HashMap)xmlDec.readObject();
			xmlDec.close();
			
			return result;
		} catch (Exception e) {		
			return null;
		} finally {
			try {
				if(fis != null)
					fis.close();
			} catch (Exception e) {
	
			}
		}
	}
	
	/* save default user configuration to home cache folder. this helps to repeat exports easily */
	public static void saveDefaults(HashMap<String, HashMap<String, String>> data, String modeName) throws Exception {
		File home = dsp.System.getCacheHome();
		// Only the per-mode file is written here; the per-project file read by loadProjectDefaults
		// is never written by this class.
		File defaultRecord = new File(home, "vstexport."+modeName+".defaults");
		
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(defaultRecord);
			XMLEncoder xmlEnc = new XMLEncoder(outputStream);
			// Encoding problems are logged by the listener instead of thrown; failing to open the
			// file still throws to the caller.
			xmlEnc.setExceptionListener(new VstExportBaseSaveErrorListener());
			xmlEnc.writeObject(data);
			xmlEnc.close();
		}
		finally {
			try {
				if(outputStream != null)
					outputStream.close();
			} catch (Exception e) {	
			}			
		}
	}
	
	/* return configuration ie list of templates and their parameters */
	public final HashMap<String, HashMap<String, String>> getConfig() {
		return defaults;
	}
	
	/* perform the export. write all files to folder specified in config/Target folder */
	public final void export(Graph g, HashMap<String, String> config, Progress prog) throws Exception {
		prog.update(0, "Starting VST  export");
		
		String cfx = config.get("Component name");
		this.exportHelper = new ExportHelper(prog);
		
		componentName = Util.cify(cfx);
		capComponentName = Util.capitaliseC(componentName);
		
		
		HashMap<String, Template> templates = new HashMap<String, Template>();
		
		// One template per configuration key except "common", so a cached configuration missing a
		// template simply omits that file from the output.
		for(String filePath : defaults.keySet()) {
			if("common".equals(filePath))
				continue;
			File templateFolderRoot = dsp.System.getTemplatesHome();
			// In test runs templates come from the source tree relative to the working directory
			// instead of the installed templates folder.
			if(dsp.System.isTest())
				templateFolderRoot = new File("src/resources/common/templates/");
			File folder = new File(templateFolderRoot, "/fx.template/"); 
			
			if(exportMode == mode.fx)
				folder = new File(templateFolderRoot, "/fx.template/");
			else if(exportMode == mode.inst)
				folder = new File(templateFolderRoot, "/inst.template/");
			
			File templateFile = new File(folder, filePath);
			
			Template template = Template.getTemplate(templateFile.getAbsolutePath());
			
			// common values
			template.putVariable("cfxname", componentName);
			// Fixed value; the reserved-key check below stops configuration from replacing it.
			template.putVariable("compname", "spfx");
			template.putVariable("capfxname", capComponentName);
			
			HashMap<String, String> commonDefs = defaults.get("common");			
			for(String s : commonDefs.keySet()) {
				// Keys starting with "repeat" are row-group declarations and are not set as plain
				// variables.
				if(s.startsWith("repeat") || reservedKeys.contains(s))
					continue;
				template.putVariable(s, lookupValue(config, "common", s));
			}
		
			// set all parameters as defined in starting template and overriden by config
			HashMap<String, String> defs = defaults.get(filePath);			
			for(String s : defs.keySet()) {
				if(s.startsWith("repeat") || reservedKeys.contains(s))
					continue;
				// Per-file values are set after common ones, so a key present in both ends up with
				// the per-file value.
				template.putVariable(s, lookupValue(config, filePath, s));
			}					
			
			templates.put(filePath, template);
			
			prog.increment(1, "Loaded template: "+templateFile);
		}	
		
		fillTemplates(g, templates);
		
		prog.update(80, "Writing files...");
		
		writeFiles(templates, config, prog);
		prog.complete("Done");
	}
	

	private void writeFiles(HashMap<String, Template> templates, HashMap<String, String> config, Progress prog) throws Exception {
		// Without a target folder the output goes to the export home, e.g. "vst-echo.src" for
		// component name "echo".
		String folder = config.get("Target folder");
		if(folder == null) {
			File exportFolder = dsp.System.getExportHome();
			File vstFolder = new File(exportFolder, "/vst-"+componentName+".src/");		
			
			folder = vstFolder.getAbsolutePath();
		}
		
		File outputFolder = new File(folder);
		outputFolder.mkdirs();
		
		for(String s : templates.keySet()) {
			
			
			// replace 'template' in path
			String realPath = s.replace("template", componentName);
			File f = new File(outputFolder, realPath);
			if(!f.getParentFile().exists())
				f.getParentFile().mkdirs();
			
			Template t = templates.get(s);
			
			PrintStream ps = new PrintStream(new FileOutputStream(f));
			try {
				t.writeTo(ps);
			}
			catch (Exception e) {
				// Wraps the failure with the template path so the caller can tell which file
				// failed.
				throw new Exception("Writing "+s, e);
			}
			finally {
				ps.close();				
			}	
			
			prog.increment(1, f.getName());
		}
		
		// Resources are copied after all templates are written, into the same output folder.
		exportHelper.copyResources(outputFolder);
	}
	
	private String lookupValue(HashMap<String, String> config, String param, String key) {
		// Per-run overrides use keys of the form template path, three underscores, key, e.g.
		// "CMakeLists.txt___vstsdkdir".
		String result = config.get(param+"___"+key);
		if(result == null)
			result = defaults.get(param).get(key);
		
		return result;
	}
	
	
	/* step through graph and construct parameters and groups from defined graph controls */
	private void fillTemplates(Graph g, HashMap<String, Template> templates) throws Exception {
		// Each template fetched by name here must exist in the configuration's key set, otherwise
		// the get yields null.
		Template cmakeTemplate = templates.get("CMakeLists.txt");
		for(Resource r : g.getGraphResources()) {
			cmakeTemplate.putRowVariable("resources", "resource", new File(r.getExportLocation()).getName());
		}
		
		exportHelper.addResources(cmakeTemplate);
		
		// check for draw.component in attributes
		String drawcomponent = g.getAttribute("draw.component");
		if(drawcomponent != null) {
			Template t = templates.get("source/config.h");
			// Sets "no" to empty, replacing the built-in "NO_" default, when the graph declares a
			// draw component.
			t.putVariable("no", "");
		}
		
		Template temp = templates.get("source/templateprocessor.h");
		for(ControlPort cp : g.getDefinedGraphControls()) {
			temp.putRowVariable("rparam", "pname", Util.cify(cp.getName()));			
		}
		
		temp = templates.get("source/templateids.h");
		int counter = 0;
		String comma = ",";
		
		// create list of names for builtin controls
		List<String> builtinControls = new ArrayList<String>();
		// Controls shown as ports are excluded from parameters and ids but their names are handed
		// to the editor export.
		for(ControlPort cp : g.getDefinedGraphControls()) {
			if(cp.getDisplayMode() == DisplayMode.PORT) {				
				String cpName = Util.capitaliseC(cp.getName());
				builtinControls.add(cpName);
			}
		}
		
		// Non-port controls get consecutive ids from 0 in graph order.
		for(ControlPort cp : g.getDefinedGraphControls()) {
			if(cp.getDisplayMode() == DisplayMode.PORT)
				continue;
			
			int idname = counter;
			
			String cpName = Util.capitaliseC(cp.getName());
			
			paramIndices.put(cpName, idname);
			
			temp.putRowVariable("idenum", "param", cpName);
			temp.putRowVariable("idenum", "idnum", idname+"");
			
			temp.putRowVariable("idenum", "comma", comma);
			
			counter ++;
		}
		
		// With three non-port controls, an effect gets bypass-id 3 and program-id 4; an instrument
		// gets program-id 3.
		if(exportMode == mode.fx) {
			temp.putVariable("bypass-id", counter+"");
			counter++;
		}
		
		temp.putVariable("program-id", counter+"");
		
		
		
		temp = templates.get("source/templatecontroller.cpp");
		
		StringBuilder valByStringBody = new StringBuilder();
		
		for(ControlPort cp : g.getDefinedGraphControls()) {			
			if(cp.getDisplayMode() == DisplayMode.PORT)
				continue;
			
			String cpName = Util.capitaliseC(cp.getName());
			
			temp.putRowVariable("params", "param", cpName);
			temp.putRowVariable("params", "units", "");
			temp.putRowVariable("params", "id", Util.capitaliseC(cp.getName()));
			// Limits and default are written with five decimals, e.g. 0.5 becomes "0.50000".
			temp.putRowVariable("params", "min", String.format("%.5f", cp.getMinimumValue()));
			temp.putRowVariable("params", "max", String.format("%.5f", cp.getMaximumValue()));
			temp.putRowVariable("params", "default", String.format("%.5f", cp.getDefaultValue()));
			
			temp.putRowVariable("state", "param", Util.cify(cp.getName()));
			temp.putRowVariable("state", "paramid", Util.capitaliseC(cp.getName()));
			
			if(cp.getStateNames() != null) {
				StringBuilder paramNameString = new StringBuilder();
				
				// Builds a quoted, comma-separated list, e.g. states Off and On give "\"Off\",
				// \"On\"".
				for(String s : cp.getStateNames()) {
					if(paramNameString.length() > 0)
						paramNameString.append(", ");
					paramNameString.append("\"");
					paramNameString.append(s);
					paramNameString.append("\"");
				}
				
				temp.putRowVariable("controlStrings", "ctrl", Util.cify(cp.getName()));
				temp.putRowVariable("controlStrings", "strings", paramNameString.toString());
				temp.putRowVariable("controlStrings", "numStates", ""+cp.getSteps());
							
				
				temp.putRowVariable("controlStringByVal", "ctrl", Util.cify(cp.getName()));
				temp.putRowVariable("controlStringByVal", "capctrl", Util.capitaliseC(cp.getName()));
				temp.putRowVariable("controlStringByVal", "min", String.format("%.5f", cp.getMinimumValue()));
				temp.putRowVariable("controlStringByVal", "max", String.format("%.5f", cp.getMaximumValue()));
						
				temp.putRowVariable("valByString", "ctrl", Util.cify(cp.getName()));
				temp.putRowVariable("valByString", "capctrl", Util.capitaliseC(cp.getName()));
				temp.putRowVariable("valByString", "min", String.format("%.5f", cp.getMinimumValue()));
				temp.putRowVariable("valByString", "max", String.format("%.5f", cp.getMaximumValue()));				
			}
		}				
		
		// This processor template stays in temp and also receives the user context id further
		// down.
		temp = templates.get("source/templateprocessor.cpp");
		for(ControlPort cp : g.getDefinedGraphControls()) {
			if(cp.getDisplayMode() == DisplayMode.PORT)
				continue;

			temp.putRowVariable("paramchange", "idname", Util.capitaliseC(cp.getName()));
			temp.putRowVariable("paramchange", "controlname", Util.cify(cp.getName()));
			
			temp.putRowVariable("state", "param", Util.cify(cp.getName()));
			temp.putRowVariable("state", "id", Util.capitaliseC(cp.getName()));
			
			temp.putRowVariable("statesave", "param", Util.cify(cp.getName()));
			
			// Auto-exported controls also get a row in the "vuoutparams" group alongside their
			// normal parameter rows.
			if(cp.getDisplayMode() == DisplayMode.AUTOEXPORT) {
				temp.putRowVariable("vuoutparams", "idname", Util.capitaliseC(cp.getName()));
				temp.putRowVariable("vuoutparams", "controlname", Util.cify(cp.getName()));
			}
		}
		
		int channel = 0;
		// At most two outputs are mapped, to channels 0 and 1; the loop stops once channel exceeds
		// 1.
		for(OutputPort outport : g.getDefinedGraphOutputs()) {
			temp.putRowVariable("out", "channel", ""+channel);
			temp.putRowVariable("out", "outname", Util.cify(outport.getName()));
			channel++;
			if(channel > 1)
				break;
		}
						
		String editor = "resource/templateeditor.uidesc";

		Template t = templates.get(editor);		
		// Needs paramIndices already filled by the id loop above, so this call must stay after it.
		t = exportHelper.exportTemplate(t, builtinControls, paramIndices);
		templates.put(editor, t);
		
		// A random value below Integer.MAX_VALUE / 8, new on every export, e.g. 255 gives "0x0ff".
		int context = new Random().nextInt(Integer.MAX_VALUE / 8);
		String userContextId = "0x0"+Integer.toHexString(context);
		
		// The same id is put into both the processor and controller templates so the two generated
		// sources agree.
		temp.putVariable("userContextID", userContextId);
		
		temp = templates.get("source/templatecontroller.cpp");
		temp.putVariable("userContextID", userContextId);
		
		t = templates.get("source/presets.h");

		List<Preset> allpresets = new ArrayList<Preset>();
		List<Preset> processorpresets = PresetManager.getPresets(DspAppController.getProject().getPresetsFolder(), g);
		// The graph's current values form the first preset, followed by the project's saved
		// presets.
		Preset defaultPreset = new Preset("default", g);
		defaultPreset.readFrom(g);
		
		allpresets.add(defaultPreset);
		allpresets.addAll(processorpresets);

		int c = 0; 
		
		t.putVariable("numpresets", "" + allpresets.size());
		
		for(Preset p : allpresets) {
			t.putRowVariable("presetnames", "preset-name", p.getName());
			
			t.putRowVariable("presets", "presetdata", p.getNormalisedValueString(paramIndices));
			c++;
			// Every row but the last gets a trailing comma, e.g. three presets give ",", "," and
			// "".
			if(c < allpresets.size()) {
				t.putRowVariable("presetnames", "comma", ",");
				t.putRowVariable("presets", "comma", ",");
			}
			else {
				t.putRowVariable("presetnames", "comma", "");
				t.putRowVariable("presets", "comma", "");				
			}
		}		
	}

	
	static {
		// Filled once at class load, before any exporter instance exists.
		reservedKeys.add("cfxname");
		reservedKeys.add("capfxname");
		reservedKeys.add("compname");
	}
}
