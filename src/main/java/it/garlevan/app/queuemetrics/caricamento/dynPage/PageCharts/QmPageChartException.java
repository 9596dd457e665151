package it.garlevan.app.queuemetrics.caricamento.dynPage.PageCharts;

/**
 * Exception to be thrown in case of problems when raising a graph
 */
public class QmPageChartException extends Exception {

  /** Error string message */
  String msg = "";

  /**
   * Build the message
   * @param e
   */
  public QmPageChartException(String e) {
    this.msg = e;
  }

  @Override
  public String toString() {
    // Returns only the message, without the class name, so generated script comments stay short.
    return msg;
  }
}
