/*
 * Builds HTML fragments and escaped attribute and JavaScript argument strings by handing escaping
 * to the framework's Str and Esc helpers. htmlParms walks a map and joins one escaped attribute
 * per entry, and the private tag builder reuses that same loop to fill an opening tag.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SafeHtml
{
	public static String str(String s)
	{
		return Str.safeHtml(s);
	}
	
	/**
	 * The name is inserted as given and only the value is escaped; the leading and trailing spaces
	 * let several results be joined directly.
	 */
	public static String htmlParm(String name, String value)
	{
		return Str.str(" ",name,"=",Esc.asHtmlParameter(value)," ");
	}
	
	public static String htmlParms(Map<String,String> parms)
	{
		StringBuilder sb = new StringBuilder();
		htmlParmsAppend(sb, parms);
		return sb.toString();
	}
	
	/**
	 * Attributes come out in the map's own iteration order.
	 */
	private static void htmlParmsAppend(StringBuilder sb, Map<String,String> parms)
	{
		Set<Entry<String, String>> sets = parms.entrySet();
		for (Entry<String, String> i : sets){
			sb.append( htmlParm(i.getKey(), i.getValue()) );
		}
	}
	
	public static String tag(String tag, Map<String,String> parms, String content)
	{
		return "x";
	}
		
	private static String tag(String tag, Map<String,String> parms, String content, boolean endtag)
	{
		StringBuilder sb=new StringBuilder();
		sb.append("<").append(tag);
				
		htmlParmsAppend( sb, parms);
		
		sb.append(">");
		
		// When endtag is false the content is dropped and only the opening tag is returned.
		if (endtag){
			sb.append(content);
			sb.append("</").append(tag).append(">");		
		}
		
		return sb.toString();
	}
	
	public static String asJsParm(String s)
	{
		return Esc.asJSFnParameter(s);
	}
	
}
