/*
 * Builds a live snapshot of one agent's session, pause and calls from a realtime report run,
 * checks it against the snapshot saved in the shared context, and rewrites its codes into display
 * text. build copies lookup tables and previously saved objects out of the context. loadAgentData
 * runs the report engine and keeps its QlogResult in a field, so it, or the test setter, must run
 * before the methods that read result.cb, bc, tc or lc. saveAgentStateInContext writes the
 * snapshot back with the variable decoder, AMO spotter and known-number cache, so the next tracker
 * built on the same context reuses them.
 */
package ch.garlevan.app.queuemetrics.qap;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.misc.UrlExpando;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.qap.amo.AmoSpotter;
import ch.garlevan.app.queuemetrics.qap.containers.AgentCall;
import ch.garlevan.app.queuemetrics.qap.containers.AgentFeatureCode;
import ch.garlevan.app.queuemetrics.qap.containers.AgentPauseCode;
import ch.garlevan.app.queuemetrics.qap.containers.AgentState;
import ch.garlevan.app.queuemetrics.reports.QlogResult;
import ch.garlevan.app.queuemetrics.reports.ReportEngine;
import ch.garlevan.app.queuemetrics.reports.ReportSettings;
import ch.garlevan.app.queuemetrics.reports.filters.Flt;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;
import ch.garlevan.app.queuemetrics.reports.rewriters.CachedDbRewriter;
import ch.garlevan.app.queuemetrics.reports.settings.LicenseSettings;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.QmVariable;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VarItem;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.app.queuemetrics.liveData.AnalisiRealtime;
import it.garlevan.app.queuemetrics.liveData.agentLive;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentStateTracker {
    
    private static final Logger logger = LoggerFactory.getLogger(AgentStateTracker.class);

    /**
     * Placeholder for queue names, outcomes, pause and feature descriptions while raw state is
     * built; decorateAgentState and decorateAgentCall replace them with lookups from the tables.
     */
    private static final String TO_BE_FILLED = "_tbf_";

    /**
     * Context keys under which saveAgentStateInContext stores state between trackers, and from
     * which build reads it back.
     */
    public static final String CONTEXT_LABEL_AGENT_STATE = "AGENTSTATE_curr_response";

    public static final String CONTEXT_LABEL_VARIABLE_DECODER = "AGENTSTATE_curr_variable_decoder";

    public static final String CONTEXT_LABEL_AMO_SPOTTER = "AGENTSTATE_curr_amo_spotter";

    public static final String CONTEXT_LABEL_KNOWN_NUM_CACHE = "AGENTSTATE_curr_known_number_cache";

    private LProperties props = null;
    private LContext oC = null;
    private LUser oU = null;
    private LDecoder oDec = null;

    /**
     * Holds the lowercased login set in build; every filter here compares it with equals, so the
     * case matters.
     */
    private String agentCode = "?";
    /**
     * Cap on the calls kept by updateASforCalls; build replaces it with Props.agentMaxQapCalls.
     */
    private int maxCallsReturned = 100;

    /**
     * Lookup tables replaced in build by the context tables; the decodificaDaLTable calls read
     * code from column 0 and text from column 1.
     */
    LTable ltDatiCode     = new LTable();
    LTable ltDatiCallStatus = new LTable();
    LTable ltDatiCallTags = new LTable();
    LTable ltDatiCallFeatures = new LTable();
    LTable ltPauseCodes = new LTable();

    /**
     * State saved in the context by an earlier tracker; null on the first request, which makes
     * agentStateUpdated report a change.
     */
    AgentState previousAgentState = null;
    VariableDecoder variableDecoder = null;
    AmoSpotter amoSpotter = null;
    CachedDbRewriter.Cache knownNumberCache = null;

    /**
     * Null until loadAgentData or setQlogResultForTest assigns it; the state builders and
     * findAndExpandUrl dereference it directly.
     */
    private QlogResult result = null;

    /**
     * Filled at the start of decorateAgentState and read by findAndExpandUrl, so URLs expanded
     * before that call use the empty map and empty CRM app.
     */
    private Map<String, String> queuesToUrls = Collections.emptyMap();
    private String defaultCrmApp = "";

    public static AgentStateTracker build(LContext oC,
                                          LProperties lProps,
                                          LUser oU,
                                          LDecoder oDec) {
        // These checks run only when the JVM enables assertions.
        assert oC != null : "LContext is null";
        assert lProps != null : "LProps is null";
        assert oU != null : "LUser is null";
        assert oDec != null : "LDecoder is null";

        AgentStateTracker ret = new AgentStateTracker();

        ret.oC = oC;
        ret.oU = oU;
        ret.props = lProps;
        ret.oDec = oDec;
        ret.agentCode = Str.lc(oU.getLogin());

        ret.ltDatiCode = oC.getLt("DATI_code");
        ret.ltDatiCallStatus = oC.getLt("DATI_call_status");
        ret.ltDatiCallTags = oC.getLt("DATI_call_tags");
        ret.ltDatiCallFeatures = oC.getLt("DATI_call_features");
        ret.ltPauseCodes = oC.getLt("DATI_pause_codes");

        // Null when the key is missing or holds another type, in which case an error is logged.
        ret.previousAgentState = getAgentStateFromContext(oC);

        // Decoder and spotter are created fresh when the context has none, but the known-number
        // cache stays null until one is saved.
        ret.variableDecoder = getVariableDecoderFromContext(oC);
        
        ret.amoSpotter = getAmoSpotterFromContext(oC);

        ret.knownNumberCache = getKnownNumberCcaheFromContext(oC);
        
        ret.maxCallsReturned = Props.agentMaxQapCalls(lProps);

        return ret;
    }

    private static AgentState getAgentStateFromContext(LContext oC) {
        Object o = oC.get(CONTEXT_LABEL_AGENT_STATE);
        if (o == null) {
            return null;
        } else if (o instanceof AgentState) {
            return (AgentState) o;
        } else {
            logger.error("Cannot read as AgentState: {} from {}", o, CONTEXT_LABEL_AGENT_STATE);
            return null;
        }
    }

    private static VariableDecoder getVariableDecoderFromContext(LContext oC) {
        Object o = oC.get(CONTEXT_LABEL_VARIABLE_DECODER);
        if (o == null) {
            logger.info("Creating new VariableDecoder");
            return new VariableDecoder();
        } else {
            // The key must hold a VariableDecoder; unlike the AgentState lookup there is no type
            // check before the cast.
            return (VariableDecoder) o;
        }
    }

    private static AmoSpotter getAmoSpotterFromContext(LContext oC) {
        Object o = oC.get(CONTEXT_LABEL_AMO_SPOTTER);
        if (o == null) {
            logger.info("Creating new AmoSpotter");
            return new AmoSpotter();
        } else {
            return (AmoSpotter) o;
        }
    }

    private static CachedDbRewriter.Cache getKnownNumberCcaheFromContext(LContext oC) {
        Object o = oC.get(CONTEXT_LABEL_KNOWN_NUM_CACHE);
        if (o == null) {
            return null;
        } else {
            return (CachedDbRewriter.Cache) o;
        }
    }

    /**
     * The state passed here becomes previousAgentState of the next tracker built on this context;
     * the decoder, spotter and cache are stored too so their data carries over.
     */
    public void saveAgentStateInContext(AgentState as) {
        oC.put(CONTEXT_LABEL_AGENT_STATE, as);
        oC.put(CONTEXT_LABEL_VARIABLE_DECODER, variableDecoder);
        oC.put(CONTEXT_LABEL_AMO_SPOTTER, amoSpotter);
        oC.put(CONTEXT_LABEL_KNOWN_NUM_CACHE, knownNumberCache);
    }

    public AgentState getPreviousAgentState() {
        return previousAgentState;
    }

    public QlogResult loadAgentData(final Connection conn,
                                    final String callCode,
                                    final boolean includeDaily) throws TechException, UserException {

        // includeDaily picks between the live-only report and the one that also covers the day's
        // calls.
        ReportSettings.REPORT rptToUse =
                includeDaily ? ReportSettings.REPORT.CALLS_AGENT_LIVE_AND_DAILY : ReportSettings.REPORT.CALLS_AGENT_LIVE_ONLY;

        result = setupAndRunLiveEngine(oC, props, conn, oDec, oU, rptToUse).qlogResult;

        return result;
    }

    protected void setQlogResultForTest(QlogResult result) {
        this.result = result;

    }

    protected void setAgentCodeForTest(String agentCode) {
        this.agentCode = agentCode;
    }

    /**
     * Needs result to be loaded first; both builders fill the same fresh AgentState.
     */
    public AgentState createFullResponseForAgentState() {
        AgentState as = new AgentState();
        updateASforAgentState(as);
        updateASforCalls(as);
        return as;
    }

    public AgentState updateASforAgentState(AgentState as) {

        // Read agent state
        AgentSession ret = result.cb
                .stream()
                .filter(s -> agentCode.equals(s.getAgent()))
                .findFirst()
                .orElse(null);

        if (ret != null) {
            // Counts logged-on queues, so an agent on queues 300 and 301 gives loggedOn 2.
            as.loggedOn = ret.getAllQueues().size();
            as.sessionStarted = ret.getTstStart();
            as.localExtension = ret.getExtension();
            as.queuesLoggedOn = new HashSet<>(ret.getAllQueues());

            if (ret.isOnPause()) {
                String pauseCodeCode = Str.s(ret.getCurrentPauseCode());
                as.pauseStarted = ret.getCurrentPauseTimestampStart();
                // Only the pause code is known here; decorateAgentState looks up its description
                // in ltPauseCodes.
                as.pauseCode = AgentPauseCode.build(pauseCodeCode, TO_BE_FILLED);
            } else {
                as.pauseStarted = 0;
                as.pauseCode = null;
            }
        } else {
            as.loggedOn = 0;
            as.sessionStarted = 0;
            as.localExtension = null;
            as.queuesLoggedOn = Collections.emptySet();
            as.pauseStarted = 0;
            as.pauseCode = null;
        }

        return as;
    }

    public AgentState updateASforCalls(AgentState as) {
        // bc and lc go through fromBasicCall, tc through fromTakenCall, which also sets the
        // transfer target.
        Stream<AgentCall> bcs = result.bc
                .stream()
                .filter(bc -> agentCode.equals(bc.getAgent()))
                .map(bc -> fromBasicCall(bc));

        Stream<AgentCall> tcs = result.tc
                .stream()
                .filter(bc -> agentCode.equals(bc.getAgent()))
                .map(bc -> fromTakenCall(bc));

        Stream<AgentCall> lcs = result.lc
                .stream()
                .filter(bc -> agentCode.equals(bc.getAgent()))
                .map(bc -> fromBasicCall(bc));

        // Sorting before limit makes the cap keep ongoing calls first, then the most recently
        // started; with 150 matching calls and a cap of 100, the 50 oldest finished calls are
        // dropped.
        as.agentsCalls = Stream.concat(Stream.concat(bcs, lcs), tcs)
                .sorted((c1, c2) -> compareAgentCalls(c1, c2))
                .limit(maxCallsReturned)
                .collect(Collectors.toList());

        return as;
    }

    /**
     * Ongoing calls sort ahead of finished ones; within a group the later start comes first, e.g.
     * starts 1000 and 1200 give 1200 - 1000 = 200, placing the 1200 call first.
     */
    protected static int compareAgentCalls(AgentCall ac1, AgentCall ac2) {
        if (ac1.isOngoing() && !ac2.isOngoing()) {
            return -1;
        } else if (!ac1.isOngoing() && ac2.isOngoing()) {
            return 1;
        } else {
            return ac2.getTimeStarted() - ac1.getTimeStarted();
        }
    }

    private AgentCall fromTakenCall(TakenCall tc) {
        AgentCall ret = fromBasicCall(tc);
        ret.transferTo = tc.getTransfer();
        return ret;
    }

    private AgentCall fromBasicCall(BasicCall bc) {
        AgentCall ret = new AgentCall();

        ret.uniqueId = bc.getAstCallId();
        ret.setTimeEntered(bc.getTstEnter());
        // Start is entry plus wait, e.g. entered at 1000 after waiting 25 gives 1025.
        ret.setTimeStarted(bc.getTstEnter() + bc.getWaitLen());
        ret.setTimeTerminated(bc.getTstEnd());
        ret.setInbound(!bc.isOutbound());
        ret.queueId = bc.getQueue();
        // rawQueueName keeps the queue code while queueName waits for decorateAgentCall.
        ret.queueName = TO_BE_FILLED;
        ret.rawQueueName = bc.getQueue();
        ret.callerId = bc.getCaller();
        ret.urlToPop = bc.getUrl();
        ret.outcome = TO_BE_FILLED;
        ret.outcomeId = bc.getComplCode();
        ret.server = bc.getServerId();
        // Empty for plain calls; fromTakenCall overwrites it afterwards.
        ret.transferTo = "";
        ret.dnis =  bc.getDnis();
        ret.ivrPath = bc.ivrChoice();
        ret.position = bc.getoPos();
        ret.attempts = bc.getAttempts();
        ret.setTag(bc.getCallTag());

        // Popolo le features
        for (Map.Entry<String, String> e: bc.getFeatures().entrySet()) {
            String ftFreeText = e.getValue();
            AgentFeatureCode afc = AgentFeatureCode.buildForDisplay(e.getKey(), TO_BE_FILLED, ftFreeText);
            ret.getFeatures().add(afc);
        }

        // Variabili
        Map<String, String> vars = bc.getVariables();
        ret.setCallVariables(vars);

        // The AMO number is copied only when non-empty; otherwise amoNumberId keeps whatever
        // AgentCall starts with.
        String amoNumber = vars.get(QmVariable.QM_AMO_NUMBER.qlogValue);
        if (Str.notEmpty(amoNumber)) ret.amoNumberId = amoNumber;


        // A terminated time of 0 means no end yet, which compareAgentCalls uses to put the call
        // first.
        ret.setOngoing(ret.getTimeTerminated() == 0);

        return ret;
    }

    /**
     * Builds license and parser settings, then an engine with an And filter, runs the single
     * requested report and returns the engine.
     */
    public ReportEngine setupAndRunLiveEngine(LContext oC,
                                              LProperties props,
                                              Connection conn,
                                              LDecoder oDec,
                                              LUser oU,
                                              ReportSettings.REPORT tipoRep) throws TechException, UserException {

        // First, build LicenseSettings
        LicenseSettings lc = LicenseSettings.build(oC);

        // Then, build QlogParserSettings
        QlogParserSettings pSett = QlogParserSettings.fromProps(props);

        // Now build the report engine
        ReportEngine re = ReportEngine.build(
                lc,
                AnalisiRealtime.createBasicSettingsForQAP(oC, props, oU, conn),
                pSett,
                Flt.build(TokenizedFilter.And(), oDec));

        re.addReport(tipoRep);

        // The known-number cache is read from the context before the run and written back after,
        // so lookups persist across requests.
        re.readKnownNumberCache(oC);

        re.run(conn);

        re.writeKnownNumberCache(oC);

        return re;
    }

    /**
     * Compares against the state loaded from the context in build.
     */
    public boolean agentStateUpdated(AgentState as) {
        return agentStateUpdated(as, previousAgentState);
    }

    public boolean agentStateUpdated(AgentState asNew, AgentState asOld) {

        // Without a previous state there is nothing to compare, so it counts as changed.
        if (asOld == null) return true;

        // Fields are checked one by one and the first difference returns true.
        if (asNew.loggedOn != asOld.loggedOn) {
            return true;
        }
        if (asNew.sessionStarted != asOld.sessionStarted) {
            return true;
        }
        // Extensions compare case-insensitively after passing through Str.s.
        if (!stringEquals(asNew.localExtension, asOld.localExtension)) {
            return true;
        }
        if (!asNew.queuesLoggedOn.equals(asOld.queuesLoggedOn)) {
            return true;
        }
        if (asNew.pauseStarted != asOld.pauseStarted) {
            return true;
        }
        // Pause codes compare by id only, so a new description alone is not a change; a missing
        // code maps to a fixed marker, so two nulls are equal.
        if (!pauseCodeEquals(asNew.pauseCode, asOld.pauseCode)) {
            return true;
        }
        // Relies on AgentCall.equals for each element and on list order.
        if (!asNew.agentsCalls.equals(asOld.agentsCalls)) {
            return true;
        }
        return false;
    }

    private static boolean stringEquals(String s1, String s2) {
        return Str.s(s1).equalsIgnoreCase(Str.s(s2));
    }

    private static boolean pauseCodeEquals(AgentPauseCode pc1, AgentPauseCode pc2) {
        String id1 = pc1 != null ? pc1.id : "-DUNNO-";
        String id2 = pc2 != null ? pc2.id : "-DUNNO-";
        return stringEquals(id1, id2);
    }

    public AgentState decorateAgentState(AgentState as, Connection conn, PBXConsole pbx) throws TechException {
        // Prepare all data
        queuesToUrls = agentLive.mapAtomicQueuesToUrls(ltDatiCode);
        defaultCrmApp = Props.defaultCrmApp(props);

        // Clone as to be safe
        AgentState res = as.cloneSafely();

        // Apply all variables, if needed
        variableDecoder.addAgentCalls(res.agentsCalls).solve(conn);
        amoSpotter.solve(conn, oU, props, pbx, res.agentsCalls);

        // The pause code is one to decorate
        if (res.pauseCode != null) {
            String id = res.pauseCode.id;
            // Replaces the placeholder description with text from ltPauseCodes, keeping the id.
            String desc = FA.decodificaDaLTable(id, ltPauseCodes, 0, 1, false);
            res.pauseCode = AgentPauseCode.build(id, desc);
        }

        // Then, we go for the calls
        res.agentsCalls = as.agentsCalls
                           .stream()
                           .map(ac  -> decorateAgentCall(ac))
                           .collect(Collectors.toList());
        return res;
    }

    public AgentCall decorateAgentCall(AgentCall agentCall)  {

        try {

            // Works on a copy so the caller's call is unchanged; a failed clone is logged and
            // rethrown as IllegalArgumentException.
            AgentCall call = (AgentCall) agentCall.clone();

            call.queueName = FA.trovaNomeCoda(Str.s(call.queueId), ltDatiCode);
            call.outcome = FA.decodificaDaLTable(Str.s(call.outcomeId), ltDatiCallStatus, 0, 1, true);
            // Runs before setTag decodes the tag and before features are decorated, so the URL is
            // expanded with the raw tag code and raw feature codes.
            call.urlToPop = findAndExpandUrl(call);
            call.setTag(FA.decodificaDaLTable(Str.s(call.getTag()), ltDatiCallTags, 0, 1, true));

            List<AgentFeatureCode> features =
                call.getFeatures()
                    .stream()
                    .map(afc -> decorateFeature(afc))
                    .collect(Collectors.toList());
            call.setFeatures(features);

            // Case and client names come from the decoder filled in decorateAgentState, and are
            // empty when it has none.
            call.caseName = getName(variableDecoder.getCase(call));
            call.clientName = getName(variableDecoder.getClient(call));

            return call;

        } catch (CloneNotSupportedException e) {
            logger.error("Cannot clone {}", agentCall, e);
            throw new IllegalArgumentException("Cannot clone AgentCall");
        }
    }

    /**
     * Turns a missing VarItem into an empty name.
     */
    private String getName(VarItem i) {
        if (i == null) {
            return "";
        } else {
            return i.getName();
        }
    }

    /**
     * Keeps code and free text and fills the name from ltDatiCallFeatures.
     */
    public AgentFeatureCode decorateFeature(AgentFeatureCode afc) {
        String name = FA.decodificaDaLTable(Str.s(afc.code), ltDatiCallFeatures, 0, 1, true);
        return AgentFeatureCode.buildForDisplay(afc.code, name, afc.freeText);
    }

    /**
     * Picks the URL through agentLive.getUrl from the call's queue and URL, the queue map and the
     * default CRM app, then fills it with the call's fields.
     */
    public String findAndExpandUrl(AgentCall agentCall) {
        String numAgent = agentLive.getNumericAgentCode(agentCode);
        String myUrl =
                agentLive.getUrl(agentCall.queueId, agentCall.urlToPop, queuesToUrls, defaultCrmApp);

        AgentSession ret = result
                .cb
                .stream()
                .filter(s -> agentCode.equals(s.getAgent()))
                .findFirst()
                .orElse(null);

        // Stays empty when the agent has no session in result.
        String extension = "";
        if (ret != null) {
            extension = ret.getExtension();
        }

        // Features become a code-to-free-text map; with a repeated code the later entry wins.
        Map<String, String> features = new HashMap<>();
        for (AgentFeatureCode afc: agentCall.getFeatures()) {
            features.put(afc.code, afc.freeText);
        }

        return UrlExpando
                .build(myUrl,
                       numAgent,
                       agentCall.server,
                       agentCall.uniqueId,
                       agentCall.queueId,
                       agentCall.callerId,
                       Str.s(agentCall.getTimeEntered()),
                       extension,
                       agentCall.dnis,
                       agentCall.ivrPath,
                       agentCall.outcomeId,
                       agentCall.position,
                       agentCall.attempts,
                       agentCall.getTag(),
                       agentCall.getCallVariables(),
                       features)
                      .expandUrl(true);
    }
}
