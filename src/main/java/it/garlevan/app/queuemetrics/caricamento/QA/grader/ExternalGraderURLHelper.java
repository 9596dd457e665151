package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * Helps in creating and checking the external call grading URL.
 */
public class ExternalGraderURLHelper {
  /**
   * Create the external grading URL
   */
  public static String generateURLForGrading(HttpServletRequest request, LProperties props, String callID, String formID, String startTSLong, String QueueName) {
    String URL = FA.getPublicQmBaseUrlWithSlash(request,props);
    URL = URL + "/qm_qa_gradecall.do";

    // startTSLong is in epoch seconds and is scaled to milliseconds for Date. The formatted string
    // is both sent and hashed, so the check later rehashes the received text, not the timestamp.
    String CallStartDate = U.gtData("yyyy-MM-dd.HH:mm:ss", new Date(U.clng(startTSLong) * 1000L));

    URL +=  "?QAE_astclid=" + callID;
    URL +=  "&QAE_queue=" + QueueName;
    URL +=  "&QAE_formId=" + formID;
    URL += "&QAE_CallStartDate=" + CallStartDate;
    // QAE_ID binds the four parameters together; changing any of them makes checkGradingURL return
    // false.
    URL += "&QAE_ID=" + generateHash(callID, formID, CallStartDate, QueueName);

    return URL;
  }

  /**
   * Check if the parameter are set correctly
   * @param oC coming from the actual request sent to qm_qa_gradecall.do
   */
  public static boolean checkGradingURL(LContext oC) {
    final String callID=oC.getS("QAE_astclid");
    final String formID=oC.getS("QAE_formId");
    final String CallStartDate=oC.getS("QAE_CallStartDate");
    final String QueueName=oC.getS("QAE_queue");
    final String ID=oC.getS("QAE_ID");
    final String CheckID =  generateHash(callID, formID, CallStartDate, QueueName);
    // Exact string equality with the hash recomputed from the received parameters.
    return ID.compareTo(CheckID) == 0;
  }

  /** Generate a hash to check that the parameters belong together. */
  private static String generateHash(String callID, String formID, String callStartTimeString, String QueueName) {
    // Decimal hashCode values concatenated in a fixed order, and negative values keep their minus
    // sign. For example, callID "1" and formID "2" begin the string with "4950".
    return ""+callID.hashCode()+formID.hashCode()+callStartTimeString.hashCode()+QueueName.hashCode();
  }

}
