#pragma once

#include "vstgui/lib/ccontrol.h"
#include <string>

namespace <%%namespace%%> {

// The designer's live view (class CLiveView): shows the value of the control it is bound to.
class CLiveView : public VSTGUI::CControl
{
public:
	CLiveView (const VSTGUI::CRect& size);

	void draw (VSTGUI::CDrawContext* context) override;

	void setViewTag (const std::string& tag) { viewTag = tag; }
	const std::string& getViewTag () const { return viewTag; }

	CLASS_METHODS (CLiveView, CControl)

protected:
	std::string viewTag;
};

}
