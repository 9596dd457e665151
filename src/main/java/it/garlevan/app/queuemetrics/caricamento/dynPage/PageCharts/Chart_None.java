/*
 * Emits no drawing code, so getJavaScript yields only an empty try-catch wrapper.
 */
package it.garlevan.app.queuemetrics.caricamento.dynPage.PageCharts;

import java.io.Serializable;

public class Chart_None extends QmPageChart implements Serializable {

  @Override
  public String getJavaScript_inner() throws QmPageChartException {
      return "";
  }


}
