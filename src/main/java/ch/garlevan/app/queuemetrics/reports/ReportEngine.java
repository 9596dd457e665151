/*
 * Runs a queue-log analysis and exposes its results. A caller fills in license, basic and parser
 * settings plus a filter (build), adds report kinds and rewrite steps, may load a known-numbers
 * cache from an LContext, and then calls run(). run() picks a path from the report kinds, and
 * runQlogParser then does the work in order. It checks the day limit, reads the log (through the
 * shared Presentialist for live views, or by direct parsing otherwise), and solves the
 * VariableDecoder. It then rewrites and optimizes the filter, chains each QlogRewriter onto the
 * previous stage in enum order, and checks the licensed agent count. copyReportDataToContext and
 * writeKnownNumberCache then publish the result and the cache back into the context under fixed
 * CODA_ labels.
 */
package ch.garlevan.app.queuemetrics.reports;

import ch.garlevan.app.queuemetrics.backend.LicenseException;
import ch.garlevan.app.queuemetrics.reports.ReportSettings.REPORT;
import ch.garlevan.app.queuemetrics.reports.ReportSettings.REWRITE;
import ch.garlevan.app.queuemetrics.reports.filters.FilterRewriter;
import ch.garlevan.app.queuemetrics.reports.filters.StringMatcher;
import ch.garlevan.app.queuemetrics.reports.filters.parser.PrintTokenizedFilter;
import ch.garlevan.app.queuemetrics.reports.filters.rewriters.RewriteClientAndCases;
import ch.garlevan.app.queuemetrics.reports.filters.rewriters.RewriteToDynamicAgentGroup;
import ch.garlevan.app.queuemetrics.reports.live.Presentialist;
import ch.garlevan.app.queuemetrics.reports.live.RemoveWrongQueuesAndAgentsRewriter;
import ch.garlevan.app.queuemetrics.reports.rewriters.AnalyzingRewriter;
import ch.garlevan.app.queuemetrics.reports.rewriters.AnnonucementDurationRewriter;
import ch.garlevan.app.queuemetrics.reports.rewriters.ApplyFiltersRewriter;
import ch.garlevan.app.queuemetrics.reports.rewriters.CachedDbRewriter;
import ch.garlevan.app.queuemetrics.reports.rewriters.KnownNumberRewriter;
import ch.garlevan.app.queuemetrics.reports.rewriters.MultiStintRewriter;
import ch.garlevan.app.queuemetrics.reports.rewriters.NumberHidingRewriter;
import ch.garlevan.app.queuemetrics.reports.rewriters.RemoveEachEmptySessionRewriter;
import ch.garlevan.app.queuemetrics.reports.rewriters.RemoveEmptySessionRewriter;
import ch.garlevan.app.queuemetrics.reports.rewriters.RemoveSessionsWithNoCallsRewriter;
import ch.garlevan.app.queuemetrics.reports.rewriters.ShortAttemptRewriter;
import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;
import ch.garlevan.app.queuemetrics.reports.settings.LicenseSettings;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.AnalizzaLogCodeFactory;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.StringFilter;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.AliasCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one run's settings and mutable state: run() changes the qlog settings object, the rewrites
 * set and the filter, so a second run on the same instance starts from that altered state.
 */
public class ReportEngine {

    public static final long REALTIME_STALE_MS = 1500;

    /* After this time the known numbers cache is reloaded */
    public static final long KNOWN_NUMBERS_CACHE_EXPIRY = 300000; // 5mins

    /**
     * Main logger
     */
    static final Logger logger = LoggerFactory.getLogger(ReportEngine.class);

    /**
     * Tracker of execution times
     */
    private LTimer timer = new LTimer();

    /**
     * Record creation time for this object.
     */
    private final long engineCreatedAt = System.currentTimeMillis();

    /**
     * A signature for this report, passed from the outside.
     */
    private String reportSignature = "";

    /**
     * Settings
     */
    public LicenseSettings lic = null;

    /**
     * Basic run settings
     */
    public BasicSettings basic = null;

    /**
     * Qlog parser settings
     */
    public QlogParserSettings qlog = null;


    /**
     * Report types
     */
    public Set<REPORT> reports = new HashSet<>();

    /**
     * Engagement rewriters
     */
    public Set<REWRITE> rewrites = new HashSet<>();

    /**
     * Filter for this dataset
     */
    public ComposableFilter filter = ComposableFilter.Fixed.passAll("empty");

    /**
     * Syslog controller
     */
    private SysLog syslog = new SysLog();


