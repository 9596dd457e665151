/*
 * Holds a target host, a port and a mutable list of statements meant for that host. setHostInfo
 * empties the list, so it must be called before statements are added. Statements are added through
 * the live list that getCallActionStatements returns.
 */
package it.garlevan.app.queuemetrics.liveData.actions.webloader;

import java.util.ArrayList;
import java.util.List;

public class WebCallActionStatements
{
    private final List<WebCallActionStatement> callActionStatements = new ArrayList<WebCallActionStatement>();
    private String host = "";
    private int port;

    public void setHostInfo(String host, int port) {
        this.host = host;
        this.port = port;
        callActionStatements.clear();
    }
    
    public List<WebCallActionStatement> getCallActionStatements()
    {
        return callActionStatements;
    }
    
    public String getHost() {
        return host;
    }
    
    public int getPort() {
        return port;
    }
}
