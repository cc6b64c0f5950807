package dsp.gui.designer.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** 
 * Vstgui elements are all in the template declared using simple tagName with any parameters applied as attributes.
 * We can make generalisations out of this so we don't have to code each tag/property individually.
 */
public class vstobjbase
{
	protected String tagName;
	protected PropertyChangeSupport	changeSupport;
	private List<property> properties=null;
	
	/* Orders fields so that the listed xml tags appear before all others in the xml output. */
	private Comparator<Field> fieldComparator=new Comparator<Field>()
	{
		private String[] priorityNames={"class", "title", "control-tag", "origin", "size", "min-value", "max-value", "autosize", "transparent", "bitmap"};
		// The first priority name found decides, so "origin" sorts before "size"; names not listed
		// follow alphabetically by attribute name.
		private int compareFields(Field a, Field b)
		{
			if(a==null && b==null) return 0;
			if(a==null) return -1;
			if(b==null) return 1;
			
			String na=a.getName();
			String nb=b.getName();
			property pa,pb;
			try
			{
				pa=(property)a.get(vstobjbase.this);
				pb=(property)b.get(vstobjbase.this);
				na=pa.attributeName;
				nb=pb.attributeName;
			}
			catch(IllegalArgumentException | IllegalAccessException e){}
			if(na.equals(nb)) return 0;
			for(int i=0;i<priorityNames.length;i++)
			{
				if(priorityNames[i].equals(na)) return -1;
				if(priorityNames[i].equals(nb)) return 1;
			}
			return na.compareTo(nb);			
		}
		
		@Override
		public int compare(Field a, Field b)
		{
			return compareFields(a,b);
		}
	};
	
	protected vstobjbase(String tagName)
	{
		this.tagName=tagName;
		changeSupport=new PropertyChangeSupport(this);
	}
	
	/** Return list of properties, sorted so that the main ones appear at the top, 
	 * and the object caches this.
	 */
	public List<property> getProperties()
	{
		// The list is built once; an attributeName changed afterwards keeps its old position.
		if(properties!=null) return properties;
		Class<? extends vstobjbase> clazz=getClass();
		// Only public fields of type property, inherited ones included, are found and written.
		Field fields[]=clazz.getFields();
		List<Field> fieldList=new ArrayList<>();
		for(Field f:fields) fieldList.add(f);
		fieldList.sort(fieldComparator);
		
		properties=new ArrayList<>();
		for(Field f:fieldList)
		{
			if(f.getType().equals(property.class))
			{
				try
				{
					property theProperty=(property)f.get(this);
					properties.add(theProperty);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}		
		return properties;
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(listener);
	}
	
	/** Writes this object as a self-closing xml element with its properties as attributes.
	 */
	public String write(int indent)
	{
		StringBuilder sb=new StringBuilder();
		for(int a=0;a<indent;a++) sb.append(' ');
		sb.append('<');
		sb.append(tagName);
		for(property p:getProperties())
		{
			// Properties without a value are left out of the element.
			if(p.getValue()!=null)
			{
				sb.append(' ');
				sb.append(p.attributeName);
				sb.append("=\"");
				sb.append(xmlValue(p.getValue()));
				sb.append("\"");
			}
		}
		sb.append("/>\n");
		return sb.toString();
	}

	/** The value escaped for an xml attribute in double quotes. */
	public static String xmlValue(String value)
	{
		// & is replaced first so the & of the other entities is not escaped again; a<b becomes
		// a&lt;b.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public property getProperty(String name)
	{
		for(property a:getProperties())
			if(name.equals(a.getName())) return a;
		return null;
	}

	/**
	 * Matches the xml attribute name, which can differ from the name used by getProperty.
	 */
	public property getPropertyByXmlTag(String xmlTag)
	{
		for(property a:getProperties())
			if(xmlTag.equals(a.attributeName)) return a;
		return null;
	}
	
	public void setProperty(String name, String val) throws Exception
	{
		for(property a:getProperties())
		{
			if(name.equals(a.getName())) 
			{
				a.setValue(val);
				return;
			}
		}
		// An unknown name is only printed; nothing is thrown.
		System.out.println("Bug: setProperty "+name+" not found in "+tagName);
	}

	public void setPropertyByXmlTag(String xmlTag, String val)
	{
		for(property a:getProperties())
			if(xmlTag.equals(a.attributeName)) 
			{
				a.setValue(val);
				return;
			}
		System.out.println("Bug: setProperty "+xmlTag+" not found in "+tagName);
	}
	
	public String friendlyString()
	{
		return tagName;
	}
	
}