    /**
     * Known numbers cache
     */
    public CachedDbRewriter.Cache knownNumbersCache = null;



    /**
     * Result of the run
     */
    public QlogResult qlogResult = null;


    /**
     * Only copies the four arguments; reports and rewrites start empty, so callers must add report
     * kinds before run(), otherwise nothing is parsed and qlogResult stays null.
     */
    public static ReportEngine build(LicenseSettings lic,
                                     BasicSettings basic,
                                     QlogParserSettings qlog,
                                     ComposableFilter filter) {

        ReportEngine re = new ReportEngine();

        re.lic = lic;
        re.basic = basic;
        re.qlog = qlog;
        re.filter = filter;

        return re;

    }

    /**
     * The signature tags the slow-report, out-of-memory, license-violation and row-count audit
     * entries written during the run.
     */
    public void setSyslog(SysLog s, String reportSignature) {
        this.syslog = s;
        this.reportSignature = reportSignature;
    }

    /* VariableDecoder */
    public static final String CODA_VAR_DECODER = "CODA_varDecoder";

    /* KnownNumberCache */
    public static final String CODA_KNOWN_NUMBER_CACHE = "CODA_varDecoderx";


    /**
     * Report kinds are checked in priority order: historical first, then realtime, then either
     * agent-live kind; with none of them present nothing is parsed and qlogResult keeps its
     * previous value.
     */
    public void run(Connection conn) throws UserException, TechException {

        try {

            if (reports.contains(REPORT.CALLS_HISTORICAL)) {
                qlogResult = runQlogParser(conn);
            } else if (reports.contains(REPORT.CALLS_REALTIME)) {
                // Live views do not close incomplete calls and sessions, which makes
                // configureAndRunAnalyzer pass tstParseUntil 0 instead of the final timestamp;
                // this writes into the shared qlog settings object.
                qlog.boCloseIncompleteEntities = false;
                // runQlogParser does not add it back for live views.
                rewrites.remove(REWRITE.REMOVE_SESSIONS_WITH_NO_CALLS);
                qlogResult = runQlogParser(conn);
            } else if (reports.contains(REPORT.CALLS_AGENT_LIVE_ONLY) || reports.contains(REPORT.CALLS_AGENT_LIVE_AND_DAILY)  ) {
                // Same adjustment as the realtime branch, for both agent-live report kinds.
                qlog.boCloseIncompleteEntities = false;
                rewrites.remove(REWRITE.REMOVE_SESSIONS_WITH_NO_CALLS);
                qlogResult = runQlogParser(conn);
            }

        } catch (Throwable t) {

            // Every Throwable, Errors included, is labelled in the timer and logged; UserException
            // and TechException are rethrown unchanged, and anything else is wrapped in a
            // TechException built from the stringified exception.
            timer.label("On exception: " + t.toString());
            logger.error("Exception", t);

            if (t instanceof UserException ue) {
                throw ue;
            } else if (t instanceof TechException te) {
                throw te;
            } else {
                throw new TechException(U.stringifyException(t));
            }


        } finally {

            // Runs on success and on failure; the duration audited is measured from engine
            // construction, not from the start of run(), and qlog must already be set here.
            logger.warn(timer.dump());
            syslog.possiblyLogReportTooSlow(conn, qlog.maxDurationWithoutAudit,
                    System.currentTimeMillis() - engineCreatedAt,
                    reportSignature);
        }
    }

