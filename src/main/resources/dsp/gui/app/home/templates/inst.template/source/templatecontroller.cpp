#include "<%%cfxname%%>controller.h"
#include "<%%cfxname%%>ids.h"
#include "presets.h"
#include "base/source/fstreamer.h"
#include "pluginterfaces/base/ustring.h"
#include "vstgui/plugin-bindings/vst3editor.h"
#include <cmath>
#include <cstring>

using namespace Steinberg;
using namespace Steinberg::Vst;

namespace <%%namespace%%> {

static const int64 kUserContextId = <%%userContextID%%>;

static const ParamRange paramRanges[] = {
<%%repeat-params%%>	{ k<%%id%%>Id, <%%min%%>, <%%max%%>, <%%default%%> },
<%%/repeat%%>	{ kProgramId, 0, 1, 0 }
};

static const ParamRange* findRange (ParamID id)
{
	for (const ParamRange& r : paramRanges)
		if (r.id == id)
			return &r;
	return nullptr;
}

double toPlain (ParamID id, double normalised)
{
	const ParamRange* r = findRange (id);
	return r ? r->min + normalised * (r->max - r->min) : normalised;
}

double toNormalised (ParamID id, double plain)
{
	const ParamRange* r = findRange (id);
	return r && r->max > r->min ? (plain - r->min) / (r->max - r->min) : plain;
}

// Names of the states of stepped controls
<%%repeat-controlStrings%%>static const char* <%%ctrl%%>Strings[] = { <%%strings%%> };
static const int <%%ctrl%%>NumStates = <%%numStates%%>;
<%%/repeat%%>
static int stateIndex (double plain, double min, int numStates)
{
	int i = (int)std::floor (plain - min + 0.5);
	return i < 0 ? 0 : (i >= numStates ? numStates - 1 : i);
}

tresult PLUGIN_API <%%capfxname%%>Controller::initialize (FUnknown* context)
{
	tresult result = EditControllerEx1::initialize (context);
	if (result != kResultOk)
		return result;

<%%repeat-params%%>	parameters.addParameter (new RangeParameter (USTRING ("<%%param%%>"), k<%%id%%>Id, USTRING ("<%%units%%>"), <%%min%%>, <%%max%%>, <%%default%%>));
<%%/repeat%%>
	auto* programs = new StringListParameter (STR16 ("Preset"), kProgramId, nullptr,
	                                          ParameterInfo::kCanAutomate | ParameterInfo::kIsProgramChange | ParameterInfo::kIsList);
	for (int i = 0; i < NUM_PRESETS; i++)
		programs->appendString (UString128 (presetNames[i]));
	parameters.addParameter (programs);
	return kResultOk;
}

tresult PLUGIN_API <%%capfxname%%>Controller::setComponentState (IBStream* state)
{
	if (!state)
		return kResultFalse;
	IBStreamer streamer (state, kLittleEndian);
	int64 context = 0;
	if (!streamer.readInt64 (context) || context != kUserContextId)
		return kResultFalse;
	float value = 0.f;
<%%repeat-state%%>	if (streamer.readFloat (value))
		EditControllerEx1::setParamNormalized (k<%%paramid%%>Id, value); // <%%param%%>
<%%/repeat%%>	return kResultOk;
}

tresult PLUGIN_API <%%capfxname%%>Controller::setParamNormalized (ParamID tag, ParamValue value)
{
	tresult result = EditControllerEx1::setParamNormalized (tag, value);
	if (tag == kProgramId)
	{
		const std::vector<float>& preset = presetData[presetIndex (value)];
		for (size_t i = 0; i < preset.size (); i++)
			EditControllerEx1::setParamNormalized ((ParamID)i, preset[i]);
	}
	return result;
}

IPlugView* PLUGIN_API <%%capfxname%%>Controller::createView (FIDString name)
{
	if (FIDStringsEqual (name, ViewType::kEditor))
		return new VSTGUI::VST3Editor (this, "view", "<%%cfxname%%>editor.uidesc");
	return nullptr;
}

tresult PLUGIN_API <%%capfxname%%>Controller::getParamStringByValue (ParamID tag, ParamValue valueNormalized, String128 string)
{
	switch (tag)
	{
<%%repeat-controlStringByVal%%>		case k<%%capctrl%%>Id:
			UString (string, 128).fromAscii (<%%ctrl%%>Strings[stateIndex (toPlain (tag, valueNormalized), <%%min%%>, <%%ctrl%%>NumStates)]);
			return kResultTrue;
<%%/repeat%%>		default:
			return EditControllerEx1::getParamStringByValue (tag, valueNormalized, string);
	}
}

tresult PLUGIN_API <%%capfxname%%>Controller::getParamValueByString (ParamID tag, TChar* string, ParamValue& valueNormalized)
{
	char ascii[128];
	UString (string, 128).toAscii (ascii, 128);
	switch (tag)
	{
<%%repeat-valByString%%>		case k<%%capctrl%%>Id:
			for (int i = 0; i < <%%ctrl%%>NumStates; i++)
				if (std::strcmp (ascii, <%%ctrl%%>Strings[i]) == 0)
				{
					valueNormalized = toNormalised (tag, <%%min%%> + i);
					return kResultTrue;
				}
			return kResultFalse;
<%%/repeat%%>		default:
			return EditControllerEx1::getParamValueByString (tag, string, valueNormalized);
	}
}

}
