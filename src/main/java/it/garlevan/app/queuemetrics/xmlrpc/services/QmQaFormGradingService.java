/*
 * Saves a QA form grading for one call and returns the requested blocks. fromJson collects the
 * call date, margin, form, call ID, grader type, item values and comments. qaformgrading puts
 * these into the LContext, runs the log-on and start-up steps, loads the queue and fetches the raw
 * call rows. The call ID must appear in column 0 of those rows; that row's agent, time, caller,
 * queue and status code are then copied into QAE_ keys. Comments are handled one at a time, then
 * the items are saved once, then runQAFormReport runs and the blocks are dispatched. Failures
 * inside the try come back in the result map.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali;
import it.garlevan.app.queuemetrics.autenticazione.controllaChiaveRobot;
import it.garlevan.app.queuemetrics.autenticazione.effettuaLogOn;
import it.garlevan.app.queuemetrics.autenticazione.preparaParametriReport;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.app.queuemetrics.caricamento.QA.commentsHandler;
import it.garlevan.app.queuemetrics.caricamento.QA.runQAFormReport;
import it.garlevan.app.queuemetrics.caricamento.QA.savePopupData;
import it.garlevan.app.queuemetrics.caricamento.caricaCoda;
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
 *
 * Grade one form
 */
public class QmQaFormGradingService extends AnyService {

    private final Logger logger= LoggerFactory.getLogger(QmQaFormGradingService.class);
   
    @Override
    public Logger getLogger() {
        return logger;
    }


    @Override
    public Map fromJson() throws UserException, TechException, OptiLockException {
        HttpCredentials cred= loadCredentials();

        // The grader type falls back to unknown when absent. Items are read with the item_ prefix
        // and comments from the comment list.
        return this.qaformgrading(reqGetS("queues"), cred.login, cred.password, reqGetS("calldate"),
                reqGetS("margin"), reqGetS("form"), reqGetS("id"), reqGetS("grader", "unknown"), reqGetMap("item_"), reqGetL("comment"), reqGetL("block"));
    }

    public Map qaformgrading (String queues, String user, String pass,
            String from, String period, String formName, String callId, String graderType,
            Map items, List comments, List blocks)
            throws UserException, TechException, OptiLockException {
        
        LContext con= getLContext();

        con.putS("queues", queues);
        con.putS("user", user);
        con.putS("pass", pass);
        // The call date goes into t_from and the margin into period. grantperiod is fixed at 300
        // for every request.
        con.putS("t_from", from);
        con.putS("period", period);
        con.putS("grantperiod", "300");
        con.putS("formname", formName);
        // The call ID is stored as astclid and is also the value searched for in column 0 of the
        // call rows below.
        con.putS("astclid", callId);
        con.putS("gradertype", graderType);
        
        con.putS("TPF_VERBO", "qm_qa_popup_commit");

        HashMap ret= new HashMap();
        long stime= System.currentTimeMillis();

        try {

            runClass(preparaParametriReport.class);
            runClass(logon.class);
            runClass(effettuaLogOn.class);
            runClass(controllaChiaveRobot.class);

            runClass(caricaDatiIniziali.class);

            // Load the detail to merge them with the items
            runClass(caricaCoda.class);
            
            LDecoder deco= this.getLDecoder();
            LUser luser= this.getLUser();
            LProperties props= this.getProps();

            // renderLT turns the DetailsDO.CallsOkRaw result into a table whose columns are read
            // by index below. A change in that column layout changes what goes into the QAE_ keys.
            LTable calls= DOFactory.autodispatch(getConnection(), con, deco, luser, props, getWebapp(), "DetailsDO.CallsOkRaw").renderLT();

            // Now verify the requested call is in here
            int line= FA.searchInLTable(calls, 0, callId);
            // A result of -1 stops the request before any comment or item is written, and it is
            // reported through the catch as a TechException.
            if (line==-1) {
                throw new TechException("The call with unique ID "+callId+" was not found");
            }
            
            // Fix the context that we'll pass to the QA Engine
            con.putS("QAE_agent", calls.getS(line, 6)); // to.agent_name
            con.putS("QAE_call_tst", calls.getS(line, 9)); // to.TS
            con.putS("QAE_caller", calls.getS(line, 1)); // to.from_number
            con.putS("QAE_queue", calls.getS(line, 8)); // to.queue
            // The same queue value fills both QAE_queue and QAR_queuesIn.
            con.putS("QAR_queuesIn", calls.getS(line, 8)); // to.queue
            con.putS("QAE_stcode", calls.getS(line, 5)); // to.stcode
            
            // Now run the comments
            int i;
            // commentsHandler runs once per comment in mode C, because QAE_comment holds only one
            // text at a time and is overwritten on each pass. An empty list runs it zero times.
            for (i=0;i<comments.size();i++) {
                String m= (String)comments.get(i);
                con.putS("QAE_mode", "C");
                con.putS("QAE_comment", m);
                runClass(commentsHandler.class);
            }
            
            // Run the popup data
            if (items.isEmpty()==false) {
                Set keys= items.keySet();
                Iterator it= keys.iterator();
                while (it.hasNext()) {
                    String k= (String)it.next();
                    String v= (String)items.get(k);
                    // For an item 3 with value 4, this sets QAE_item_3 to 4 and QAE_item_mdty_3 to
                    // false. An empty value sets QAE_item_mdty_3 to true.
                    con.putS("QAE_item_"+k, ""+v);
                    con.putS("QAE_item_mdty_"+k, v.length()!=0 ? "false" : "true");
                }

                // Mode X is set once, after all items are stored, replacing the C left by the
                // comment loop.
                con.putS("QAE_mode", "X");

                // This check runs only when items were sent, and only after the comment loop has
                // finished. With no items, neither this key nor savePopupData is involved.
                if(luser.hasKey("QA_TRACK")==false) {
                    throw new TechException("QA_TRACK security key is required");
                }
                
                runClass(savePopupData.class);
                
                // A non-empty flag here means the form had already been filled for this call,
                // so nothing new was saved and the request is reported as an error.
                if (con.getS("QAE_FORM_ALREADY_FILLED_ERR").length()!=0) {
                    throw new TechException("The QA form '"+formName+"' for call with unique ID "+callId+" is already present in the database");
                }

                // else, good, it was saved
            }

            // The form report runs whether or not items were sent, so a request with no items
            // still runs the report and dispatches its blocks.
            runClass(runQAFormReport.class);

            int k;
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
}
