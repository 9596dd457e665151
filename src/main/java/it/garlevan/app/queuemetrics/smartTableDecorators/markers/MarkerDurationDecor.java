/*
 * Renders a right-aligned cell showing the row's integer value as an hours-minutes-seconds
 * duration. Its hover title is built from three row values: the title column, the user from
 * userAddColumn resolved against ltUsers, and the added date reformatted with the localized
 * "dateformat_completeshort" pattern. The whole title is escaped before going into a double-quoted
 * title attribute, so quotes or angle brackets in the data stay inside it.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.markers;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.StringEncoder;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

public class MarkerDurationDecor extends InternationalizedDecor {

  private int userAddColumn = 0;
  private int dateAddColumn = 0;
  private int titleColumn = 0;
  private LTable ltUsers = null;
  private LDecoder oDec = null;

  /**
   * Escapes the five characters that are special in HTML attribute text. Any other character
   * reaching encodeChar is copied unchanged.
   */
  private static final StringEncoder seTextToHtmlAttr = new StringEncoder("&<>\"'", true) {
    @Override
    public void encodeChar(StringBuilder buf, char c) {
      switch (c) {
        case '&':  buf.append("&amp;");  break;
        case '<':  buf.append("&lt;");  break;
        case '>':  buf.append("&gt;");  break;
        case '\"':  buf.append("&quot;");  break;
        case '\'':  buf.append("&#39;");  break;
        default: buf.append(c);
      }
    }
  };

  public MarkerDurationDecor(LDecoder oDec, int userAddColumn, int dateAddColumn, int titleColumn, LTable ltUsers) {
    this.userAddColumn = userAddColumn;
    this.dateAddColumn = dateAddColumn;
    this.titleColumn = titleColumn;
    this.ltUsers = ltUsers;
    this.oDec = oDec;
  }

  public String decorate(LTable curTable, int row, int col, String width)
          throws TechException {

    // The cell value is treated as a count of seconds for getHMSduration, the same unit
    // AgentMultipleStatusInfo passes after dividing milliseconds by 1000.
    int myvalue = curTable.getI(row, col);
    String decodeTime = dtl.getHMSduration(myvalue);

    String myTitle = curTable.getS(row,titleColumn);
    String myUser =  FA.decodificaDaLTable(curTable.getS(row,userAddColumn), ltUsers, 0, 2,false);
    // The added-date column is read with the fixed pattern yyyy-MM-dd HH:mm:ss. It is then shown
    // in the localized short format.
    Date myDate =  U.stringToDate(curTable.getS(row,dateAddColumn),"yyyy-MM-dd HH:mm:ss");

    // The three parts are joined with " - ". For example, title "Break", user "Ann" and the
    // formatted date give "Break - Ann - <date>".
    String cellTitle = myTitle +  " - " +  myUser + " - " + U.gtData(oDec.k("dateformat_completeshort"), myDate);

    return "  <td class='stData' "
      +
      " style='width: " + width + "; "
            +
      " text-align: right;' "
      +
      " title=\"" + seTextToHtmlAttr.process(cellTitle) + "\"" + ">" +
      decodeTime + "" + " </td>\n";
  }
}
