package it.garlevan.app.queuemetrics.xmlrpc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XmlRssHelper {

	/** RSS date format */
	public static final String RSS_DATEFORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";
	
	/**
	 * toCharSequence exposes this live buffer. reset replaces it, which leaves earlier references
	 * on the old one.
	 */
	StringBuffer sb=new StringBuffer();
		
	public void reset() {
		sb=new StringBuffer();	
	}

	/**
	 * Add a simple string item <name>value</name> in the XML
	 */
	public void addItem(String name, String value) {
		addItem(name, value, "");		
	}
	
	/**
	 * Add a simple string item <name>value</name> in the XML 
	 * with the passed attributes
	 */
	public void addItem(String name, String value, String attrs) {
		sb.append('<').append(name);
		// attrs is written as given, without escaping, and must not be null.
		if (attrs.length()>0) sb.append(' ').append(attrs);
		sb.append('>');
		appendSanitized(value);
		sb.append('<').append('/').append(name).append('>').append('\n');
	}

	/**
	 * Adds a date element, given in seconds since the epoch
	 */
	public void addDate(String name, int nDate) {
		// Widen to long before multiplying. 2,000,000,000 × 1000 overflows int.
		long ldate=(long)nDate*1000;
		Date date=new Date(ldate);
		String s="-";
		try {
			SimpleDateFormat sfmt=null;
			// SimpleDateFormat is not thread-safe, so a new one is built per call. ENGLISH keeps
			// day and month names fixed, and the zone is the JVM default.
			sfmt=new SimpleDateFormat(RSS_DATEFORMAT, Locale.ENGLISH);
			s=sfmt.format(date);
		}
		catch (NullPointerException e) {
			s="?";
		}
		
		addItem(name, s);
	}


	/**
	 * Appends a XML-compatible display of the passed string
	 * with the important characters like '&','>', etc properly encoded
	 */
	private void appendSanitized(String s) {
		// s must not be null. Only the five XML predefined entities are escaped, and every other
		// character is copied unchanged.
		char[] s1=s.toCharArray();

		for (int i=0; i<s1.length; i++) {
			switch (s1[i]) {
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			default:
				sb.append(s1[i]);
			}
		}
	}
	
	public void appendString(String s) {
		// Text is appended raw, with no escaping.
		sb.append(s);
	}
	
	@Override
	public String toString() {
		return sb.toString();
	}

	public CharSequence toCharSequence() {
		return sb;
	}

}
