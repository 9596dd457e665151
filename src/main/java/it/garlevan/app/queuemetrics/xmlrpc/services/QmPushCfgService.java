/*
 * Applies a configuration sent as JSON and reports what was done. fromJson takes the context and
 * decoder from the HTTP session, revalidates the caller, then reads the user. It parses the "data"
 * parameter, reads the current configuration from the database and compares the two under the
 * configured synchronizer mode. The resulting action set is committed, the database is read again,
 * and the input text plus an OutputObject are returned. There is no catch, so any exception
 * reaches the caller.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;
import ch.garlevan.app.queuemetrics.synchronizer.committer.Committer;
import ch.garlevan.app.queuemetrics.synchronizer.comparator.SyncComparator;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.dbreader.DbReader;
import ch.garlevan.app.queuemetrics.synchronizer.syncutilities.SyncUtilities;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Push a configuration into QueueMetrics
 */
public class QmPushCfgService extends AnyService {

    private final Logger logger = LoggerFactory.getLogger(QmPushCfgService.class);
    

    @Override
    public Logger getLogger() {
        return logger;
    }

    
    public Map fromJson() throws UserException, TechException, OptiLockException {

        // Context and decoder are read from the session before userAuthenticate, while the user is
        // read after it.
        HttpSession s = _request.getSession();
        LContext ctx = (LContext) s.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) s.getAttribute("TPF_DECODER");
        
        // Revalidate the operation
        userAuthenticate();          
        LUser user = (LUser) s.getAttribute("TPF_USER");
        // The real path of configuration.properties is handed to the committer as libdir.
        String libdir = _context.getRealPath("WEB-INF/configuration.properties");
        
        // Parse in the JSON configuration
        String actionListMessage = reqGetS("data");
        SConfiguration cfgToSync = SyncUtilities.getConfigurationFromJson(actionListMessage);
        
        // Read from the database
        SConfiguration cfgFromDb = DbReader.readDb(_conn, _props);      
          
        OutputObject output = new OutputObject();
        
        // The mode comes from a property and defaults to CREATEONLY_USR. Mode.valueOf throws
        // IllegalArgumentException for a name outside the enum, before anything is committed.
        String synchronizerMode = _props.getS("default.synchronizer_mode", "CREATEONLY_USR");
        
        // Perform the actual comparison
        output.actionSet = SyncComparator.compare(_conn, cfgFromDb, cfgToSync, SyncComparator.Mode.valueOf(synchronizerMode), _props);
                
        // Execute the action list, which has been prepared by the comparator.
        logger.error("Mode is "+ synchronizerMode);
        // setup must run before commit, because commit uses the connection, context, user and
        // decoder given to setup.
        Committer committer = new Committer();
        committer.setup(_conn, ctx, user, dec, _props, libdir, _context);
        committer.commit(output.actionSet);
   
        // Read again the configuration

        output.finalCfg = DbReader.readDb(_conn, _props);  
        // finalCfg is read again just above, after the commit, so it shows the stored state rather
        // than the requested one.
        output.message = "okay";
        logger.error("the following configuration was applied through QmPughCfgService by " + user.getNumericUserId()+output.finalCfg.treePrint());
        
        Map responseMap = new HashMap();
        // The raw JSON input is echoed under _datiIngresso next to the result object.
        responseMap.put("_datiIngresso", actionListMessage);
        responseMap.put("_result", output);

        return responseMap;
    }

    // =========================================================================
    // Output object
    // =========================================================================
    
    public static class OutputObject implements Serializable {
        /**
         * message starts empty, and finalCfg and actionSet stay null until fromJson fills them.
         */
        public String message = "";
        
        public SConfiguration finalCfg = null;
        public SActionSet actionSet = null;
    } 
    
}
