/*
 * Builds HTML markup strings for form inputs, dropdowns, buttons, links, images and a grid layout,
 * and returns each as a string without writing it anywhere. Inputs read their current value by
 * control name from the context held in oC. Dropdowns take their keys and labels either from the
 * decoder in oD or from columns of an LTable. Disabled text inputs and dropdowns also emit a
 * hidden input with the same name and id, so the value is still submitted. Buttons, active labels
 * and image buttons call a page script function startTransaction(transaction, form), which the
 * page has to define.
 */
package it.garlevan.tpf.presentation.html;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;

/** Generates HTML form components. */
public class HtmlGenerator
{
 /**
  * Read by control name in drawText, drawCombo, hidden, textArea and checkBox, so it must be set
  * before any of those are called.
  */
 LContext         oC   = null;
 /**
  * Used only by the combo overload that takes a dictionary name.
  */
 LDecoder   oD   = null;
//..............................................................................
 public HtmlGenerator(LContext p_context, LDecoder p_decoder)
 {
  oC = p_context;
  oD = p_decoder;
 }
//..............................................................................
 private String drawText(String s_type, String p_stName, boolean p_boEnabled, String p_stStyle, int p_iMaxLen)
 {
  final String stNoHtml = "";
  String stTag = stNoHtml;
  String stName    = p_stName;
  String stId      = p_stName;
  // The value is read from the context under the control's own name and passed through
  // XssFilter.encodeToHtml; the same encoded string is reused for the hidden copy below.
  String stValue   = XssFilter.encodeToHtml(oC.getS(p_stName));
  // Browsers do not submit disabled inputs, which is why a disabled field is followed by a hidden
  // input carrying the same name and value.
  String stReadOnly = p_boEnabled ? "" : " disabled='' ";
  // An empty style string produces no STYLE attribute at all, rather than an empty one.
  String stStyle = (p_stStyle.length() > 0) ? (" STYLE=\"" + p_stStyle + "\" ") : "";

  // Creates the tag
  stTag += "<INPUT CLASS='Input'\n"
         + "   TYPE='" + s_type + "'\n"
         + "   NAME=\"" + stName  + "\"\n"
         + "     ID=\"" + stId    + "\"\n"
         + "   VALUE=\"" + stValue + "\"\n"
         + "   MAXLENGTH='" + p_iMaxLen + "'\n";
  // Style
  stTag += "   " + stStyle + stReadOnly + ">\n";

  // If disabled, draw hidden field
  if( !p_boEnabled )
   stTag += simpleHidden(p_stName, stValue);

  return stTag;
 }
//..............................................................................
 public String textBox(String p_stName, boolean p_boEnabled, String p_stStyle, int p_iMaxLen)
 { return drawText("textbox", p_stName, p_boEnabled, p_stStyle, p_iMaxLen); }
//..............................................................................
 public String password(String p_stName, boolean p_boEnabled, String p_stStyle, int p_iMaxLen)
 { return drawText("password", p_stName, p_boEnabled, p_stStyle, p_iMaxLen); }
//..............................................................................
 public String simpleHidden(String p_stName, String p_stContent)
 {
  // Writes p_stContent exactly as given; the callers in this class pass a value that has already
  // been through encodeToHtml.
  String stTag = "<INPUT TYPE='hidden'\n";
  stTag += "  NAME=\"" + p_stName + "\"\n";
  stTag += "    ID=\"" + p_stName + "\"\n";
  stTag += "  VALUE=\"" + p_stContent + "\">\n";
  return stTag;
 }
//..............................................................................
 public String combo(String p_stName, boolean p_boEnabled, String p_stStyle, String p_stDictName, String p_stInitVal)
 { return drawCombo(p_stName, p_boEnabled, p_stStyle, oD.keysAsArrayList(p_stDictName), oD.valuesAsArrayList(p_stDictName), p_stInitVal); }
//..............................................................................
 public String combo(String p_stName, boolean p_boEnabled, String p_stStyle, LTable p_ltDict, int p_iKeyColumn, int p_iValueColumn, String p_stInitVal)
 {
  // Builds two parallel lists, so index x holds the key and the label of the same table row.
  ArrayList<String> stKeys = new ArrayList<String>();
  ArrayList<String> stValues = new ArrayList<String>();

  // A table with zero rows gives a SELECT with no OPTION elements.
  for( int x=0; x<p_ltDict.numRows(); x++ )
  {
   stKeys.add( p_ltDict.getS(x, p_iKeyColumn) );
   stValues.add( p_ltDict.getS(x, p_iValueColumn) );
  }

  return drawCombo(p_stName, p_boEnabled, p_stStyle, stKeys, stValues, p_stInitVal);
 }
//..............................................................................
 public String drawCombo(String p_stName, boolean p_boEnabled, String p_stStyle, ArrayList<String> p_vKeys, ArrayList<String> p_vValues, String p_stInitVal)
 {
  StringBuilder sbTag = new StringBuilder();
  String stName  = p_stName;
  String stId    = p_stName;
  // A context value that is blank after trimming is replaced by p_stInitVal. For example, a
  // context value of "  " with an initial value of "IT" preselects the option whose key is "IT".
  String stValue = oC.getS(p_stName);
  String stReadOnly = p_boEnabled ? "" : " disabled='' ";
  String stStyle = (p_stStyle.length() > 0) ? (" STYLE=\"" + p_stStyle + "\" ") : "";

  // Initial value
  if( stValue.trim().isEmpty() )
   stValue = p_stInitVal;

  // Creates the tag
  sbTag.append("<SELECT CLASS='Input'\n")
                 .append(" NAME=\"").append(stName).append("\"\n")
                 .append("    ID=\"").append(stId).append("\"\n")
                 .append(stReadOnly).append(stStyle).append(">").append("\n");

  // Loop on elements
  for( int x=0; x<p_vKeys.size(); x++ )
  {
   // p_vValues must be at least as long as p_vKeys, otherwise get throws
   // IndexOutOfBoundsException; any extra labels are ignored.
   String stKey = p_vKeys.get(x);
   String stItemValue   = p_vValues.get(x);

   String stSelected = "";
   // Matching ignores case, and every key that matches is marked, so duplicate keys can each end
   // up SELECTED.
   if( stValue.equalsIgnoreCase(stKey) ) stSelected = " SELECTED ";

   sbTag.append("  <OPTION VALUE=\"").append(stKey).append("\" ").append(stSelected).append(">").append(stItemValue).append("</OPTION>").append("\n");
  }

  // Close the tag
  sbTag.append("</SELECT>\n\n");

  // If disabled, draw hidden field
  if( !p_boEnabled )
   sbTag.append( simpleHidden(p_stName, XssFilter.encodeToHtml(stValue)) );

  // When the control is disabled, the hidden field carries the effective selection, so the initial
  // value is submitted even if the context entry was blank.
  return sbTag.toString();
 }
//..............................................................................
 public String button(String p_stButtonLabel, boolean p_boEnabled, String p_stStyle, String p_stTransName, String p_stForm)
 {
  // The transaction and form names go inside single-quoted JavaScript arguments of the click
  // handler.
  String stOnClick = "startTransaction('" + p_stTransName + "', '" + p_stForm + "');";
  // The first argument becomes the button's CLASS attribute, not its input type.
  return drawButton("actButton", p_stButtonLabel, p_boEnabled, p_stStyle, stOnClick);
 }
//..............................................................................
 public String buttonScript(String p_stButtonLabel, boolean p_boEnabled, String p_stStyle, String p_stScript)
 { return drawButton("actButton", p_stButtonLabel, p_boEnabled, p_stStyle, p_stScript); }
//..............................................................................
 public String drawButton(String s_type, String p_stButtonLabel, boolean p_boEnabled, String p_stStyle, String p_stOnClick)
 {
  String stReadOnly = p_boEnabled ? "" : " disabled='' ";
  String stStyle = (p_stStyle.length() > 0) ? (" STYLE=\"" + p_stStyle + "\" ") : "";

  String stTag = "";

  // Creates the tag
  stTag += "<INPUT TYPE='button'\n"
       + "    CLASS='" + s_type + "'\n"
       + "    VALUE=\"" + p_stButtonLabel + "\"\n"
       + "    onClick=\"" + p_stOnClick + "\"\n"
       + "    " + stReadOnly + " " + stStyle + ">\n\n";

  return stTag;
 }
//..............................................................................
 public String activeLabel(String p_stContent, boolean p_boEnabled, String p_stTransName, String p_stForm)
 {
  // Wraps the content in an activeLabel span, then delegates the linking decision to
  // drawActiveLabel.
  String stHtml = "<SPAN CLASS='activeLabel'>" + p_stContent + "</SPAN>";
  return drawActiveLabel(stHtml, p_boEnabled, p_stTransName, p_stForm);
 }
//..............................................................................
 public String drawActiveLabel(String stHtml, boolean p_boEnabled, String p_stTransName, String p_stForm)
 {
  String stTag = "";

  // When enabled, the markup is wrapped in an anchor whose javascript: href starts the
  // transaction. When disabled, the same markup is returned with no link, so it shows but cannot
  // be clicked.
  if( p_boEnabled )
  {
   stTag += "\n<a href=\"javascript:startTransaction('" + p_stTransName + "', '" + p_stForm + "');\">";
   stTag += stHtml;
   stTag += "</a>\n\n";
  }
  else stTag += stHtml;

  return stTag;
 }
//..............................................................................
 public String drawActiveLabelLink(String stHtml, boolean p_boEnabled, String p_stHRef)
 {
  String stTag = "";

  // Same enabled and disabled rule as drawActiveLabel, but with an ordinary href instead of a
  // transaction call.
  if( p_boEnabled )
  {
   stTag += "\n<a href=\"" + p_stHRef + "\">";
   stTag += stHtml;
   stTag += "</a>\n\n";
  }
  else stTag += stHtml;

  return stTag;
 }
//..............................................................................
 public String drawActiveSpan(String p_stLabel, boolean p_boEnabled, String p_stCssClass, String p_stTransName, String p_stForm)
 {
  // An empty label yields an empty string, so no empty anchor is left on the page.
  if( p_stLabel.isEmpty() )
   return "";

  String stTag = "";

  if( p_boEnabled )
  {
   stTag += "\n<A class='" + p_stCssClass + "' href=\"javascript:startTransaction('" + p_stTransName + "', '" + p_stForm + "');\">";
   stTag += p_stLabel;
   stTag += "</A>\n\n";
  }
  else
  {
   // The disabled form keeps the anchor and its CSS class but has no href, so it looks the same
   // and does nothing when clicked.
   stTag += "\n<A class='" + p_stCssClass + "' ";
   stTag += ">";
   stTag += p_stLabel;
   stTag += "</A>\n\n";
  }

  return stTag;
 }
//..............................................................................
 public String hidden(String p_stName)
 {
  // Unlike simpleHidden, this reads the value from the context by name and encodes it before
  // writing.
  String stValue = XssFilter.encodeToHtml(oC.getS(p_stName));
  return simpleHidden(p_stName, stValue);
 }
//..............................................................................
 /**
   Receives an array of cell contents, and lays them out in a table with
   "p_iColumns" columns; empty trailing cells are filled with a blank.
  */
 public String layoutManager(ArrayList<String> p_vHtml, String p_stStyle, int p_iColumns)
 {
  StringBuilder sbCode = new StringBuilder();

  int y = 0;
  // iItem keeps advancing across rows, so the items fill the grid left to right and then top to
  // bottom.
  int iItem = 0;
  int iElements = p_vHtml.size();
  // This is a ceiling division. For example, 7 items in 3 columns gives 2 rows plus 1 for the
  // remainder, so 3 rows, and the last row holds one item and two blank cells. A column count of
  // zero throws ArithmeticException.
  int cy  = iElements / p_iColumns;
  if( (iElements % p_iColumns) > 0 )  cy++;

  // Table start
  sbCode.append("\n")
        .append("<table border=0>").append("\n");

  // Loop over the elements
  for( y=0; y<cy; y++ )
  {
   sbCode.append("<tr>").append("\n");

   // Each row always gets exactly p_iColumns cells; once the items run out, the cells are padded
   // with &nbsp;.
   for( int x = 0; x<p_iColumns; x++ )
   {
    // Column start
    sbCode.append(" <td style=\"").append(p_stStyle).append("\">").append("\n");

    // Content
    if( iItem >= iElements )
    { sbCode.append("&nbsp;"); }
    else
    { sbCode.append(p_vHtml.get(iItem++)); }

    // Column end
    sbCode.append(" </td>").append("\n");
   }

   // Row end
   sbCode.append("</tr>").append("\n");
  }

  // Table end
  sbCode.append("</table>").append("\n\n");

  // Return
  return sbCode.toString();
 }
//..............................................................................
 public String drawImage(String p_stSrc, String p_stAlt, boolean p_boEnabled, String p_stCssClass, String p_stStyle, String p_stHref)
 {
  // An empty source returns an empty string, so no broken IMG tag is produced.
  if( p_stSrc.isEmpty() )
  { return ""; }

  String stTag   = "";
  String stStyle = "";
  String stReadOnly = p_boEnabled ? "" : " disabled='' ";

  // Parsing style
  if( p_stStyle.length() > 0 ) stStyle = " STYLE=\"" + p_stStyle + "\" ";

  // Creates the tag
  stTag += "<IMG CLASS='" + p_stCssClass + "' \n"
       + "     SRC=\""    + p_stSrc + "\" \n"
       + "     ALT=\""    + p_stAlt + "\" TITLE=\"" + p_stAlt + "\" \n"
       + "     BORDER='0' \n"
       + "    " + stReadOnly + " " + stStyle + ">";

  // The image is wrapped in a link only when it is enabled and an href was given; a disabled image
  // keeps only its disabled attribute.
  if( p_boEnabled && p_stHref.length() > 0 )
  {
   stTag = "<A HREF=\"" + p_stHref + "\">" + stTag + "</a>";
  }

  stTag += "\n\n";
  return stTag;
 }
//..............................................................................
 public String img(String p_stSrc, String p_stAlt, String p_stCssClass, String p_stStyle)
 {
  // Always enabled and given an empty href, so img never produces a link.
  return drawImage(p_stSrc, p_stAlt, true, p_stCssClass, p_stStyle, "");
 }
//..............................................................................
 public String imgButton(String p_stSrc, String p_stAlt, boolean p_boEnabled, String p_stStyle, String p_stTransName, String p_stForm)
 {
  // This javascript: URL becomes the HREF of the anchor that drawImage wraps around the image, so
  // clicking the image starts the transaction.
  String stOnClick = "javascript:startTransaction('" + p_stTransName + "', '" + p_stForm + "');";
  return drawImage(p_stSrc, p_stAlt, p_boEnabled, "imgButton", p_stStyle, stOnClick);
 }
//..............................................................................
 public String imgButtonJS(String p_stSrc, String p_stAlt, boolean p_boEnabled, String p_stStyle, String p_stScript)
 {
  // Prefixes the caller's script with javascript: so drawImage can use it as a link target.
  String stOnClick = "javascript:" + p_stScript;
  return drawImage(p_stSrc, p_stAlt, p_boEnabled, "imgButton", p_stStyle, stOnClick);
 }
//..............................................................................
 public String imgButtonRollOver(String p_stName, String p_stSrc, String p_stRollover, String p_stUserCode, boolean p_boEnabled, String stSlot, String p_stTransName, String p_stForm)
 {
  String stTag = "";

  // The name attribute is what MM_swapImage receives in order to find the image to swap on
  // mouse-over.
  String stImg = "<IMG src=\"" + p_stSrc + "\" border=0 name='" + p_stName + "'>";

  // Only an enabled button gets the rollover and the transaction link; a disabled one is the plain
  // image.
  if( p_boEnabled )
  {
   stTag =  "\n<A onMouseOver=\"MM_swapImage('" + p_stName + "','','" + p_stRollover + "',1)\" \n"
          + "    onMouseOut=\"MM_swapImgRestore()\"\n"
          + "    href=\"javascript:startTransaction('" + p_stTransName + "', '" + p_stForm + "');\">\n"
          + stImg + "\n"
          + "</A>\n\n";
  }
  else stTag = stImg;

  return stTag;
 }
//..............................................................................
 public String textArea(String p_stName, boolean p_boEnabled, String p_stStyle, int p_iLines)
 {
  String stId    = p_stName;
  String stStyle = p_stStyle;
  // A disabled textarea uses READONLY rather than disabled, which browsers still submit, so no
  // hidden copy is emitted here.
  String stValue = XssFilter.encodeToHtml(oC.getS(p_stName));

  // Style
  String stReadOnly = p_boEnabled ? "" : " READONLY ";

  // Tag
  String stTag = "\n"
            + "<TEXTAREA\n"
            + " CLASS='Input'\n"
            + " name='" + p_stName + "' "
            + "  ID=\"" + stId + "\"\n"
            + " style=\"" + stStyle + "\" "
            + stReadOnly + "\n"
            + "  >" + stValue + "</TEXTAREA>\n\n";

  return stTag;
 }
//..............................................................................
 public String checkBox(String p_stName, String p_stStyle)
 {
  String stChecked = "";
  String stValue = "";
  // A name defined in the context means checked, with a stored value of "1"; otherwise the box is
  // unchecked and the value is empty.
  if( oC.defined(p_stName) )
  { stValue = "1";  stChecked = " CHECKED "; }

  // The visible checkbox is named with the prefix checkbox_. Its onclick writes '1' or '' into the
  // hidden input that holds the real name, so the value submitted under p_stName is either "1" or
  // empty.
  String stTag = "<INPUT TYPE='CHECKBOX' \n" +
                 "       CLASS='Input'\n" +
                 "        NAME='checkbox_" + p_stName + "' \n" +
                 "         ID='checkbox_" + p_stName + "' \n" +
                 "      style=\"" + p_stStyle + "\" " + stChecked +
                 "    onclick=\"javaScript:document.getElementById('" + p_stName + "').value=(this.checked ? '1':'')\" \n" +
                 ">\n" +
                 " <INPUT TYPE='hidden' \n" +
                 "       NAME='" + p_stName + "' \n" +
                 "         ID='" + p_stName + "' \n" +
                 "      VALUE='" +  stValue + "'> \n\n";
  return stTag;
 }
//..............................................................................
}
