/*
 * Holds one parsed blog post in public fields read directly by the renderer, with helpers for the
 * shortened text, the URL-encoded title and the sorted tag list.
 */
package ch.garlevan.web.common.blog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class BlogEntry {

	public String id = "";
	public String titolo = "";
	public String data = "";
	public Set<String> tags = new java.util.HashSet<String>();
	public String testo = "";
	public int charLimit = 0;
	public Map<String, String> headers = new HashMap<>();

	public static BlogEntry build(String uid, String tit, String data, String tags, String text, int charLimit, Map<String, String> headers) {
		// Tags split on runs of whitespace, so "java  web" gives {java, web}; an empty tag string
		// gives the single tag "".
		String [] tag = tags.split ("\\s+");

		BlogEntry b = new BlogEntry ();
		b.id      = uid;
		b.data    = data;
		b.tags    = new HashSet<String>(Arrays.asList(tag));
		b.testo   = text;
		b.titolo  = tit;
		b.headers = headers;
		b.charLimit = charLimit;

		return b;
	}


	public String testoRidotto() {
		if (charLimit>0) {
			if (testo.length() <= charLimit) {
				return testo;
			}
			// charLimit counts chars: "abcdef" with limit 4 gives "abcd".
			return testo.substring(0, charLimit);
		}
		return testo;
	}

	public String titoloUrl() {
		String out;
		try {
			// Form encoding turns spaces into +, so "Ciao mondo" gives "Ciao+mondo".
			out = URLEncoder.encode(titolo, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			out = "-";
		}
		return out;
	}

	public String tags() {
		return tags.stream().sorted().collect(Collectors.joining(" "));
	}



}
