package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.Tag;
import it.garlevan.tpf.presentation.html.XssFilter;

import java.util.ArrayList;

/**
 * This class generates various HTML tags. Field values are read from the context,
 * so a form's field can be drawn just by passing its name.
 */
public class QmHtmlGenerator extends HtmlGenerator
{
	/**
	 * The context and decoder are kept here as well as in the superclass, so every field value
	 * drawn below is read from this context.
	 */
	LContext oC=null;
	LDecoder oD=null;

	/**
	 * Initializates the html generator class.
	 */
	public QmHtmlGenerator(LContext cxt, LDecoder dec)
	{
		super(cxt, dec);

		this.oC=cxt;
		this.oD=dec;
	}

	/**
	 * Draws a single-line textbox
	 * @param type The HTML type
	 * @param name The tag name; will also be used as context value.
	 * @param enabled True if the field is enabled (if not, it will be a disabled field with a hidden copy)
	 * @param style CSS-compatible style string
	 * @param maxLen Maximum textbox length, in characters.
	 * @param autocomplete True to let the browser autocomplete the field
	 * @param modifier Extra attributes appended to the tag
	 * @return Valid html.
	 */
	private String drawTextbox(String type, String name, boolean enabled, String style, int maxLen, boolean autocomplete, String modifier)
	{
		// Only the value is HTML-encoded; name, type, style and modifier are inserted as given, so
		// callers must pass markup-safe strings.
		String value=XssFilter.encodeToHtml( oC.getS(name) );

		// A disabled input is not posted by the browser, so the hidden copy appended below carries
		// the value instead.
		String enab = enabled ? "" : " disabled='' ";
		String stl = (style.length()>0)?(" STYLE=\""+style+"\" "):"";
		// "new-password" rather than "off" is used to stop browsers filling in stored credentials.
		String autoComplete=autocomplete?" autocomplete=\"on\" ":" autocomplete=\"new-password\" ";
		// The ID equals the NAME, so two fields with the same name on one page share an ID.
		return "<INPUT CLASS='qm-input Input'\n"+
				"   TYPE='"+type+"'\n"+
				"   NAME=\""+name+"\"\n"+
				"     ID=\""+name+"\"\n"+
				"   VALUE=\""+value+"\"\n"+
				"   MAXLENGTH='"+maxLen+"'\n "+stl+enab+autoComplete+modifier+">"+
				( enabled? "" : simpleHidden(name,value) );
	}
	
	/**
	 * Renders a date-type input; autocomplete is always off here.
	 */
	public String datepicker(String name, boolean enabled, String style, int maxLen){
		return drawTextbox("date", name, enabled, style, maxLen, false, "");
	}

	/** Draws a single-line textbox
	 * @param name The field name, also used as context key.
	 * @param enabled True if enabled, false if disabled.
	 * @param style The CSS style to use for the field.
	 * @param maxLen The maximum number of characters allowed.
	 * @return Html valid tag.
	 */
	@Override
	public String textBox(String name, boolean enabled, String style, int maxLen)
	{
		// The type is "textbox", which browsers do not know and treat as a plain text input.
		return drawTextbox("textbox", name, enabled, style, maxLen, false, "");
	}
	
	/**
	 * Maxlength is fixed at 20; the min and max bounds go into the modifier as extra attributes.
	 */
	public String textBoxNum(String name, boolean enabled, String style, int min, int max)
	{
		return drawTextbox("number", name, enabled, style, 20, false, Str.str(" MIN='",min,"' MAX='",max,"' "));
	}

	/**
	 * Same as textBox, but lets the browser autocomplete.
	 */
	public String autocompletableTextBox(String name, boolean enabled, String style, int maxLen)
	{
		return drawTextbox("textbox", name, enabled, style, maxLen, true, "");
	}

