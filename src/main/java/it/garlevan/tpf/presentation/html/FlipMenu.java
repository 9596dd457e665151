package it.garlevan.tpf.presentation.html;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;

/**
 * Horizontal menu drawn as one table row. Each choice is a row of ltMenu (0 label, 1 href, 2
 * stUsrKey), and the active choice is the context value stored under stName.
 */
public class FlipMenu
{
 String         stName       = "";
 String         stCssClass   = "";
 LTable         ltMenu       = new LTable();  // stLabel, stHRef, stUsrKey
 boolean        boDescendingMode = false;
//..............................................................................
 public FlipMenu(String p_stName, String p_stCssClass)
 {
  stName     = p_stName;
  stCssClass = p_stCssClass;
 }
//..............................................................................
 public void addChoice(String label, String href, String stUsrKey)
 {
  // Appending at numRows keeps the choices in insertion order, which is also the order drawHtml
  // draws them.
  int idx = ltMenu.numRows();
  ltMenu.putS(idx, 0, label);
  ltMenu.putS(idx, 1, href);
  ltMenu.putS(idx, 2, stUsrKey);
 }
//..............................................................................
 public void addChoiceIfKey(LUser user, String stReqKey, String label, String href, String stUsrKey)
 {
  if( user.hasKey(stReqKey) )
  { addChoice(label, href, stUsrKey); }
 }
//..............................................................................
 /**
   This method adds menubar choices from a String matrix, which has the following structure:

   <pre>
   static private String[][] chMatrix =
   {
     // Authorization   |  title           |  href                | stUsrKey
     // -----------------------------------------------------------------------
     { "homePage"       , TXT.HOME_PAGE      , "Menu.jsp"           , "T0x1"                 },
     { "PagSchedaTecnica", TXT.INTRO         , "IntroTecnica.jsp?S=GDB_IntroTecnica&P=Intro" , "T0x1.T0x1"              },
     { "PagSchedaTecnica", TXT.DATATABLE     , "DataTableTecnica.jsp?S=GDB_DataTableTecnica&P=DatVersion", "T0x1.T0x1"              },
     { "PagSchedaTecnica", TXT.MSGSERVER     , "MsgServerTecnica.jsp?S=GDB_MsgTecnica&P=MsgServer" , "T0x1.T0x1"              },
     { "PagSchedaTecnica", TXT.CONNPOOL      , "ConnPoolTecnica.jsp?S=GDB_ConnPoolTecnica&P=DatConnPool" , "T0x1.T0x1"              }
   };
   </pre>

   Key is not as regular as a standard menu, because is "per columns" and not "per rows".
   The first version (the flat one) would be:
   <pre>
   static private String[][] chMatrix =
   {
     // Authorization   |  title           |  href                | stUsrKey
     // -----------------------------------------------------------------------
     { "T0x1"           , TXT.HOME_PAGE      , "Menu.jsp"           , "T0x1"                 },
     { "T0x1"           , TXT.INTRO         , "IntroTecnica.jsp?S=GDB_IntroTecnica&P=Intro" , "T0x1.T0x1"              },
     { "T0x1"           , TXT.DATATABLE     , "DataTableTecnica.jsp?S=GDB_DataTableTecnica&P=DatVersion", "T0x1.T0x1"              },
     { "T0x1"           , TXT.MSGSERVER     , "MsgServerTecnica.jsp?S=GDB_MsgTecnica&P=MsgServer" , "T0x1.T0x1"              },
     { "T0x1"           , TXT.CONNPOOL      , "ConnPoolTecnica.jsp?S=GDB_ConnPoolTecnica&P=DatConnPool" , "T0x1.T0x1"              }
   };
   </pre>

   State machine of the method:
   <ul>
     <li> 1: add every row whose authorization key the user has. At the first row the user
             lacks, remember the family of its stUsrKey and jump to state 2.
     <li> 2: add the rows of the remembered family whose authorization key the user has.
             At the first row of another family, jump to state 3.
     <li> 3: ignore the remaining rows.
   </ul>
  */
 public void addDescendingMenu(LUser user, String[][] chMatrix)
 {
  // Once set, drawHtml stops after the selected choice, so the menu shows only the entries up to
  // the current one.
  boDescendingMode = true;

  int iState      = 1;
  // This initial value is never compared: state 2 is entered only after the assignment below
  // overwrites it.
  String stSchedaTecnica = "-----";

  for( int x=0; x<chMatrix.length; x++ )
  {
   // Extract the values from the matrix
   final String stReqKey   = chMatrix[x][0];
   final String stLabel    = chMatrix[x][1];
   final String stHRef     = chMatrix[x][2];
   final String stUsrKey   = chMatrix[x][3];
   final String stTecnica  = getFamily(stUsrKey);

   // State 3 has no case, so the rows left after the family changes fall through the switch and
   // add nothing.
   switch( iState )
   {
    // 1: keep on scanning while the user has the key: insert it into the menu
    case 1:
     // The row whose key is missing is itself not added; only its family is carried into state 2.
     if( user.hasKey(stReqKey) )
     { addChoice(stLabel, stHRef, stUsrKey); break; }

     // The user lacks the key: remember this row's family and process it in state 2
     iState = 2;
     stSchedaTecnica = stTecnica;
     break;

    // 2: add the choices of the same family the user has a key for; the moment the family changes, jump to state 3
    case 2:
     // Families must be contiguous. With keys "A", "A.B", "A.C", "D.E", "A.F" and no key for
     // "A.B", the row "A.C" can still be added, "D.E" ends the scan, and "A.F" is never reached.
     if( stTecnica.equals(stSchedaTecnica) )
     { if( user.hasKey(stReqKey) ) addChoice(stLabel, stHRef, stUsrKey); }
     else iState = 3;
     break;

   } // switch( iState )
  }
 }
//..............................................................................
 private String getFamily(String stUsrKey)
 {
  // The family is the text before the first dot ("A.B" gives "A"). With no dot, or a dot at index
  // 0, the whole key is the family.
  int iIndex = stUsrKey.indexOf('.');
  if( iIndex > 0 )
   return stUsrKey.substring(0, iIndex);
  return stUsrKey;
 }
//..............................................................................
 public String drawHtml(LContext stUserCx)
 {
  StringBuilder sb = new StringBuilder();
  // Active choice
  String stActiveChoice = stUserCx.getS(stName);

  // HTML
  sb.append("<!-- FlipMenu '").append(stName).append("' -->\n");
  sb.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" class=\"").append(stCssClass).append("\">\n");
  sb.append("<tr>\n<td id=\"first\"> &nbsp; </td>\n");

