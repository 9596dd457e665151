/*
 * Loads every known agent and one queue row so a form can show which agents belong to that queue.
 * doRun takes the queue id from the context key TPF_XPAR1, selects all agents ordered by
 * description, then reads the queue's pipe-separated member names, primary key, optimistic-lock
 * value and name. impostaAgenti turns the member string into a 1/0 flag per agent row. The flagged
 * table, key, lock value and title go back into the context under the DATI_ and STAMPA_ keys that
 * SSAR_AgentsByQueueSave reads.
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

public class SSAR_AgentsByQueueLoad implements TpfProcessorInterface {
    private static final Logger logger = LoggerFactory.getLogger(SSAR_AgentsByQueueLoad.class);
    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection cx) throws UserException, OptiLockException, TechException {
        HttpSession ses = req.getSession();
        LContext C = (LContext) ses.getAttribute("TPF_CONTESTO");
        LDecoder J = (LDecoder) ses.getAttribute("TPF_DECODER");
        LUser u = (LUser) ses.getAttribute("TPF_USER");

        // The queue to edit arrives as the first generic parameter, which the save step also sets
        // before returning here.
        String idCoda = C.getS("TPF_XPAR1");

        // ottieni la lista dei membri
        LTable qos_agentes = SQL.selectLt(cx,"SELECT A.descr_agente, LCASE(A.nome_agente), A.id_agente, '' as reportTo "+
        	"  FROM agenti_noti As A  ORDER BY A.descr_agente");

        // ottieni la coda
        LTable coda = SQL.selectLt(cx," SELECT report_to, id_coda, sys_optilock, nome_coda "+
        					"    FROM code_possibili WHERE id_coda = '"+SQL.quoteString(idCoda)+"'");

        // Only row 0 is read, so the id is expected to match exactly one queue. Columns follow the
        // SELECT order, and report_to holds member names joined by '|'.
        String agentsConcat = coda.getS(0, 0);
        String PK = coda.getS(0, 1);
        String opti = coda.getS(0, 2);
        String titolo = coda.getS(0, 3);

        // Column 3 is the empty reportTo placeholder from the agent query and is overwritten here
        // with the membership flag.
        impostaAgenti(qos_agentes, agentsConcat, 3);

        // The lock value stored here must reach the save step unchanged so its UPDATE can detect
        // concurrent edits.
        C.putLt("DATI_ag_membri", qos_agentes);
        C.putS("DATI_id_coda_ms1s2", PK);
        C.putS("DATI_optilock_coda_ms1s2", opti);
        C.putS("STAMPA_coda_scelta", titolo);
    }

    /**
     * Matching is whole-name equality through List.contains, not substring, and is
     * case-insensitive because both sides are lower-cased. For example, concat "A1|a2" marks rows
     * whose name is a1 or a2 with 1 and every other row with 0.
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
