/*
 * Builds the JavaScript drawMultiSeries call that draws two data series into the element named
 * 'pic' plus the related table id. Each series takes its own colour, label and data accessor from
 * the chart parameters.
 */
package it.garlevan.app.queuemetrics.caricamento.dynPage.PageCharts;

import java.io.Serializable;

public class Chart_MultiSeries extends QmPageChart implements Serializable {

  @Override
  public String getJavaScript_inner() throws QmPageChartException {
    // If any of these is empty this throws, and getJavaScript then returns a JavaScript comment
    // instead of a partial call.
    checkParameters(new String[] {"w","c1","d1t","d1x","d1y","d1l","c2","d2t","d2x","d2y","d2l"} );
    String rtid = getRelatedTableId();
    StringBuffer sb = new StringBuffer();


    // The d1l and d2l values go into getLabel unquoted, while w and the colours are quoted
    // strings.
    sb.append("drawMultiSeries( 'pic").
        append(rtid).
        append("', ").
        append("'").
        append(getParmS("w")).
        append("', ").
        append("'#").
        append(getParmS("c1")).
        append("', ").
        append("'#").
        append(getParmS("c2")).
        append("', ").
        append("getLabel(\"").
        append(rtid).
        append("\", ").
        append(getParmS("d1l")).
        append("), ").
        append("getLabel(\"").
        append(rtid).
        append("\", ").
        append(getParmS("d2l")).
        append("), ").
        append(getDataAccessor(getParmS("d1t"), getParmI("d1x"), getParmI("d1y"))).
        append(" , ").
        append(getDataAccessor(getParmS("d2t"), getParmI("d2x"), getParmI("d2y"))).
        append(" ); ");

    return sb.toString();
  }


}