    /**
     * Write in LContext all the information we might need to build reports.
     * @param ctx
     * @param reportFilter
     * @param dec
     */
    public void copyReportDataToContext(LContext ctx,
                                        ComposableFilter reportFilter, LDecoder dec) {
        if (qlogResult == null) {
            /* Nothing to copy if the run did not produce a result */
            return;
        }
        // The agent-attempts table is stored alongside the taken, lost, session and info tables
        // below.
        LTable ltAttempt = qlogResult.getAgentAttempts();

        ctx.putLt("CODA_ltOK", qlogResult.getTakenCalls());
        ctx.putLt("CODA_ltKO", qlogResult.getLostCalls());

        ctx.putLt("CODA_ltAgenti", qlogResult.getAgentSessions());
        ctx.putLt("CODA_ltAgentAtt", ltAttempt);
        ctx.putLt("CODA_infoRecord", qlogResult.getInfoRecords());

        // vars must be non-null here, otherwise writeVariableDecoder throws
        // IllegalArgumentException.
        writeVariableDecoder(ctx, qlogResult.vars);

        /* Context helpers needed by reports and flat views */
        ctx.putS("CODA_agMembri", join(basic.agents_main));
        // The agents_spil set is stored under CODA_agSpill and agents_wrap under CODA_agWrap.
        ctx.putS("CODA_agSpill", join(basic.agents_spil));
        ctx.putS("CODA_agWrap", join(basic.agents_wrap));

        // The cast requires serverInfo to actually be an ArrayList at run time.
        ctx.putAr("CODA_ServerInfo", (ArrayList) qlogResult.serverInfo);
        ctx.putS("CODA_composizione", join(basic.queues));
        // Joined like the other sets, for example agents {101, 102} become "101|102", in the set's
        // iteration order.
        ctx.putS("CODA_agentSet", join(basic.computeAgents()));
        // Number of calls that were joined across multiple stints in the result.
        ctx.putI("CODA_multistint_ncalls", qlogResult.joinedMultiStintCalls);


        String filterToBeShown = "";
        // Without a report filter the label still gets an empty string, so it is always present
        // after a successful copy.
        if (reportFilter != null) {
            // The filter is optimized first so the HTML shows the simplified form; dec is handed
            // to the printer for rendering values.
            ComposableFilter optimized = reportFilter.optimize();
            filterToBeShown = PrintTokenizedFilter.forHTML().print(optimized, dec);
        }
        ctx.putS("CODA_filters_html", filterToBeShown);


    }

    /**
     * Read a VariableDecoder from its label in the LContext.
     * If nothing usable is found, will return an empty variable decoder
     * @param ctx context
     * @return variable decoder inside the context
     */
    public static VariableDecoder readVariableDecoder(LContext ctx) {
        // Both a missing label and a wrongly typed value yield a fresh empty decoder, so callers
        // never get null; only the wrong-type case is logged, and the fresh decoder is not stored
        // back into ctx.
        Object decoder = ctx.get(CODA_VAR_DECODER);
        if (decoder instanceof VariableDecoder vd) {
            return vd;
        } else if (decoder != null) {
            logger.warn("Trying to read context label {} was expecting VariableDecoder but got: {} - returning empty object",
                    CODA_VAR_DECODER, decoder);
            return new VariableDecoder();
        } else {
            return new VariableDecoder();
        }
    }

    /**
     * Write back a VariableDecoder inside its context label
     * @param ctx target context
     * @param vd variable decoder to write
     */
    public static void writeVariableDecoder(LContext ctx, VariableDecoder vd) {
        // Unlike the reader, the writer rejects null, so the label never holds a null decoder.
        if (vd == null) {
            throw new IllegalArgumentException("VariableDecoder must not be null");
        }
        ctx.put(CODA_VAR_DECODER, vd);
    }

    /**
     * Read back the known numbers cache
     * @param ctx
     */
    public void readKnownNumberCache(LContext ctx) {
        // A missing or wrongly typed value leaves knownNumbersCache null, and runQlogParser then
        // hands that null to KnownNumberRewriter.build.
        Object cache = ctx.get(CODA_KNOWN_NUMBER_CACHE);
        if (cache instanceof CachedDbRewriter.Cache cd) {
            this.knownNumbersCache = cd;
        } else if (cache != null) {
            logger.warn("Trying to read context label {} was expecting CachedDbRewriter.Cache but got: {} - returning null",
                    CODA_KNOWN_NUMBER_CACHE, cache);
            this.knownNumbersCache = null;
        } else {
            this.knownNumbersCache = null;
        }
    }

    /**
     * Write back the known numbers cache
     * @param ctx
     */
    public void writeKnownNumberCache(LContext ctx) {
        // Expiry is checked only on write-back: a cache whose age exceeds 300000 ms (5 minutes) is
        // dropped, and the null that is then stored replaces any earlier cache in the context.
        if (knownNumbersCache != null  &&  knownNumbersCache.getAgeMs() > KNOWN_NUMBERS_CACHE_EXPIRY) {
            logger.info("Known numbers cache is expired - cleaning up");
            knownNumbersCache = null;
        }
        ctx.put(CODA_KNOWN_NUMBER_CACHE, knownNumbersCache);
    }






    /* ------------------------------------------------------------------
     * Utility functions
     * ------------------------------------------------------------------ */

    public String join(Set<String> kset) {
        // Pipe-separated; both null and an empty set give "", and {"a", "b"} gives "a|b" in the
        // set's iteration order.
        if (kset == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String s : kset) {
            if (sb.length() > 0) {
                sb.append("|");
            }
            sb.append(s);
        }
        return sb.toString();
    }




