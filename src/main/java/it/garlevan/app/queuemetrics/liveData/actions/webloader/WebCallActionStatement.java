/*
 * Immutable wrapper around one statement string; the protected no-argument constructor yields an
 * empty statement.
 */
package it.garlevan.app.queuemetrics.liveData.actions.webloader;

public class WebCallActionStatement {
    
    private final String statement;

    protected WebCallActionStatement() {
        statement = "";
    }
    
    
    public WebCallActionStatement(String st) {
        statement = st;
    }

    public String getStatement() {
        return statement;
    }
    
}
