package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// ------------------------------------------------------------------------

/**
 * Subclasses must implement a method to search Oreka and find IDs or URLs
 * according to their installation type by implementing "searchOreka" method.
 */

public abstract class OrekaBase extends PluggableListener {

    LTable ltR = new LTable();
    boolean bDone = false;
    Connection cx = null;
    public String stJdbcUrl = "";
    public String stTagName = "";
    public String orekaWeb = "";    
    private static final Logger logger = LoggerFactory.getLogger(OrekaBase.class);
    
    final public static String SESSION_PLACEHOLDER = "myOrekaSessionIdPlaceholder";
    final public static String QM_OREKA_VERB = "qm_orekaplayer.do";
    
    // ------------------------------------------------------------------------
    /**
     * ctor
     */
    // ------------------------------------------------------------------------

    public OrekaBase() {
        log("$Id: OrekaBase.java,v 1.6 2015/02/08 11:25:33 jdoe Exp $");
    }

    // ------------------------------------------------------------------------
    /**
     * Is a call data present in this subsystem? 
     *  
     * @throws TechException
     */
    // ------------------------------------------------------------------------

    public boolean _isCallPresent() throws TechException {
        // The search runs at most once per object until reset(); later calls reuse the cached
        // rows.
        if (!bDone)
            search();

        return (ltR.numRows() > 0);
    }

    // ------------------------------------------------------------------------
    /**
     * get urls, if any
     *  
     * @throws TechException
     */
    // ------------------------------------------------------------------------

    public LTable _getCallUrls() throws TechException {
        if (!bDone)
            search();

        log(ltR.dump("Found"));

        return ltR;
    }

    // ------------------------------------------------------------------------
    /**
     * Reset this subsystem for object reuse
     */
    // ------------------------------------------------------------------------

    public void reset() {
        // The connection is kept open across reset, so a reused object queries the same database;
        // only close() releases it.
        ltR = new LTable();
        bDone = false;
    }

    // ------------------------------------------------------------------------
    /**
     * Close any open system object
     */
    // ------------------------------------------------------------------------

    public void close() {
        // Closing errors are logged and swallowed so shutdown never throws; cx is left non-null
        // afterwards.
        if (cx != null)
            try {
                cx.close();
            } catch (Throwable e) {
            	logger.error(U.stringifyException(e));
            }
    }

    // ------------------------------------------------------------------------
    /**
     * Perform the search on Oreka
     * 
     * @throws TechException
     */
    // ------------------------------------------------------------------------

    private void search() throws TechException {

        // Properties are reread on every search, so a change takes effect after reset(); the tag
        // header defaults to X-Unique-ID.
        stJdbcUrl = props.getS("oreka.jdbcUrl", "");
        stTagName = props.getS("oreka.sipHeader", "X-Unique-ID");
        orekaWeb = props.getS("oreka.web", "");

        try {
	        // Any failure, including a bad JDBC URL or a missing tag, is only logged, so the
	        // listener then reports no call instead of propagating the error.
	        LTable tmp = searchOrekaWrapper(stJdbcUrl, stAstClid, stTagName);
	        ltR.concat(tmp);
        } catch (Throwable e) {
        	log("--- Search on Oreka database failed -------\n"+U.stringifyException(e));
        }

        log("$Id: OrekaBase.java,v 1.6 2015/02/08 11:25:33 jdoe Exp $ is searching.... found "
                + ltR.numRows() + " files");

        // Set even when the search failed, so a failing lookup is not retried until reset() is
        // called.
        bDone = true;
    }

    // ------------------------------------------------------------------------
    /**
     * Pass calls to all subclasses to perform the search
     * 
     * @throws InstantiationException
     * @throws ClassNotFoundException
     * @throws SQLException
     * @throws IllegalAccessException
     * @throws TechException
     */
    // ------------------------------------------------------------------------

