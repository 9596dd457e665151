package ch.garlevan.app.queuemetrics.svc.general;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Tiny utilities
 *
 */
public class TpfUtils {

	/**
	 * Decodes a URL-encoded string using UTF-8.
	 * @param urlEncoded a string to decode
	 * @return the decoded string, or null if the input is null
	 */
	static public String decodeURIComponent ( String urlEncoded ) {
		// UTF-8 by default; for example "a%20b+c" decodes to "a b c", since URLDecoder also turns
		// "+" into a space.
		return decodeURIComponent(urlEncoded,"UTF-8");
	}

	/**
	 * Decodes a URL-encoded string using the given encoding.
	 * @param urlEncoded a string to decode
	 * @param decoder the name of the encoding to use
	 * @return the decoded string, the unchanged string if the encoding is not supported, or null if the input is null
	 */
	static public String decodeURIComponent ( String urlEncoded, String decoder ) {
		if (urlEncoded ==null) {return null;}
		String decoded=null;

		try {
			decoded = URLDecoder.decode(urlEncoded, decoder);
		} catch (UnsupportedEncodingException e) {
			// An unknown encoding name gives back the input undecoded instead of throwing.
			decoded = urlEncoded;
		}

		return decoded;
	}

}
