/*
 * Runs a QA grader search for a remote caller and returns the requested result blocks. fromJson
 * reads the request fields, takes the login from loadCredentials and hands them to qacallstograde.
 * qacallstograde writes them into the LContext along with a two-column constraints table and the
 * qm_qa_grader_compute verb. It then runs the log-on and start-up steps and three grader search
 * steps in a fixed order, and asks DOFactory.autodispatch for each named block. Any Throwable
 * raised in those steps is recorded in the returned map instead of being thrown.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali;
import it.garlevan.app.queuemetrics.autenticazione.controllaChiaveRobot;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.autenticazione.preparaParametriReport;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.loadDetailsGraderSearchPage;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.performGraderSearch;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.validateGraderSearchInput;
import it.garlevan.app.queuemetrics.validazione.logon;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Execute a QA search and return the list of calls to grade 
 */
public class QmQaCallsToGradeService extends AnyService {

    /**
     * One logger per service class, returned by getLogger below.
     */
    private final Logger logger= LoggerFactory.getLogger(QmQaCallsToGradeService.class);
   
    @Override
    public Logger getLogger() {
        return logger;
    }
    
    @Override
    public Map fromJson() throws UserException, TechException, OptiLockException {
        // User and password come from loadCredentials, not from the request body. The other
        // arguments are read from request fields: constraints through reqGetMap with the k_
        // prefix, and blocks from the block list.
        HttpCredentials cred= loadCredentials();

        return this.qacallstograde(reqGetS("queues"), cred.login, cred.password, reqGetS("from"), reqGetS("to"), reqGetS("form"), reqGetS("agent"), reqGetMap("k_"), reqGetL("block"));
    }

    public HashMap qacallstograde (String queues, String user, String pass,
            String from, String to, String formName, String agent,
            Map constraints, List blocks) 
            throws UserException, TechException, OptiLockException {
        
        LContext con= getLContext();

        // Values are stored as given, with no trimming or checks here; from and to go under t_from
        // and t_to.
        con.putS("queues", queues);
        con.putS("user", user);
        con.putS("pass", pass);
        con.putS("t_from", from);
        con.putS("t_to", to);
        con.putS("formname", formName);
        con.putS("agent", agent);

        // build the constraints
        LTable constr= new LTable();
        
        if (constraints.isEmpty()==false) {
            Set keys= constraints.keySet();
            Iterator it= keys.iterator();
            while (it.hasNext()) {
                String key= (String)it.next();
                String val= (String)constraints.get(key);
                
                // Each pair is appended as a new row at index numRows(), key in column 0 and value
                // in column 1. For example {a=1, b=2} gives rows (a,1) and (b,2), in the map's
                // iteration order.
                int nRow= constr.numRows();
                constr.putS(nRow, 0, key);
                constr.putS(nRow, 1, val);
            }
        }
        
        // The table is stored even when no constraints were sent, so the constraints key is always
        // set, possibly to a table with zero rows.
        con.putLt("constraints", constr);

        con.putS("TPF_VERBO", "qm_qa_grader_compute");

        HashMap ret= new HashMap();
        // The start time is taken before the steps so the same value reaches both setResultBlockOk
        // and setResultBlockErr.
        long stime= System.currentTimeMillis();

        try {
            
            // These steps run one after another. An exception from any of them skips every later
            // step and the block loop, and control goes straight to the catch below.
            runClass(preparaParametriReport.class);
            runClass(logon.class);
            runClass(effettuaLogOn.class);
            runClass(controllaChiaveRobot.class);
            runClass(caricaDatiIniziali.class);

            // run the relevant core pages as if it were a GET request
            runClass(loadDetailsGraderSearchPage.class);
            runClass(validateGraderSearchInput.class);
            runClass(performGraderSearch.class);

            LDecoder deco= this.getLDecoder();
            LUser luser= this.getLUser();
            LProperties props= this.getProps();

            int i;
            // Each requested block name is dispatched against the filled context and added to ret
            // together with that name. An empty list adds no block here.
            for (i=0;i<blocks.size();i++) {
                String b= (String)blocks.get(i);
                addSmartTableToResultMap(ret, b, DOFactory.autodispatch(getConnection(), con, deco, luser, props, getWebapp(), b));
            }

            setResultBlockOk(ret, stime);

        }
        catch (Throwable t) {
            // Catching Throwable means failures in any step, including unchecked ones, come back
            // inside ret instead of propagating to the caller.
            setResultBlockErr(ret, t, stime);
        }

        return ret;
    }

}
