/*
 * Saves the queue membership chosen on the form prepared by SSAR_AgentsByQueueLoad. doRun takes
 * the queue key and lock value from the context and collects the agent ids posted as I_a;<row> for
 * each row of the stored agent table. getAgentiStringa turns those ids into a sorted, lower-cased,
 * pipe-joined name string, which is written to code_possibili.report_to with the optimistic-lock
 * arguments. The posted I_ fields are then cleared and the queue id is put back in TPF_XPAR1 so
 * the load step reopens the same queue.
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

public class SSAR_AgentsByQueueSave implements TpfProcessorInterface {
    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection cx) throws UserException, OptiLockException, TechException {
        HttpSession ses = req.getSession();
        LContext C = (LContext) ses.getAttribute("TPF_CONTESTO");
        LDecoder J = (LDecoder) ses.getAttribute("TPF_DECODER");
        LUser u = (LUser) ses.getAttribute("TPF_USER");

        // Both values were stored by the load step, and the lock value must be the one read
        // together with the row.
        int PK = C.getI("DATI_id_coda_ms1s2");
        String opti = C.getS("DATI_optilock_coda_ms1s2");

        // aggiungi gli agenti giusti
        LTable qos_agentes = C.getLt("DATI_ag_membri");
        ArrayList<String> members = new ArrayList<String>();
        int N = 0;
        // The loop bound is the row count of the loaded table, and each row's field holds an agent
        // id. Only positive values are kept: I_a;0=12, I_a;1=0 and I_a;2=7 give members [12, 7].
        for(int r=0; r<qos_agentes.numRows(); ++r) {
            N = C.getI("I_a;"+r);
            if (N>0) {
        	members.add(Integer.toString(N));
            }
        }

        // aggiorna la coda
        SQL.updateSql(cx, "UPDATE code_possibili"+
			    	"    SET report_to = '"+SQL.quoteString(getAgentiStringa(cx,members))+"'"+
			    	"  WHERE id_coda = '"+PK+"' AND #OPTILOCK# ", u, opti);

        // Removes the posted I_ inputs from the context so they do not carry into the next form.
        C.eliminaPrefisso("I_");

        C.putI("TPF_XPAR1",PK); // per tornarci
    }

    /**
     * An empty selection returns "" without querying, which also avoids building an empty IN ()
     * list. Otherwise names come back in ascending order and are joined with '|'. For example, ids
     * naming b2 and a1 give "a1|b2", the format the load step splits.
     */
    private String getAgentiStringa(Connection cx, ArrayList<String> members) throws TechException {
	if (members.size()==0)
	    return "";

        LTable qos_agentes = SQL.selectLt(cx,"SELECT LCASE(nome_agente) FROM agenti_noti WHERE id_agente in ( "+
					     U.join(members, ", ")+
					     ") ORDER BY nome_agente ASC");

        StringBuffer agentsConcat = new StringBuffer();
        for(int r=0; r<qos_agentes.numRows(); ++r) {
            // The separator goes only before the second and later names, so the string has no
            // leading or trailing '|'.
            if (agentsConcat.length()>0)
                agentsConcat.append('|');
            agentsConcat.append(qos_agentes.getS(r, 0).toLowerCase());
        }

        return agentsConcat.toString();
    }
}
