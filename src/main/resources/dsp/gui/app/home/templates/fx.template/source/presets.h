#pragma once

#include <vector>

// The default values and the project's presets, normalised, in parameter id order.
#define NUM_PRESETS <%%numpresets%%>

static const char* presetNames[NUM_PRESETS] = {
<%%repeat-presetnames%%>	"<%%preset-name%%>"<%%comma%%>
<%%/repeat%%>};

static const std::vector<float> presetData[NUM_PRESETS] = {
<%%repeat-presets%%>	{ <%%presetdata%%> }<%%comma%%>
<%%/repeat%%>};

inline int presetIndex (double normalised) { return (int)(normalised * (NUM_PRESETS - 1) + 0.5); }
