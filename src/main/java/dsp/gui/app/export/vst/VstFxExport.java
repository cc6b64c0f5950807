/*
 * Describes an export of an audio plugin project built from templates, and passes that description
 * to a base class along with the label "Effect". The static table lists each template path, either
 * alone or followed by default key=value settings. Keys beginning with "repeat-" have a value that
 * names a prefix, and the dotted keys that share that prefix follow in the same row, such as
 * rparam.pname after repeat-rparam=rparam.
 */
package dsp.gui.app.export.vst;

/**
 * Adds only data to VstExportBase: the template table and the label come from here, and any file
 * generation is left to the superclass.
 */
public class VstFxExport extends VstExportBase {
	
	/**
	 * The "common" row comes first and is the only row whose first element is not a file path. A
	 * path with no defaults, such as Readme.txt, gets a one-element row. The array is static and
	 * mutable, so every instance passes the same array to its superclass.
	 */
	private static String [][] templateSpec = { 
			// each entry is a template file path followed by its default key=value parameters;
			// the "common" entry holds values applied to every template
			{ 
				"common",
				"namespace=spectacular",
				"compname=compname",
				"meta.web=https://www.yourdomain.com",
				"meta.email=mailto:info@yourdomain.com",				
				"meta.company=Steinberg Media Technologies",
				"meta.copyright=© 2022 Your company",
				"meta.trademark=VST is a trademark of Steinberg Media Technologies GmbH"},
			{
				"Readme.txt"
			},
			{
				"CMakeLists.txt",
				"bundlepack=example.vendor.vst3",
				"vstsdkdir=c:/apps/vst_sdk/vst3sdk/",
				"version.major=1",
				"version.minor=0",
				"version.release=0",
				"version.build=1",
				"repeat-resources=resources",
				"resources.resource=resource"
			},
			{
		        "resource/Info.plist"
			},
			{ 
				"resource/template.rc"
			},		
			{				
				"resource/templateeditor.uidesc"
			},
			{				
				"source/factory.cpp"
			},
			{				
				"source/config.h",
				"no=NO_"
			},
			{				
				"source/version.h"
			},
			{				
				"source/spekdex.h"
			},
			{				
				"source/presets.h"
			},
			{				
				"source/liveview.h"
			},
			{				
				"source/liveview.cpp"
			},
			{				
				"source/liveviewcreator.cpp"
			},
			{				
				"source/templateprocessor.h",
				"repeat-rparam=rparam",
				"rparam.pname=Delay"
			},
			{				
				"source/templatecontroller.h"
			},
			{				
				"source/templateids.h",
				"repeat-idenum=idenum",
				"idenum.param=kDelayId",
				"idenum.idnum=100",
				"idenum.comma=,",
				"procid1=0x0CDBB669",
				"procid2=0x85D548A9",
				"procid3=0xBFD83719",
				"procid4=0x09D24BB3",
				"ctrlid1=0x038E7FA9",
				"ctrlid2=0x629A4EAA",
				"ctrlid3=0x8541B889",
				"ctrlid4=0x18E8952C"
			},
			{				
				"source/templatecontroller.cpp",
				"repeat-params=params",
				"params.param=Delay",
				"params.units=sec",
				"params.id=kDelayId",
				"params.min=0",
				"params.max=1",
				"params.default=0.5",				
				"repeat-state=state",
				"state.param=ctrl",
				"state.paramid=capped",
				"repeat-controlStringByVal=controlStringByVal",
				"controlStringByVal.ctrl=ctrl",
				"controlStringByVal.min=min",
				"controlStringByVal.max=max",
				"controlStringByVal.capctrl=capctrl",
				"repeat-valByString=valByString",
				"valByString.ctrl=ctrl",
				"valByString.min=min",
				"valByString.max=max",
				"valByString.capctrl=capctrl"  
			},
			{				
				"source/templateprocessor.cpp",
				"repeat-paramchange=paramchange",							
				"paramchange.idname=Delay",
				"paramchange.controlname=controlname",
				"repeat-out=out",
				"out.channel=0",
				"out.outname=outportname",
				"repeat-state=state",
				"state.param=ctrl",
				"repeat-statesave=statesave",
				"statesave.param=ctrl"
			},
			{				
				"source/dsp_resources_vst.h",  
			},
			{				
				"source/dsp_resources_vst.cpp",  
			},
			
		};
		
		/**
		 * Each instance passes the same shared table to the superclass together with the fixed
		 * label "Effect".
		 */
		public VstFxExport() {
			super(templateSpec, "Effect");
		}		
		
	}