	/** Draws a single-line password field
	 * @param name The field name, also used as context key.
	 * @param enabled True if enabled, false if disabled.
	 * @param style The CSS style to use for the field.
	 * @param maxLen The maximum number of characters allowed.
	 * @return Html valid tag.
	 */
	@Override
	public String password(String name, boolean enabled, String style, int maxLen)
	{
		return drawTextbox("password", name, enabled, style, maxLen, false, "");
	}

	/**
	 * Same as password, but lets the browser autocomplete.
	 */
	public String autocompletablePassword(String name, boolean enabled, String style, int maxLen)
	{
		return drawTextbox("password", name, enabled, style, maxLen, true, "");
	}

	/**
	 * Draws an hidden HTML tag with the given name and value.
	 * @param fieldName The field name, also used as ID.
	 * @param fieldValue The value, already HTML-safe.
	 * @return Html valid tag.
	 */
	@Override
	public String simpleHidden(String fieldName, String fieldValue)
	{
		// The value goes in as given with no encoding, so callers must pass it already
		// HTML-encoded, as drawTextbox and hidden do.
		return  "<INPUT TYPE='hidden'\n"+
				"  NAME=\""+fieldName+"\"\n"+
				"    ID=\""+fieldName+"\"\n"+
				"  VALUE=\""+fieldValue+"\">\n";
	}

	/** Draws a combobox with keyValue.
	 * @param name The field's name, also used as context key.
	 * @param enabled True if enabled, false if disabled.
	 * @param style The CSS style to apply to this tag.
	 * @param keysValues An APPLES string containing couples of key=value pairs, one pair on each
	 *			line, and keys and values separated by a equal '=' sign.
	 * @param defaultValue The default value, shown when no fields are selected.
	 * @return Valid HTML tag.
	 */
	@Override
	public String combo(String name, boolean enabled, String style, String keysValues, String defaultValue)
	{
		// Keys and values are read from the same decoder entry and matched by position.
		return drawCombo(name, enabled, style, oD.keysAsArrayList(keysValues), oD.valuesAsArrayList(keysValues), defaultValue);
	}

	/** Draws a combobox with keyValue, taking couples from an LTable field.
	 * @param name The field's name, also used as context key.
	 * @param enabled True if enabled, false if disabled.
	 * @param style The CSS style to apply to this tag.
	 * @param table The table which contains the keys and values to be used.
	 * @param keyField The field where the key is stored
	 * @param valueField The field where the visual value text is stored
	 * @param defaultValue The default value, if no options are selected
	 * @return Valid HTML tag.
	 */
	@Override
	public String combo(String name, boolean enabled, String style, LTable table, int keyField, int valueField, String defaultValue)
	{
		ArrayList keys= new ArrayList();
		ArrayList values= new ArrayList();

		// Each row adds one key and one value, so both lists always have the same length.
		for (int q=0; q<table.numRows(); q++){
			keys.add( table.getS(q, keyField) );
			values.add( table.getS(q, valueField) );
		}

		return drawCombo(name, enabled, style, keys, values, defaultValue);
	}
	
	/**
	 * Adds the onchange handler by rewriting the first "<SELECT " in the rendered combo. The
	 * handler is inserted unescaped inside double quotes.
	 */
	public String comboWithOnchange(String name, boolean enabled, String style, LTable table, int keyField, int valueField, String defaultValue, String onchange)
	{
		String q = combo(name, enabled, style, table, keyField, valueField, defaultValue);
		return Str.replace(q, "<SELECT ", "<SELECT onchange=\""+onchange+"\" ");
	}
	

