/*
 * Parses a "WIDTHxHEIGHT" string into two integers and writes them out as HTML width and height
 * attributes. setSize tries the first string and falls back to the second; if neither matches,
 * both values stay 0.
 */
package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.tpf.U;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScreenSize {

	int width=0;
	int height=0;
	
	private Pattern patWidthXHeight; 
	
	public ScreenSize() {
		// Ignoring case lets "X" work as the separator too. The anchors require the whole string
		// to match, so "800X600" matches but " 800x600" does not.
		patWidthXHeight =  Pattern.compile("^(\\d+)x(\\d+)$",Pattern.CASE_INSENSITIVE); 
	}
	
	
	public void setSize(String widthxHeight, String widthXheight) {
		// Reset first, so a failed parse gives 0 instead of an earlier size.
		width=0;
		height=0;
		if (!setScreen(widthxHeight) ) {
			setScreen(widthXheight);
		}
		
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	private boolean setScreen(String _widthxHeight) {
		boolean b=false;
		Matcher mat = patWidthXHeight.matcher(_widthxHeight);
		if (mat.matches() ) {
			b=true;
			
			width =U.cint( mat.group(1) );
			height =U.cint( mat.group(2) );
		}
		return b;
	}
	
	
	public static String genSize(String widthxHeight, String widthXheight) {
		ScreenSize s = new ScreenSize();
		s.setSize(widthxHeight, widthXheight);
		
		// Example: "1024x768" gives ` width="1024" height="768" `, with surrounding spaces so it
		// can be placed inside a tag.
		return " width=\""+s.getWidth()+"\" height=\""+s.getHeight()+"\" ";
	}


}
