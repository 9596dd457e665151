/*
 * Provider contract returning recordings as rows of URL and file name.
 */
package it.garlevan.app.queuemetrics.callListen.listeners.thirdparty;

public interface EnswitchRecording
{
    public String[][] getUrls(String eswServer, String eswUsername, String eswPassword, String stAstClid);
}