    // ====================================================================
    //
    //     DIFFERENT RUNNING ENGINES
    //
    // ====================================================================

    public QlogResult runQlogParser(Connection conn) throws TpfException {

        // Stages below run in a fixed order: day limit, log read, variable solving, filter
        // rewriting, chained Qlog rewriters, license check; the last stage's result is returned.
        timer.label("Start Qlog parser");

        // If we have a hard limit on the amount of days for this run, evaluate it
        if (basic.max_allowed_days > 0) {

            // The value is the span in whole days, truncated: 259200 seconds gives 3, and 3.9 days
            // also gives 3.
            int seconds = (basic.toTimestamp - basic.fromTimestamp) / (60*60*24);

            // The comparison is strict, so a span equal to max_allowed_days passes; otherwise the
            // event is audited and the message ends with "(actual/allowed)", for example "(10/7)".
            if (seconds > basic.max_allowed_days) {
                syslog.logReportTriggeredMaxDays(conn, seconds, basic.max_allowed_days);
                throw new UserException(
                        basic.max_allowed_days_error + " (" + seconds + "/" + basic.max_allowed_days + ")" );
            }
        }


        // Run the analysis
        Set<String> agenteFiltro;

            if (qlog.boInferAgentSetFromFilter) {
            /*
            Infer the agents to parse from the boundary of the agent filter
            instead of the whole agent set.
            */

                agenteFiltro = this.filter.boundaryFor("CODA_F_agenteFiltro");
            } else {
                agenteFiltro = basic.computeAgentsWithException();
            }

        // A null here means no agent pre-filter: configureAndRunAnalyzer replaces it with an empty
        // set and registers no agents, and the REMOVE_EMPTY_SESSION and PRESENTIALIST_REALTIME
        // steps receive null.
        if (StringMatcher.isAnyRegexp(agenteFiltro)) {
            // No need to pre-filter the log for agents if any regexp is found.
            agenteFiltro = null;
        }


        // The returned AnalyzingRewriter is the base stage every later rewriter is stacked on, and
        // its taken/lost agent sets feed REMOVE_EMPTY_SESSION.
        AnalyzingRewriter prim = configureAndRunAnalyzer(conn, agenteFiltro);
        timer.label("Pre-analyzing done " + prim.getResult().toString());


        // Once we have parsed the queue log we solve the VariableDecoder
        // so that filters can be refreshed with the actual data.

        VariableDecoder vars = prim.input.vars;
        // Solving uses the connection and the decoder taken from the parsed input; the
        // client-and-cases filter rewriter below depends on the solved values.
        vars.solve(conn);
        timer.label("After solving variableDecoder: " + vars.quickStats());

        // Rewrite the filters using the solved variables and the group lookups

        String before = filter.toString();
        // The filter is optimized both before and after rewriting; the final form replaces
        // this.filter, which APPLY_FILTERS later reads.
        ComposableFilter optimized = this.filter.optimize();
        List<FilterRewriter> rewriters = buildRewritersForGroupFilters(conn, vars);
        for (FilterRewriter r : rewriters) {
            // Rewriters run in list order (location, supervision, agent group, client and cases),
            // each receiving the previous output.
            optimized = optimized.rewrite(r);
        }
        // Holds the rewritten but not yet re-optimized form, used only in the timer label.
        String originalFilter = optimized.toString();
        this.filter = optimized.optimize();
        timer.label("Filters optimized and rewritten: '" + this.filter.toString() + "' was: '" + before + "' Through '" + originalFilter + "'" );


           /* Next stage : presentialist rewriting (report-specific, e.g. realtime queue status,
            * live agent screen, etc) */
        if (reports.contains(REPORT.CALLS_REALTIME)) {
            // Only realtime adds its presentialist step here; the agent-live presentialist steps
            // run only if the caller added them.
            this.addRewriter(REWRITE.PRESENTIALIST_REALTIME);
        }

        /* Filters are always applied */
        this.addRewriter(REWRITE.APPLY_FILTERS);

        if (!qlog.boUseRawAgentSessions && !usingPresentialist()) {
            /* Drop agent sessions with no calls unless raw sessions are requested or the view is live */
            this.addRewriter(REWRITE.REMOVE_SESSIONS_WITH_NO_CALLS);
        }

        // Adding to a Set means a step the caller already requested is not duplicated; zero or a
        // negative duration leaves this step out unless the caller added it.
        if (basic.rewrite_announcement_duration > 0) {
            this.addRewriter(REWRITE.ANNOUNCEMENT_DURATION);
        }

        // Unlike the check above this is >= 0, so zero enables short-attempt rewriting and only
        // negative values disable it.
        if (basic.rewrite_short_attempts >= 0) {
            this.addRewriter(REWRITE.SHORT_ATTEMPTS);
        }

        if (basic.decode_known_numbers) {
            this.addRewriter(REWRITE.LOAD_KNOWN_NUMBERS);
        }

        // NONE is the only policy that skips number hiding.
        if (basic.hide_numbers != NumberHidingRewriter.Policy.NONE) {
            this.addRewriter(REWRITE.HIDE_NUMBERS);
        }

        // Declared outside the loop so its cache can be saved after the license check passes.
        KnownNumberRewriter knr = null; // Special case, need to setup a cache

        // Use the pre-run rewriter as basement of everything else
        QlogRewriter tmp = prim;
        // Steps run in enum declaration order, not insertion order: for example
        // PRESENTIALIST_REALTIME runs before APPLY_FILTERS, which precedes LOAD_KNOWN_NUMBERS and
        // HIDE_NUMBERS, and the session-removing steps run last.
        for (REWRITE current : REWRITE.inOrder(rewrites)) {
            // All current constants declare forQlog true, so this check currently skips none.
            if (current.forQlog) {

                QlogRewriter qr = null;

                switch (current) {
                    case MULTI_STINT -> qr = new MultiStintRewriter();
                    // Keeps every agent named in the requested or configured sets, or who took or
                    // lost a call in the base analysis; agenteFiltro may be null here when the
                    // filter held regexps.
                    case REMOVE_EMPTY_SESSION ->
                            qr = new RemoveEmptySessionRewriter().addAgentsToKeep(agenteFiltro)
                                    .addAgentsToKeep(basic.agents_filter).addAgentsToKeep(basic.agents_main)
                                    .addAgentsToKeep(basic.agents_wrap).addAgentsToKeep(basic.agents_spil)
                                    .addAgentsToKeep(prim.agentsWithTakenCalls).addAgentsToKeep(prim.agentsWithLostCalls);
                    case REMOVE_EACH_EMPTY_SESSION -> qr = new RemoveEachEmptySessionRewriter();
                    case REMOVE_SESSIONS_WITH_NO_CALLS -> qr = new RemoveSessionsWithNoCallsRewriter();
                    case ANNOUNCEMENT_DURATION -> qr = AnnonucementDurationRewriter.build(basic.rewrite_announcement_duration);
                    // Uses this.filter as rewritten above, not the filter originally passed to
                    // build().
                    case APPLY_FILTERS -> qr = ApplyFiltersRewriter.build(filter);
                    case SHORT_ATTEMPTS -> qr = ShortAttemptRewriter.build(basic.rewrite_short_attempts);
                    // Realtime keeps only the configured queues and the requested agents; the two
                    // agent-live variants pass empty sets and differ only in the boolean flag.
                    case PRESENTIALIST_REALTIME ->
                            qr = RemoveWrongQueuesAndAgentsRewriter.build(false, this.basic.queues, agenteFiltro);
                    case PRESENTIALIST_AGENT_LIVE ->
                            qr = RemoveWrongQueuesAndAgentsRewriter.build(true, Collections.emptySet(), Collections.emptySet());
                    case PRESENTIALIST_AGENT_LIVE_FULL ->
                                    qr = RemoveWrongQueuesAndAgentsRewriter.build(false, Collections.emptySet(), Collections.emptySet());
                    case HIDE_NUMBERS -> qr = NumberHidingRewriter.build(basic.hide_numbers);
                    // Receives the cache from readKnownNumberCache, possibly null; knr is kept so
                    // its cache can be saved after the run.
                    case LOAD_KNOWN_NUMBERS -> {
                        knr = KnownNumberRewriter.build(conn, this.knownNumbersCache);
                        qr = knr;
                    }
                    // Every current constant has a case, so this branch is reached only by a
                    // constant added without one; qr stays null and the step is skipped with an
                    // error log.
                    default -> {
                        logger.error("Unknown Qlog rewriter {}", current);
                    }
                }

                // Each stage reads from the previous one (tmp) and then becomes the input of the
                // next, so tmp ends as the last stage that ran.
                if (qr != null) {
                    qr.setup(tmp);
                    qr.rewrite();
                    timer.label("Run rewriter: " + current + " " +
                            qr.getResult().toString());
                    tmp = qr;
                }
            }
        }

        // Runs on the fully rewritten output, after filtering, so only agents that remain are
        // counted; a failure throws before the cache is saved or a result is returned.
        assertLicenseOK(conn, tmp);

        if (knr != null) {
            // If I have used the known number rewriter I save its cache
            // to use in subsequent runs, where it could save time
            knownNumbersCache = knr.getCache();
        }

        return tmp.getResult();

    }


