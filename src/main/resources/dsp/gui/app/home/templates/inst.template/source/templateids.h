#pragma once

#include "pluginterfaces/base/funknown.h"
#include "pluginterfaces/vst/vsttypes.h"

namespace <%%namespace%%> {

// Parameter ids
enum {
<%%repeat-idenum%%>	k<%%param%%>Id = <%%idnum%%><%%comma%%>
<%%/repeat%%>	kProgramId = <%%program-id%%>
};

static const Steinberg::FUID kProcessorUID (<%%procid1%%>, <%%procid2%%>, <%%procid3%%>, <%%procid4%%>);
static const Steinberg::FUID kControllerUID (<%%ctrlid1%%>, <%%ctrlid2%%>, <%%ctrlid3%%>, <%%ctrlid4%%>);

// Plain range of a parameter; defined in <%%cfxname%%>controller.cpp
struct ParamRange
{
	Steinberg::Vst::ParamID id;
	double min, max, def;
};

double toPlain (Steinberg::Vst::ParamID id, double normalised);
double toNormalised (Steinberg::Vst::ParamID id, double plain);

}
