/*
 * Completes the context needed to grade a call when only a call id, start date, queue and form
 * name or id are known. The form id is resolved first. A short time window around the call start
 * is then analysed to find the call. The found call's agent, agent group, timestamp and caller are
 * written back, with QAE_mode set to "I". A missing form or call ends the request with a
 * UserException.
 */
package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.payroll.internalDataAnalysis;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * If we enter the QA grading panel with a URL without all info,
 * this guy fills in the blanks
 *
 *
 */
public class getMissingInfoForGrading implements TpfProcessorInterface
{
    @Override
    public void doRun(HttpServletRequest httpreq, ServletContext servc, Connection conn)
           throws UserException, OptiLockException, TechException
    {
       HttpSession session=httpreq.getSession();
       LContext context =(LContext)session.getAttribute("TPF_CONTESTO");
       LDecoder decoder =(LDecoder)session.getAttribute("TPF_DECODER");
       LUser user=(LUser)session.getAttribute("TPF_USER");

       doRunExternal(context,decoder,user,httpreq,servc,conn);
    }

    /**
     * The method is static and works only on its arguments, reading QAE_astclid, QAE_formName,
     * QAE_CallStartDate, QAE_queue and QAE_formId from the context.
     */
    public static void doRunExternal(LContext context, LDecoder decoder, LUser user, HttpServletRequest httpreq, ServletContext servc, Connection conn)
           throws TechException, UserException
    {
        String astclid=context.getS("QAE_astclid");
        String formName=context.getS("QAE_formName");

        String callStartDate=context.getS("QAE_CallStartDate");
        String queue=context.getS("QAE_queue");

        int formId=context.getI("QAE_formId");

        // When a form name is present it overrides QAE_formId, and the looked-up id is saved at
        // once.
        if (formName.length()!=0) {
           formId=SQL.selectInt(conn, "SELECT form_id FROM `qa_forms` WHERE nome_form = '"+SQL.quoteString(formName)+"'");
           context.putI("QAE_formId", formId);
        }

        // A zero id is rejected here whether it came from the context or from the name lookup.
        if (formId==0) {
          throw new UserException("Invalid form name specified in the URL");
       }

        // Find the call
        Date dtFrom=FA.dateAdd(U.stringToDate(callStartDate, "yyyy-MM-dd.HH:mm:ss"), 12, -60);

        // The end is computed from dtFrom rather than from the start date, so both bounds of the
        // window follow the same shift.
        Date dtTo=FA.dateAdd(dtFrom, 5, 2);

        // The analysis gets its own parameters: the window as formatted strings, the call id as a
        // filter, the queue, and copies of the time offset, file, licence and agent and alias
        // tables from the session context.
        internalDataAnalysis ida=new internalDataAnalysis(conn, httpreq, servc);

        ida.addStringValueOnContext(U.gtData("yyyy-MM-dd HH:mm:ss", dtFrom), "CODA_dtInizio");
        ida.addStringValueOnContext(U.gtData("yyyy-MM-dd HH:mm:ss", dtTo), "CODA_dtFine");
        ida.addStringItemOnContext("QAE_astclid", "CODA_F_asteriskid");
        ida.addStringItemOnContext("QAE_queue", "CODA_queuesIn");

        ida.addStringItemOnContext("CODA_offset_orario", "CODA_offset_orario");
        ida.addStringItemOnContext("CODA_file", "CODA_file");
        ida.addStringItemOnContext("SYS_LIC_appl", "SYS_LIC_appl");
        ida.addStringItemOnContext("SYS_LIC_keys", "SYS_LIC_keys");
        ida.addLtItemOnContext("DATI_agenti", "DATI_agenti");
        ida.addLtItemOnContext("DATI_aliases", "DATI_aliases");
        ida.runAnalysis();
        // CODA_ltOK holds the matched calls; if it is empty, grading stops with a UserException.
        LTable lt=ida.getLtResult("CODA_ltOK");

        if (lt.numRows()==0)
            throw new UserException("No calls with the specified callId were found.");

        // OK, we found the call
        String callIdFound=lt.getS(0,0);
        String agent=lt.getS(0,6);
        String agentGroupId=FA.retrieveAgentGroupId(context.getLt("DATI_agenti"),agent);
        String callDate=lt.getS(0,9);
        String caller=lt.getS(0,1);

        // The comparison ignores case, so "ABC.1" matches "abc.1"; a first row with any other id
        // is rejected.
        if (callIdFound.compareToIgnoreCase(astclid)!=0)
            throw new UserException("Error: A call with callId different from what was specified was found");

        context.putI("QAE_formId", formId);
        context.putS("QAE_mode", "I");
        context.putS("QAE_agent", agent);
        context.putS("QAE_agent_group_id", agentGroupId);
        context.putS("QAE_call_tst", callDate);
        // The queue is written back as it was read, not taken from the found call.
        context.putS("QAE_queue", queue);
        context.putS("QAE_caller", caller);
    }

}