    /**
     * Assert if the current run does not overflow the license policy
     * @param conn
     * @param r
     * @throws LicenseException
     */
    private void assertLicenseOK(Connection conn, QlogRewriter r) throws LicenseException {

        // A fresh AnalyzingRewriter over the final stage recounts agents, because the base stage's
        // sets were taken before any rewriting.
        AnalyzingRewriter confteggio = new AnalyzingRewriter();
        confteggio.setup(r);
        confteggio.rewrite();

        // Only agents with taken calls count toward the license; the license flag passed here
        // adjusts which of them are counted.
        Set<String> agentiPresi = confteggio.agentsWithTakenCalls(this.lic.ignoreMsTeamsArtifacts);

        int currAgents = agentiPresi.size();
        logger.info("Agenti trovati/consentiti: " + currAgents  + "/" + this.lic.maxAgents);
        // Strict comparison: exactly maxAgents agents is allowed, while maxAgents 10 with 11
        // agents found is audited and throws, listing the agents by name.
        if (agentiPresi.size() > this.lic.maxAgents) {
            syslog.logReportTriggeredLicenseViolation(conn, currAgents, reportSignature);
            throw new LicenseException("The requested analysis exceeds the number of licensed agents for this QueueMetrics instance (" +
                    currAgents + " distinct agents found). You should upgrade your license in order to run this analysis. " +
                    " Agents found: " + AnalyzingRewriter.listOfAgentsByName(agentiPresi));
        }
    }


