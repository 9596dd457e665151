/*
 * Loads every known agent and one report row so a form can show which agents the report is limited
 * to. doRun reads the report id from TPF_XPAR1, lists all agents ordered by description, and
 * fetches the report's pipe-separated report_to names, item_id, lock value and title from
 * qm_reports. impostaAgenti flags each agent row 1 or 0 by membership. The table, key, lock value
 * and title are stored in the context keys that SSAR_AgentsByReportSave reads back.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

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
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSAR_AgentsByReportLoad implements TpfProcessorInterface {
    private static final Logger logger = LoggerFactory.getLogger(SSAR_AgentsByReportLoad.class);
    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection cx) throws UserException, OptiLockException, TechException {
        HttpSession ses = req.getSession();
        LContext C = (LContext) ses.getAttribute("TPF_CONTESTO");
        LDecoder J = (LDecoder) ses.getAttribute("TPF_DECODER");
        LUser u = (LUser) ses.getAttribute("TPF_USER");

        // The report to edit comes in as the first generic parameter, which the save step sets
        // again when it finishes.
        String idReport = C.getS("TPF_XPAR1");

        // ottieni la lista dei membri
        LTable qos_agentes = SQL.selectLt(cx,"SELECT A.descr_agente, LCASE(A.nome_agente), A.id_agente, '' as reportTo "+
        	"  FROM agenti_noti As A  ORDER BY A.descr_agente");

        // ottieni il report
        LTable coda = SQL.selectLt(cx," SELECT report_to, item_id, sys_optilock, title "+
                            "    FROM qm_reports WHERE item_id = '"+SQL.quoteString(idReport)+"'");

        // Only row 0 is used, so the id is expected to match one report. Column positions follow
        // the SELECT list.
        String agentsConcat = coda.getS(0, 0);
        String PK = coda.getS(0, 1);
        String opti = coda.getS(0, 2);
        String titolo = coda.getS(0, 3);

        // Index 3 is the empty reportTo column of the agent query, which is replaced with the 1/0
        // flag.
        impostaAgenti(qos_agentes, agentsConcat, 3);

        // The stored lock value lets the save step's UPDATE detect a report changed in the
        // meantime.
        C.putLt("DATI_ag_membri", qos_agentes);
        C.putS("DATI_id_report_ms1s2", PK);
        C.putS("DATI_optilock_report_ms1s2", opti);
        C.putS("STAMPA_report_scelto", titolo);
    }

    /**
     * The list is split on '|' and lower-cased, and each row's column 1 (already LCASE'd in SQL)
     * is checked for an exact match. With concat "x1|X2", rows named x1 and x2 get 1 and the rest
     * get 0.
     */
    private void impostaAgenti(LTable agentes, String concat, int idx) {
        logger.info("ImpostaAgenti: " + concat + " #livello " + idx);
        ArrayList<String> vals = U.split(concat.toLowerCase(),"|");
        for(int r=0; r<agentes.numRows(); ++r) {
            if (vals.contains(agentes.getS(r,1).toLowerCase()))
                agentes.putI(r, idx, 1);
            else
                agentes.putI(r, idx, 0);
        }
    }
}