	/** Actually draws a combobox with keyValue, getting the keys and the values from two arrays.
	 * @param name The field's name, also used as context key.
	 * @param enabled True if enabled, false if disabled.
	 * @param style The CSS style to apply to this tag.
	 * @param keys Array of strings containing all the keys
	 * @param values Array of strings containing all the values that are translations for the keys.
	 * @param defaultValue The default value, if no options are selected
	 * @return Valid HTML tag.
	 */
	@Override
	public String drawCombo(String name, boolean enabled, String style, ArrayList keys, ArrayList values, String defaultValue)
	{
		StringBuffer buf=new StringBuffer();

		// The value is compared with the raw keys before any encoding. It is encoded only when it
		// goes into the hidden copy.
		String value = oC.getS(name);
		String enab = enabled ? "" : " disabled='' ";
		String stl = (style.length()>0)?(" STYLE=\""+style+"\" "):"";

		// An empty or blank value falls back to defaultValue, so the default option is
		// preselected.
		if (value.trim().length()==0) value=defaultValue;

		// Create the combo box
		buf.append( "<SELECT CLASS='Input'\n")
			.append(" NAME=\"").append(name).append("\"\n")
			.append("    ID=\"").append(name).append("\"\n")
			.append(enab)
			.append(stl)
			.append(">\n");

		// Add fields and options
		for (int qq=0; qq<keys.size(); qq++)
		{
			// Keys and values are matched by index. If values is shorter than keys, get() throws
			// IndexOutOfBoundsException.
			String key=(String)keys.get(qq);
			String val=(String)values.get(qq);
			String sel="";

			// The match ignores case, so if several keys differ only by case, all of them are
			// marked SELECTED.
			if ( value.equalsIgnoreCase(key) ) sel=" SELECTED ";

			buf.append("  <OPTION VALUE=\"").append(Tag.safeHtmlParameterContent(key)).append("\" ").append(sel).append(">")
				.append(Tag.safeHtml(val))
				.append("</OPTION>\n");
		}

		buf.append("</SELECT>\n\n");

		// If the field is disabled, draw an hidden field as well.
		if (! enabled){
			// A disabled select is not posted by the browser, so the hidden field carries the
			// selected value, or the default.
			buf.append(simpleHidden(name,XssFilter.encodeToHtml(value)));
		}

		return buf.toString();
	}

	/** Draws a button that starts a transaction when it is pressed.
	 *
	 * @param name The button's label.
	 * @param enabled True if enabled, false if disabled.
	 * @param style The CSS style to apply to this tag.
	 * @param action The transaction to start when the button is pressed.
	 * @param argument The argument passed to the transaction.
	 * @return Valid HTML tag.
	 */
	@Override
	public String button(String name, boolean enabled, String style, String action, String argument)
	{
		// Action and argument go into a single-quoted JavaScript string inside a double-quoted
		// attribute, so they must not contain either quote.
		return drawButton("Q-button-primary",name, enabled, style, "startTransaction('"+action+"', '"+argument+"');");
	}
	
	public String button(String name, boolean enabled, String style, String action, String argument, String cssClass)
	{
		return drawButton(cssClass,name, enabled, style, "startTransaction('"+action+"', '"+argument+"');");
	}

	/** Draws a button that makes javascript call when it is pressed. This is a generic button.
	 *
	 * @param name The button's label.
	 * @param enabled True if enabled, false if disabled.
	 * @param style The CSS style to apply to this tag.
	 * @param javaScript The javascript to run when the button is pressed.
	 * @return Valid HTML tag.
	 */
	@Override
	public String buttonScript(String name, boolean enabled, String style, String javaScript)
	{
		return drawButton("Q-button-primary",name, enabled, style, javaScript);
	}
	
	public String buttonScript(String name, boolean enabled, String style, String javaScript, String cssClass)
	{
		return drawButton(cssClass,name, enabled, style, javaScript);
	}

