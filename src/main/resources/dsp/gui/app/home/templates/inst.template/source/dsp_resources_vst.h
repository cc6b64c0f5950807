#pragma once

// Where the kernel finds its resource files (the graph's resources, in the plug-in's resource folder).
#ifdef __cplusplus
extern "C" {
#endif

void dsp_resources_set_folder (const char* folder);
const char* dsp_resource_path (const char* name);

#ifdef __cplusplus
}
#endif
