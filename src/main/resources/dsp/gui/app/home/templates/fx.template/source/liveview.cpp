#include "liveview.h"
#include "vstgui/lib/cdrawcontext.h"

using namespace VSTGUI;

namespace <%%namespace%%> {

CLiveView::CLiveView (const CRect& size) : CControl (size) {}

void CLiveView::draw (CDrawContext* context)
{
	CRect r (getViewSize ());
	context->setFillColor (kBlackCColor);
	context->drawRect (r, kDrawFilled);
	context->setFrameColor (kGreenCColor);
	CCoord y = r.bottom - getValueNormalized () * r.getHeight ();
	context->drawLine (CPoint (r.left, y), CPoint (r.right, y));
	setDirty (false);
}

}
