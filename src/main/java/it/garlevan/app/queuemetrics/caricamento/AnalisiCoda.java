/*
 * Runs a historical calls report for the current session and stores its results back into the
 * session context. doRun takes the context, decoder and user from the HTTP session and checks the
 * user's keys. It then validates the context variables, persists the user's report preferences and
 * removes the cached "AFP_cache" entry before calling runDataAnalysis. runDataAnalysis turns the
 * context into a SearchQuery and builds license, log-parser and basic settings from it. It
 * composes a filter, runs a ReportEngine on the database connection and copies the report data
 * into the same context.
 */
package it.garlevan.app.queuemetrics.caricamento;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.ReportEngine;
import ch.garlevan.app.queuemetrics.reports.ReportSettings;
import ch.garlevan.app.queuemetrics.reports.filters.Flt;
import ch.garlevan.app.queuemetrics.reports.filters.parser.FilterParser;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;
import ch.garlevan.app.queuemetrics.reports.rewriters.NumberHidingRewriter;
import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;
import ch.garlevan.app.queuemetrics.reports.settings.LicenseSettings;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.app.queuemetrics.caricamento.dynPage.DirectLinkCoder;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalisiCoda implements TpfProcessorInterface {
	private static final Logger logger = LoggerFactory.getLogger( AnalisiCoda.class );

	public void doRun(HttpServletRequest request, ServletContext sx, Connection cx) throws UserException, OptiLockException, TechException {

		HttpSession session = request.getSession();
		LContext ctx = (LContext)session.getAttribute( "TPF_CONTESTO" ) ;
		LDecoder dec = (LDecoder)session.getAttribute( "TPF_DECODER" ) ;
		LUser usr = (LUser)session.getAttribute( "TPF_USER" ) ;

		// Access needs the USER key, the AGENT key, or the SSAREPORT key together with an agent
		// filter equal to the user's own login. For example, a user holding only SSAREPORT who
		// filters on another agent's login is rejected here.
		if (!usr.hasKey("USER") && 
			!usr.hasKey("AGENT") && 
			(!usr.hasKey("SSAREPORT") || !ctx.getS("CODA_F_agenteFiltro").equals(usr.getLogin()))) {
			throw new UserException("Invalid keyring for user. USER key needed.");
		}

		// This check comes before preferences are persisted and the report runs, so anything it
		// throws leaves both untouched.
		DirectLinkCoder.assertVariablesHaveSaneValues(ctx);
		LProperties prop = FA.props(sx);

		// Scrive il filtro.
		PreferencePersister.persistPreferencesForReports(cx, usr, ctx);

		// Sgancia la cache.
		ctx.remove("AFP_cache");

		// Esegue il reporer dati
		runDataAnalysis( ctx, cx, usr, dec, request, sx, prop );

	}

	/**
	 * All inputs come in as parameters, and the only output is the report data written into ctx at
	 * the end, so callers read the results from the context after it returns.
	 */
	public static void runDataAnalysis( 
							LContext ctx, Connection cx, LUser usr, LDecoder dec,
    						HttpServletRequest request, ServletContext sx,
							LProperties prop )
    throws ClassCastException, UserException, TechException {

		// REPORT ENGINE data build-up and logging
		// =======================================

		// First, the license settings

		SearchQuery sq = SearchQuery.build(ctx);
		// The same agents table serves as the agent-group source below and is also stored on
		// bs.ltDatiAgenti.
		LTable dati_agenti = ctx.getLt("DATI_agenti");
		LicenseSettings ls = LicenseSettings.build(ctx);
		QlogParserSettings qlps = QlogParserSettings.fromProps(prop);
		// Parser settings start from the application properties and are then adjusted by switches
		// found in the context.
		qlps.applyContextSwitches(ctx);

		LTable dati_code = ctx.getLt("DATI_code");
		// Queue settings come from sq.queueId or the sq.queuesIn list, using the DATI_code table
		// of queue definitions.
		BasicSettings bs = BasicSettings.fromQueueIdOrDefinition(usr, cx, sq.queueId, sq.queuesIn, dati_code);

		// The supervisor id follows three cases. With mySupervision it is the logged user's
		// numeric id. Otherwise it is sq.supervisorId when positive, else 0; for example,
		// mySupervision false with supervisorId -1 gives 0.
		int supervisorId = 0;
		if (sq.mySupervision) {
			supervisorId = usr.getNumericUserId();
		} else {
			if (sq.supervisorId > 0) supervisorId = sq.supervisorId;
		}

		// Set the sources
		// ===============
		bs.setQlogUrl(sq.file)
		.withAgentFilter(sq.agent)
		.withAgentGroup(dati_agenti, sq.agentGroupId)
		.withLocation(cx, sq.locationId)
		.withSupervision(cx, supervisorId)
		.withDateFrom(sq.dtFrom)
		.withDateTo(sq.dtTo)
		.withMaxAllowedDays(
				usr
				, Props.reportMaxAllowedDays(prop)
				, Props.reportMaxAllowedDaysExceptions(prop)
				, dec.k("reports_period_too_long")
				, Props.reportMaxAllowedDaysHint(prop)
				);
		bs.ltDatiAgenti = dati_agenti;
		bs.ltAliases = ctx.getLt("DATI_aliases");

		// Compile some filters
		// ====================
		TokenizedFilter tf = sq.asFilter(bs.agentsAsFilter());

		// Filter read from previous versions, if available
		String sp = ctx.getS("SERVICE_query_tokenized");
		// A tokenized filter saved in the context, when non-empty, is parsed and added to tf
		// before Flt.build, so it narrows this same report.
		if (!sp.isEmpty()) 
			tf.add(new FilterParser().fromString(sp));


		ComposableFilter cf = Flt.build(tf, dec); // the composable filter.
		// The engine is built from bs here, but the bs fields assigned further down are still set
		// before re.run.
		ReportEngine re = ReportEngine.build(ls, bs, qlps, cf);
		re.setSyslog(SysLog.build(usr, request, sx), "Report: "+bs.toString());

		// Time to create the report flags
		re.addReport(ReportSettings.REPORT.CALLS_HISTORICAL);

		// And finally, rewriter flags
		if (sq.joinMultiStintCalls) {
			// Multi-stint calls are joined only when the query asks for it.
			re.addRewriter(ReportSettings.REWRITE.MULTI_STINT);
		}
		
		// A negative value leaves bs.rewrite_short_attempts as it was; a value of "15" sets it to
		// 15.
		if (U.cint(sq.shortAtt) >= 0) {
			bs.rewrite_short_attempts = U.cint(sq.shortAtt);
		}

		bs.hide_numbers = NumberHidingRewriter.selectPolicyIfEnabled(usr, prop);
		bs.decode_known_numbers = Props.defaultDecodeKnownNumbers(prop);

		// Results are copied only after run completes; the copy needs the same composable filter
		// and decoder that were used to build the report.
		re.run(cx);
		re.copyReportDataToContext(ctx, cf, dec);
	}
}
