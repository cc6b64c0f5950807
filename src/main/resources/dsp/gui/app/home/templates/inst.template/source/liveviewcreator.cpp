#include "liveview.h"
#include "vstgui/uidescription/iviewcreator.h"
#include "vstgui/uidescription/uiattributes.h"
#include "vstgui/uidescription/uiviewfactory.h"
#include "vstgui/uidescription/detail/uiviewcreatorattributes.h"

using namespace VSTGUI;

namespace <%%namespace%%> {

// Lets the editor's uidesc create CLiveView views (attribute view-tag).
class LiveViewCreator : public ViewCreatorAdapter
{
public:
	LiveViewCreator () { UIViewFactory::registerViewCreator (*this); }

	IdStringPtr getViewName () const override { return "CLiveView"; }
	IdStringPtr getBaseViewName () const override { return UIViewCreator::kCControl; }

	CView* create (const UIAttributes& attributes, const IUIDescription* description) const override
	{
		return new CLiveView (CRect (0, 0, 100, 50));
	}

	bool apply (CView* view, const UIAttributes& attributes, const IUIDescription* description) const override
	{
		auto* liveView = dynamic_cast<CLiveView*> (view);
		if (!liveView)
			return false;
		if (const std::string* tag = attributes.getAttributeValue ("view-tag"))
			liveView->setViewTag (*tag);
		return true;
	}
};

static LiveViewCreator liveViewCreator;

}
