/*
 * Finds the audio recordings of one call for an API caller and returns them as a three-column
 * table. fromJson reads the credentials and the call parameters and calls findAudio. findAudio
 * stores the call key, timestamp, agent and queue in the shared context and runs the logon,
 * robot-key and audio-search steps. It then reshapes the list those steps leave under
 * POPUP_FILES_ltList through remapAudioFiles. Any failure becomes an error block instead of an
 * exception.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.autenticazione.controllaChiaveRobot;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.callListen.AudioRecordingSecurityCheck;
import it.garlevan.app.queuemetrics.callListen.searchAudioFiles;
import it.garlevan.app.queuemetrics.validazione.logon;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QmFindAudioService extends AnyService
{
    private final Logger logger = LoggerFactory.getLogger(QmFindAudioService.class);
    
    @Override
    public Logger getLogger() {
        return logger;
    }

    public Map fromJson() throws UserException, TechException, OptiLockException {
       HttpCredentials c = loadCredentials();
       return findAudio(c.login, c.password,
                        reqGetS("server"),
                        reqGetS("id"),
                        reqGetS("timestamp"),
                        reqGetS("agent"),
                        reqGetS("queue")
       );
    }
    
   
    public Map findAudio(String user, String password, String server, String id, String timestamp, String agent, String queue) throws UserException, TechException, OptiLockException {
         
         LContext context = getLContext();
         
         context.putS("AUTH_logon", user);
         context.putS("AUTH_password", password);
         
         // The server and id are combined into a QMUId, which is saved into the context under the
         // POPUP_AUDIO_callid key.
         QMUId qmuid = new QMUId(server, id);
         qmuid.save(context, "POPUP_AUDIO_callid");
         // The timestamp text is converted with U.cint and stored as an integer, while agent and
         // queue are stored as given.
         context.putI("QAE_call_tst", U.cint(timestamp));
         context.putS("QAE_agent", agent);
         context.putS("QAE_queue", queue);
         
         HashMap hmResult = new HashMap();
         long startTime = System.currentTimeMillis();

         try {
             runClasses(Arrays.asList(logon.class,
                     effettuaLogOn.class,
                     controllaChiaveRobot.class,
                     searchAudioFiles.class
                     )
             );
         
             // The raw file list is read only after all the steps have run, and it is replaced by
             // its reshaped copy before it is put into the result.
             LTable audioFiles = remapAudioFiles(context.getLt("POPUP_FILES_ltList"));
             
             setLTableAsResultBlock(hmResult, "AudioFiles", audioFiles);
             setResultBlockOk(hmResult, startTime);
         } catch (Throwable t) {
             setResultBlockErr(hmResult, t, startTime);
         }

         return hmResult;
    }
    
    /**
     * Builds a new table with as many rows as the input, keeping row i in row i. Each row holds
     * description, filename and a key computed from the filename.
     */
    private LTable remapAudioFiles(LTable in) {
        LTable out = new LTable();
        
        // The columns are:
        // 0, Desc
        // 1, Filename
        // 2, Unikey
        
        for (int i=0; i<in.numRows(); i++) {
            // The description comes from input column 5, falling back to column 1 when it is
            // empty. For example, a row with "" in column 5 and "Call A" in column 1 gets "Call
            // A".
            String desc = in.getS(i, 5);
            if (desc.isEmpty()) {
                desc = in.getS(i,1);
            }
            String filename = in.getS(i,0);
            // The filename comes from input column 0, and its unikey is derived from it by
            // AudioRecordingSecurityCheck.build.
            String unikey = AudioRecordingSecurityCheck.build(filename);
                    
            out.putS(i, 0, desc);
            out.putS(i, 1, filename);
            out.putS(i, 2, unikey);
        }
        
        return out;
    }
}
