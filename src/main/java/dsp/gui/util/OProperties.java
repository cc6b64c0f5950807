package dsp.gui.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

/**
 * Properties that keep the order in which their entries were put, read and written in properties text.
 */
public class OProperties extends LinkedHashMap<Object, Object>
{
	public String getProperty(String key) { return (String)get(key); }

	public String getProperty(String key, String defaultValue)
	{
		String v=getProperty(key);
		return v==null ? defaultValue : v;
	}

	public void load(InputStream in) throws IOException
	{
		new Properties()
		{
			@Override public synchronized Object put(Object key, Object value) { return OProperties.this.put(key, value); }
		}.load(in);
	}

	/** Writes the entries in order after the header comment. */
	public void save(OutputStream out, String header) throws IOException
	{
		new Properties()
		{
			@Override public Set<Map.Entry<Object, Object>> entrySet() { return OProperties.this.entrySet(); }
		}.store(out, header);
	}

	public Object keyAt(int index)
	{
		int i=0;
		for(Object key:keySet()) if(i++==index) return key;
		return null;
	}

	public void copyTo(OProperties other) { other.putAll(this); }

	public boolean sameAs(OProperties other) { return other!=null && equals(other); }

	/** The entries whose values differ from other's, as "key: other's value -> this value". */
	public String diff(OProperties other)
	{
		StringBuilder sb=new StringBuilder();
		for(Map.Entry<Object, Object> e:entrySet())
		{
			Object was=other==null ? null : other.get(e.getKey());
			if(!Objects.equals(was, e.getValue())) sb.append(sb.length()>0 ? ", " : "").append(e.getKey()).append(": ").append(was).append(" -> ").append(e.getValue());
		}
		if(other!=null) for(Object key:other.keySet()) if(!containsKey(key)) sb.append(sb.length()>0 ? ", " : "").append(key).append(" removed");
		return sb.toString();
	}
}
