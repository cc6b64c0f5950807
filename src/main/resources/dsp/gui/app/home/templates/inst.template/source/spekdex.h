#pragma once

// Glue between the plug-in wrapper and the kernel translated from the graph (<%%cfxname%%>.h, <%%cfxname%%>.c).
extern "C" {
#include "<%%cfxname%%>.h"
}
#include "config.h"
#include "dsp_resources_vst.h"

namespace <%%namespace%%> {

typedef <%%cfxname%%>_t Kernel;

inline void kernelInit (Kernel* k, float sampleRate) { <%%cfxname%%>_init (k, sampleRate); }
inline void kernelProcess (Kernel* k) { <%%cfxname%%>_process (k); }

// The translator lays out the kernel's inputs first, one float each, right after sampleRate.
inline void kernelSetInput (Kernel* k, int index, float value) { (&k->sampleRate)[1 + index] = value; }

}
