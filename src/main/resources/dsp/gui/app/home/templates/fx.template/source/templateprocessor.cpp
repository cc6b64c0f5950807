#include "<%%cfxname%%>processor.h"
#include "<%%cfxname%%>ids.h"
#include "presets.h"
#include "base/source/fstreamer.h"
#include "pluginterfaces/vst/ivstparameterchanges.h"

using namespace Steinberg;
using namespace Steinberg::Vst;

namespace <%%namespace%%> {

static const int64 kUserContextId = <%%userContextID%%>;

<%%capfxname%%>Processor::<%%capfxname%%>Processor ()
{
	setControllerClass (kControllerUID);
	kernelInit (&kernel, 44100.f);
<%%repeat-paramchange%%>	p_<%%controlname%%> = (float)toNormalised (k<%%idname%%>Id, kernel.ctl_<%%controlname%%>);
<%%/repeat%%>}

tresult PLUGIN_API <%%capfxname%%>Processor::initialize (FUnknown* context)
{
	tresult result = AudioEffect::initialize (context);
	if (result != kResultOk)
		return result;
	addAudioInput (STR16 ("Stereo In"), SpeakerArr::kStereo);
	addAudioOutput (STR16 ("Stereo Out"), SpeakerArr::kStereo);
	return kResultOk;
}

tresult PLUGIN_API <%%capfxname%%>Processor::setupProcessing (ProcessSetup& setup)
{
	kernelInit (&kernel, (float)setup.sampleRate);
<%%repeat-paramchange%%>	setParam (k<%%idname%%>Id, p_<%%controlname%%>);
<%%/repeat%%>	return AudioEffect::setupProcessing (setup);
}

void <%%capfxname%%>Processor::setParam (ParamID id, ParamValue value)
{
	switch (id)
	{
<%%repeat-paramchange%%>		case k<%%idname%%>Id:
			p_<%%controlname%%> = (float)value;
			kernel.ctl_<%%controlname%%> = (float)toPlain (id, value);
			break;
<%%/repeat%%>		case kBypassId:
			bypass = value > 0.5;
			break;
		case kProgramId:
		{
			const std::vector<float>& preset = presetData[presetIndex (value)];
			for (size_t i = 0; i < preset.size (); i++)
				setParam ((ParamID)i, preset[i]);
			break;
		}
	}
}

tresult PLUGIN_API <%%capfxname%%>Processor::process (ProcessData& data)
{
	if (data.inputParameterChanges)
	{
		int32 count = data.inputParameterChanges->getParameterCount ();
		for (int32 i = 0; i < count; i++)
		{
			IParamValueQueue* queue = data.inputParameterChanges->getParameterData (i);
			ParamValue value;
			int32 offset;
			if (queue && queue->getPoint (queue->getPointCount () - 1, offset, value) == kResultTrue)
				setParam (queue->getParameterId (), value);
		}
	}

	if (data.numSamples > 0 && data.numInputs > 0 && data.numOutputs > 0)
	{
		float** in = data.inputs[0].channelBuffers32;
		float** out = data.outputs[0].channelBuffers32;
		for (int32 s = 0; s < data.numSamples; s++)
		{
			kernelSetInput (&kernel, 0, in[0][s]);
			kernelSetInput (&kernel, 1, in[1][s]);
			if (bypass)
			{
				out[0][s] = in[0][s];
				out[1][s] = in[1][s];
				continue;
			}
			kernelProcess (&kernel);
<%%repeat-out%%>			out[<%%channel%%>][s] = kernel.out_<%%outname%%>;
<%%/repeat%%>		}
	}

	// values the kernel exports (meters)
	if (data.outputParameterChanges)
	{
		int32 index = 0;
		IParamValueQueue* queue = nullptr;
<%%repeat-vuoutparams%%>		if ((queue = data.outputParameterChanges->addParameterData (k<%%idname%%>Id, index)))
			queue->addPoint (0, toNormalised (k<%%idname%%>Id, kernel.ctl_<%%controlname%%>), index);
<%%/repeat%%>	}
	return kResultOk;
}

tresult PLUGIN_API <%%capfxname%%>Processor::setState (IBStream* state)
{
	IBStreamer streamer (state, kLittleEndian);
	int64 context = 0;
	if (!streamer.readInt64 (context) || context != kUserContextId)
		return kResultFalse;
	float value = 0.f;
<%%repeat-state%%>	if (streamer.readFloat (value))
		setParam (k<%%id%%>Id, value); // <%%param%%>
<%%/repeat%%>	return kResultOk;
}

tresult PLUGIN_API <%%capfxname%%>Processor::getState (IBStream* state)
{
	IBStreamer streamer (state, kLittleEndian);
	streamer.writeInt64 (kUserContextId);
<%%repeat-statesave%%>	streamer.writeFloat (p_<%%param%%>);
<%%/repeat%%>	return kResultOk;
}

}
