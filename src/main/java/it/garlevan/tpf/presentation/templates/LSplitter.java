/*
 * Walks the fields of a string split on one separator character, keeping only a cursor and the
 * bounds of the current field. split stores the text and rewinds; each getNext finds the next
 * field, which retrieve, retrieveLowerCase and retrieveInt then read. For "a||b" on '|', the calls
 * give "a" (true), "" (true), then "b" (false).
 */
package it.garlevan.tpf.presentation.templates;

import it.garlevan.tpf.U;

public class LSplitter {
	String myText = "";
	int i = 0;
	int st = 0;
	int lStart = 0;
	int lLen = 0;
	int cbLen = 0;
	char SEP = '|';

	public final void split(String text, char separator) {
		myText = text;
		SEP = separator;
		reset();
	}
	
	private void reset() {
		st = 0;
		lStart = 0;
		lLen = 0;
		cbLen = myText.length();		
	}
	
	public final boolean getNext() {
		i = st;
		while (i < cbLen) {
			if (myText.charAt(i) == SEP) {
				lStart = st;
				lLen = i - st;
				st = i + 1;
				return true;
			}
			i++;
		}
		// The last field is still loaded when false is returned, so read it before stopping.
		lStart = st;
		lLen = cbLen - st;
		st = cbLen;
		return false;
	}
	
	public final String retrieve() {
		if (lLen == 0) return "";
		char[] chars = new char[lLen];
		i = 0;
		while (i < lLen) {
			chars[i] = myText.charAt(lStart+i);
			i++;
		}
		return new String(chars);
	}

	public final String retrieveLowerCase() {
		if (lLen == 0) return "";
		char[] chars = new char[lLen];
		i = 0;
		while (i < lLen) {
			char c = myText.charAt(lStart+i);
			// ASCII fast path: adding 32 maps 'A'..'Z' to 'a'..'z'.
			if (c >= 'A' && c <= 'Z') {
				c += 32;
			}
			else if (c > 127) {
				c = Character.toLowerCase(c);
			}
			chars[i] = c;
			i++;
		}
		return new String(chars);
	}
	
	public final int retrieveInt( ) {
		return U.cintFast(myText, lStart, lLen);		
	}
}
