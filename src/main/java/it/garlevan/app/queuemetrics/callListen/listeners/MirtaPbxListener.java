/*
 * Asks a MirtaConsole, created once in init, for the recording of the current call and exposes it
 * as at most one result row. Whichever of _isCallPresent or _getCallUrls runs first calls search.
 * Both log and swallow its TechException, so on failure callers get an empty table. reset clears
 * the cached row and allows a new lookup.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import ch.garlevan.app.queuemetrics.platform.pbxs.MirtaConsole;

import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener that asks the Mirta PBX console for the recording
 * of the given call.
 */
public class MirtaPbxListener extends PluggableListener {
    private boolean hasSearched = false;
    MirtaConsole console = null;

    
    LTable ltR = new LTable();
    private static final Logger logger = LoggerFactory.getLogger(MirtaPbxListener.class);

    
    @Override
    public void init() {
        try {
            console = new MirtaConsole();
            // If setup fails, console stays null; search then logs and returns without setting
            // hasSearched, so every later query logs again and finds nothing.
            console.setUp(this.obU, this.props, null);
        } catch (TechException ex) {
            logger.error("Cannot initialize Mirta console", ex);
            console = null;
        }
    }

    @Override
    public boolean _isCallPresent() throws TechException {
        if (!hasSearched) {
            try {
                search();
                
            } catch (TechException ex) {
                logger.error("", ex);
            }
        }

        return (ltR.numRows()>0);
    }

    @Override
    public LTable _getCallUrls() throws TechException {
        if (!hasSearched) {
            try {
                search();
                
            } catch (TechException ex) {
                logger.error("", ex);
            }
        }

        log(ltR.dump("Found"));
        return ltR;
    }

    @Override
    public void reset() {
        ltR = new LTable();
        hasSearched = false;
    }
    

    
    //
    // HELPERS
    
    private void search() throws TechException {
        if (this.console == null) {
            logger.error("Mirta console is not available, cannot search for call recording");
            return;
        }
        // The console lookup is keyed by server and call id; if it throws, hasSearched stays false
        // and the next call tries again.
        PServer server = new PServer(this.stServer);
        String file = this.console.findCallRecording(server, this.stAstClid);
        log("Searching for file at: " + file);
        
        if (!file.isEmpty()) {
            // Always row 0: one call yields at most one recording, named by its call id, with the
            // location returned by the console as its URL and 0 in column 2.
            int nr = 0;
            ltR.putS(nr, 0, this.stAstClid);
            ltR.putS(nr, 1, file);
            ltR.putI(nr, 2, 0);
        }
        logger.info("MirtaPbxListener is searching at {} : found {} files", 
                file,
                ltR.numRows()
        );
        
        hasSearched = true;
    }    
}
