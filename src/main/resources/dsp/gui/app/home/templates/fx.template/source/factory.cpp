#include "public.sdk/source/main/pluginfactory.h"
#include "<%%cfxname%%>controller.h"
#include "<%%cfxname%%>ids.h"
#include "<%%cfxname%%>processor.h"
#include "version.h"

using namespace Steinberg;
using namespace Steinberg::Vst;

BEGIN_FACTORY_DEF (stringCompanyName, stringCompanyWeb, stringCompanyEmail)

	DEF_CLASS2 (INLINE_UID_FROM_FUID (<%%namespace%%>::kProcessorUID), PClassInfo::kManyInstances,
	            kVstAudioEffectClass, stringPluginName, Vst::kDistributable, Vst::PlugType::kFx,
	            FULL_VERSION_STR, kVstVersionString, <%%namespace%%>::<%%capfxname%%>Processor::createInstance)

	DEF_CLASS2 (INLINE_UID_FROM_FUID (<%%namespace%%>::kControllerUID), PClassInfo::kManyInstances,
	            kVstComponentControllerClass, stringPluginName "Controller", 0, "",
	            FULL_VERSION_STR, kVstVersionString, <%%namespace%%>::<%%capfxname%%>Controller::createInstance)

END_FACTORY
