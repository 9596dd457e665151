/*
 * Holds the state a call-listening plug-in works with: public fields for the call, the user, the
 * web base paths, the client IP and a database connection, each filled by its setter, plus a text
 * log. Call setCallId and setProperties before getAudioSystemParameters, because that method reads
 * both stServer and props.
 */
package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasePluggableListener {
    
    /**
     * Collects every message passed to log, one per line, so getLoggerOutput can return the whole
     * trace; each message also goes to the class logger at info level.
     */
    StringBuilder logger = null;
    private static Logger bLogger = LoggerFactory.getLogger(BasePluggableListener.class);

    public int         callStart = 0;
    public int           inUserId = 0;
    public LProperties props    = null;
    public String baseUrl		= "";
    public String baseQmWebapp	= "";
    public String stAgent       = "";
    public String stAstClid     = "";
    public String stClass       = "";
    public String stKeys        = "";
    public String stQueue       = "";
    public String stServer      = "";
    public boolean incoming     = true ;
    public String stUser        = "";
    public String clientIp      = "";
    public LUser obU            = null;
    public Connection conn      = null;
    
    public BasePluggableListener() {
        logger = new StringBuilder();
        log("Id: BasePluggableListener.java");
    }
    
    public void setCallId(QMUId qmid, 
            int   callStart, 
            String stQueue, 
            String stAgent, boolean incoming) {
        this.stServer   = qmid.getServer();
        this.stAstClid  = PUnqId.asPhysicalUid(qmid.getASTUId());
        this.stQueue    = stQueue;
        this.stAgent    = stAgent;
        this.callStart  = callStart;
        this.incoming  = incoming;
    }
    
    public void setProperties(LProperties props) {
        this.props = props;
    }
    
    /**
     * Copies the user's login, class, keys and numeric id into plain fields and also keeps the
     * user object itself.
     */
    public void setUser(LUser obU) {
        this.stUser     = obU.getLogin();
        this.stClass    = obU.getClasse();
        this.stKeys     = obU.getChiavi();
        this.inUserId   = obU.getNumericUserId();
        this.obU        = obU;
    }
    
    public void log(String pLog) {
        logger.append(pLog);
        logger.append("\n");
        bLogger.info( "log: {}", pLog );
    }
    
    public String getLoggerOutput() {
        return logger.toString();
    }
    
    public void setBaseUrl( String pBase ) {
        this.baseUrl = pBase;
    }
    
    public void setBaseWebapp( String pBase ) {
        this.baseQmWebapp = pBase;
    }
    
    public void setClientIp( String pip ) {
        this.clientIp = pip;
    }
    
    public void setConnectionTpf( Connection conn ) {
        this.conn = conn;
    }
    
    /**
     * Properties specific to the environment. When a server is set, the
     * "default." part of the parameter name is replaced by
     * "cluster.<server>.", e.g.:
     * 
     * cluster.myserver.xyz = ...
     */
    public String getAudioSystemParameters( String pParmName , String pParmDef ) {
        
        // no server: use the parameter as it is
        if( stServer.length() == 0 ) {
            // stServer starts empty, so until setCallId sets a non-empty server the name is looked
            // up unchanged.
            return props.getS(pParmName, pParmDef);
        } else {
            // override
            String modifiedVar = pParmName.replace(
                    "default.",
                    "cluster." + stServer + ".");
            
            // String.replace swaps every occurrence, so with server srv1 the name
            // default.audio.url becomes cluster.srv1.audio.url. A name without default. is looked
            // up as it is, and only the rewritten name is tried.
            return props.getS(modifiedVar, pParmDef);
        }
    }
}