    public LTable searchOrekaWrapper(String stJdbcUrl, String stAstClid,
            String stTag) throws ClassNotFoundException,
            InstantiationException, SQLException, IllegalAccessException,
            TechException {

        // -------------------------------------------------
        // Ok, open connection if not opened
        // -------------------------------------------------

        if (cx == null)
            cx = SQL.openConnection("", stJdbcUrl);

        // -------------------------------------------------
        // Then search for it
        // -------------------------------------------------

        return searchOreka(stAstClid);
    }

    // ------------------------------------------------------------------------
    /**
     * Now search on Oreka (subclasses must implement this method)
     * 
     * @param stAstClid
     *                the call ID
     * @return A list of URLs to pass to the Javascript handler
     * @throws InstantiationException
     * @throws SQLException
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws TechException
     * 
     */
    // ------------------------------------------------------------------------
   
    public abstract LTable searchOreka(String stAstClid)
            throws ClassNotFoundException, InstantiationException,
            SQLException, IllegalAccessException, TechException;

    
    
    // ------------------------------------------------------------------------
    /**
     * extract the video URL from the given audio URL
     * 
     * @param stAudioURL an audio URL
     * @return the video URL contained in the audio URL
     */
    // ------------------------------------------------------------------------
    public static String extractVideoUrl(String stAudioURL) {
    	// The whole string is decoded first, so encoded separators such as %3F and %26 become real
    	// '?' and '&' before splitting.
    	stAudioURL = Str.urldecode(stAudioURL);
    	
    	// extract bit after the '?' if required
    	int i = stAudioURL.indexOf("?"); 
    	// A trailing '?' with nothing after it is ignored and the full string is parsed instead.
    	if (i != -1 && (i+1) < stAudioURL.length()) {
    		stAudioURL = stAudioURL.substring(i+1); 
    	}
    	
    	// split out the parameters
    	String[] params = stAudioURL.split("OREKA_");
    	
    	// Parameters are found by splitting on the "OREKA_" prefix rather than '&', so for
    	// "x?OREKA_audio=a&OREKA_video=v" the pieces "audio=a&" and "video=v" give video "v".
    	HashMap<String, String> secretDecoder = new HashMap<String, String>();
    	
    	// fill out the hash
    	String key, val;
    	for (String p : params) {
    		i = p.indexOf("=");
    		
    		// Pieces without '=' or with an empty value are skipped, so val is never empty when
    		// its last char is read below.
    		if (i != -1 && (i+1) < p.length()) {
	    		key = p.substring(0, i).trim();
	    		val = p.substring(i+1).trim();
	    		
	    		// Drops the '&' left at the end of every piece except the last by the split on the
	    		// prefix.
	    		if (val.charAt(val.length()-1) == '&') {
	    			val = val.substring(0, val.length()-1);
	    		}
	    		
	    		// A repeated key keeps its last value.
	    		secretDecoder.put(key, val);
    		}
    		
    	}
    	
    	// find and return the video URL
    	if (secretDecoder.containsKey("video")) {
    		return secretDecoder.get("video");
    	} else {
    		// we couldn't find the video URL in the packed parameter list
    		return null;
    	}
    }

    
    //------------------------------------------------------------------------
    /**
     * This query is used to find any Oreka URL directly by tagType-id and tag-text
     * @param stTagValue
     * @param iTagId
     * @return The result of the query as a standard JDO4J table maipulation
     * @throws TechException
     */
    //------------------------------------------------------------------------

     public LTable findAllTaggedCalls(String stTagValue, int iTagId) throws TechException
    {
     // The tag value is quoted into the SQL text; only audio tapes ('A') are returned, and the
     // left joins act as inner joins because of the TA filter.
     String sql = 
    	     "select SG.tape_id, SG.id, SG.session_id, TA.filename                       \n"+
    	     "  from orktag as TG                                                        \n"+
    	     "  left join orksegment as SG on TG.taggedSegment_id = SG.id                \n"+ 
    	     "  left join orktape as TA on SG.tape_id = TA.id                            \n"+
    	     " where TG.text='"+SQL.quoteString(stTagValue)+"'                              \n"+
    	     "   and TG.tagType_id = "+iTagId+"                                           \n"+
    	     "   and TA.mediaType = 'A'                                                   ";
     
     LTable lt = SQL.selectLt(cx,sql);
     
     log("Searching Oreka audio for: "+stTagValue+" - found: "+lt.numRows());
     
     return lt;
    }
    
