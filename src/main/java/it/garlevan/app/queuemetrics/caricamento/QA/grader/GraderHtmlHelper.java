package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.HtmlGenerator;

/**
 * All the HTML helpers are here
 */
public class GraderHtmlHelper {
  /**
   * Draw the lines of elements
   * @param ltData table with values
   * @param nColLabel index of column with labels
   * @param nColCode index of column for code
   * @param nColValue value shown in the fields
   * @param sIDPrefix prefix of data fields
   */
  public static String drawElementLines(HtmlGenerator html, LTable ltData, int nColLabel, int nColCode, String nColValue, String sIDPrefix) {
    // One label and two input boxes are produced per table row, and each field id is sIDPrefix
    // plus the row's code.
    StringBuffer sb = new StringBuffer();
    for(int i=0; i < ltData.numRows(); i++) {
      addElementLine(sb, html, //
          ltData.getS(i, nColLabel), //
          sIDPrefix + ltData.getS(i, nColCode),//
          nColValue);
    }
    return sb.toString();
  }

  /* Add an element line in the reference table */
  private static void addElementLine(StringBuffer sb, HtmlGenerator html, String sLabel, String sFieldPrefix, String nColValue) {
    // The _min and _num suffixes match the request field names GraderTargets reads back.
    String minEl = sFieldPrefix+"_min";
    String numEl = sFieldPrefix+"_num";
    sb.append("");
    sb.append("<label for =\""+minEl+"\">").append(sLabel).append("</label>");
    // Both boxes start with the same nColValue and are 5 characters wide.
    sb.append("<div>").append(html.textBox(minEl, true, nColValue, 5)).append("</div>");
    sb.append("<div>").append(html.textBox(numEl, true, nColValue, 5)).append("</div>");
    sb.append("");
  }

}
