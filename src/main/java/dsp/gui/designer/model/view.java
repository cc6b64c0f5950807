package dsp.gui.designer.model;

import dsp.gui.designer.theme.Style;
import dsp.gui.util.OProperties;
import dsp.gui.util.Util;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Point2D;

/**
 * Base class for the VSTGui ui elements, ie, everything that is a view.
 */
public abstract class view extends vstobjbase
{
	private static String[] sides={"left", "right", "top", "bottom"};
	public property vclass=			new property(this, "vclass");	
	public property style=			new property(this, "style", property.type.pprivate);	
	public property origin=			new property(this, "origin", property.type.coordinates2d);	
	public property size=			new property(this, "size", property.type.coordinates2d);	
	public property transparent=	new property(this, "transparent", property.type.pbool);
	public property bitmap=			new property(this, "bitmap", property.type.bitmapname);	
	public property autosize=		new property(this, "autosize", property.type.multistringfromlist);	
	public property tooltip=		new property(this,"tooltip");	
	
	public property styleFilter=	new property(this,	"stylefilter",		"style-filter",			property.type.pprivate);	
	public property aspectRatioLock=new property(this,	"aspectratiolock",	"aspect-ratio-lock",	property.type.pprivate);
	
	
	/* VSTGUI extra bits */
	
	//Reference to parent view, used to compute absolute positions of nested views.
	private view parentView=null;
	
	//Switches the style to "custom" when a property no longer matches the current style.
	private ChangeListener<String> customStyleListener=

		new ChangeListener<String>()
		{
			@Override public void changed(ObservableValue<? extends String> observableValue, String t, String t1)
			{
				// Setting the same value again is not treated as a change.
				if(Util.valueEquals(t1, t)) return;

				String prop;
				if((prop=observableValue.getValue())!=null)
				{
					Style s = Style.fromStyleString(view.this, style.getValue());
					if(s!=null)
					{
						if(s.getProperty(prop)!=null)
						{
							if(!t1.equals(s.getProperty(prop)))
							{
								style.setValue("custom");
								
							}
						}
					}
				}
			}
		};
		
	public view()
	{
		super("view");
		this.aspectRatioLock.setValue("false");
		autosize.choices=Arrays.asList(sides);
		// The field cannot be named class, so only the xml attribute gets that name; this must
		// happen before getProperties sorts and caches, where "class" comes first.
		vclass.attributeName="class";
		origin.setValue("0,0");
		style.addListener(
				new ChangeListener<String>()
				{
					public void changed(ObservableValue<? extends String> observableValue, String t, String t1)
					{
						if(Util.valueEquals(t1, t)) return;						
						applyStyle(t1);
					}
				}
			);
	}
	
	final void applyStyle(String newstyle)
	{
		String ostyle=style.getValue();
		// "custom" only marks a hand-edited style and is never applied; null or the current style
		// changes nothing.
		if(newstyle==null || "custom".equals(newstyle) || Util.valueEquals(newstyle, ostyle)) return;
		Style oldStyle=Style.fromStyleString(this, ostyle);
		Style newStyle=Style.fromStyleString(this, newstyle);
		// An unknown style name leaves every property as it is.
		if(newStyle==null) return;

		{
			//Have to do this for every property defined in both styles if we don't want to blow
			//away any customisations.
			OProperties styleProps;
			for(Map.Entry prop:(styleProps=newStyle.getProperties()).entrySet())
			{
				String propName=(String)prop.getKey();
				String value=(String)prop.getValue();
				property p;
				// Style keys are matched against xml attribute names; keys with no matching
				// property are skipped.
				if((p=getPropertyByXmlTag(propName))!=null)
				{
					// A property is overwritten only if the old style did not set it or it still
					// holds the old style's value, so hand edits survive. With old bitmap "a" and
					// new "b", a view still on "a" gets "b", while one changed to "c" keeps "c".
					if(oldStyle==null || oldStyle.getProperty(propName)==null || Util.valueEquals(p.get(), oldStyle.getProperty(propName)))
					{
						/* We need to unregister the change listener for now and reregister later
						 * otherwise this actual change caused by an applied style change will cause
						 * a style of "custom" to be shown.
						 */ 
						p.removeListener(customStyleListener);
						p.setValue(value);
						p.addListener(customStyleListener);
					}
				}
			}
		}
	}
	

	public String getVclass() { return vclass.getValue(); }
	public void setVclass(String a) { this.vclass.setValue(a); }
	public String getOrigin() { return origin.getValue(); }
	public void setOrigin(String a) { this.origin.setValue(a);	}
	public String getSize() { return size.getValue(); }
	public void setSize(String a) { this.size.setValue(a); 	}
	public String getTransparent() { return transparent.getValue(); }
	public void setTransparent(String a) { this.transparent.setValue(a);}
	public String getBitmap() { return bitmap.getValue(); }
	public void setBitmap(String a) { this.bitmap.setValue(a); }
	public String getAutosize() { return autosize.getValue(); }
	public void setAutosize(String a) { this.autosize.setValue(a); 	}
	public String getTooltip() { return tooltip.getValue(); }
	public void setTooltip(String a) { this.tooltip.setValue(a); 	}
	
	/**
	 * Set.of rejects null, hence the empty set when there is no bitmap.
	 */
	public Set<String> getAutoscaleBitmaps() { return bitmap.getValue() == null ? Set.of() : Set.of(bitmap.getValue()); }
	
	public String getStyle() { return style.getValue(); }
	/**
	 * applyStyle must run before the value changes, because it reads the current style as the old
	 * one when deciding which properties to overwrite.
	 */
	public void setStyle(String a) { applyStyle(a);this.style.setValue(a); }

	public void setStyleFilter(String a) { this.styleFilter.setValue(a);}
	public String getStyleFilter() { return this.styleFilter.getValue(); }
	 
	/* VSTGUI extras. */
	public view getParentView()
	{
		return parentView;
	}
	
	public void setParentView(view v)
	{
		parentView=v;
	}
	
	/** Returns the position of this view as the sum of its own origin, the origins of all 
	 * its parent views and the origin of the template.
	 */	
	public Point2D getAbsolutePos(template tpl)
	{
		view current=this;
		Point2D origin=propHelper.parsePoint(getOrigin());
		
		// Each level adds its origin: a view at 5,5 inside a parent at 10,20 in a template at 0,0
		// ends up at 15,25. Every origin on the chain must be parseable.
		double x=origin.getX();
		double y=origin.getY();		
		
		while(current.getParentView()!=null)
		{
			current=current.getParentView();
			origin=propHelper.parsePoint(current.getOrigin());
			x+=origin.getX();
			y+=origin.getY();
		}
		
		origin=propHelper.parsePoint(tpl.getOrigin());
		x+=origin.getX();
		y+=origin.getY();
		
		return new Point2D(x,y);
	}
	
	@Override
	public String friendlyString()
	{
		return vclass.getValue();
	}
	
	public String getAspectRatioLock() { return this.aspectRatioLock.getValue();	 }
	public void setAspectRatioLock(String newVal)
	{
		// Any value other than "true" or "false" is ignored and the old value kept.
		if("true".equals(newVal) || "false".equals(newVal))
			this.aspectRatioLock.setValue(newVal);
	}
	
}
