package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.SQLException;

public class OrekaWeb extends OrekaBase {
    public OrekaWeb() {
        log("$Id: OrekaWeb.java,v 1.15 2013/03/18 11:28:02 rroe Exp $");
    }

    // ------------------------------------------------------------------------
    /**
     * Now search on Oreka and fills out the array of URLs needed to
     * show the results as strings to the end user
     * 
     * @throws InstantiationException
     * @throws SQLException
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws TechException
     */
    // ------------------------------------------------------------------------

    public LTable searchOreka(String stTagValue) throws ClassNotFoundException,
            InstantiationException, SQLException, IllegalAccessException,
            TechException {
    	// One tag value can match several segments, each giving its own output rows.
    	int i;	// possiamo avere piu di una chiamata per questo Uniqueid
    	int iTapeId;
    	int iSegId;
        int iSessID;
        String stVideoURL = "";

        LTable ltOut = new LTable();
        LTable ltCalls;
        
        // find the tag id
        int iTagId = findTagId(stTagName);
        
        // select the tagged audio segments
        ltCalls = findAllTaggedCalls(stTagValue, iTagId);
        
        LTable ltURLs;
        
        // Now find the URLs for the tape of each segment
        
          for (i=0; i<ltCalls.numRows(); i++)
          {
                    iTapeId = ltCalls.getI(i, 0);
                    iSegId = ltCalls.getI(i, 1);
                    iSessID = ltCalls.getI(i, 2);
                    // The filename is read but not used; the URLs come from findURLsByTapeID.
                    ltCalls.getS(i, 3);
                    
                    ltURLs = findURLsByTapeID(iTapeId);
                    
                    for (int j = 0; j<ltURLs.numRows(); j++)
                    {
                    	// Add standard file anyway
                    	int k = ltOut.numRows();
                    	ltOut.putS(k, 0, ltURLs.getS(j, 0));
                    	ltOut.putS(k, 1, ltURLs.getS(j, 1));
                    	// Column 2 marks the row kind: 0 audio only, 1 audio plus video.
                    	ltOut.putI(k, 2, 0);
                    	
                    	// adds a row playing the video of the same session, if any
                    	stVideoURL = cercaFileVideoBySegmentAndSection(iSegId, iSessID);
                    	
                    	if (stVideoURL.length() > 0)
                    	{
                    		String fN = ltURLs.getS(j, 0)+" [vid]";
                    		
                    		// This player link is relative, unlike buildOrekaPlayerUrl, and
                    		// carries no uniqueId parameter.
                    		String stURl = QM_OREKA_VERB+
		                        		"?OREKA_player=video"+
		                        		"&OREKA_audio="+Str.urlencode(ltURLs.getS(j, 1))+
		                        		"&OREKA_video="+Str.urlencode(stVideoURL);
 
                        	k = ltOut.numRows();
                        	ltOut.putS(k, 0, fN);
                        	ltOut.putS(k, 1, stURl);
		                    ltOut.putI(k, 2, 1);       
                    	}
                	}

          }       
        
        return ltOut;
        
    }

}
