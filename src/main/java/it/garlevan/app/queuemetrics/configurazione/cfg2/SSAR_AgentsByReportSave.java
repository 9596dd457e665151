/*
 * Saves which agents a report covers, based on the form filled by SSAR_AgentsByReportLoad. doRun
 * reads the report key and lock value from the context, then walks the stored agent table, keeping
 * each positive agent id posted as I_a;<row>. getAgentiStringa resolves those ids to lower-cased
 * names, sorts them and joins them with '|'. That string is written to qm_reports.report_to under
 * the optimistic-lock arguments, after which the I_ inputs are dropped and the report id is put
 * back in TPF_XPAR1 for the load step.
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

public class SSAR_AgentsByReportSave implements TpfProcessorInterface {
    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection cx) throws UserException, OptiLockException, TechException {
        HttpSession ses = req.getSession();
        LContext C = (LContext) ses.getAttribute("TPF_CONTESTO");
        LDecoder J = (LDecoder) ses.getAttribute("TPF_DECODER");
        LUser u = (LUser) ses.getAttribute("TPF_USER");

        // Both values come from the load step, and the lock value must match what was read with
        // the report row.
        int PK = C.getI("DATI_id_report_ms1s2");
        String opti = C.getS("DATI_optilock_report_ms1s2");

        // aggiungi gli agenti giusti
        LTable qos_agentes = C.getLt("DATI_ag_membri");
        ArrayList<String> members = new ArrayList<String>();
        int N = 0;
        // One posted field is checked per loaded row. Zero or negative values mean not selected:
        // I_a;0=5 and I_a;1=0 yield members [5].
        for(int r=0; r<qos_agentes.numRows(); ++r) {
            N = C.getI("I_a;"+r);
            if (N>0) {
                members.add(Integer.toString(N));
            }
        }

        // aggiorna il report
        SQL.updateSql(cx, "UPDATE qm_reports"+
                        "    SET report_to = '"+SQL.quoteString(getAgentiStringa(cx,members))+"'"+
                        "  WHERE item_id = '"+PK+"' AND #OPTILOCK# ", u, opti);

        // Clears the posted I_ fields so stale selections are not reused on the next form.
        C.eliminaPrefisso("I_");

        C.putI("TPF_XPAR1",PK); // per tornarci
    }

    /**
     * With no members the result is "" and no query runs, which keeps the IN list from being
     * empty. Otherwise names are sorted by nome_agente and pipe-joined, for example "a1|b2",
     * matching what the load step splits.
     */
    private String getAgentiStringa(Connection cx, ArrayList<String> members) throws TechException {
        if (members.size()==0)
            return "";

        LTable qos_agentes = SQL.selectLt(cx,"SELECT LCASE(nome_agente) FROM agenti_noti WHERE id_agente in ( "+
                             U.join(members, ", ")+
                             ") ORDER BY nome_agente ASC");

        StringBuffer agentsConcat = new StringBuffer();
        for(int r=0; r<qos_agentes.numRows(); ++r) {
            // The '|' goes only between names, never at the start or end.
            if (agentsConcat.length()>0)
                agentsConcat.append('|');
            agentsConcat.append(qos_agentes.getS(r, 0).toLowerCase());
        }

        return agentsConcat.toString();
    }
}