 //------------------------------------------------------------------------
    /**
     * This function is used to find the tag-id for any given tag name
     * @param stTagName
     * @return The DB ID of the tag, if found, or an exception
     * @throws TechException
     */
    //------------------------------------------------------------------------
    public int findTagId(String stTagName) throws TechException {
        int iTagId;
    	
        String sql = "SELECT id   "+
                "  FROM orktagtype  "+
                " WHERE name = '"+SQL.quoteString(stTagName)+"'";
        
        // find tag
        iTagId = U.cint(SQL.selectScalare(cx, sql));
        
        // A lookup that finds no row converts to 0, so 0 is treated as "not found" and a tag whose
        // id really is 0 cannot be used.
        if (iTagId == 0) 
            throw new TechException("Tag: "+stTagName+" not found in Orekaweb DB");
        
        return iTagId;
    }
    
    //------------------------------------------------------------------------
    /**
     * This query is used to find any Oreka URL directly by tape ID 
     * @param iTapeId
     * @return A table containing the filename (column 0) and the URL (column 1)
     * @throws TechException
     */
    //------------------------------------------------------------------------

     public LTable findURLsByTapeID(int iTapeId) throws TechException
    {
     LTable lt = new LTable();
     
     String sql = "select S.fileServeProtocol, S.hostname, S.fileServeTcpPort, S.fileServePath,        \n"+
                  "       T.filename, T.id, S.contextPath   \n"+
                  "  from orktape T, orkservice S                                                   \n"+
                  " where T.service_id = S.id                                                       \n"+
                  "   and T.id = "+iTapeId;

     LTitledTable ltt = SQL.selectLtt(cx,sql);
     String stUrl = "", stProto = "";
     
     for (int i = 0; i < ltt.numRows(); i++) {
         
         // Column 0 holds the filename as rewritten by bonificaNomeFile, while the URL below is
         // built from the raw filename.
         stUrl = bonificaNomeFile(ltt.getS(i, "filename"));
         stProto = "";
         
         stProto = mkUnencryptedOrekaUri(
        		 ltt.getS(i, "fileServeProtocol"),
                 ltt.getS(i, "hostname"),
                 ltt.getS(i, "fileServeTcpPort"),
                 ltt.getS(i, "fileServePath"),
                 ltt.getS(i, "contextPath"),
                 ltt.getS(i, "filename") 
                 );
         
         // Appends after the last row so several service rows for one tape each get their own
         // line.
         int j = lt.numRows();
         lt.putS(j, 0, stUrl);
         lt.putS(j, 1, stProto);         
     }
     
     return lt;
    }
    
    //------------------------------------------------------------------------
        /**
         * This query is used to find any Oreka segment directly by segment ID 
         * @param iSegmentId
     * @param bEncrypted 
         * @return A table containing the filename (column 0) and the URL (column 1)
         */
        //------------------------------------------------------------------------

         public LTable findUrlsBySegmentId(int iSegmentId, boolean bEncrypted)
        {
         String stUrl = "";
         String fN = "#"+iSegmentId;
         
         // The placeholder is left in the URL for later substitution with a real Oreka session id.
         stUrl = orekaWeb+"/replay?segid="+iSegmentId+"&sessionid="+SESSION_PLACEHOLDER;
         
         if (bEncrypted) 
         {
                // Encrypted files get a ".crypt" suffix and are proxied through the streaming
                // page, which receives the Oreka URL and file name URL-encoded.
                fN+=".crypt";
                stUrl = baseQmWebapp+"/qm/oreka_streaming.jsp"+
            		"?u="+Str.urlencode(stUrl)+
            		"&ofn="+Str.urlencode(fN);
         }
         
         LTable lt = new LTable();
         lt.putS(0, 0, fN);
         lt.putS(0, 1, stUrl);         

         return lt;
     }
        