  for( int x=0; x<ltMenu.numRows(); x++ )
  {
   String stLabel  = ltMenu.getS(x,0);
   String stHRef   = ltMenu.getS(x,1);
   String stUsrKey = ltMenu.getS(x,2);

   // The match ignores case, so "a.b" selects a choice keyed "A.B".
   if( stUsrKey.equalsIgnoreCase(stActiveChoice) )
   {
    sb.append("   <td nowrap id=\"selected\"><a href=\"").append(stHRef).append("\">").append(stLabel).append("</a></td>\n");
    if( boDescendingMode ) break;
   }
   else
   {
    // Unselected choices swap to class stCssClass + "on" on hover, e.g. "menu" becomes "menuon".
    // They restore an empty class on mouse out.
    sb.append(" <td nowrap>")
      .append("<a href=\"").append(stHRef).append("\" onmouseover=\"setCss(this, '")
      .append(stCssClass).append("on')\" onmouseout=\"setCss(this, '')\">")
      .append(stLabel).append("</a>")
      .append("</td>\n");
   }
  }
  // The 99% spacer cell takes the remaining width, which packs the choices to the left.
  sb.append("<td width=\"99%\" id=\"last\">&nbsp;</td>\n");
  sb.append("</tr>\n"
           +"</table>\n"
           +"\n");
  return sb.toString();
 }
//..............................................................................
}
