/*
 * Runs a QA form report for a queue set, period, agent filter, form and grader type, and returns
 * the named blocks. fromJson reads the request and the login. qaformreport stores them in the
 * LContext with the qm_qa_form_report_calc verb, runs the log-on and start-up steps and then
 * runQAFormReport, and dispatches each block through DOFactory.autodispatch. Errors from those
 * steps are placed in the result map. A separate helper blanks the cells that hold exactly &nbsp;
 * in a list of rows, changing that list in place.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali;
import it.garlevan.app.queuemetrics.autenticazione.controllaChiaveRobot;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.autenticazione.preparaParametriReport;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.app.queuemetrics.caricamento.QA.runQAFormReport;
import it.garlevan.app.queuemetrics.validazione.logon;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Execute a QA form report and return the requested blocks
 */
public class QmQaFormReportService extends AnyService {

    private final Logger logger= LoggerFactory.getLogger(QmQaFormReportService.class);
   
    @Override
    public Logger getLogger() {
        return logger;
    }


    @Override
    public Map fromJson() throws UserException, TechException, OptiLockException {
        HttpCredentials cred= loadCredentials();

        // The agent request field becomes the filter argument, and the grader type defaults to
        // unknown.
        return this.qaformreport(reqGetS("queues"), cred.login, cred.password,
                reqGetS("from"), reqGetS("to"), reqGetS("agent"), reqGetS("form"), reqGetS("grader", "unknown"), reqGetL("block"));
    }

    public HashMap qaformreport (String queues, String user, String pass,
            String from, String to, String filter, String formName, String graderType, List blocks)
            throws UserException, TechException, OptiLockException {
        
        LContext con= getLContext();

        con.putS("queues", queues);
        con.putS("user", user);
        con.putS("pass", pass);
        con.putS("t_from", from);
        con.putS("t_to", to);

        // The agent value sent by fromJson is stored under the filter key.
        con.putS("filter", filter);
        con.putS("formname", formName);
        con.putS("gradertype", graderType);

        con.putS("TPF_VERBO", "qm_qa_form_report_calc");

        HashMap ret= new HashMap();
        long stime= System.currentTimeMillis();

        try {

            // The log-on and start-up steps run before the report. An exception in any step skips
            // the report and every block.
            runClass(preparaParametriReport.class);
            runClass(logon.class);
            runClass(effettuaLogOn.class);
            runClass(controllaChiaveRobot.class);

            runClass(caricaDatiIniziali.class);

            // run the relevant core pages as if it were a GET request
            runClass(runQAFormReport.class);
            
            LDecoder deco= this.getLDecoder();
            LUser luser= this.getLUser();
            LProperties props= this.getProps();

            int k;
            // Blocks are dispatched in request order after the report step; an empty list adds no
            // block to ret.
            for (k=0;k<blocks.size();k++) {
                String b= (String)blocks.get(k);
                addSmartTableToResultMap(ret, b, DOFactory.autodispatch(getConnection(), con, deco, luser, props, getWebapp(), b));
            }

            setResultBlockOk(ret, stime);
        }
        catch (Throwable t) {
            setResultBlockErr(ret, t, stime);
        }

        return ret;
    }


    /**
     * Replaces every "&nbsp;" cell of the array of arrays with an empty string
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void removeNbspCellsFromAoA(ArrayList aoa) {
        int i;
        for (i=0;i<aoa.size();i++) {
            // Each row must be an ArrayList, or this cast throws ClassCastException.
            ArrayList line= (ArrayList)aoa.get(i);

            // Proceed line by line
            int j;
            for (j=0;j<line.size();j++) {

                // Cells must be Strings, and only an exact match is replaced. For example, a row
                // of &nbsp;, 5 and &nbsp;x becomes an empty string, 5 and &nbsp;x.
                String buf= (String)line.get(j);
                if (buf.equals("&nbsp;")) {
                    // set keeps the row length unchanged, so j stays valid and the loop still
                    // visits every cell.
                    line.set(j, "");
                }
            } // for j
        } // fori
    }
}