	/** Draws a button that runs the given javascript when it is pressed. This is a generic button.
	 *
	 * @param cssClass The CSS class of the button.
	 * @param name The button's label.
	 * @param enabled True if enabled, false if disabled.
	 * @param style The CSS style to apply to this tag.
	 * @param javaScript The javascript to run when the button is pressed.
	 * @return Valid HTML tag.
	 */
	@Override
	public String drawButton(String cssClass, String name, boolean enabled, String style, String javaScript)
	{
		// The label and the script are inserted without encoding.
		return "" +
				"<INPUT TYPE='button'\n" +
				"    CLASS='"+cssClass+"'\n" +
				"    VALUE=\""+name+"\"\n" +
				"    onClick=\""+javaScript+"\"\n" +
				"    "+ (enabled ? "" : " disabled='' ") + " " +
				(style.length()>0 ? ( " STYLE=\""+style+"\" ") : "") + ">\n\n";
	}
	
	public String iconButton(String html, boolean enabled, String style, String action, String argument, String cssClass)
	{
		return drawIconButton(html,enabled,style, "startTransaction('"+action+"', '"+argument+"');", cssClass);
	}
	
	public String drawIconButton(String html, boolean enabled, String style, String javaScript, String cssClass)
	{
		// The added "return false" stops the button's default action, such as submitting an
		// enclosing form.
		return "<button class=\""+cssClass+"\" "+(enabled ? "" : "disabled")+" onclick=\""+javaScript+"; return false;\">"+html+"</button>";
	}



	/** Generates an 'active label', a HTML item that works like a button, but looks just
	 * like normal text, except it has a link applied to it. This is usually valuable
	 * in tables where you use small images to graphically display an 'enabled/disabled'
	 * status for flags: you like to have interactivity, but you don't like having a
	 * box drawn around an image.
	 *
	 * If 'active' is true, it draws the tag inside an anchor that is started via
	 * the Action/argument parameter pair. Otherwise, the content is return alone.
	 *
	 * @param content Html-valid code, like an image tag.
	 * @param active If true, the label is 'interactive'
	 * @param action The transaction to attach to the content
	 * @param argument The transaction's arguments
	 * @return Valid html.
	 */
	@Override
	public String activeLabel( String content, boolean active, String action, String argument)
	{
		// Wraps the content in an activeLabel span, then links it if active.
		return drawActiveLabel( "<SPAN CLASS='activeLabel'>"+content+"</SPAN>", active, action, argument);
	}


	@Override
	public String drawActiveLabel(String JS, boolean active, String action, String argument)
	{
		String ret="";

		if(active){
			ret+= "\n<a href=\"javascript:startTransaction('"+action+"', '"+argument+"');\">";
			ret+= JS;
			ret+= "</a>\n\n";
		}else{
			ret+= JS;
		}

		return ret;
	}

	@Override
	public String drawActiveLabelLink(String html, boolean active, String href)
	{
		String ret="";

		if(active){
			ret+= "\n<a href=\""+href+"\">";
			ret+= html;
			ret+= "</a>\n\n";
		}else{
			ret+= html;
		}

		return ret;
	}

	@Override
	public String drawActiveSpan(String content, boolean active, String cssClass,
			String action, String argument)
	{
		// Empty content gives no output at all, not even an empty anchor.
		if (content.length()==0) return "";
		
		String ret="";

		if(active){
			ret+= "\n<A class='"+cssClass+"' href=\"javascript:startTransaction('"+action+"', '"+argument+"');\">";
			ret+= content;
			ret+= "</A>\n\n";
		}else{
			// When inactive, the anchor has no href, so it keeps the CSS class but is not
			// clickable.
			ret+= "\n<A class='"+cssClass+"' >";
			ret+= content;
			ret+= "</A>\n\n";
		}

		return ret;
	}

	/** This method draws a hidden field, using the context to get the
	 * correct initial content for the field.
	 *
	 * @param fieldName The field name, also used as context key.
	 * @return Html valid tag.
	 */
	@Override
	public String hidden( String fieldName)
	{
		return  simpleHidden(fieldName, XssFilter.encodeToHtml(oC.getS(fieldName)) );
	}

