/*
 * Finds the recordings of one call through a pluggable provider and serves them as a table. The
 * first call to _isCallPresent or _getCallUrls runs search. search reads the provider class name,
 * server, user and password from props and builds that class as an EnswitchRecording. It then asks
 * the provider for the recordings of stAstClid and caches them in ltR. Later queries reuse the
 * cached table until reset clears it.
 */
package it.garlevan.app.queuemetrics.callListen.listeners.thirdparty;

import it.garlevan.app.queuemetrics.callListen.listeners.PluggableListener;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Enswitch extends PluggableListener
{
    private static final Logger logger = LoggerFactory.getLogger(Enswitch.class);

    /**
     * Holds one row per recording found; it stays empty when any setup step aborts the search.
     */
    private LTable ltR=new LTable();
    /**
     * Guards the one-time search; reset sets it back so that the next query searches again.
     */
    private boolean hasSearched=false;

    public Enswitch()
    {
        super();
        logger.info("$Id: Enswitch.java,v 1.4 2015/02/08 11:25:34 jdoe Exp $");
    }

    @Override
    public boolean _isCallPresent() throws TechException
    {
        // Search if not searched
        if (!hasSearched) search();
        // Done
        return(ltR.numRows()>0);
    }

    @Override
    public LTable _getCallUrls() throws TechException
    {
        // Search if not searched
        if (!hasSearched) search();
        // Done
        return(ltR);
    }

    @Override
    public void reset()
    {
        ltR=new LTable();
        hasSearched=false;
    }

    private void search() throws TechException
    {
        // Set before any check so that an aborted or empty search is not repeated on every query
        // until reset.
        hasSearched=true;

        String srvClass=props.getS("enswitch.serverclass", "");
        String eswServer=props.getS("enswitch.server", "");
        String eswUsername=props.getS("enswitch.user", "");
        String eswPassword=props.getS("enswitch.password", "");

        logger.info("Enswitch Pluggable Listener - Linking with "+srvClass+" recording provider");

        // Without a provider class there is nothing to ask, so the table stays empty.
        if (srvClass.isEmpty())
        {
            logger.info("Enswitch Pluggable Listener - No recording provider defined. Aborting.");
            return;
        }

        EnswitchRecording ESR=null;
        try
        {
            // A TechException leaves ESR null, and the null check below ends the search.
            ESR=(EnswitchRecording)U.newInstance(srvClass);
        } catch (TechException e)
        {
            logger.info(e+"Enswitch Pluggable Listener - Cannot create '"+srvClass+"' . Aborting.");
        }

        if (ESR==null) return;

        logger.info("Enswitch Pluggable Listener - "+eswUsername+"@"+eswServer+" is searching");

        if (eswServer.isEmpty())
        {
            logger.info("Enswitch Pluggable Listener - Server not specified. Aborting.");
            return;
        }


        // Each returned row must hold the URL at index 0 and the file name at index 1.
        String[][] rec=ESR.getUrls(eswServer,eswUsername,eswPassword,stAstClid);
        for (int i=0; i<rec.length; i++)
        {
            // URL
            String urlToList=rec[i][0];
            // NAME
            String recordingFile=rec[i][1];

            int cr;
            // Writing at the current row count appends each recording as a new row, with type 0 in
            // column 2.
            cr=ltR.numRows();
            // File name
            ltR.putS(cr,0,bonificaNomeFile(recordingFile));
            // URL
            ltR.putS(cr,1,urlToList);
            // TYPE
            ltR.putI(cr,2,0);
        }
    }

}