    /**
     * Configure and run the analyzer, in order to read as much as we can
     * from the queue log.
     * @param conn
     * @param setAgentiRichiesti
     * @return
     * @throws TechException
     */
    private AnalyzingRewriter configureAndRunAnalyzer(Connection conn, Set<String> setAgentiRichiesti) throws TechException, UserException {

        // Live views read through the shared Presentialist with cached aliases and caching
        // enabled; historical runs restrict the analyzer to the configured queues and requested
        // agents and parse directly.
        boolean boVieneDaPresentialist = usingPresentialist();

        AnalizzaLogCodeFactory clf = new AnalizzaLogCodeFactory();
        // The license's cluster limit is set on the factory before the analyzer is created from
        // the log URL.
        clf.setMaxClusterElements(lic.maxCluster);
        AnalizzaLog analyzer = clf.create(basic.qlogUrl, conn, qlog);

        analyzer.setServerId("");

        // ---------------------------------------------------- PARAMETRIZZAZIONE DIVERSA
        // Start - parametri che vanno settati (casisticamente) su base progetto
        analyzer.setIgnoreQueueStarts(qlog.boIgnoreQueueStarts);
        analyzer.setAnomalousLimits(qlog.maxOngoingWaitTime, qlog.maxOngoingTalkTime);
        analyzer.setUseEndingChannelNames(qlog.boUseEndingChannelName);
        analyzer.isAlwaysUnpausedOnLogon(qlog.boLogonAlwaysUnpaused);
        analyzer.setExitOnAgentDumpSyscompat(qlog.boExitOnAgentDumpSyscompat);
        analyzer.setIgnoreRingNoAnswer(qlog.boIgnoreRingNoAnswer);
        analyzer.setStripChannelNames(qlog.boStripChannels);
        analyzer.setCallStatusTimeout(qlog.maxCallStatusTimeout);
        analyzer.setDnisAreTags(qlog.boDnisAreTags);
        analyzer.setRemoveDoubleClosure(qlog.boRemoveDoubleClosures);
        analyzer.setRewriteHotdeskingChannels(qlog.boRewriteHotdeskingChannels);

        // Callback agents are closed on queue start unless they are configured as permanent.
        if (!qlog.boPermanentCallbackAgents) {
            analyzer.setChiudiCallBackOnQueueStart(true);
        }

        analyzer.setRewriteLocal(qlog.boRewriteLocalChannels);
        analyzer.setRewriteLocalWithQueueName(qlog.boRewriteLocalChannelsWQN);

        // End - parametri che vanno settati (casisticamente) su base progetto
        // ------------------------------------------------------------------------

        analyzer.isAlwaysUnpausedOnLogon(this.qlog.boLogonAlwaysUnpaused);
        // The analysis window runs from fromTimestamp to the final timestamp, or to now, shifted
        // by tzOffset.
        analyzer.setDataIniziale(this.basic.fromTimestamp);
        analyzer.setDataFinale(this.basic.getFinalTimestampOrNow());
        analyzer.setTimeZoneOffset(basic.tzOffset);

        // Puntatore che definisce l'orario "corrente" e ci dirà se la chiamata
        // in corso sia oppure no "anomala"
        analyzer.setTstCorrente(this.basic.getFinalTimestampOrNow());


        // Composizione
        if (!boVieneDaPresentialist) {
            // Queues and agents are pushed into the analyzer only for historical runs; live views
            // leave it unrestricted here.
            for (String ss : this.basic.queues) {
                analyzer.addCodaInclusa(ss);
            }

            // Serve per ottimizzare l'analisi del file di Log
            if (setAgentiRichiesti == null) {
                // A null set, meaning no pre-filter, becomes empty, so the loop below adds no
                // agent.
                setAgentiRichiesti = Collections.emptySet();
            }
            for (String s : setAgentiRichiesti) {
                analyzer.setAgenteFiltro(s);
            }
        }

        if (boVieneDaPresentialist) {
            // Live views take aliases from the shared AliasCache, which loads them from the
            // database when needed, instead of the per-run ltAliases.
            LTable alias = AliasCache.getInstance().loadIfNeeded(conn);
            analyzer.setAliases(alias);
        } else {
            analyzer.setAliases(basic.ltAliases);
        }


        if (usingPresentialist()) {
            analyzer.setCachingAllowed(true);
        }


        // Stays 0 unless incomplete entities are to be closed, in which case parsing is bounded by
        // the final timestamp or now; run() forces 0 for every live view.
        int tstParseUntil = 0;
        if (this.qlog.boCloseIncompleteEntities) {
            tstParseUntil = basic.getFinalTimestampOrNow();
        }

        /* Setting filter for agnets to be ignored */
        if (!qlog.skipAgentChannels.isEmpty()) {
            // Built only when there are channels to skip; otherwise the analyzer keeps its own
            // setting.
            StringFilter sf = StringFilter.emptyFilter();
            sf.addFilters(qlog.skipAgentChannels);
            analyzer.setAgentiSkippati(sf);
        }

        AnalyzingRewriter prim = null;

        try {
            if (boVieneDaPresentialist) {
                // Realtime and agent pages use separate timeouts, while queuesToIgnoreForRT is
                // excluded for both live kinds.
                int timeoutSec = isRealtime() ? qlog.presentialistRealtimeTimeout: qlog.presentialistAgentTimeout;
                analyzer.addCodeEscluse(qlog.queuesToIgnoreForRT);
                // Logs which VariableDecoder instance this thread received, together with the
                // thread id.
                prim = Presentialist.getInstance().read(analyzer, tstParseUntil, timeoutSec);
                logger.info("From Presentialist: VariableDecoder on thread {}: {}",
                        Thread.currentThread().threadId(),
                        Str.identityOf(prim.input.vars));
            } else {
                prim = runLogParser(analyzer,tstParseUntil);
            }

        } catch (TechException lwe) {

            logger.error(" **** FILE/DB ACCESS ERROR *** ", lwe);

            // Technologies 2 and 3 read the queue log from a database
            int technology = AnalizzaLogCodeFactory.getLogTechnology(basic.qlogUrl);
            if (technology == 2 ||
                    technology == 3) {
                // Both branches turn the TechException into a UserException: database log
                // technologies show the first 5 stack lines, and all others report the log file as
                // missing.
                throw new UserException("Database access error. \n <p>\n" +
                        FA.getPrintableHeadOfStackTrace(lwe, 5));
            } else {
                throw new UserException("The file " + basic.qlogUrl + "  does not exist");
            }

        } catch (OutOfMemoryError oom) {

            prim = null; // Free memory

            logger.error(" **** Out of Memory *** ", oom);
            // The out-of-memory event is audited and turned into a UserException, which run()
            // rethrows unwrapped.
            syslog.logReportTriggeredOOM(conn, reportSignature);
            throw new UserException("The requested report is too big for available memory. Please reduce its time interval or queue set.");

        }
        timer.label("Qlog done: " + analyzer.dumpStats());
        // The number of processed rows is audited against maxRowsFetchedWithoutAudit only after a
        // successful read.
        syslog.possiblyLogReportFetchesTooManyRows(conn, qlog.maxRowsFetchedWithoutAudit,
                analyzer.nRigheElaborate, reportSignature);


        return prim;

    }