	/** Draws a table, given strings already in HTML valid format.
	 *
	 * @param items An array list with items
	 * @param tdAttrs The CSS style for every &lt;TD&gt;&lt;/TD&gt; cell.
	 * @param itemsPerRow How many elements draw for each line
	 * @return Valid html.
	 */
	@Override
	public String layoutManager(ArrayList items, String tdAttrs, int itemsPerRow)
	{
		StringBuffer buf=new StringBuffer();

		int q=0;
		int n=items.size();
		// This is rounding up: 7 items at 3 per row make 2 full rows plus 1, giving 3 rows; the
		// last row is padded with two &nbsp; cells. An itemsPerRow of 0 throws
		// ArithmeticException.
		int numRows=n/itemsPerRow;
		if (n%itemsPerRow>0) numRows++;

		buf.append("\n<table border=0>\n");

		for (int r=0; r<numRows; r++){
			buf.append("<tr>\n");

			for (int i=0; i<itemsPerRow; i++){

				buf.append(" <td style=\"").append(tdAttrs).append("\">\n");

				if (q>=n)
					buf.append("&nbsp;");
				else
					buf.append((String)items.get(q++));

				buf.append(" </td>\n");
			}

			buf.append("</tr>\n");
		}

		buf.append("</table>\n\n");
		return buf.toString();
	}


	/** Draws an image, optionally wrapped in a link.
	 *
	 * @param src The image's URL
	 * @param alt The image's alternate content (or name)
	 * @param enabled True if it is an active button, false if only an image.
	 * @param imageClass The image's CSS class
	 * @param style The CSS style; it can be empty to use "as-is" image sizes
	 * @param link The link to open when clicking on it; can be an empty string to do not have a link.
	 *
	 * @return A valid html "image" tag
	 */
	@Override
	public String drawImage(String src, String alt, boolean enabled, String imageClass, String style, String link)
	{
		// An empty source gives no output, so the image and any link are skipped.
		if (src.length()==0) return "";
		
		String buf= "" +
			"<IMG CLASS='"+imageClass+"' \n"+
			"     SRC=\""+src+"\" \n" +
			"     ALT=\""+alt+"\" TITLE=\""+alt+"\" \n" +
			"     BORDER='0' \n" +
			"" +
			"    " + (enabled ? "" : " disabled='' ") + " "+
			(style.length()>0?( " STYLE=\""+style+"\" "):"") + ">";

		// When a link is given, the whole image is wrapped in the anchor. Alt and link are
		// inserted unencoded.
		if (link.length()>0)
			buf="<A HREF=\""+link+"\">"+buf+"</a>";

		return buf+"\n\n";
	}

	/** Simple image
	 *
	 * @param image the source
	 * @param alt The ALT text
	 * @param imageClass The CLASS, suggested to be something like 'background-imgYellow'
	 * @param style The style to be used for this image.
	 * @return A valid html "image" tag
	 */
	@Override
	public String img(String image, String alt, String imageClass, String style)
	{
		return drawImage( image, alt, true, imageClass, style, "");
	}

	/** Draws an image. The image is put inside an hyperlink, and the image
	 * itself should signify to be the button to be pressed to start the transaction.
	 *
	 * @param image Images source URL
	 * @param imagePressed The ALT text
	 * @param active The image is enabled
	 * @param action The transaction to start
	 * @param argument The transaction's arguments.
	 * @return A valid html "image" tag
	 */
	@Override
	public String imgButton(String image, String imagePressed, boolean active, String style, String action, String argument)
	{
		// The ALT/TITLE text is taken from imagePressed.
		return drawImage( image, imagePressed, active, "imgButton", style, "javascript:startTransaction('"+action+"', '"+argument+"');");
	}

	/** Draws an image. The image is put inside an hyperlink, and the image
	 * itself should signify to be the button to be pressed to run the javascript.
	 *
	 * @param image Images source URL
	 * @param imageOver The ALT text
	 * @param javaScript the javascript function to execute when the user pushes the button
	 */
	@Override
	public String imgButtonJS(String image, String imageOver, boolean active, String style, String javaScript)
	{
		return drawImage( image, imageOver, active, "imgButton", style, "javascript:"+javaScript);
	}
	
