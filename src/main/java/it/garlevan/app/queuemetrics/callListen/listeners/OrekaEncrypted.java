package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class OrekaEncrypted extends OrekaBase {

	// Normalized list of all items related to a call
	private LTable ltItems;
	
	private ArrayList<Integer> imList = new ArrayList<Integer>();
	private ArrayList<Integer> videoList = new ArrayList<Integer>();
	/**
	 * Keyed by session id, so each session keeps only one audio row; a later audio row of the same
	 * session replaces the earlier one.
	 */
	private HashMap<String, Integer> audioList = new HashMap<String, Integer>();
	
	// query building constants
	private final static int TAPE_ID_COL = 0;
	/**
	 * Column positions follow the select list in findAllTaggedItems and findAllRelatedItems;
	 * change both together.
	 */
	private final static int SEGMENT_ID_COL = 1;
	private final static int SESSION_ID_COL = 2;
	private final static int FILENAME_COL = 3;
	private final static int MEDIATYPE_COL = 4;
	
	/**
	 * Prefix for synthetic keys given to audio rows with no session, so they are not merged or
	 * matched to a video.
	 */
	private final static String AUDIO_NULL_SESSID_HEADER = "QMAudioSessId_";

	public OrekaEncrypted() {
		log("$Id: OrekaEncrypted.java,v 1.6 2015/02/08 11:25:33 jdoe Exp $");
	}



	// ------------------------------------------------------------------------
	/**
	 * Now search on Oreka and fills out the array of URLs needed to show
	 * the results as strings to the end user
	 * 
	 * @throws InstantiationException
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws TechException
	 */
	@Override
	public LTable searchOreka(String tagText) throws ClassNotFoundException,
			InstantiationException, SQLException, IllegalAccessException,
			TechException {

		// hunting for items
		ltItems = findAllTaggedItems(tagText, findTagId(stTagName));
		// Items sharing a session with the tagged ones but on other tapes are appended, so video
		// and IM tapes of a tagged audio call are found too.
		ltItems.concat(findAllRelatedItems(ltItems));

		// Splitting items on the relative lists, on the fly normalises filenames
		splitItemsOnLists();
		
		// starting the elaboration
		LTable outputList = new LTable();
		
		// Videos run first because each consumes its session's audio from audioList, leaving only
		// unpaired audio for processAudioList.
		outputList.concat(this.processVideoList());
		outputList.concat(this.processAudioList());
		outputList.concat(this.processIMList());

		return outputList;
	}

	
	// separa la lista degli items in tre sottoliste possibili: audio, video 
	// e IM
	private void splitItemsOnLists() {
		// initialisation and clean of lists
		imList = new ArrayList<Integer>();
		// Lists are rebuilt on every search so reused objects carry nothing from a previous call.
		videoList = new ArrayList<Integer>();
		audioList = new HashMap<String, Integer>();

		for(int i = 0; i < ltItems.numRows(); i++) {
			
			String recType = ltItems.getS(i, MEDIATYPE_COL);
			
			if (recType.compareToIgnoreCase("A") == 0) {
				String sessID = ltItems.getS(i, SESSION_ID_COL);
				
				// An empty or "0" session means no session; the row index makes the key unique.
				if ( sessID.isEmpty() || (sessID.compareTo("0") == 0) ) {
					sessID = AUDIO_NULL_SESSID_HEADER+i;	// generate a unique key for audio without session 
				}
				audioList.put(sessID, i);
				
			} else if (recType.compareToIgnoreCase("I") == 0) {
				imList.add(i);
				
			} else if (recType.compareToIgnoreCase("S") == 0) {
				videoList.add(i);
			}
			// performing filename normalization on the fly
			ltItems.putS(i, FILENAME_COL, normalizeFileName(ltItems.getS(i, FILENAME_COL)));
		}

	}
	
	// Manages a record of type Video
	// returns an LTable manageable by the javascript calling pages
	private LTable processVideoList() {
		LTable outputList = new LTable();
		
		int outputIndex = 0;
		String sessIDcheck, outPlayer;
		int audioIndex;
		
		
		for (int i : videoList) {

			sessIDcheck = ltItems.getS(i, SESSION_ID_COL);
			// A video without an audio row in the same session produces no output.
			if (!audioList.containsKey(sessIDcheck)) {
				// we have not the corresponding audio file, we must skip it
				continue;
			}

			audioIndex = audioList.get(sessIDcheck).intValue();

		    // generate the row for the audio	
		    String sFileNameAudio = ltItems.getS(audioIndex, FILENAME_COL);
		    String sURLAudio = this.generateUrlThroughQM(
		            ltItems.getS(audioIndex, SEGMENT_ID_COL)
		            , sFileNameAudio);
		    outputList.putS(outputIndex, 0, sFileNameAudio);
		    outputList.putS(outputIndex, 1, sURLAudio);
		    // Column 2 holds the row kind: 0 audio, 1 audio plus video, 2 IM.
		    outputList.putI(outputIndex, 2, 0);
		    outPlayer = this.buildOrekaPlayerUrl(sURLAudio, "");
		    outputList.putS(outputIndex, 3, outPlayer);
		    
		    outputIndex++;

		    // generate the row for the audio and video
		    String sFileNameVideo = ltItems.getS(i, FILENAME_COL);
		    String videoUrl = this.generateUrlThroughQM(
		            ltItems.getS(i, SEGMENT_ID_COL)
		            , sFileNameVideo);
		    outPlayer = this.buildOrekaPlayerUrl(sURLAudio, videoUrl);
		    outputList.putS(outputIndex, 0, sFileNameVideo);
		    outputList.putS(outputIndex, 1, outPlayer);
		    outputList.putI(outputIndex, 2, 1);
		    outputList.putS(outputIndex, 3, outPlayer);
		    
		    outputIndex++;
		    
			
			// Removed so this audio is not listed a second time by processAudioList.
			audioList.remove(sessIDcheck);
		}

		return outputList;
	}

	// Manages a record of type Audio
	// returns an LTable manageable by the javascript calling pages
	private LTable processAudioList() {
		LTable outputList = new LTable();
		
		int  outputIndex=0;
		String outPlayer;
		
		for (int i : audioList.values()) {

		    // generate the row for the audio
		    String sFileName = ltItems.getS(i, FILENAME_COL);
		    String sURL = this.generateUrlThroughQM(
		            ltItems.getS(i, SEGMENT_ID_COL)
		            , sFileName);
		    outputList.putS(outputIndex, 0, sFileName);
		    outputList.putS(outputIndex, 1, sURL);
		    outputList.putI(outputIndex, 2, 0);
		    outPlayer = this.buildOrekaPlayerUrl(sURL, "");
		    outputList.putS(outputIndex, 3, outPlayer);
		    
		    outputIndex++;	
		}

		return outputList;
	}

	private LTable processIMList() {
		LTable outputList = new LTable();
		
		int outputIndex = 0;
		
		for (int i : imList) {

		    // generate the row for the IM file, exclusively?
		    String sFileName = ltItems.getS(i, FILENAME_COL);
		    String sURL = this.generateUrlThroughQM(
		            ltItems.getS(i, SEGMENT_ID_COL)
		            , sFileName);		    
		    outputList.putS(outputIndex, 0, sFileName);
		    outputList.putS(outputIndex, 1, sURL);
		    outputList.putI(outputIndex, 2, 2);
		    outputList.putS(outputIndex, 3, "");

		    outputIndex++;
		}

		return outputList;
		
	}

	private String generateUrlThroughQM(String segID, String fileName) {
	    String sURLAudio =
	            orekaWeb + "/replay?segid=" + segID
	       + "&sessionid=" + SESSION_PLACEHOLDER;
	    sURLAudio = baseQmWebapp + "/qm/oreka_streaming.jsp"
	            + "?u=" + Str.urlencode(sURLAudio)
	            + "&ofn=" + Str.urlencode(fileName);
	    
	    return sURLAudio;
	}
	
	
	private String normalizeFileName(String filename) {
	    String outFile = filename;
	    
	    if (filename.contains("\\")) 
	    {
	        int startFrom = filename.lastIndexOf("\\")+1;
	        // Example: "C:\rec\a.wav" gives "a.wav"; a path ending in the separator keeps just
	        // that separator character.
	        outFile = filename.substring( (startFrom>=filename.length()) ? startFrom-1 : startFrom);
	    }
	    else if (filename.contains("/")) 
	    {
	        int startFrom = filename.lastIndexOf("/")+1 ;
	        outFile = filename.substring( (startFrom>=filename.length()) ? startFrom-1 : startFrom);
	    }
	    
	    // An empty name becomes "UnnamedFile" plus the extension found after the last '.', if any.
	    if (outFile.length() == 0) {
	    	String sExt = "";
	    	if (filename.contains(".")) {
	    		 sExt = filename.substring(filename.lastIndexOf("."));
	    	}
	    	outFile = "UnnamedFile" + sExt;
	    }

	    return outFile;
	}
	
	//------------------------------------------------------------------------
    /**
     * Finds all items (audio, video, IM) tagged with the given tag value.
     * @param stTagValue
     * @param iTagId
     * @return The result of the query as a standard LTable
     * @throws TechException
     */
    //------------------------------------------------------------------------
     private LTable findAllTaggedItems(String stTagValue, int iTagId) throws TechException
    {
     String sql = 
              "SELECT SG.tape_id, SG.id, SG.session_id"+
              ", TA.filename, TA.mediaType"+	// for identification and normalization
              " FROM orktag AS TG "+
              " LEFT JOIN orksegment AS SG ON TG.taggedSegment_id = SG.id "+
              " LEFT JOIN orktape AS TA ON SG.tape_id = TA.id "+
              " WHERE TG.text = '"+SQL.quoteString(stTagValue)+"'"+
              " AND TG.tagType_id = "+iTagId;
     
     LTable lt = SQL.selectLt(cx,sql);
     
     log("Searching Oreka Items: "+stTagValue+" - found: "+lt.numRows());
     
     return lt;
    }
     
 //------------------------------------------------------------------------
    /**
     * Find linked Items to previously found ltItems
     * @param filesList
     * @return The result of the query as a standard LTable
     * @throws TechException
     */
    //------------------------------------------------------------------------
     private LTable findAllRelatedItems(LTable filesList) throws TechException
    {
         // Column 2 is the session id and column 0 the tape id, as in findAllTaggedItems; empty
         // values from unmatched left joins are skipped.
         if (filesList.numRows() == 0) return new LTable();
              
         HashSet<Long>  sessIdSet = new HashSet<Long>();
         HashSet<Long>  tapeIdSet = new HashSet<Long>();
         String sTmp = "";
         
         for(int i = 0; i < filesList.numRows(); i++) {
             sTmp = filesList.getS(i, 2);
             if (sTmp.length() != 0 && sTmp.compareTo("0") != 0) sessIdSet.add(Long.valueOf(sTmp));
             sTmp = filesList.getS(i, 0);
             if (sTmp.length() != 0) tapeIdSet.add(Long.valueOf(sTmp));
         }
         
         // Without both sets the IN lists would be empty and the SQL invalid, so nothing is
         // searched.
         if (sessIdSet.size() == 0 || tapeIdSet.size() == 0)
             return new LTable();
         
         String sessIds = U.join(toArrayList(sessIdSet), ",");
         
         String sql = 
              "SELECT SG.tape_id, SG.id, SG.session_id"+
              ", TA.filename, TA.mediaType"+	// for identification and normalization
              " FROM orksegment AS SG "+
              " LEFT JOIN orktape AS TA ON SG.tape_id = TA.id "+
              " WHERE SG.session_id IN (" + sessIds +")"+
              " AND SG.tape_id NOT IN (" + U.join(toArrayList(tapeIdSet), ",") +") "
                      ;
         
         LTable lt = SQL.selectLt(cx,sql);
      
         log("Searching Oreka related Items to session IDs: "+
                 sessIds
                 +" - found: "+lt.numRows());
     
         return lt;
    }

private ArrayList toArrayList(HashSet<Long> arrayUnique) {

    if (arrayUnique == null)
        return new ArrayList<String>();
    
    ArrayList<String> list ;
    list = new ArrayList<String>(arrayUnique.size());
    
    for(Long l : arrayUnique)
    {
        list.add(l.toString());        
    }

    return list;
}

}
