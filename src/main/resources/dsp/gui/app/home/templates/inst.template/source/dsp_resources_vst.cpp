#include "dsp_resources_vst.h"
#include <string>

static std::string resourceFolder = "resource";
static std::string lastPath;

void dsp_resources_set_folder (const char* folder)
{
	resourceFolder = folder ? folder : "";
}

const char* dsp_resource_path (const char* name)
{
	lastPath = resourceFolder + "/" + name;
	return lastPath.c_str ();
}
