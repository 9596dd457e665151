package it.garlevan.app.queuemetrics.thirdparty.export.manifest;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.thirdparty.export.CallInfo;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;

/**
 * Manifest.xml generation for exports
 */
public abstract class ManifestBase {

    /** ID of the current export job */
    protected int jobId = 0;

    /** Connection reference */
    protected Connection conn = null;

    /** The decoder reference */
    protected LDecoder oDec = null;

    /** The property object reference */
    protected LProperties oProps = null;

    /** The output directory */
    protected String outDir = "";

    /** 2-Column table, used to store the values for the header section of the manifest; 0=code, or index
     * in a file line, 1=value
     */
    protected LTable ltHeaderSection = new LTable();

    /** An arraylist of CallItemInfo objects; one for each call (a call may be split in two or more files) */
    protected ArrayList arListOfFiles = new ArrayList();

    /** Inner class,  used to store call information* */
    protected static class CallItemInfo {
        public CallInfo callInfo = null;
        public int  chunksNumber = 0;
        public boolean videoCall = false;
        public boolean chatCall = false;
        public String localFileNames = "";
        public String errorsList = "";

        /**
         * The argument order here differs from the field order. Callers pass the file names first
         * and the chunk count fourth.
         */
        public CallItemInfo(String sFileNames, String errList, CallInfo c, int chunks, boolean bVideo, boolean bChat) {
            this.localFileNames = sFileNames;
            this.errorsList = errList;
            this.callInfo = c;
            this.chunksNumber = chunks;
            this.videoCall = bVideo;
            this.chatCall = bChat;
        }
    }// ~end CallItemInfo class

    private boolean bAtLeastOneVideoFile = false;
    private boolean bAtLeastOneChatFile = false;

    /** Column of ltHeaderSection holding the header code */
    protected static final int HEADER_CODE = 0;
    /** Column of ltHeaderSection holding the header value */
    protected static final int HEADER_VALUE = 1;

    /** Set Connection */
    public void setConnection(Connection c) { this.conn = c; }

    /** Init vars */
    public void Init(int jobId, String outDir, LDecoder dec, LProperties prop) {
        this.jobId = jobId;
        this.outDir = outDir;
        this.oDec = dec;
        this.oProps = prop;
    }

    /** Render manifest and save it into outDir */
    public abstract String renderManifest() throws IOException, TechException;

