package dsp.gui.designer.model;

import java.util.List;

import javafx.beans.property.SimpleStringProperty;

/**
 * One typed, observable attribute of a VSTGUI element (or a setting of Conf), written to xml under attributeName.
 * A change of value is also reported to the owner's property change listeners.
 */
public class property extends SimpleStringProperty
{
	public enum type { pprivate, pbool, stringfromlist, boundedint, coordinates2d, bitmapname, colorstring, freeformint, freeformstring, multistring, multistringfromlist, pfloat, reference, fontName }

	public String attributeName;
	public type valueType;
	public List<String> choices;
	public int min, max;
	public String defaultValue;

	public property(vstobjbase owner, String name) { this(owner, name, name, type.freeformstring, null); }
	public property(vstobjbase owner, String name, type valueType) { this(owner, name, name, valueType, null); }
	public property(vstobjbase owner, String name, String attributeName) { this(owner, name, attributeName, type.freeformstring, null); }
	public property(vstobjbase owner, String name, String attributeName, type valueType) { this(owner, name, attributeName, valueType, null); }

	public property(vstobjbase owner, String name, String attributeName, type valueType, String defaultValue)
	{
		super(owner, name, defaultValue);
		this.attributeName=attributeName;
		this.valueType=valueType;
		this.defaultValue=defaultValue;
	}

	@Override
	public void set(String newValue)
	{
		String old=get();
		super.set(newValue);
		vstobjbase owner=(vstobjbase)getBean();
		if(owner!=null && owner.changeSupport!=null) owner.changeSupport.firePropertyChange(getName(), old, newValue);
	}

	public boolean isEnabled() { return Boolean.parseBoolean(get()); }
	public void setEnabled(boolean enabled) { set(String.valueOf(enabled)); }
	public double getDoubleValue() { return Double.parseDouble(get()); }

	/** True when value may be set on p (no property, a cleared value, or one its type accepts). */
	public static boolean isAcceptable(property p, String value)
	{
		return p==null || value==null || SpektarPropertyValidator.isValid(p, value);
	}
}
