/*
 * Checked exception that carries a short status code, either one of the constants below or any
 * other string, which callers read back through getStatusCode.
 */
package it.garlevan.app.queuemetrics.liveData;

public class ActionPopupException extends Exception {
    public static final String ACTION_OK="OK";
    public static final String NO_ACTION="";
    public static final String GENERIC_ERROR="KO";
    public static final String WRONG_REGEXP_FORMAT="RX";
    public static final String WRONG_AGENT="WA";
    public static final String WRONG_EXTENSION="WX";
    public static final String PAUSE_REQUIRED="PR";
    public static final String GRANTS_UNAVAILABLE="NE";
    public static final String CANNOT_SEND_MESSAGE="AMI";

    /**
     * The only constructor always overwrites this default, so it never survives.
     */
    private String statusCode="KO";
    
    public ActionPopupException(String cod) {
        statusCode=cod;
    }
    
    public String getStatusCode()
    {
        return statusCode;
    }

}
