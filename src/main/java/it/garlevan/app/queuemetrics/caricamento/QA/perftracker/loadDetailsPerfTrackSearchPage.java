/*
 * Prepares the context for the performance tracker search page: a default date range, the
 * supervisor list, the rule list, and two lookups from rule group id to queue id and to form id.
 * The lookups are rendered as object-literal text for the page script. They come from the same
 * qa_perftrack_rulegroups table that the search validation reads when no link override is set.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.perftracker;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.QAPerfTrackRules;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class loadDetailsPerfTrackSearchPage implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest r, ServletContext c, Connection db)
			throws UserException, OptiLockException, TechException {

		HttpSession s = r.getSession();
		LContext ctx = (LContext) s.getAttribute("TPF_CONTESTO");
		LDecoder decoder = (LDecoder) s.getAttribute("TPF_DECODER");
		LUser user = (LUser) s.getAttribute("TPF_USER");

		// Controllo che le date di default siano messe come mi aspetto
		if (!ctx.defined("QA_PERFTRACK_dtFrom")) {
			// Both ends are taken from the CODA defaults only when the start date is undefined; an
			// existing start date leaves the end date untouched as well.
			ctx.putS("QA_PERFTRACK_dtFrom", ctx.getS("CODA_dtInizioDefault"));
			ctx.putS("QA_PERFTRACK_dtTo", ctx.getS("CODA_dtFineDefault"));
		}

		LTable supervisors = FA.caricaSupervisori(db);
		ctx.putLt("DATI_supervisors", supervisors);

		// dati DynSelect
		QAPerfTrackRules ftrules = new QAPerfTrackRules(db, user);
		LTable ltRulesSelect = ftrules.getRulesList();
		ctx.putLt("QAR_ltRulesSelect", ltRulesSelect);

		String jshmLinks = retrieveRule2QueueLinks(db);
		String jshmFormLinks = retrieveRule2FormLinks(db);
		ctx.putS("QAR_rule2queue_link",jshmLinks);
		ctx.putS("QAR_rule2form_link",jshmFormLinks);

	}

	private String retrieveRule2QueueLinks(Connection db) throws TechException {
		String sql1 = "SELECT id_rulegroup, queue_id FROM `qa_perftrack_rulegroups` WHERE 1";
		LTable links = SQL.selectLt(db, sql1);
		return renderJScriptHash(links);
	}

	private String retrieveRule2FormLinks(Connection db) throws TechException {
		String sql1 = "SELECT id_rulegroup, form_id FROM `qa_perftrack_rulegroups` WHERE 1";
		LTable links = SQL.selectLt(db, sql1);
		return renderJScriptHash(links);
	}

	private String renderJScriptHash(LTable links) {
		StringBuffer sb = new StringBuffer();
		// The output looks like { 0:0, 3:7, 5:2 }: the fixed 0:0 entry maps rule id 0 to 0 and
		// lets each later pair start with a comma, and values are written unquoted, just as the
		// table returns them.
		sb.append("{ 0:0");

		for (int rs=0; rs<links.numRows(); rs++) {
			sb.append(", ");
			sb.append( links.getS(rs, 0) ).append(":").append( links.getS(rs, 1) );
		}

		sb.append(" }");
		return sb.toString();
	}

}
