/*
 * Finds a call's recordings by listing files under one configured location, chosen per server, and
 * turns each file into a row with a streaming URL. Whichever of _isCallPresent or _getCallUrls
 * runs first calls search, and its rows in ltR are reused until reset. getFQCallUrls also puts
 * baseUrl in front of each URL.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This listener expects to find files (full-name) in a single, 
 * well-known directory. For examples, files like:
 * 
 *        call-1111.wav
 *        call-2222.wav
 *        ....
 * 
 * Also, upload and other sort of file-change management is not
 * performed at all by this listener. 
 * 
 */
public class LocalFiles extends PluggableListener {

    LTable ltR = new LTable();
    boolean hasSearched = false;
    private static final Logger logger = LoggerFactory.getLogger(LocalFiles.class);


    public LocalFiles() {
        logger.info("$Id: LocalFiles.java,v 1.10 2015/02/08 11:25:33 devuser Exp $");
    }



    @Override
    public boolean _isCallPresent() throws TechException {
        if (!hasSearched) search();
        return (ltR.numRows()>0);
    }

    @Override
    public LTable _getCallUrls() throws TechException {
        if (!hasSearched) search();
        log(ltR.dump("Found"));
        return ltR;
    }
    
    @Override
    public LTable getFQCallUrls() throws TechException {
        // Rewrites column 1 of the table that getCallUrls returns; with an empty baseUrl the
        // relative qm_popup_streamAudio.do URLs come back unchanged.
        LTable result = getCallUrls();
        
        if( baseUrl.length() != 0)
        {
            for(int i=0; i<result.numRows(); i++)
            {
                String s = result.getS(i,1);
                s = baseUrl + s;
                result.putS(i, 1, s);
            }
        }
        
        return result;
    }

    @Override
    public void reset() {
        ltR = new LTable();
        hasSearched = false;
    }

     

    //
    // HELPERS
    
    
    
    private void search() {

        String flst = "";

        // An empty server name reads default.monitored_calls; otherwise, for a server named srv1,
        // the key is cluster.srv1.monitored_calls.
        if (stServer.length()==0) {
            flst = props.getS("default.monitored_calls", "");
        } else {
            flst = props.getS("cluster."+stServer+".monitored_calls", "");
        }
        ArrayList<String> al = listFiles(flst, this.stAstClid);
                
        for (int i = 0; i<al.size(); i++) {
            String fname = al.get(i);
            int nr = ltR.numRows();
            ltR.putS(nr, 0, bonificaNomeFile(fname));
            // The full file name is URL-encoded into the query string of the stream URL, and
            // column 2 is always 0.
            ltR.putS(nr, 1, "qm_popup_streamAudio.do?"+Str.urlencode(fname));
            ltR.putI(nr, 2, 0);
        }
        
        logger.info("Searching in {}.... found {} files", flst, ltR.numRows());        
        
        // Set after the rows are added, so finding zero matches still counts as a finished search.
        hasSearched = true;
    }    
}