    /**
     * For Presentialist: true if we are in realtime or agent screen
     * @return
     */
    private boolean usingPresentialist() {
        // Live views are exactly realtime plus either agent-live report kind.
        return isRealtime() || isAgentPage();
    }

    private boolean isRealtime() {
        return reports.contains(REPORT.CALLS_REALTIME);
    }

    private boolean isAgentPage() {
        return reports.contains(REPORT.CALLS_AGENT_LIVE_ONLY) || reports.contains(REPORT.CALLS_AGENT_LIVE_AND_DAILY);
    }




    /**
     * Run the parser itself
     * @param theAnalyzer
     * @param tstParseUntil
     * @return
     * @throws TechException
     * @throws UserException
     */
    public static AnalyzingRewriter runLogParser(AnalizzaLog theAnalyzer, int tstParseUntil) throws TechException, UserException {

        // Static and independent of engine state: logs the setup, loads the log up to
        // tstParseUntil, and wraps the analyzer in the AnalyzingRewriter that serves as the base
        // stage.
        logger.warn(theAnalyzer.dumpSetup());

        theAnalyzer.loadLogInfo(tstParseUntil);
        AnalyzingRewriter prim = new AnalyzingRewriter();
        prim.setup(theAnalyzer);
        prim.rewrite();

        return prim;
    }






