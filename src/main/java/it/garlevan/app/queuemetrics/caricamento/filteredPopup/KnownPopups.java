/*
 * Holds a fixed catalogue of call-list popup definitions, built once when the class loads, and
 * finds one by name. Each production entry starts from builder with 15 rows, picks a source table
 * and its default columns through worksOnCallsOK, KO or IVR, then may add filter rules whose
 * values are parameter strings such as %0 or %1 and switch extra columns on. The entries
 * JUNIT_calls and JUNIT_h2 skip the worksOnCalls step and list their columns by hand, so they keep
 * the default table code 1. Lookup hands back the catalogued object itself, which is shared across
 * all callers.
 */
package it.garlevan.app.queuemetrics.caricamento.filteredPopup;

import java.util.ArrayList;

public class KnownPopups {
	// ----------------------------------------------------------------------
	/**
	 * The complete-call list
	 */
	public final static String POPUP_OK="popupOK";
	/**
	 * The incomplete-call list
	 */
	public final static String POPUP_KO="popupKO";
	/**
	 * The IVR-call list
	 */
	public final static String POPUP_IVR="popupIVR";
	//
	/**
	 * The list of completed calls with the same outcome as the parent
	 */
	public final static String POPUP_BY_OUTCOME="popupOutcome";
	/**
	 * The list of complete calls with the same call tag as the parent
	 */
	public final static String POPUP_OK_BY_CALLTAG="popupOkCallTag";
	/**
	 * The list of incomplete calls with the same call tag as the parent
	 */
	public final static String POPUP_KO_BY_CALLTAG="popupKoCallTag";
	/**
	 * The list of IVR calls with the same call tag as the parent
	 */
	public final static String POPUP_IVR_BY_CALLTAG="popupIvrCallTag";
	/**
	 * The list of complete calls with the same number of features as the parent
	 */
	public final static String POPUP_OK_BY_FEATURE="popupOkFeature";
	/**
	 * The list of incomplete calls with the same number of features as the parent
	 */
	public final static String POPUP_KO_BY_FEATURE="popupKoFeature";
	
	/**
	 * Complete calls filtered on CODA_F_agenteFiltro, with OK_callTag and OK_featuresNum switched
	 * on.
	 */
	public final static String POPUP_OK_BY_AGSESSVIEW="popupOkAgentSessionsView";
	
	/**
	 * Incomplete-call counterpart of the entry above, with the same filter and the KO columns
	 * switched on.
	 */
	public final static String POPUP_KO_BY_AGSESSVIEW="popupKoAgentSessionsView";
	
	/**
	 * Complete calls filtered on CODA_F_atomicQueueFilter, with call tag and feature count columns
	 * switched on.
	 */
	public final static String POPUP_OK_BY_QUESESSVIEW="popupOkQueueSessionsView";
	
	/**
	 * Incomplete calls with the same queue filter and extra columns.
	 */
	public final static String POPUP_KO_BY_QUESESSVIEW="popupKoQueueSessionsView";
	
	/**
	 * Complete calls filtered on CODA_F_calltags, with call tag and feature count columns switched
	 * on.
	 */
	public final static String POPUP_OK_BY_TAGSESSVIEW="popupOkTagSessionsView";
	
	/**
	 * Incomplete calls with the same call-tag filter and extra columns.
	 */
	public final static String POPUP_KO_BY_TAGSESSVIEW="popupKoTagSessionsView";
	
	/**
	 * Complete calls filtered on CODA_F_nrm_caller, with default columns only.
	 */
	public final static String POPUP_OK_BYNUMBER="popupOkNumber";
	
	/**
	 * Incomplete calls with the same caller filter and default columns.
	 */
	public final static String POPUP_KO_BYNUMBER="popupKoNumber";
	
	/**
	 * The only entries with two filters: CODA_F_atomicQueueFilter takes %0 and CODA_F_calltags
	 * takes %1.
	 */
	public final static String POPUP_OK_BY_QUETAG="popupOkByQueueTag";
	
	/**
	 * Incomplete-call counterpart of the two-filter entry above.
	 */
	public final static String POPUP_KO_BY_QUETAG="popupKoByQueueTag";

	
	
	
	
