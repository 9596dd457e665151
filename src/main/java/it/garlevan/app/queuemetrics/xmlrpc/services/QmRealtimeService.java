/*
 * Fetches realtime data for one or more queues and returns the named blocks. fromJson reads the
 * queues, log file, filter and block list, and takes the login from loadCredentials. realtime
 * rejects a blank queue list and fixes the period to d1 with empty dates. It then runs the log-on
 * and start-up steps and AnalisiRealtime, and dispatches each block through
 * DOFactory.autodispatch. Errors inside the try come back in the result map.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali;
import it.garlevan.app.queuemetrics.autenticazione.controllaChiaveRobot;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.autenticazione.preparaParametriReport;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.app.queuemetrics.liveData.AnalisiRealtime;
import it.garlevan.app.queuemetrics.validazione.logon;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get realtime data
 */
public class QmRealtimeService extends AnyService {

    private final Logger logger= LoggerFactory.getLogger(QmRealtimeService.class);
   
    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Map fromJson() throws UserException, TechException, OptiLockException {
        HttpCredentials cred= loadCredentials();

        // The log file and filter come straight from the request; no from or to dates are read.
        return this.realtime(reqGetS("queues"), cred.login, cred.password, reqGetS("logfile"), reqGetS("filter"), reqGetL("block"));
    }

    public Map realtime(String queues, String user, String pass, String logFile, String filter, List blocks)
            throws UserException, TechException, OptiLockException {
        LContext con= getLContext();

        // This check sits before the try, so a blank queues string makes the method throw a
        // TechException instead of returning an error result. A value of only spaces counts as
        // blank.
        if (queues.trim().isEmpty()) {
            throw new TechException("You must specify one or more queues");
        }

        con.putS("queues", queues);
        con.putS("user", user);
        con.putS("pass", pass);
        con.putS("logfile", logFile);
        // The period is always d1, with empty t_from and t_to, whatever the caller sends.
        con.putS("period", "d1");
        con.putS("t_from", "");
        con.putS("t_to", "");
        con.putS("filter", filter);

        con.putS("TPF_VERBO", "qm_rep");

        HashMap ret= new HashMap();
        long stime= System.currentTimeMillis();

        try {
            
            // The six steps are passed to runClasses as one list in this order, ending with
            // AnalisiRealtime after the log-on and start-up steps.
            runClasses(Arrays.asList(new Class[] {
                    preparaParametriReport.class, logon.class, effettuaLogOn.class, controllaChiaveRobot.class, caricaDatiIniziali.class,
                    AnalisiRealtime.class
            }));

            LDecoder deco= this.getLDecoder();
            LUser luser= this.getLUser();
            
            int k;
            for (k=0;k<blocks.size();k++) {
                String b= (String)blocks.get(k);
                // The properties are fetched through getProps on each pass of the loop.
                addSmartTableToResultMap(ret, b, DOFactory.autodispatch(getConnection(), con, deco, luser, getProps(), getWebapp(), b));
            }
            setResultBlockOk(ret, stime);
        }
        catch (Throwable t) {
            // Failures from any step or block, checked or unchecked, are recorded in ret instead
            // of being thrown.
            setResultBlockErr(ret, t, stime);
        }
        
        return ret;
    }

}
