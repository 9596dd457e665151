/*
 * Builds the JavaScript drawPieChart call for one series, with the width, colour and data accessor
 * taken from the chart parameters.
 */
package it.garlevan.app.queuemetrics.caricamento.dynPage.PageCharts;

import java.io.Serializable;

public class Chart_Pie extends QmPageChart implements Serializable {

  @Override
  public String getJavaScript_inner() throws QmPageChartException {
    checkParameters(new String[] {"w","c1","d1t","d1x","d1y"} );
    String rtid = getRelatedTableId();
    StringBuilder sb = new StringBuilder();


    // With table id 7, w 300, c1 ff0000, d1t n, d1x 0 and d1y 2, this yields drawPieChart( 'pic7',
    // '300', '#ff0000', getDataN('7', 0, 2)  );.
    sb.append("drawPieChart( 'pic").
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
