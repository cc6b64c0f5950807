#pragma once

#include "public.sdk/source/vst/vstaudioeffect.h"
#include "spekdex.h"

namespace <%%namespace%%> {

class <%%capfxname%%>Processor : public Steinberg::Vst::AudioEffect
{
public:
	<%%capfxname%%>Processor ();

	static Steinberg::FUnknown* createInstance (void*)
	{
		return (Steinberg::Vst::IAudioProcessor*)new <%%capfxname%%>Processor;
	}

	Steinberg::tresult PLUGIN_API initialize (Steinberg::FUnknown* context) SMTG_OVERRIDE;
	Steinberg::tresult PLUGIN_API setupProcessing (Steinberg::Vst::ProcessSetup& setup) SMTG_OVERRIDE;
	Steinberg::tresult PLUGIN_API process (Steinberg::Vst::ProcessData& data) SMTG_OVERRIDE;
	Steinberg::tresult PLUGIN_API setState (Steinberg::IBStream* state) SMTG_OVERRIDE;
	Steinberg::tresult PLUGIN_API getState (Steinberg::IBStream* state) SMTG_OVERRIDE;

protected:
	void setParam (Steinberg::Vst::ParamID id, Steinberg::Vst::ParamValue value);

	Kernel kernel;
	bool bypass = false;

	// normalised parameter values
<%%repeat-rparam%%>	float p_<%%pname%%> = 0.f;
<%%/repeat%%>};

}
