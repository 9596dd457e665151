/*
 * Computes a QA summary and returns the named result blocks. fromJson reads the request fields and
 * the login, and passes them to qaformsummary. qaformsummary stores the queues, period, agent
 * filter, form and grader type with the qm_qa_summary_calc verb. It runs the log-on and start-up
 * steps followed by runQaSummary, then dispatches each named block through DOFactory.autodispatch.
 * Failures in any of those steps are returned inside the result map rather than thrown.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali;
import it.garlevan.app.queuemetrics.autenticazione.controllaChiaveRobot;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.autenticazione.preparaParametriReport;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.app.queuemetrics.caricamento.QA.runQaSummary;
import it.garlevan.app.queuemetrics.validazione.logon;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Execute a QA summary and return the requested blocks
 */
public class QmQaFormSummaryService extends AnyService {

    private final Logger logger= LoggerFactory.getLogger(QmQaFormSummaryService.class);
   
    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Map fromJson() throws UserException, TechException, OptiLockException {
        HttpCredentials cred= loadCredentials();

        // The login comes from loadCredentials. The agent field feeds the filter argument, and the
        // grader type defaults to unknown.
        return this.qaformsummary(reqGetS("queues"), cred.login, cred.password, reqGetS("from"), reqGetS("to"), reqGetS("agent"), reqGetS("form"), reqGetS("grader", "unknown"), reqGetL("block"));
    }

    public HashMap qaformsummary (String queues, String user, String pass,
            String from, String to, String filter, String formName, String graderType, List blocks)
            throws UserException, TechException, OptiLockException {
        
        LContext con= getLContext();

        con.putS("queues", queues);
        con.putS("user", user);
        con.putS("pass", pass);
        con.putS("t_from", from);
        con.putS("t_to", to);

        // The agent value is stored under the filter key.
        con.putS("filter", filter);
        con.putS("formname", formName);
        con.putS("gradertype", graderType);

        con.putS("TPF_VERBO", "qm_qa_summary_calc");

        HashMap ret= new HashMap();
        long stime= System.currentTimeMillis();

        try {

            // The steps run in this order. An exception in any of them skips runQaSummary and
            // every block and goes to the catch.
            runClass(preparaParametriReport.class);
            runClass(logon.class);
            runClass(effettuaLogOn.class);
            runClass(controllaChiaveRobot.class);

            runClass(caricaDatiIniziali.class);

            // run the relevant core pages as if it were a GET request
            runClass(runQaSummary.class);
            
            
            LDecoder deco= this.getLDecoder();
            LUser luser= this.getLUser();
            LProperties props= this.getProps();

            int k;
            // Each requested block is dispatched after the summary step, in list order; an empty
            // list adds no block.
            for (k=0;k<blocks.size();k++) {
                String b= (String)blocks.get(k);
                addSmartTableToResultMap(ret, b, DOFactory.autodispatch(getConnection(), con, deco, luser, props, getWebapp(), b));
            }

            setResultBlockOk(ret, stime);

        }
        catch (Throwable t) {
            // Catching Throwable turns any failure, checked or unchecked, into an error entry in
            // ret.
            setResultBlockErr(ret, t, stime);
        }

        return ret;
    }

}
