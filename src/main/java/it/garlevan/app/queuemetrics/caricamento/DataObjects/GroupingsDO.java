/*
 * Serves three report tables, for taken calls, lost calls and IVR records, narrowed to the calls
 * that match a grouping recipe. dispatch picks the computation from the graph name. Each
 * computation first runs initGroupings, which loads decoding tables and settings once per
 * instance, and then calls filterWithRecipe. filterWithRecipe turns the request parameters into a
 * filter string and reuses the last result when that string has not changed. doFilterWithRecipe
 * parses and rewrites the filter, wraps ltOK, ltKO and ltIR into a QlogResult and applies the
 * filter to it, and DetailsDO renders the resulting call lists.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.QlogResult;
import ch.garlevan.app.queuemetrics.reports.ReportEngine;
import ch.garlevan.app.queuemetrics.reports.dataStructures.GroupingRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.filters.Flt;
import ch.garlevan.app.queuemetrics.reports.filters.rewriters.RewriteClientAndCases;
import ch.garlevan.app.queuemetrics.reports.rewriters.ApplyFiltersRewriter;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.sql.Connection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Grouping objects
 */
public class GroupingsDO extends BasicDO {
    
    private static final Logger       logger   = LoggerFactory.getLogger(GroupingsDO.class);

    /** This Data Object name */
    public static final String THIS_DO = "GroupingsDO";
    public static final String TAKEN_CALLS_GROUPING = "TakenCallsGrouping";
    public static final String LOST_CALLS_GROUPING = "LostCallsGrouping";
    public static final String IVR_GROUPING = "IvrGrouping";

    @Override
    public void init(
            LContext _oC, LDecoder _oDec, LUser _oU, LProperties _oP, String _lng, SearchQuery _oSQ, Connection _oConn) {
        super.init(_oC, _oDec, _oU, _oP, _lng, _oSQ, _oConn);
        oC.getS("DATI_showSecondsOnTotalCalls");
    }

    /**
     * Clears queueURL first, so it stays empty unless a match is found. The lookup runs only when
     * CODA_composizione holds no "|" separator; it then resolves the queue name through
     * FA.trovaNomeCoda and takes column 7 of the DATI_code row whose column 0 equals that name. If
     * several rows match, the last one wins.
     */
    private void initUrlForReportingQueue(){
        queueURL = "";
        LTable lt = oC.getLt("DATI_code");
        String composizione = oC.getS("CODA_composizione");
        if (!composizione.contains("|")) {
            String nodiCoda = FA.trovaNomeCoda(composizione, lt);
            for (int j=0; j<lt.numRows(); j++){
                String linea = lt.getS(j, 0);
                if (nodiCoda.compareTo(linea) == 0){
                    queueURL = lt.getS(j, 7);
                }
            }
        }
    }

    @Override
    public SmartTable dispatch(String graph, String parameters)
    throws TechException {
        // Matching uses String.equals, so it is exact and case-sensitive; any other name throws
        // TechException.
        if (graph.equals(TAKEN_CALLS_GROUPING))
            return computeTakenCallsGrouping(parameters);
        else if (graph.equals(LOST_CALLS_GROUPING))
            return computeLostCallsGrouping(parameters);
        else if (graph.equals(IVR_GROUPING))
            return computeIvrGrouping(parameters);
        else
            throw new TechException("Class GroupingsDO: unknown graph '" + graph + "'");
    }

    /**
     * These fields are filled by initGroupings. The LTable fields start as empty tables, so they
     * are non-null even before initialisation.
     */
    Map<String, String> hmNomiCode = null;
    boolean boShowUniqueIDOnTable = false;
    String queueURL = "";
    String defaultURL = "";
    LTable ltDecodeFeatureCodes = new LTable();
    LTable ltDecodeCallTags = new LTable();
    LTable ltDecodeCallStatus = new LTable();
    LTable ltDecodeAgenti = new LTable();
    VariableDecoder vd = null;


    /** Set once the grouping data has been loaded. */
    boolean boInitGroupings = false;

    /**
     * Guarded by boInitGroupings, so the loading runs only on the first call; later calls reuse
     * the loaded tables and the recipe cache.
     */
    public void initGroupings() {
        if (! boInitGroupings) {
            initBasicDO();

            oDec.load("disconnect_ok_html",   "disconnect_ok.txt",   0, 2);
            oDec.load("disconnect_ko_html",   "disconnect_ko.txt",   0, 2);

            hmNomiCode = logCodeLib.ottieneNomiCodeSemplici(oC.getLt("DATI_code"));
            ltDecodeFeatureCodes = oC.getLt("DATI_call_features");
            ltDecodeCallTags   = oC.getLt("DATI_call_tags");
            ltDecodeCallStatus = oC.getLt("DATI_call_status");
            ltDecodeAgenti = oC.getLt("DATI_agenti");

            boShowUniqueIDOnTable = oC.getS("DATI_ShowAstClid").equals("1");

            defaultURL = Props.defaultCrmApp(lProps);

            vd = ReportEngine.readVariableDecoder(oC);

            // Resetting the cache pair forces the first filterWithRecipe to recompute, because a
            // hit needs an equal filter string and a non-null result.
            cachedFilter = "????";
            cachedResultFilter = null;

            boInitGroupings = true;

            initUrlForReportingQueue();
        }
    }