    /** Fills ltHeaderSection with the job data and the call counters */
    public ManifestBase updateHeader() throws TechException {

        //-------------------
        // 0. Read JOB infos
        String sql = "SELECT " +
                "job_name, "+
                "sys_dt_creazione, "+
                "sys_user_creazione, "+
                "sys_dt_modifica, "+
                "sys_user_modifica, "+
                "job_folder "+
                "FROM export_jobs WHERE job_id = " + this.jobId;
        // execute query
        LTable lt = SQL.selectLt(this.conn, sql);

        //------------------------------------------------
        // 1. Fill header section of the ltHeaderSection
        ltHeaderSection.putS(ltHeaderSection.numRows(), HEADER_CODE, "name");
        // Each header entry takes two calls: the first putS appends a row with the code, and
        // numRows()-1 then points back at that same row for the value. Swapping the two calls
        // would put the value on the row before.
        ltHeaderSection.putS(ltHeaderSection.numRows()-1, HEADER_VALUE, lt.getS(0, 0) ); // row 0, col 0
        //
        ltHeaderSection.putS(ltHeaderSection.numRows(), HEADER_CODE, "date_creation");
        ltHeaderSection.putS(ltHeaderSection.numRows()-1, HEADER_VALUE, lt.getS(0, 1) ); // row 0, col 1
        //
        ltHeaderSection.putS(ltHeaderSection.numRows(), HEADER_CODE, "user_creation");
        // Column 2 is read as an int user id and turned into a user name. Column 4 for the
        // modifying user works the same way.
        ltHeaderSection.putS(ltHeaderSection.numRows()-1, HEADER_VALUE, FA.decodeNomeUtente(this.conn, lt.getI(0, 2)) );
        //
        ltHeaderSection.putS(ltHeaderSection.numRows(), HEADER_CODE, "date_modif");
        ltHeaderSection.putS(ltHeaderSection.numRows()-1, HEADER_VALUE, lt.getS(0, 3) ); // row 0, col 3
        //
        ltHeaderSection.putS(ltHeaderSection.numRows(), HEADER_CODE, "user_modif");
        ltHeaderSection.putS(ltHeaderSection.numRows()-1, HEADER_VALUE, FA.decodeNomeUtente(this.conn, lt.getI(0, 4)) );
        //
        ltHeaderSection.putS(ltHeaderSection.numRows(), HEADER_CODE, "folder");
        ltHeaderSection.putS(ltHeaderSection.numRows()-1, HEADER_VALUE, lt.getS(0, 5) ); // row 0, col 5
        //
        ltHeaderSection.putS(ltHeaderSection.numRows(), HEADER_CODE, "video_present");
        // This flag is set only by addCallInfo, so it stays "false" until a call marked as video
        // has been added.
        ltHeaderSection.putS(ltHeaderSection.numRows()-1, HEADER_VALUE, this.bAtLeastOneVideoFile? "true" : "false" );
        //
        ltHeaderSection.putS(ltHeaderSection.numRows(), HEADER_CODE, "chat_present");
        ltHeaderSection.putS(ltHeaderSection.numRows()-1, HEADER_VALUE, this.bAtLeastOneChatFile? "true" : "false" );
        //
        ltHeaderSection.putS(ltHeaderSection.numRows(), HEADER_CODE, "calls_info_num");
        // The counters are read when this method runs. updateHeader should therefore follow every
        // addCallInfo, or the counts and the video/chat flags will be stale.
        ltHeaderSection.putI(ltHeaderSection.numRows()-1, HEADER_VALUE, countCallsInfoInManifest() );
        //
        ltHeaderSection.putS(ltHeaderSection.numRows(), HEADER_CODE, "calls_info_errors");
        ltHeaderSection.putI(ltHeaderSection.numRows()-1, HEADER_VALUE, countErrorsInCalls() );
        return this;
    } // ~updateHeader

    /** Associate Manifest Information with files effectively created */
    public int addCallInfo(int  chunks, CallInfo cInfo, boolean bVideo, boolean bChat,
        String sLocalFileNames, String sErrorsList) {

        // Find number of files created for this single call
        String[] files = sLocalFileNames.split(",");
        // String.split never returns an empty array for an empty string. "" gives one element, so
        // for a plain string the chunk count is always replaced by the file count. For example,
        // "a.mp3,b.mp3" gives 2.
        if (files.length > 0) {
            chunks = files.length;
        }// ~end num of chunks
        this.arListOfFiles.add( new CallItemInfo(sLocalFileNames, sErrorsList, cInfo, chunks, bVideo, bChat) );

        // Update mark, first time a video or chat is found in addCallInfo
        this.bAtLeastOneVideoFile |= bVideo;
        this.bAtLeastOneChatFile |= bChat;
        // return the number of elements in list
        return this.arListOfFiles.size();
    }

    /** Return the number of errors in calls, by counting not-empty errorlist */
    private int countErrorsInCalls() {
        int nErrCount = 0;
        for (int i = 0; i < this.arListOfFiles.size(); i++) {
            // An empty string means no errors. Any non-empty list counts as exactly one failed
            // call, however many messages it holds.
            if ( ((CallItemInfo) this.arListOfFiles.get(i)).errorsList.length()!=0 ) {
                nErrCount++;
            }
        }// ~end for...errors count in chunks
        return nErrCount;
    }// ~end countErrorsInCalls

    /** Return the number of call info in manifest list (lines)*/
    private int countCallsInfoInManifest() {
        // This is one manifest line per call entry, not per file. A call split into three chunks
        // still counts once.
        return this.arListOfFiles.size();
    }

    /** Number of calls stored in list */
    public int getNumOfCalls() {
        return this.arListOfFiles.size();
    }

}// ~end ManifestBase class
