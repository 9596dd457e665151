/*
 * Builds the JavaScript drawSlaChart call for one series, with the width, colour and data accessor
 * taken from the chart parameters.
 */
package it.garlevan.app.queuemetrics.caricamento.dynPage.PageCharts;

import java.io.Serializable;

public class Chart_SLA extends QmPageChart implements Serializable {

  @Override
  public String getJavaScript_inner() throws QmPageChartException {
    // An empty parameter throws, so the caller gets a JavaScript comment line rather than a broken
    // call.
    checkParameters(new String[] {"w","c1","d1t","d1x","d1y"} );

    String rtid = getRelatedTableId();
    StringBuffer sb = new StringBuffer();

    // A d1t of d selects getData, for example getData('7', 1, 3).
    sb.append("drawSlaChart( 'pic").
        append(rtid).
        append("', ").
        append("'").
        append(getParmS("w")).
        append("', ").
        append("'#").
        append(getParmS("c1")).
        append("', ").
        append(getDataAccessor(getParmS("d1t"), getParmI("d1x"), getParmI("d1y"))).
        append(" ); ");

    return sb.toString();
  }


}