    /**
     * Renders the taken-call list of the filtered result through DetailsDO.genericCallsOk. The
     * call-closing permission is evaluated on every request, not cached.
     */
    private SmartTable computeTakenCallsGrouping(String parameters) {
        initGroupings();

        boolean possoChiudereChiamate = possoChiudereChiamate();


        return DetailsDO.genericCallsOk(
                this.filterWithRecipe(parameters).getTakenCalls(),
                oDec,
                hmNomiCode,
                possoChiudereChiamate,
                ltDecodeAgenti,
                ltDecodeCallStatus,
                ltDecodeIVR,
                ltDecodeDNIS,
                ltDecodeCallTags,
                ltDecodeFeatureCodes,
                queueURL,
                defaultURL
        );
    }



    /**
     * Same flow as the taken-call grouping, but it takes getLostCalls and renders through
     * genericCallsKo.
     */
    private SmartTable computeLostCallsGrouping(String parameters) {
        initGroupings();

        boolean possoChiudereChiamate = possoChiudereChiamate();

        return DetailsDO.genericCallsKo(
                this.filterWithRecipe(parameters).getLostCalls(),
                oDec,
                hmNomiCode,
                possoChiudereChiamate,
                ltDecodeAgenti,
                ltDecodeCallStatus,
                ltDecodeIVR,
                ltDecodeDNIS,
                ltDecodeCallTags,
                ltDecodeFeatureCodes,
                queueURL,
                defaultURL
        );
    }


    /**
     * The IVR list needs only the IVR, DNIS, tag and feature decoders, so no agent, status, URL or
     * call-closing data is passed.
     */
    private SmartTable computeIvrGrouping(String parameters) {
        initGroupings();

        return DetailsDO.genericCallsIvr(
                this.filterWithRecipe(parameters).getInfoRecords(),
                oDec,
                ltDecodeIVR,
                ltDecodeDNIS,
                ltDecodeCallTags,
                ltDecodeFeatureCodes
        );
    }


    /**
     * Single-entry cache keyed only by the filter string, so any two requests whose recipes yield
     * the same string share one result.
     */
    public String cachedFilter = "?";
    public QlogResult cachedResultFilter = null;
    /**
     * GROUPING_REQUESTOR selects the recipe through GroupingRecipe.buildFromMethodName, and
     * GROUPING_PARM1 and GROUPING_PARM2 fill it in to produce the filter string that serves as the
     * cache key.
     */
    public QlogResult filterWithRecipe(String parameterString) {
        Map<String,String> parms = Query.getParameterMapFromParameterString(parameterString);
        String requestor = parms.get("GROUPING_REQUESTOR");
        String parm1 = parms.get("GROUPING_PARM1");
        String parm2 = parms.get("GROUPING_PARM2");
        logger.info("Requestor: {} P1: {} P2: {}", new Object[]{requestor, parm1, parm2});

        GroupingRecipe gr = GroupingRecipe.buildFromMethodName(requestor);
        String currentFilter = gr.getFilterStringForParameters(parm1, parm2);

        /** If the current filter is the same as the cached filter, return the cached calls */
        if (cachedFilter.equals(currentFilter) && cachedResultFilter != null) {
            logger.info("No need to recompute recipe for {}", currentFilter);
            return cachedResultFilter;
        } else {
            /** Run with the current filter */
            cachedResultFilter = doFilterWithRecipe(currentFilter);
            // The key is stored after the new result, so the pair always describes the same run.
            cachedFilter = currentFilter;
            return cachedResultFilter;
        }
    }


    /**
     * Uses vd, which initGroupings loads, so callers run initGroupings first, as the compute
     * methods do. The timer labels mark each stage for the log dump at the end.
     */
    public QlogResult doFilterWithRecipe(String filterString) {
        // from a Recipe code, get the list of filter that it
        // applies to the tree of calls
        LTimer lTimer = new LTimer();
        lTimer.label("Running grouping with recipe :" + filterString);

        ComposableFilter filter = null;

        try {
            filter = Flt.fromString(filterString);
            // The parsed filter is rewritten with the variable decoder before it is applied to the
            // calls.
            filter = filter.rewrite(RewriteClientAndCases.build(vd));
        } catch (Exception ex) {
            logger.error("Error creating filter '{}'", filterString, ex);
            // Any parse or rewrite failure is logged and replaced by a filter that passes nothing,
            // so the grouping shows empty lists instead of failing the page.
            filter = ComposableFilter.Fixed.passNone("");
        }

        lTimer.label("Filter created and rewritten: " + filter);

        // ok... create a fake QlogResult
        // in practice, this will set input.tc = calls etc.

        QlogResult qs = QlogResult.buildEmpty();
        // The result starts empty and receives the full taken, lost and IVR lists as input; the
        // filter then narrows them.
        qs.tc = FA.takenAsList(ltOK);
        qs.lc = FA.lostAsList(ltKO);
        qs.ir = FA.ivrAsList(ltIR);

        ApplyFiltersRewriter alrw = ApplyFiltersRewriter.build(filter);
        // input must be set before rewrite() runs, and getResult is read only afterwards.
        alrw.input = qs;
        alrw.rewrite();

        lTimer.label("Calls rewritten");
        
        logger.warn(lTimer.dumpAsTable());

        return alrw.getResult();
    }



}
