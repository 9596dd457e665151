/*
 * Sends a broadcast message on behalf of an API caller. fromJson reads the credentials and the
 * text and target parameters, then calls broadcastMessage. broadcastMessage copies them into the
 * shared context, turns the everyone flag into "1" or "0", and sets the verb. It then runs the
 * report-preparation, logon, robot-key and broadcast steps in that order. The result map carries
 * only an OK or error status, with no data block.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.autenticazione.controllaChiaveRobot;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.autenticazione.preparaParametriReport;
import it.garlevan.app.queuemetrics.liveData.broadcastMsg.ptBroadcastMsg;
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

public class QmBroadcastMsgService extends AnyService {
      
    private final Logger logger = LoggerFactory.getLogger(QmBroadcastMsgService.class);
    
    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Map fromJson() throws UserException, TechException, OptiLockException {
       HttpCredentials c = loadCredentials();
       return broadcastMessage(c.login,
                               c.password,
                               reqGetS("text"),
                               reqGetS("queue"),
                               reqGetS("location"),
                               reqGetS("supervisor"),
                               reqGetS("agent"),
                               reqGetS("everyone")
       );
    }
    
    public HashMap broadcastMessage(String user, String password, String msg, String queue, String location,
                                    String supervisor, String agent, String everyone) {
                
        LContext context = getLContext();

        context.putS("user", user);
        context.putS("pass", password);
        context.putS("messageText", msg);
        context.putS("queue", queue);
        context.putS("location", location);
        context.putS("supervisor", supervisor);
        context.putS("forAgent", agent);

        // "true" and "false", in any letter case, become "1" and "0", and other values pass
        // through unchanged, so "1" stays "1" and "yes" stays "yes". A null everyone throws
        // NullPointerException here, before the try block, so it reaches the caller as an
        // exception rather than as an error block.
        if (everyone.compareToIgnoreCase("true") == 0) {
            everyone = "1";
        }
        if (everyone.compareToIgnoreCase("false") == 0) {
            everyone = "0";
        }

        context.putS("forEveryone", everyone);

        // The verb is stored in the context together with the parameters, before any step runs.
        context.putS("TPF_VERBO", "xmlrpc_prl_broadcast_add_message");

        HashMap hmResult = new HashMap();
        long startTime = System.currentTimeMillis();

        try {
            // preparaParametriReport runs first, and controllaChiaveRobot runs after the logon
            // steps and before ptBroadcastMsg, so the message step is reached only if every
            // earlier step completes without throwing.
            runClasses(Arrays.asList(preparaParametriReport.class,
                    logon.class,
                    effettuaLogOn.class,
                    controllaChiaveRobot.class,
                    ptBroadcastMsg.class
                    )
                    );

            // On success the map only records the status and the elapsed time measured from
            // startTime.
            setResultBlockOk(hmResult, startTime);
        } catch (Throwable t) {
            setResultBlockErr(hmResult, t, startTime);
        }

        return hmResult;
    }
}
