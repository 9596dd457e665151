package it.garlevan.app.queuemetrics.thirdparty.export.manifest;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.QAPopupDO;
import it.garlevan.app.queuemetrics.configurazione.QAFormData;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.blinkenlights.jid3.ID3Exception;
import org.blinkenlights.jid3.MP3File;
import org.blinkenlights.jid3.v2.COMMID3V2Frame;
import org.blinkenlights.jid3.v2.ID3V2_3_0Tag;
import org.blinkenlights.jid3.v2.TLENTextInformationID3V2Frame;
import org.blinkenlights.jid3.v2.TRCKTextInformationID3V2Frame;
import org.blinkenlights.jid3.v2.TRDATextInformationID3V2Frame;
import org.blinkenlights.jid3.v2.USLTID3V2Frame;

/**
 * Manifest.xml generation for exports -------------------------------------- XML Version 2 - Needs
 * JID3 JARs ----------------------------------
 */
public class ManifestXMLMP3_QA extends ManifestXML {

    private static class QACallInfo {
        public String qaInfoString = "";
        public String formComments = "";
    }
    private HashMap qaInfoHash = new HashMap();
    private String commentsLanguage = "";

    @Override
    public String renderManifest() throws IOException, TechException {

        // This defaults to "eng". The code is used below as the ID3 language of the extra comment
        // frames.
        this.commentsLanguage = this.oProps.getS("default.jobmanifest_language", "eng");
        // render the base XML manifest
        String errString = super.renderManifest();
        // 0. Retrieve QA info for all callids referenced in manifest
        retrieveQAInfoForAllFiles();
        // 1. Fill in MP3 files with jid3 library
        return errString + tagAllMp3Files();

    }

    /**
     * STEP0: Retrieve QA Info for all calls referenced into manifestInfo object. It retrieves and
     * stores in an hashmap all information taken with uniqueid
     */
    private void retrieveQAInfoForAllFiles() throws TechException {
        // The map is rebuilt on every render so that QA data from an earlier run is not reused.
        this.qaInfoHash = new HashMap();

        for (int i = 0; i < this.arListOfFiles.size(); i++) {
            CallItemInfo info = (CallItemInfo) this.arListOfFiles.get(i);
            if (info.callInfo.qaInfoPresent) {

                // take uniqueid for this file
                String uniqueId = info.callInfo.uniqueId;
                // Several entries can share a uniqueid, for example when one call is exported as
                // separate items. The QA query runs once per uniqueid.
                if (!this.qaInfoHash.containsKey(uniqueId)) {
                    // Query to retrieve all information
                    String sql = "SELECT D.qadata_id, D.form_id, F.nome_form  "
                            + " FROM `qa_data` AS D, qa_forms as F WHERE `call_id` = '" + SQL.quoteString(uniqueId) + "' " +
                            " AND D.form_id = F.form_id";
                    LTable lt = SQL.selectLt(this.conn, sql);
                    QACallInfo qaInfo = new QACallInfo();
                    for (int j = 0; j < lt.numRows(); j++) {
                        int qadata_id = lt.getI(j, 0);
                        int form_id = lt.getI(j, 1);
                        String formName = lt.getS(j, 2);
                        QAFormData data = new QAFormData();
                        // The last argument is true only for the first form row of the call.
                        data.init(this.conn, form_id, qadata_id, (j == 0));

                        // Here, a more complex evaluation
                        // -------------------------------------------------------------
                        QAPopupDO qapdo = new QAPopupDO();
                        // DO - INIT
                        qapdo.init(data, null, this.oDec);
                        // Take the evaluation date
                        String trackDate = U.gtData(this.oDec.k("dateformat_date"),
                                U.stringToDate(data.getTrackDate(), "yyyy-MM-dd HH:mm:ss"));
                        // Both strings come from the same track date, split into date and time by
                        // the decoder formats.
                        String trackTime = U.gtData(this.oDec.k("dateformat_time"),
                                U.stringToDate(data.getTrackDate(), "yyyy-MM-dd HH:mm:ss"));
                        // get the track agent
                        String trackAgent = data.getTrackAgent();
                        // avg point
                        String totAvgPoints = "\"" + qapdo.renderTotalAvg() + "\"";
                        // QA Info
                        qaInfo.qaInfoString +=
                                formName + " - " +
                                        "Track Date: " + trackDate + ", " + trackTime + " by " +
                                        trackAgent +
                                        "; " +
                                        "Score Avg: " + totAvgPoints;
                        // more than 1?
                        if (j != (lt.numRows() - 1)) {
                            // "-#-" separates evaluations. Later it is replaced by a newline in
                            // the USLT frames.
                            qaInfo.qaInfoString += " -#- ";
                        }

                        // Now takes comments
                        qaInfo.formComments += data.getCommentsString();
                    }// ~end for...store qa info
                    // Insert into the hashMap
                    this.qaInfoHash.put(uniqueId, qaInfo);
                }// ~end if...wasn't already present inside
            }// ~end if...there is a qaInfoPresent
        }// ~end for...retrieving qa info
    }// ~end retrieveQAInfoForAllFiles

