package it.garlevan.app.queuemetrics.callListen.listeners;

import ch.garlevan.app.queuemetrics.platform.pbxs.EnswitchConsole;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.EnswitchInputFileCoder;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.SvcRecordingRecordingsList;

import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener for Enswitch devices.
 */
public class EnswitchPlatformListener extends PluggableListener {

    private static final Logger logger = LoggerFactory.getLogger((EnswitchPlatformListener.class));

    /**
     * Our Enswitch console
     */
    EnswitchConsole console = null;

    /**
     * Set once a search has completed successfully, so it is not repeated.
     */
    public boolean hasSearched = false;

    /**
     * The table with the search results. Each row has the three columns
     * expected by the pluggable listeners: file name, URL
     * and visibility.
     */
    public LTable results = new LTable();


    /**
     * We power up the Enswitch console
     */
    @Override
    public void init() {
        try {
            console = new EnswitchConsole();
            // If setup fails the console is set to null, and every later lookup then throws
            // IllegalArgumentException.
            console.setUp(this.obU, this.props, null);
        } catch (TechException te) {
            logger.error("Cannot initialize Enswitch console", te);
            console = null;
        }
    }

    /**
     * Called to get a confirmation if the call is there.
     *
     * @return
     * @throws TechException can be thrown in case of failures
     */
    @Override
    public boolean _isCallPresent() throws TechException {
        searchIfNeeded();
        return results.numRows() > 0;
    }

    /**
     * Called to get the call itself.
     *
     * @throws TechException can be thrown in case of failures
     */
    @Override
    public LTable _getCallUrls() throws TechException {
        searchIfNeeded();
        return results;
    }

    @Override
    public void reset() {
        results = new LTable();
        hasSearched = false;
    }

    /**
     * Remote call to the Enswitch Console
     */
    private void searchIfNeeded() {
        // This is thrown as an unchecked exception, not a TechException, so callers catching only
        // TechException won't catch it.
        if (console == null) {
            throw new IllegalArgumentException("Enswitch console appears to be non-initialized.");
        }
        if (hasSearched == false) {
            try {
                search();
                // This is set only after success; a search that fails is retried on the next call.
                hasSearched = true;
            } catch (TechException te) {
                logger.error("Error searching: ", te);
            }
        }
    }

    /**
     * Perform the search, which may also produce multiple recordings;
     * in which case, we will present the user with several download links.
     */
    private void search() throws TechException {
        PServer s = new PServer(stServer);
        int callStart = this.callStart;
        PUnqId unqId = new PUnqId(stAstClid);

        // Remote call to Enswitch
        List<SvcRecordingRecordingsList> li = console.findCallRecording(s, unqId, callStart);

        LTable out = new LTable();

        // Convert the output
        for (SvcRecordingRecordingsList records : li) {
            EnswitchInputFileCoder ifc = new EnswitchInputFileCoder();
            ifc.server = s;
            ifc.recordGroupId = records.recordgroup;
            ifc.recordingId = records.recordid;
            ifc.unqId = records.uniqueid;

            String filename = ifc.asFilename();
            int r = out.numRows();
            // The shown name uses asteriskid; the stream link uses the encoded recording ID
            // instead.
            out.putS(r, 0, bonificaNomeFile(records.asteriskid + ".wav"));
            out.putS(r, 1, "qm_popup_streamAudio_enswitch.do?" + Str.urlencode(filename));
            out.putI(r, 2, 0);
        }

        // The results are replaced in one step, so a search that throws partway never leaves a
        // half-filled table.
        this.results = out;
    }

}
