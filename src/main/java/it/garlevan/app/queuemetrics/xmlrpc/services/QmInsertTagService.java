/*
 * Adds a text tag to a call recording and returns the recording's tag list. fromJson reads the
 * credentials and the tag parameters and calls insertRecordTag. insertRecordTag writes them into
 * the shared context along with a verb. It then runs the report-preparation, logon, robot-key and
 * initial-data steps, the add-tag step when a message is present, and the tag-list step. The list
 * is read from POPUP_FILES_TAGS_ltList after those steps.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali;
import it.garlevan.app.queuemetrics.autenticazione.controllaChiaveRobot;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.autenticazione.preparaParametriReport;
import it.garlevan.app.queuemetrics.callListen.addRecInfoTags;
import it.garlevan.app.queuemetrics.callListen.prepareRecInfoTags;
import it.garlevan.app.queuemetrics.validazione.logon;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QmInsertTagService extends AnyService {

    private final Logger logger = LoggerFactory.getLogger(QmInsertTagService.class);
    
    @Override
    public Logger getLogger() {
        return logger;
    }

    public Map fromJson() throws UserException, TechException, OptiLockException {
       HttpCredentials c = loadCredentials();
       
       return insertRecordTag(c.login, c.password,
                               reqGetS("server"),
                               reqGetS("id"),
                               reqGetS("filename"),
                               reqGetS("time"),
                               reqGetS("duration"),
                               reqGetS("message"),
                               reqGetS("color")
                              );
    }
    
    public Map insertRecordTag(String user, String password, String server, String id, String filename, String time, String duration, String message, String color)
            throws UserException, TechException, OptiLockException {


        LContext context = getLContext();
        context.putS("user",user);
        context.putS("pass",password);
        // Server and call id are stored as separate plain strings. The filename, colour, time,
        // duration and text go in unchanged, as the request gave them.
        context.putS("POPUP_AUDIO_callid", id);
        context.putS("POPUP_AUDIO_server", server);
        context.putS("RECORD_TAG_FILENAME", filename);
        context.putS("RECORD_TAG_COLOR", color);
        context.putS("RECORD_TAG_TIME", time);
        context.putS("RECORD_TAG_DURATION", duration);
        context.putS("RECORD_TAG_TEXT", message);
        context.putS("TPF_VERBO", "qm_addrecord_tag");

        HashMap hmResult = new HashMap();
        long startTime = System.currentTimeMillis();

        try {
            // The steps run in the listed order, and a throw from any of them skips the tag steps
            // and leads to an error block.
            runClasses(Arrays.asList(preparaParametriReport.class,
                    logon.class,
                    effettuaLogOn.class,
                    controllaChiaveRobot.class,
                    caricaDatiIniziali.class
                    )
            );
            
            // An empty message adds nothing but still returns the current tag list. A null message
            // throws NullPointerException here, which the catch below turns into an error block.
            if (!message.isEmpty())
               runClass(addRecInfoTags.class);
            
            // This runs after any add, so the tag list it leaves in the context is built after the
            // new tag is stored.
            runClass(prepareRecInfoTags.class);

            // Get this back in any case...
            setLTableAsResultBlock(hmResult, "TagRecords", context.getLt("POPUP_FILES_TAGS_ltList"));
            
            setResultBlockOk(hmResult, startTime);
        } catch (Throwable t) {
            // Every Throwable, including one from the tag steps, becomes an error block in the
            // returned map.
            setResultBlockErr(hmResult, t, startTime);
        }

        return hmResult;

    }
    
}