	// ----------------------------------------------------------------------
	private final static CallListPopup [] LIST_KNOWN_POPUPS={
			CallListPopup.builder(POPUP_OK, "Taken Calls", 15).worksOnCallsOK(),
			CallListPopup.builder(POPUP_KO, "Lost Calls", 15).worksOnCallsKO(),
			CallListPopup.builder(POPUP_IVR, "IVR Calls", 15).worksOnCallsIVR(),
			CallListPopup.builder(POPUP_BY_OUTCOME, "Outcomes", 15).worksOnCallsOK().addFilter("CODA_F_outcome", "%0"),
			CallListPopup.builder(POPUP_OK_BY_CALLTAG, "OkByCallTags", 15).worksOnCallsOK().addFilter("CODA_F_calltags","%0").turnOnColumns(new ArrayList<String>() {{add("OK_callTag");}}),
			CallListPopup.builder(POPUP_KO_BY_CALLTAG, "KoByCallTags", 15).worksOnCallsKO().addFilter("CODA_F_calltags","%0").turnOnColumns(new ArrayList<String>() {{add("KO_callTag");}}),
			CallListPopup.builder(POPUP_IVR_BY_CALLTAG, "IvrByCallTags", 15).worksOnCallsIVR().addFilter("CODA_F_calltags","%0").turnOnColumns(new ArrayList<String>() {{add("IR_callTag");}}),
			CallListPopup.builder(POPUP_OK_BY_FEATURE, "OkByFeature", 15).worksOnCallsOK().addFilter("CODA_F_features","%0").turnOnColumns(new ArrayList<String>() {{add("OK_featuresNum");}}),
			CallListPopup.builder(POPUP_KO_BY_FEATURE, "KoByFeature", 15).worksOnCallsKO().addFilter("CODA_F_features","%0").turnOnColumns(new ArrayList<String>() {{add("KO_featuresNum");}}),
			CallListPopup.builder(POPUP_OK_BY_AGSESSVIEW, "AgentSessionsView", 15).worksOnCallsOK().addFilter("CODA_F_agenteFiltro", "%0"). turnOnColumns(new ArrayList<String>() {{add("OK_callTag");add("OK_featuresNum");}}),
			CallListPopup.builder(POPUP_KO_BY_AGSESSVIEW, "AgentSessionsView", 15).worksOnCallsKO().addFilter("CODA_F_agenteFiltro", "%0"). turnOnColumns(new ArrayList<String>() {{add("KO_callTag");add("KO_featuresNum");}}),
			CallListPopup.builder(POPUP_OK_BY_QUESESSVIEW, "QueueSessionsView", 15).worksOnCallsOK().addFilter("CODA_F_atomicQueueFilter", "%0"). turnOnColumns(new ArrayList<String>() {{add("OK_callTag");add("OK_featuresNum");}}),
			CallListPopup.builder(POPUP_KO_BY_QUESESSVIEW, "QueueSessionsView", 15).worksOnCallsKO().addFilter("CODA_F_atomicQueueFilter", "%0"). turnOnColumns(new ArrayList<String>() {{add("KO_callTag");add("KO_featuresNum");}}),
			CallListPopup.builder(POPUP_OK_BY_TAGSESSVIEW, "TagSessionsView", 15).worksOnCallsOK().addFilter("CODA_F_calltags", "%0"). turnOnColumns(new ArrayList<String>() {{add("OK_callTag");add("OK_featuresNum");}}),
			CallListPopup.builder(POPUP_KO_BY_TAGSESSVIEW, "TagSessionsView", 15).worksOnCallsKO().addFilter("CODA_F_calltags", "%0"). turnOnColumns(new ArrayList<String>() {{add("KO_callTag");add("KO_featuresNum");}}),
			CallListPopup.builder(POPUP_OK_BY_QUETAG, "OkByQueueTag", 15).worksOnCallsOK().addFilter("CODA_F_atomicQueueFilter","%0").addFilter("CODA_F_calltags","%1").turnOnColumns(new ArrayList<String>() {{add("OK_callTag");add("OK_featuresNum");}}),
			CallListPopup.builder(POPUP_KO_BY_QUETAG, "KoByQueueTag", 15).worksOnCallsKO().addFilter("CODA_F_atomicQueueFilter","%0").addFilter("CODA_F_calltags","%1").turnOnColumns(new ArrayList<String>() {{add("KO_callTag");add("KO_featuresNum");}}),
			CallListPopup.builder(POPUP_OK_BYNUMBER, "Numbers", 15).worksOnCallsOK().addFilter("CODA_F_nrm_caller", "%0"),
			CallListPopup.builder(POPUP_KO_BYNUMBER, "Numbers", 15).worksOnCallsKO().addFilter("CODA_F_nrm_caller", "%0"),
			CallListPopup.builder("JUNIT_calls", "calls", 10)
							.addColumn("OK_from", "...", true)
							.addColumn("OK_agent", "...", false)
							.addFilter("CODA_F_caller", "%0"),
			CallListPopup.builder("JUNIT_h2", "title h2", 10)
							.addColumn("OK_from", ",,,,", true)
							.addColumn("OK_agent", ",,,,",false)
							.addFilter("A", "1")
							.addFilter("B","%1")
			
	};
	// ----------------------------------------------------------------------
	public static CallListPopup findPopupByName(String pname) {
		// Returns the catalogue object itself, not a copy, so a visibility change made through it
		// stays for every later lookup of that name.
		for (CallListPopup q: KnownPopups.LIST_KNOWN_POPUPS) {
			// Case-insensitive, and the first match wins; a null name matches nothing, since
			// equalsIgnoreCase returns false for null, and so reaches the exception below.
			if (q.publicName.equalsIgnoreCase(pname)) {
				return q;
			}
		}
		// An unknown name gives an unchecked exception rather than null, so callers need no null
		// check.
		throw new IllegalArgumentException("Unknown popup '"+pname+"'");
	}
	// ----------------------------------------------------------------------
}