	/** Draws an image. The image is put inside an hyperlink, and the image
	 * itself should signify to be the button to be pressed to start the transaction.
	 *
	 * @param name The button name, will be used for the image onMouseOver change.
	 * @param imgNormal Images source URL
	 * @param imgOver Images over source URL
	 * @param imgPressed Images pressed source URL
	 * @param active The image is enabled
	 * @param action The transaction to start
	 * @param argument The transaction's arguments.
	 * @return A valid html "image" tag
	 */
	@Override
	public String imgButtonRollOver(String name, String imgNormal, String imgOver, String imgPressed, boolean active, String style, String action, String argument)
	{
		String b="";

		// imgPressed is never used. If inactive, only the plain image is returned.
		b+= "<IMG src=\""+imgNormal+"\" border=0 name='"+name+"'>";
		
		if (active){
			// The rollover relies on a page-level MM_swapImage function that finds the image by
			// its name attribute.
			b="\n<A onMouseOver=\"MM_swapImage('"+name+"','','"+imgOver+"',1)\" \n"+
				"    onMouseOut=\"MM_swapImgRestore()\"\n" +
				"    href=\"javascript:startTransaction('"+action+"', '"+argument+"');\">\n"+b+"\n</A>\n\n";
		}
		
		return b;
	}


	/** Draws a text area; its size is set through the style.
	 * 
	 * @param name Field name
	 * @param enabled True to be enabled
	 * @param style CSS style
	 * @param lines Not used.
	 * @return Valid html.
	 */
	@Override
	public String textArea(String name, boolean enabled, String style, int lines)
	{
		// READONLY is used instead of disabled, so the text is still submitted with the form.
		return "\n<TEXTAREA\n"+
			" CLASS='Input'\n"+
			" name='"+name+"'" +
			"   ID=\""+name+"\"\n"+
			" style=\""+style+"\" " +
			(enabled ? "" : " READONLY ")+"\n"+
			"  >"+XssFilter.encodeToHtml( oC.getS(name))+"</TEXTAREA>\n\n";
	}


	/** Draws a classic checkbox; a value defined in context means
	 * 'checked', otherwise it is 'unchecked'.
	 *
	 * @param name Field name
	 * @param style CSS style
	 * @return Valid html.
	 */

	@Override
	public String checkBox(String name, String style)
	{
		// Oddity: we need a value to represent true, choosing
		// 1/0, but on a checkbox if it is false it won't
		// appear at all. Another variable must be used. Another
		// issue is that, if we click, we must have a real
		// field value to save, not only the 'checked' and the
		// following onsubmit.

		String value="";
		// Any defined context value counts as checked, whatever its content.
		String chk="";

		// The hidden field holds "1" or "", so the posted field under the real name always exists,
		// even when unchecked.
		if ( oC.defined(name) ){
			value="1";
			chk=" CHECKED ";
		}

		// The checkbox gets a prefixed ID
		// because a doWebSubmit/collect_parameter() call
		// reads a field with the same ID as the NAME we
		// are posting. We pick it as the hidden's one.
		String b= "<INPUT TYPE='CHECKBOX' \n"+
			"       CLASS='Input'\n"+
			"        NAME='checkbox_"+name+"' \n"+
			"         ID='checkbox_"+name+"' \n"+
			"      style=\""+style+"\" "+chk+
			"    onclick=\"javaScript:document.getElementById('"+name+"').value=(this.checked ? '1':'')\" \n>\n"+
			" <INPUT TYPE='hidden' \n" +
			"       NAME='"+name+"' \n"+
			"         ID='"+name+"' \n" +
			"      VALUE='"+value+"'> \n\n";

		return b;
	}

}