    /** Writes ID3 tags into every MP3 file of the export; returns the collected errors */
    private String tagAllMp3Files() throws TechException {
        String errList = "";

        //
        // Step1: For each file in list
        for (int i = 0; i < this.arListOfFiles.size(); i++) {
            CallItemInfo info = (CallItemInfo) this.arListOfFiles.get(i);

            // Create DATE string
            String dateCall = U.gtData(this.oDec.k("dateformat_date"),
                    new Date(info.callInfo.timeStart * 1000L));
            String timeCall = U.gtData(this.oDec.k("dateformat_time"),
                    new Date(info.callInfo.timeStart * 1000L));

            // Create ARTIST string: check if descr is defined for this agent
            String agent = info.callInfo.agent;
            String talktime = info.callInfo.talkTime;
            String qstatus = info.callInfo.callStatus;
            String uniqueid = info.callInfo.uniqueId;
            String queue = info.callInfo.queue;
            boolean qaInfoPresent = info.callInfo.qaInfoPresent;
            // This is the total number of chunks, used as the track count in TRCK ("k of n").
            int maxChunksLength = info.chunksNumber;

            // Check if the name is defined
            String sql = "SELECT `descr_agente` FROM `agenti_noti` WHERE `nome_agente` = '" +
                SQL.quoteString(agent) + "'";
            LTable ltAgent = SQL.selectLt(this.conn, sql);
            // When the agent has no row, the description is read as empty and the raw agent name
            // is kept. For example, "Bob(101)" appears only when a description exists.
            String descr = ltAgent.getS(0, 0);
            if (descr.length() != 0) {
                agent = descr + "(" + agent + ")";
            }

            // extract QA Info if present
            String qaInfo = "";
            String callComments = "";
            // containsKey guards against calls whose QA flag is set but were never filled into the
            // map.
            if (qaInfoPresent && this.qaInfoHash.containsKey(uniqueid)) {
                qaInfo = ((QACallInfo) this.qaInfoHash.get(uniqueid)).qaInfoString;
                callComments = ((QACallInfo) this.qaInfoHash.get(uniqueid)).formComments;
            }

            // Tokenize local file names
            String[] files = info.localFileNames.split(",");
            for (int k = 0; k < files.length; k++) {
                // get full pathname
                String sFullPathname = this.outDir + "/" + files[k];
                // if is not a mp3 file continue
                if (!sFullPathname.toLowerCase().endsWith(".mp3")) {
                    continue;
                }
                // rebuild the title
                String title = "Date: " + dateCall + ", " + timeCall + "; Agent: " + agent + "; " +
                        "Length: " + talktime + "; " +
                        "CallStatus: " + qstatus + "; " +
                        "UniqueID: " + uniqueid +
                        // Append QAInfo if present
                        (qaInfo.length() != 0 ? "; QA: " + qaInfo : "");

                //
                // Step2: Tag the MP3 file(s)
                try {
                    //
                    // Step2.1: Create necessary objects
                    File mp3file = new File(sFullPathname);
                    // Only ID3Exception is caught here. An IOException or other failure on one
                    // file aborts the rest of the tagging.
                    MP3File mp3 = new MP3File(mp3file);
                    // Existing tags are removed first, so only the tag built below is kept.
                    mp3.removeTags();
                    ID3V2_3_0Tag tag = new ID3V2_3_0Tag();
                    tag.setAlbum("UniqueID: " + uniqueid);
                    // Slashes in the agent name are replaced in the artist tag
                    tag.setArtist("Agent: " + agent.replace("/", "-"));
                    tag.setGenre("Queue: " + queue);
                    tag.setTitle(title);
                    //
                    // Step2.2: Comments tag
                    tag.addCOMMFrame(new COMMID3V2Frame("eng", "Graders Comments", callComments));
                    // Also add the comments in the configured language
                    if (this.commentsLanguage.compareTo("eng") != 0) {
                        // A second COMM frame in the configured language is added only when it
                        // differs from "eng", which avoids a duplicate frame.
                        tag.addCOMMFrame(
                                new COMMID3V2Frame(this.commentsLanguage, "Graders Comments",
                                        callComments));
                    }

                    //
                    // Step2.3: Set track number
                    tag.setTRCKTextInformationFrame(
                            new TRCKTextInformationID3V2Frame(k + 1, maxChunksLength));

                    //
                    // Step2.4: Set call length in milliseconds
                    tag.setTLENTextInformationFrame(
                            new TLENTextInformationID3V2Frame(U.cint(talktime) * 1000));

                    //
                    // Step2.5: Set recording date
                    tag.setTRDATextInformationFrame(new TRDATextInformationID3V2Frame(dateCall));

                    //
                    // Step2.6: QA Information
                    if (qaInfoPresent) {
                        tag.addUSLTFrame(
                                new USLTID3V2Frame("eng", "QA Info", qaInfo.replace("-#-", "\n")));
                        if (this.commentsLanguage.compareTo("eng") != 0) {
                            tag.addUSLTFrame(
                                    new USLTID3V2Frame(this.commentsLanguage, "QA Info",
                                            qaInfo.replace("-#-", "\n")));
                        }

                    }

                    //
                    // Step2.7: Write changes
                    mp3.setID3Tag(tag);
                    // sync writes the tags to disk; until then nothing is saved.
                    mp3.sync();

                } catch (ID3Exception ex) {
                    // Errors are appended with no separator, so several failures run together in
                    // one string.
                    errList += "Error tagging " + sFullPathname + "file: " + ex.toString();
                }
            }// ~end for...foreach mp3 chunk for a call
        }// ~end for...populating manifest info arrayList

        // An empty result means every MP3 was tagged. It is appended to the manifest error string
        // by renderManifest.
        return errList;
    }// ~end tagAllMp3Files

}// ~end ManifestXMLMP3_QA class