    // ------------------------------------------------------------------------
        /**
         * Analyse the results and generate the unencrypted version of the source file Url for oreka replay
         */
        // ------------------------------------------------------------------------

        public static String mkUnencryptedOrekaUri(
        		String stProtocol, String stHost, String stPort, String stPath,
        String stContextPath, String stFilename
            ) {
            StringBuffer buf = new StringBuffer();
            
            buf.append(stProtocol).append("://").append(stHost);
            
            // Arguments must be non-null; an empty string just omits that part.
            if (stPort.length() > 0) 
                buf.append(":").append(stPort);
                
            if (stContextPath.length()>0)
            {
            	if (stContextPath.charAt(0)!='/') buf.append("/");
            	
            	buf.append(stContextPath);
            }
        
            if (stPath.length() > 0) 
        	{
        		if (buf.charAt(buf.length()-1)!='/') buf.append("/");
                buf.append(stPath);
        	}
            
            if (stFilename.length() > 0) 
        	{
        		if (buf.charAt(buf.length()-1)!='/') buf.append("/");
                buf.append(stFilename);
        	}
            return buf.toString();
        }
        
            // ------------------------------------------------------------------------
                    /**
                     * Search Oreka DB for a video tape belonging to the same session
                     * as the given segment, excluding the segment itself.
                     * 
                     * @param segId
                     *                the call segment ID
                     * @param sessId
                     *                the session ID
                     * @return The filename of the video file, if found, or "".
                     * @throws TechException
                     * 
                     */
            // ------------------------------------------------------------------------
            
            public  String cercaFileVideoBySegmentAndSection(int segId, int sessId) throws TechException{

            	// Mediatype 'S' is treated as video; the segment itself is excluded so only
            	// another tape of the same session can match.
            	String sql = "SELECT SG.id, TA.filename                                      "+
              		 " FROM orksegment SG, orktape TA                       "+
              		 " WHERE SG.tape_id = TA.id                           "+
              		 " AND  SG.session_id = "+sessId+"                                   "+
              		 " AND SG.id != "+segId+"                                     "+
              		 " AND TA.mediaType = 'S' ";	// video only

              	LTable lt = SQL.selectLt(cx,sql);
               	
              	// Only the first match is used if the session has several video tapes.
              	if (lt.numRows() > 0) 
             	  return lt.getS(0, 1);
              	
            	return "";
                }
            
    // ------------------------------------------------------------------------
    /**
     * Build the oreka Player URL:  audio, video)
     * 
     * @param stAudioUrl
     * @param stVideoUrl
     * @return The URL seen by the client, made of
     * 1) an indicator of what to show 
     * 2) an URL for audio
     * 3) Optionally, a URL for video
     *  
     */
    // ------------------------------------------------------------------------
            public String buildOrekaPlayerUrl(String stAudioUrl, String stVideoUrl) {

                String stType = "audio";
                // A non-empty video URL switches the player to video mode; stVideoUrl must not be
                // null.
                if (stVideoUrl.length()>0) stType = "video";
                
                // The parameter names match the "OREKA_" prefix that extractVideoUrl splits on.
                String stUrl =         
              		  baseQmWebapp+"/qm/"+QM_OREKA_VERB+
                		"?OREKA_player="+Str.urlencode(stType)+
                		"&OREKA_video="+Str.urlencode(stVideoUrl)+
                        "&OREKA_audio="+Str.urlencode(stAudioUrl)+
                        "&OREKA_uniqueId="+Str.urlencode(stAstClid);
                
                return stUrl;
                 }
    
}