    // ============================================================ BUILDERS
    //


    public ReportEngine addReport(REPORT rt) {
        // Fluent setter; because reports is a Set, adding a kind twice has no further effect.
        reports.add(rt);
        return this;
    }

    public ReportEngine addRewriter(REWRITE rt) {
        rewrites.add(rt);
        return this;
    }


    /**
     * Build the default rewriters that turn location, supervision and agent group filters
     * into the matching agents, plus the client and cases rewriter
     * @param conn
     * @param vd
     * @return
     */
    public List<FilterRewriter> buildRewritersForGroupFilters(Connection conn, VariableDecoder vd) {
        // The list order is fixed, and runQlogParser applies the rewriters one after another in
        // that order.
        List<FilterRewriter> result = new ArrayList<>();

        RewriteToDynamicAgentGroup rwLocation = new RewriteToDynamicAgentGroup() {
            @Override
            public Collection<String> findAgentsForKey(String s) throws TpfException {
                // The filter value is parsed as an int location id, and the agents loaded for it
                // from the database go through passNoneIfEmpty.
                return passNoneIfEmpty(BasicSettings.caricaAgentiPerLocation(conn, U.cint(s)));
            }
        }.setFilterId("CODA_F_idLocation");

        RewriteToDynamicAgentGroup rwSupervision = new RewriteToDynamicAgentGroup() {
            @Override
            public Collection<String> findAgentsForKey(String s) throws TpfException {
                // The key acts only as a flag: any positive value loads the agents supervised by
                // the current user, whatever the value, while 0 or below yields an empty list.
                if (U.cint(s) > 0) {
                    return passNoneIfEmpty(BasicSettings.caricaAgentiPerSupervision(conn, ReportEngine.this.basic.currentUserId));
                } else {
                    // No supervision requested
                    return Collections.emptyList();
                }
            }
        }.setFilterId("CODA_F_supervision");

        RewriteToDynamicAgentGroup rwAgground = new RewriteToDynamicAgentGroup() {
            @Override
            public Collection<String> findAgentsForKey(String s) throws TpfException {
                int idAgg = U.cint(s);
                // Group membership comes from the in-memory ltDatiAgenti table, without using the
                // connection.
                Collection<String> result = FA.getAgentsByAgentGroupId(ReportEngine.this.basic.ltDatiAgenti, idAgg);
                return passNoneIfEmpty(result);
            }
        }.setFilterId("CODA_F_idAgentGroup");

        // Built from the solved decoder, which is why runQlogParser solves vars before building
        // these rewriters.
        RewriteClientAndCases rwClientCase = RewriteClientAndCases.build(vd);

        result.add(rwLocation);
        result.add(rwSupervision);
        result.add(rwAgground);
        result.add(rwClientCase);

        return result;
    }

}
