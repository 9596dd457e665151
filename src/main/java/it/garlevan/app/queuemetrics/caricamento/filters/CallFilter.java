/*
 * Builds an ordered list of row filters from the settings in a context and applies them to call
 * result tables. The setup methods read the filter keys and hand each configured filter object to
 * addFilter, which keeps it only if it reports itself valid. filterOK, filterKO, filterRT and
 * filterIVR run the kept filters on every row of a table, keep the rows that all filters accept,
 * and put them into a new, empty table of the same kind. Row counts and elapsed time add up across
 * every filtering call on the instance, and getConfiguration reports them. With no filters kept,
 * every row passes.
 */
package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.BasicLtEmulator;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtAgentAttempts;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsKO;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsOK;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsRealtime;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtInfoRecords;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtLiveAgents;
import it.garlevan.tpf.TestHelper;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallFilter {
	private static final Logger logger = LoggerFactory.getLogger(CallFilter.class);
	
	/**
	 * Constants for all possible filters
	 */
	
	public final static int TABLE_OK=1;
	/**
	 * These codes, together with TABLE_OK above, tell filterTable which per-row method of each
	 * filter to call: filterOk, filterKo, filterIvr or filterRt.
	 */
	public final static int TABLE_KO=2;
	public final static int TABLE_IVR=3;
	public final static int TABLE_RT=4;
	
	/**
	 * Context keys that setup and setupFiltriRT look up to decide which filters to build and with
	 * which parameters.
	 */
	public final static String F_agenteFiltro="CODA_F_agenteFiltro";
	public final static String F_idLocation="CODA_F_idLocation";
	public final static String F_supervision="CODA_F_supervision";
	public final static String F_idAgentGroup="CODA_F_idAgentGroup";
	public final static String F_outcome="CODA_F_outcome";
	public final static String F_calltag="CODA_F_calltags";
	public final static String F_callfeature="CODA_F_features";
	public final static String F_callskills="CODA_F_callskills";
	public final static String F_atomicQueueFilter="CODA_F_atomicQueueFilter";
	public final static String F_server="CODA_F_server";
	public final static String F_disconnection="CODA_F_disconnection";
	public final static String F_lostAttemptFor="CODA_F_lostAttemptFor";
	public final static String F_asteriskid="CODA_F_asteriskid";
	
	public final static String F_caller="CODA_F_caller";
	public final static String F_dnis="CODA_F_dnis";
	public final static String F_ivr="CODA_F_ivr";
	
	/**
	 * The min and max keys are read as integers and passed in pairs to range filters. Whether a
	 * pair yields a kept filter is up to that filter's own validity check.
	 */
	public final static String F_wait_min="CODA_F_wait_min";
	public final static String F_calldur_min="CODA_F_calldur_min";
	public final static String F_enterpos_min="CODA_F_enterpos_min";
	public final static String F_attempts_min="CODA_F_attempts_min";

	public final static String F_wait_max="CODA_F_wait_max";
	public final static String F_calldur_max="CODA_F_calldur_max";
	public final static String F_enterpos_max="CODA_F_enterpos_max";
	public final static String F_attempts_max="CODA_F_attempts_max";
		
	public final static String F_noncont_days="CODA_F_noncont_days";
	public final static String F_noncont_r1_from="CODA_F_noncont_r1_from";
	public final static String F_noncont_r2_from="CODA_F_noncont_r2_from";
	public final static String F_noncont_r1_to="CODA_F_noncont_r1_to";
	public final static String F_noncont_r2_to="CODA_F_noncont_r2_to";

	// short call thresholds for abandonment
	public final static String F_short_wait="CODA_F_shortcall_wait";
	public final static String F_short_talk="CODA_F_shortcall_talk";
	public final static String F_short_attempt="CODA_F_shortcall_attempt";

	// extra variables mapped on call
	public final static String F_variables="CODA_F_variables";

	public final static String F_case="CODA_F_case";
	public final static String F_case_expanded="CODA_F_case__expanded__";
		
	public final static String F_client="CODA_F_client";
	public final static String F_client_expanded="CODA_F_client__expanded__";
		
	// ---------------------------------------------------------
	// FOR AGENT SESSIONS
	// ---------------------------------------------------------
	
	public final static String F_session_dur_min="CODA_F_session_dur_min";
	public final static String F_session_dur_max="CODA_F_session_dur_max";
	
	public final static String F_pause_dur_min="CODA_F_pause_dur_min";
	public final static String F_pause_dur_max="CODA_F_pause_dur_max";

	public final static String F_pause_n_min="CODA_F_pause_n_min";
	public final static String F_pause_n_max="CODA_F_pause_n_max";
	public final static String F_session_ext="CODA_F_session_ext";
	
	public final static String F_nrm_caller="CODA_F_nrm_caller";
	
	public final static String C_inputq="CODA_input";
	public final static String C_queuesin="CODA_queuesIn";
	public final static String C_reportid="CODA_qmreport";
	
	public final static String C_dtInizio="CODA_dtInizio";
	public final static String C_dtFine="CODA_dtFine";
	public final static String C_dtPeriod="CODA_dtPeriod";
	
	/**
	 * The filters kept by addFilter, as BasicCallFilter objects in insertion order. filterTable
	 * evaluates them in this order.
	 */
	ArrayList arFilters=new ArrayList();
	
	// Counter to calculate statistics
	int inSourceRows=0;
	/**
	 * These counters and inSourceRows above add up over every filterTable call on this instance.
	 * No code here resets them, not even setup. inTotalRunning is in milliseconds.
	 */
	int inDestRows=0;
	int inTotalRunning=0;
	
	/**
	 * Constructor
	 */
	public CallFilter() {
		super();
	}
	
	/**
	 * Get the filter setup from the context
	 */
	public void setup(LContext cx,LUser usr,LDecoder lg) {
		// The same context serves both as the source of filter settings and as the source of
		// lookup tables and values (dt).
		setup(cx,cx,usr,lg);
	}
	
	/**
	 * Get the filter setup from the context
	 */
	public void setup(LContext cx,LContext dt,LUser usr,LDecoder lg) {
		// Starts a fresh list, so calling setup again discards every filter added earlier,
		// including filters added by hand.
		arFilters=new ArrayList();
		
		if (cx.defined(F_agenteFiltro)) {
			this.setupAgentFilter(cx.getS(F_agenteFiltro));
		}
		
		// A location id above zero becomes a location name: the id is looked up in column 0 of the
		// selectable-locations table, and the value in column 1 of that row is used. An id that is
		// not found is used as given.
		if (cx.getI(F_idLocation)>0) {
			// Location filter
			this.setupFiltroGenerico("clhdr_location",decodeLt(dt.getLt("DATI_locations_selectable"),0,cx.getS(F_idLocation),1));
		}
				
		// A positive supervision flag adds a placeholder filter whose parameter is the current
		// user's real name.
		if (cx.getI(F_supervision)>0) {
			// Supervision envgroup
			this.setupFiltroGenerico("clhdr_supervised_by",usr.getRealName());
		}
		
		if (cx.getI(F_idAgentGroup)>0) {
			// The positivity check reads cx, but the group id passed on is read from dt. With the
			// three-argument setup these are the same context.
			this.setupAgentGroupFilter(dt.getLt("DATI_agenti"), dt.getLt("DATI_agentgroups"), dt.getI(F_idAgentGroup));		
		}

		// These setups run unconditionally. Each one adds nothing when its string is empty.
		this.setupFiltroOutcomes(cx.getS(F_outcome));
		this.setupFiltroCallTags(cx.getS(F_calltag));
		this.setupFiltroServer(cx.getS(F_server));
		this.setupFiltroDisconnection(cx.getS(F_disconnection));
		this.setupFiltroCallFeatureCode(cx.getS(F_callfeature));
		this.setupFiltroAtomicQueue(cx.getS(F_atomicQueueFilter));
		this.setupFiltroAsteriskid(cx.getS(F_asteriskid));

		this.setupFiltroCaller(cx.getS(F_caller));
		this.setupFiltroDNIS(cx.getS(F_dnis));
		this.setupFiltroIVR(cx.getS(F_ivr));		
		
		this.setupFiltroNormalizedCaller(cx.getS(F_nrm_caller));
		
		// Range filters are always built here, and addFilter decides whether each is kept by
		// asking the filter itself.
		this.setupFiltroWait(cx.getI(F_wait_min),cx.getI(F_wait_max));
		this.setupFiltroCalldur(cx.getI(F_calldur_min),cx.getI(F_calldur_max));
		this.setupFiltroEnterpos(cx.getI(F_enterpos_min),cx.getI(F_enterpos_max));
		
		// The day filter is kept only if the string contains at least one digit from 1 to 7, read
		// with Calendar numbering. For example, "26" enables Monday (2) and Friday (6).
		this.setupFiltroDayOfWeek(lg, cx.getS(F_noncont_days));
		
		// Both time ranges go into one filter, first r1 and then r2.
		this.setupFiltroMultipleTimeRange(lg, cx.getS(F_noncont_r1_from),
											  cx.getS(F_noncont_r1_to),
											  cx.getS(F_noncont_r2_from),
											  cx.getS(F_noncont_r2_to));

		// The RT-related filters are also added for normal setups, and the attempts range comes
		// last in the list.
		this.setupFiltriRT(cx);
		this.setupFiltroAttempts(cx.getI(F_attempts_min), cx.getI(F_attempts_max));
	}
	

	/**
	 * Call this method explicitly in the context of a RT filter
	 */
	public void setupFiltriRT(LContext cx) {
		/**
		 * Skills filter
		 */
		this.setupFiltroSkills(cx.getS(F_callskills));
		
		/**
		 * Short call analysis for abandonment reports
		 */
		this.setupFiltroShortcallsWait(cx.getS(F_short_wait));
		this.setupFiltroShortcallsTalk(cx.getS(F_short_talk));
		this.setupFiltroShortAttempts(cx.getS(F_short_attempt));
		
	}
	
	/**
	 * Finds the row whose column iCol equals sVal and returns that row's column iRes. If no row
	 * matches, sVal itself comes back, so a missing lookup entry still produces a usable value.
	 */
	private String decodeLt(LTable lt,int iCol,String sVal,int iRes) {
		int i=lt.find(iCol, sVal);
		if (i>=0)
			return lt.getS(i,iRes);
		else 
			return sVal;
	}
	
	/**
	 * A null filter, or one whose isValidFilter is false, is dropped silently. A duplicate is
	 * added again and runs twice.
	 */
	public void addFilter(BasicCallFilter flt) {
		if (flt!=null) {
			if (flt.isValidFilter()) {
				arFilters.add(flt);
			}
		}
	}

	public int numberOfFiltersDefined() {
		return arFilters.size();
	}
	
	/**
	 * Returns one {name, params} pair per kept filter, in evaluation order.
	 */
	public ArrayList getFilterDefinition() {
		ArrayList arl=new ArrayList();
		
		for (int i=0;i<arFilters.size();i++) {
			BasicCallFilter flt=(BasicCallFilter)arFilters.get(i);
			arl.add(new String[] { flt.getFilterName(), flt.getFilterParams()});
		}
		
		return arl;
	}
	
	public String getConfiguration() {
		StringBuilder sb=new StringBuilder();
		sb.append("ACTIVE FILTERS:\n-----------\n");
		
		for (int i=0;i<arFilters.size();i++) {
			BasicCallFilter flt=(BasicCallFilter)arFilters.get(i);
			sb.append("   ").append(i).append(": ").append(flt.getFilterName()).append(": ").append(flt.getFilterParams()).append("     ").append("[").append(flt.getFilterType()).append("]").append("\n");
		}
		// Rows per second come from integer division of source rows times 1000 by total
		// milliseconds, and are 0 when no time has been recorded. For example, 5000 rows in 250 ms
		// gives 20000.
		sb.append("Rows before filter:").append(this.inSourceRows).append(" Rows after filter:").append(this.inDestRows).append(" Time taken:").append(inTotalRunning).append(" ms").append(" R/sec:").append(((inTotalRunning>0)?(inSourceRows*1000)/inTotalRunning:0));
		return sb.toString();
	}
	
	public void setupFiltroOutcomes(String sOutcomes) {
		if (sOutcomes.length()>0) {
			addFilter(new BasicStringFilter().setupStringFilter(sOutcomes,12,10,-1,true ).setFilterName("clhdr_outcome"));
		}
	}

	public void setupAgentFilter(String agentFilter) {
		if (agentFilter.length()>0) {
			addFilter(new BasicStringFilter().setupStringFilter(agentFilter,6,17,-1,true ).setFilterName("clhdr_filtered_for_agent"));
		}		
	}
	
	public void setupFiltroCallTags(String sTags) {
		if (sTags.length()>0) {
			addFilter(new TagFilter().setupTagFilter(sTags).setFilterName("clhdr_calltag"));
		}
	}
	
	public void setupFiltroCallFeatureCode(String sFeature) {
		if (!sFeature.isEmpty()) {
			addFilter(new FeatureCodeFilter().setupFeatureCodeFilter(sFeature).setFilterName("clhdr_callfeaturecode"));
		}
	}
	
	/**
	 * A TechException raised while the skills expression is parsed is swallowed. An invalid
	 * expression therefore leaves no skills filter at all, rather than failing setup.
	 */
	public void setupFiltroSkills(String sSkills) {
		if (!sSkills.isEmpty()) {
			try {
				addFilter(new SkillsFilter().setupSkillsFilter(sSkills).setFilterName("clhdr_skill"));
			} catch (TechException t) {
				// Error here! expression not valid
			}
		}
	}
	
	public void setupFiltroAtomicQueue(String sFilter) {
		if (!sFilter.isEmpty()) {
			addFilter(new BasicStringFilter().setupStringFilter(sFilter,8,6,8,true ).setFilterName("clhdr_atomicqueue"));
		}
	}
	
	public void setupFiltroServer(String sServer) {
		if (sServer.length()>0) {
			addFilter(new BasicStringFilter().setupStringFilter(sServer,13,12,-1,true ).setFilterName("clhdr_server"));
		}
	}

	public void setupFiltroDisconnection(String sDisc) {
		if (sDisc.length()>0) {
			// The value must be exactly two characters: a table letter followed by the wanted
			// status. "OC" keeps OK rows whose column 5 equals "c" (ignoring case) and rejects
			// every KO row. Any first letter other than O or o selects KO column 3 instead, and OK
			// rows are rejected. Any other length makes the filter invalidate itself, so addFilter
			// drops it.
			addFilter(new DisconnectionFilter().setupDisconnectionFilter(sDisc,5,3).setFilterName("clhdr_disconnection"));
		}
	}
	
	public void setupFiltroAsteriskid(String sServer) {
		if (sServer.length()>0) {
			addFilter(new BasicStringFilter().setupStringFilter(sServer,0,0,0,false ).setFilterName("clhdr_asteriskid"));
		}
	}
	
	public void setupFiltroCaller(String sCaller) {
		if (sCaller.length()>0) {
			addFilter(new BasicStringFilter().setupStringFilter(sCaller,1,1,1,false ).setFilterName("clhdr_caller"));
		}
	}
	
	public void setupFiltroNormalizedCaller(String sCaller) {
		if (sCaller.length()>0) {
			addFilter(new NormalizedCallerFilter().setupFilter(sCaller).setFilterName("clhdr_normalizedcaller"));
		}
	}
	
	public void setupFiltroDNIS(String sDnis) {
		if (sDnis.length()>0) {
			addFilter(new BasicStringFilter().setupStringFilter(sDnis,16,15,3,false ).setFilterName("clhdr_dnis"));
		}
	}

	public void setupFiltroIVR(String sIVR) {
		if (sIVR.length()>0) {
			addFilter(new BasicStringFilter().setupStringFilter(sIVR,17,16,5,false ).setFilterName("clhdr_ivr"));
		}		
	}
	
	public void setupFiltroWait(int iMin,int iMax) {
		addFilter(new BasicRangeFilter().setupRangeFilter(iMin,iMax,3,5).setFilterName("clhdr_wait"));
	}
	
	public void setupFiltroCalldur(int iMin,int iMax) {
		addFilter(new BasicRangeFilter().setupRangeFilter(iMin,iMax,4,-2).setFilterName("clhdr_call"));
	}
	
	public void setupFiltroEnterpos(int iMin,int iMax) {
		addFilter(new BasicRangeFilter().setupRangeFilter(iMin,iMax,15,14).setFilterName("clhdr_enterpos"));
	}
	
	public void setupFiltroAttempts(int iMin,int iMax) {
		addFilter(new BasicRangeFilter().setupRangeFilter(iMin,iMax,10,8).setFilterName("clhdr_attempts"));
	}
	
	public void setupAgentGroupFilter(LTable ltAg,LTable ltEnv,int iGroupId) {	
		// The filter receives the agent table, the agent group table, the chosen group id and two
		// integer settings.
		addFilter(new AgentGroupFilter().setFilterProperties(ltAg, ltEnv, iGroupId, 6, 17).setFilterName("clhdr_agentgroup"));
	}
		
	
	public void setupFiltroGenerico(String sFilterName,String sTexts) {
		// The filter name comes from the caller, and the text is stored as the filter's parameter.
		addFilter(new PlaceholderFilter().setParam(sTexts).setFilterName(sFilterName));
	}
	
	public void setupFiltroDayOfWeek(LDecoder lg,String sVal) {
		addFilter(new DayOfWeekFilter().setDays(lg,sVal).setFilterName("clhdr_dayofweek"));
	}
	
	public void setupFiltroMultipleTimeRange(LDecoder lg,String sr1from,String sr1to,String sr2from,String sr2to) {
		// init(lg) runs before the ranges are added, and then both ranges are added in order.
		addFilter(new MultipleTimeRangeFilter().init(lg)
				  				  			   .addRange(sr1from, sr1to)
				  				  			   .addRange(sr2from, sr2to)
				  				  			   .setFilterName("clhdr_timerange"));
	}
	
	public void setupFiltroShortcallsWait(String val) {
		// A value read as -1 or lower means no filter. Otherwise the range runs from the threshold
		// plus one up to Integer.MAX_VALUE. For example, 10 keeps values of 11 and above.
		int iWait=ShortcallFilter.readShortCallsValue(val);
		if (iWait>-1) {
			addFilter(new ShortcallFilter().setupRangeFilter(iWait+1,Integer.MAX_VALUE,-1,5).setFilterName("custrep_shortcall_wait"));
		}
	}
	
	public void setupFiltroShortcallsTalk(String val) {
		int iWait=ShortcallFilter.readShortCallsValue(val);
		if (iWait>-1) {
			addFilter(new ShortcallFilter().setupRangeFilter(iWait+1,Integer.MAX_VALUE,4,-1).setFilterName("custrep_shortcall_talk"));
		}
	}
	
	public void setupFiltroShortAttempts(String val) {
		int iWait=ShortcallFilter.readShortCallsValue(val);
		if (iWait>-1) {
			// Caso particolare - la KO è un clone della OK, cerca short e modifica il
			// campo di attemps per eliminare l'effetto.
			addFilter(new ShortAttemptRewriteFilter().setShortAttemptThreshold(iWait).setFilterName("custrep_shortcall_attempts"));
		}		
	}
	/**
	 * Alias methods 
	 */
	public LTable filterOK(LTable lt) {
		// Each alias passes its table code to filterTable.
		return filterTable(lt,TABLE_OK);
	}

	public LTable filterKO(LTable lt) {
		return filterTable(lt,TABLE_KO);
	}

	public LTable filterRT(LTable lt) {
		return filterTable(lt,TABLE_RT);
	}

	public LTable filterIVR(LTable lt) {
		return filterTable(lt,TABLE_IVR);
	}
		
	/**
	 * Returns a new table that keeps the source table's concrete type and holds only the rows that
	 * every filter accepts. The source table itself is left unchanged.
	 */
	private LTable filterTable(LTable lt, int iType) {
		LTable ret=buildNewLtable(lt);
		
		// Updating an LTable one row at a time is slow,
		// so we fetch all rows in an ArrayList and set it into the lt at the end
		// in a second time.
		ArrayList arMap=new ArrayList();
		
		// Source rows are counted before filtering. The timer starts only after the result table
		// has been built.
		inSourceRows+=lt.numRows();
		long msStart=System.currentTimeMillis();
		for (int i=0;i<lt.numRows();i++) {
			boolean valid=true;
			for (int j=0;j<arFilters.size();j++) {
				BasicCallFilter flt=(BasicCallFilter)arFilters.get(j);				
				switch (iType) {
				case TABLE_OK:
					// Because && short-circuits, once a filter rejects the row, the later filters
					// are not called for it, although the loop still runs to its end.
					valid=valid && flt.filterOk(lt, i);
					break;
				case TABLE_KO:
					valid=valid && flt.filterKo(lt, i);
					break;
				case TABLE_IVR:
					valid=valid && flt.filterIvr(lt, i);
					break;
				case TABLE_RT:
					valid=valid && flt.filterRt(lt, i);
					break;
				}
			}
			if (valid) {
				// Accepted rows are only collected here. They are put into the result table all at
				// once after the loop.
				arMap.add(lt.fetchRow(i));
			}
		}

		// Now it's the moment to commit
		if (ret instanceof BasicLtEmulator){
			((BasicLtEmulator)ret).setList(arMap);
		} else {
			// Outside JUnit runs, an exception is created and logged at error level only to record
			// the calling stack. Then the list is set anyway.
			if(!TestHelper.isJUnitTest())
				try {
					throw new IllegalArgumentException("Setting ArrayList in LTable - why?");
				}catch(Throwable e){
					logger.error("DEBUG",e);
				}
			ret.setList(arMap);
		}
		// The output count is read from the result table after the list has been set, so it equals
		// the number of accepted rows.
		inDestRows+=ret.numRows();
		inTotalRunning+=System.currentTimeMillis()-msStart;
		return ret;
	}
	
	/**
	 * Returns an empty table of the first listed class that the input is an instance of. An input
	 * of none of these types gets a plain LTable.
	 */
	private static LTable buildNewLtable(LTable from) {
		if (from instanceof LtCallsOK) {
			return new LtCallsOK();
		} else if (from instanceof LtCallsKO) {
			return new LtCallsKO();
		} else if (from instanceof LtAgents) {
			return new LtAgents();
		} else if (from instanceof LtLiveAgents) {
			return new LtLiveAgents();
		} else if (from instanceof LtCallsRealtime) {
			return new LtCallsRealtime();
		} else if (from instanceof LtAgentAttempts) {
			return new LtAgentAttempts();
		} else if (from instanceof LtInfoRecords) {
			return new LtInfoRecords();
		}
		return new LTable();
	}
}
