package dsp.gui.util;

import java.io.File;
import java.util.Objects;

/** Small helpers of the program (the engine has its own dsp.util.Util). */
public class Util
{
	/** Null-safe equality. */
	public static boolean valueEquals(Object a, Object b) { return Objects.equals(a, b); }

	/** A readable label for a key: "showTipsOnStartup" or "show-tips" become "Show tips on startup", "Show tips". */
	public static String toDisplayName(String key)
	{
		if(key==null || key.isEmpty()) return key;
		StringBuilder sb=new StringBuilder();
		for(char c:key.trim().toCharArray())
		{
			if(c=='-' || c=='_' || c=='.') c=' ';
			char last=sb.length()==0 ? ' ' : sb.charAt(sb.length()-1);
			if(Character.isUpperCase(c) && Character.isLowerCase(last)) sb.append(' ').append(Character.toLowerCase(c));
			else if(c!=' ' || last!=' ') sb.append(c);
		}
		if(sb.length()>0) sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
		return sb.toString();
	}

	/** The file name without its extension. */
	public static String getBaseName(String fileName)
	{
		int dot=fileName.lastIndexOf('.');
		return dot>0 ? fileName.substring(0, dot) : fileName;
	}

	/** The first existing file of that name in the folders (null entries skipped, "" is the working folder), or null. */
	public static File findFile(File[] folders, String name)
	{
		if(name==null) return null;
		File f=new File(name);
		if(f.isAbsolute()) return f.exists() ? f : null;
		for(File folder:folders)
		{
			if(folder==null) continue;
			f=new File(folder.getAbsoluteFile(), name);
			if(f.exists()) return f;
		}
		return null;
	}
}
