/*
 * Builds the call-distribution report tables, grouping answered and lost calls by calendar day, by
 * configurable hour slot, or by day of week. dispatch maps a graph key to one compute method. Each
 * compute method first runs initDistr, which does a one-time setup from the context oC: slot
 * labels, decode tables, SLA bucket settings and a traffic aggregate. It then groups the call
 * lists ltOK and ltKO into an LTable through logCodeLib or a calculator class, fills in missing
 * periods, and optionally trims empty leading and trailing rows. Finally it wraps the table in a
 * SmartTable, stores it in the shared field T and returns it with its column decorators set. Every
 * compute method overwrites T, so T holds only the most recently built table.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import ch.garlevan.app.queuemetrics.newSmartTableDecorators.PlainDecor;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsKO;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.ContactTracker;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.distr.DistributionUtils;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.distr.Dx09_SkillsPerHr;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.distr.TimeSlot;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.OutcomesCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.DetailSummary;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.DetailSummaryDom;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.DetailSummaryDow;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.FloatDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.dowNoAlignDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.histogramDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.histogramRatioDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.intPercentDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.oraDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.percentDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rapportoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rightAlignNumberDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.tempoMedioChiamDecor;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallDistributionDO extends BasicDO {

	/**
	 * Prefix for most table identifiers, joined to the graph key: THIS_DO + ANS_DISTR_PER_DAY
	 * gives "CallDistrDOAnsDistrPerDay". The skills and detail-summary tables use their own fixed
	 * identifiers instead.
	 */
	public static final String THIS_DO ="CallDistrDO";

	// Graphs per day
	public static final String ANS_DISTR_PER_DAY = "AnsDistrPerDay";
	public static final String ANS_WAIT_PER_DAY  = "AnsWaitPerDay";
	public static final String UNANS_WAIT_PER_DAY= "UnansWaitPerDay";
	public static final String SALES_PER_DAY     = "SalesPerDay";
	public static final String Q_POS_PER_DAY     = "QPosPerDay";
	/**
	 * The STAFF_* keys are routed by dispatch to the schedule-adherence computations, not to a
	 * separate staff calculation.
	 */
	public static final String STAFF_PER_DAY     = "StaffPerDay";
	public static final String INCL_SLA_PER_DAY  = "InclSlaPerDay";
	public static final String TRAFFIC_AN_PER_DAY= "TrafficAnPerDay";
	public static final String SKILLS_PER_DAY    = "SkillsPerDay";
	public static final String DETAIL_SUMMARY_PER_DAY= "DetailSummaryPerDay";

	// Graphs per hour
	public static final String ANS_DISTR_PER_HR = "AnsDistrPerHr";
	public static final String ANS_WAIT_PER_HR  = "AnsWaitPerHr";
	public static final String UNANS_WAIT_PER_HR= "UnansWaitPerHr";
	public static final String SALES_PER_HR     = "SalesPerHr";
	public static final String Q_POS_PER_HR     = "QPosPerHr";
	public static final String STAFF_PER_HR     = "StaffPerHr";
	public static final String INCL_SLA_PER_HR  = "InclSlaPerHr";
	public static final String TRAFFIC_AN_PER_HR= "TrafficAnPerHr";
	public static final String SKILLS_PER_HR    = "SkillsPerHr";
	public static final String DETAIL_SUMMARY_PER_HR= "DetailSummaryPerHr";

	// Graphs per dow
	public static final String ANS_DISTR_PER_DOW = "AnsDistrPerDOW";
	public static final String ANS_WAIT_PER_DOW  = "AnsWaitPerDOW";
	public static final String UNANS_WAIT_PER_DOW= "UnansWaitPerDOW";
	public static final String SALES_PER_DOW     = "SalesPerDOW";
	public static final String Q_POS_PER_DOW     = "QPosPerDOW";
	public static final String STAFF_PER_DOW     = "StaffPerDOW";
	public static final String INCL_SLA_PER_DOW  = "InclSlaPerDOW";
	public static final String TRAFFIC_AN_PER_DOW= "TrafficAnPerDOW";
	public static final String SKILLS_PER_DOW    = "SkillsPerDOW";
	public static final String DETAIL_SUMMARY_PER_DOW = "DetailSummaryPerDow";


	/**
	 * Fallback SLA bucket width and upper limit, used when the context returns 0 for CODA_sla_int
	 * or CODA_sla_max. With these defaults the inclusive SLA tables get 120 / 15 = 8 bucket
	 * columns.
	 */
	private static final int DEFAULT_SLA_INTERVAL = 15;
	private static final int DEFAULT_SLA_MAXINTERVAL = 120;

	/**
	 * Used only to log the elapsed milliseconds of the traffic-analysis table build.
	 */
	private static final Logger logger = LoggerFactory.getLogger(CallDistributionDO.class);

	/**
	 * Generate a SmartTable, given an identifier for the desired graph
	 * @throws TechException if the graph name is unknown
	 */
	@Override
	public SmartTable dispatch(String strGraphName, String strReport) throws TechException {
		// Looks up the key with exact, case-sensitive equals against each constant. All 30
		// constants declared above have a branch, so only a key outside that set reaches the
		// exception. A null strGraphName fails with a NullPointerException at the first equals
		// call.
		SmartTable t;
		if (strGraphName.equals(ANS_DISTR_PER_DAY)) {
			t = computeAnsDistrPerDay();
		} else if (strGraphName.equals(ANS_WAIT_PER_DAY)) {
			t = computeAnsWaitPerDay();
		} else if (strGraphName.equals(UNANS_WAIT_PER_DAY)) {
			t = computeUnansWaitPerDay();
		} else if (strGraphName.equals(SALES_PER_DAY)) {
			t = computeSalesPerDay();
		} else if (strGraphName.equals(STAFF_PER_DAY)) {
			t = computeScheduleAdherencePerDay();
		} else if (strGraphName.equals(Q_POS_PER_DAY)) {
			t = computeQueuePositionPerDay();
		} else if (strGraphName.equals(INCL_SLA_PER_DAY)) {
			t = computeInclusiveSLAPerDay();
		} else if (strGraphName.equals(TRAFFIC_AN_PER_DAY)) {
			t = computeTrafficAnalysisPerDay();
		} else if (strGraphName.equals(SKILLS_PER_DAY)) {
			t = computeSkillsPerDay();
		} else if (strGraphName.equals(ANS_DISTR_PER_HR)) {
			t = computeAnsDistrPerHr();
		} else if (strGraphName.equals(ANS_WAIT_PER_HR)) {
			t = computeAnsWaitPerHr();
		} else if (strGraphName.equals(UNANS_WAIT_PER_HR)) {
			t = computeUnansWaitPerHr();
		} else if (strGraphName.equals(SALES_PER_HR)) {
			t = computeSalesPerHr();
		} else if (strGraphName.equals(STAFF_PER_HR)) {
			t = computeScheduleAdherencePerHr();
		} else if (strGraphName.equals(Q_POS_PER_HR)) {
			t = computeQueuePositionPerHr();
		} else if (strGraphName.equals(INCL_SLA_PER_HR)) {
			t = computeInclusiveSLAPerHr();
		} else if (strGraphName.equals(TRAFFIC_AN_PER_HR)) {
			t = computeTrafficAnalysisPerHr();
		} else if (strGraphName.equals(SKILLS_PER_HR)) {
			t = computeSkillsPerHr();
		} else if (strGraphName.equals(DETAIL_SUMMARY_PER_HR)) {
				 t = computeDetailSummaryPerHr();
		} else if (strGraphName.equals(DETAIL_SUMMARY_PER_DOW)) {
				 t = computeDetailSummaryPerDow();
		} else if (strGraphName.equals(DETAIL_SUMMARY_PER_DAY)) {
				 t = computeDetailSummaryPerDay();
		} else if (strGraphName.equals(ANS_DISTR_PER_DOW)) {
			t = computeAnsDistrPerDOW();
		} else if (strGraphName.equals(ANS_WAIT_PER_DOW)) {
			t = computeAnsWaitPerDOW();
		} else if (strGraphName.equals(UNANS_WAIT_PER_DOW)) {
			t = computeUnansWaitPerDOW();
		} else if (strGraphName.equals(SALES_PER_DOW)) {
			t = computeSalesPerDOW();
		} else if (strGraphName.equals(STAFF_PER_DOW)) {
			t = computeScheduleAdherencePerDOW();
		} else if (strGraphName.equals(Q_POS_PER_DOW)) {
			t = computeQueuePositionPerDOW();
		} else if (strGraphName.equals(INCL_SLA_PER_DOW)) {
			t = computeInclusiveSLAPerDOW();
		} else if (strGraphName.equals(TRAFFIC_AN_PER_DOW)) {
			t = computeTrafficAnalysisPerDOW();
		} else if (strGraphName.equals(SKILLS_PER_DOW)) {
			t = computeSkillsPerDOW();
		} else {
			// Unknown keys are reported as a TechException, not as a null table, so callers never
			// receive a null return from this method.
			throw new TechException("Class CallDistrDO: unknown graph '" + strGraphName +"'");
		}
		return t;
	}

	// STATIC DATA

	final static String stOre_[] = {
			"00:00","01:00","02:00","03:00",
			"04:00","05:00","06:00","07:00",
			"08:00","09:00","10:00","11:00",
			"12:00","13:00","14:00","15:00",
			"16:00","17:00","18:00","19:00",
			"20:00","21:00","22:00","23:00" };

	/**
	 * Day-of-week keys "0" to "6". integraValoriNecessari uses them so every DOW table has all
	 * seven rows even when some weekdays have no calls; dowNoAlignDecor later renders these keys
	 * in column 0.
	 */
	static final String [] stDOW = {"0","1","2","3","4","5","6"};

	//// BASIC COMPONENTS ////

	LTable ltDecodCallOutcomes = null;
	/**
	 * Decode tables read from the context in initDistr. They stay null until initDistr has run, so
	 * any method that reads them must call initDistr first.
	 */
	LTable ltDecodPauseCodes   =null;
	LTable ltSkillSortWeights = null;

	/**
	 * Lookup maps built from ltDecodCallOutcomes by OutcomesCalcHelper during initDistr.
	 */
	Map hmCallOutcomes = null;
	Map hmCallOutcomesDes = null;
	HashMap hmCodeOutbound = null;
	/**
	 * The SLA bucket width and limit are overwritten from CODA_sla_int and CODA_sla_max in
	 * initDistr; a configured 0 falls back to the defaults.
	 */
	int sla_interval = DEFAULT_SLA_INTERVAL;
	int sla_maxInterval = DEFAULT_SLA_MAXINTERVAL;
	/**
	 * True only when CODA_filter_empty_hour equals exactly 1. Any other value, 2 included, leaves
	 * the leading and trailing empty rows in place.
	 */
	boolean filterEmptyHour = false;

	/**
	 * Traffic analysis precomputed once, at the granularity of the configured slot. The three
	 * traffic methods re-aggregate it by day, hour or weekday instead of reading the call lists
	 * again.
	 */
	LTable ltAggregMinima  = null;
	/**
	 * Starts as a one-element array only so it can be passed to toArray in initDistr. The real
	 * slot labels replace it there.
	 */
	String[] stOre ={""};
	/**
	 * One-shot guard: initDistr does its work once per instance, and later calls return at once.
	 */
	boolean boInitDistr = false;

	/**
	 * Initializes the call distributions
	 */
	public void initDistr() {
		// Every compute method calls this, and computeSkillsPerPeriod calls it a second time. The
		// guard makes those repeat calls free. If a step inside throws, the flag is not set, so
		// the next call runs the whole setup again.
		if (!boInitDistr) {
			initBasicDO();
			// The slot length is in minutes. 0 means the setting is absent, and the code treats it
			// as 60.
			int iSlot = oC.getI("CODA_hourly_slot" );

			filterEmptyHour = oC.getI("CODA_filter_empty_hour") == 1;

			if (iSlot==0) {
				// The default is written back to the context because later code reads
				// CODA_hourly_slot again, namely the "H*" group patterns, the skills slot and the
				// ltAggregMinima call below. All of them must use the same slot length as the
				// stOre labels.
				oC.putS("CODA_hourly_slot","60");
				iSlot = 60;
			}
			// Outbound code map built from the DATI_code table. It is passed only to the
			// traffic-analysis computation.
			hmCodeOutbound = logCodeLib.determinaCodeOutbound(oC.getLt("DATI_code"));
			// Loads per hour slots
			ArrayList<String>ls = new ArrayList<String>();
			// Builds one "HH:MM" label per slot from midnight onward; iSlot must be positive for
			// the loop to end. With iSlot = 15 the labels are "00:00", "00:15" … "23:45", 96 in
			// all; with 60 they are 24. With 50, which does not divide 1440, the last label is l =
			// 1400, giving "23:20".
			for (int l=0; l<24*60; l=l+iSlot) {
				int iHr  = l/60;
				int iMin = l%60;
				String strKey = nDueCifre(iHr) +":"+ nDueCifre(iMin);
				ls.add(strKey);
			}
			// toArray reuses the one-element array only when the list has exactly one label, that
			// is when the slot is 1440 minutes or longer. Otherwise it allocates a new array sized
			// to the list.
			stOre = ls.toArray(stOre);
			// Loads the decodes
			ltDecodCallOutcomes = oC.getLt("DATI_call_status");
			ltDecodPauseCodes = oC.getLt("DATI_pause_codes");
			ltSkillSortWeights = oC.getLt("DATI_skill_sort_weights");
			// Both maps come from the same call-status decode table, so they cover the same
			// outcome codes.
			hmCallOutcomes = OutcomesCalcHelper.loadHashMapSalesContacts(ltDecodCallOutcomes);
			hmCallOutcomesDes = OutcomesCalcHelper.loadHashMapSalesContactsDescriptions(ltDecodCallOutcomes);
			// The SLA settings are read after the defaults are assigned, and each one falls back
			// to its default when the context returns 0.
			sla_interval = oC.getI("CODA_sla_int");
			sla_maxInterval = oC.getI("CODA_sla_max");
			if (sla_interval==0) sla_interval = DEFAULT_SLA_INTERVAL;
			if (sla_maxInterval==0) sla_maxInterval = DEFAULT_SLA_MAXINTERVAL;

			// Period bounds come from CODA_dtInizio and CODA_dtFine, converted by
			// FA.getTstsDataMysql. The slot length is passed in seconds: the 60-minute default
			// becomes 3600. This call must follow the write-back of CODA_hourly_slot; if it ran
			// first, an unset slot would give 0 seconds.
			ltAggregMinima = logCodeLib.getTrafficAnalysisByPeriod(
					FA.getTstsDataMysql(oC.getS("CODA_dtInizio")),
					FA.getTstsDataMysql(oC.getS("CODA_dtFine")),
					oC.getI("CODA_hourly_slot")*60, ltAgenti, ltOK, ltKO,
					hmCodeOutbound, oC.getI("DATI_secondsServiceLevel"), oC.getI("DATI_shortCallsLimit"));
		}
		// Sits outside the if, so it is set on every call. On repeat calls that changes nothing.
		boInitDistr = true;
	}


	/**
	 * Left-pads with a zero to two digits for the slot labels: 5 gives "05", and 12 stays "12".
	 */
	private String nDueCifre( int iVal ) {
		if (iVal<10) return("0" + iVal);
		else return("" + iVal);
	}

	/**
	 * ANSWERED PER DAY
	 * Answered calls in period
	 * Answered only
	 */
	private SmartTable computeAnsDistrPerDay() {
		initDistr();
		// Groups answered calls by the date formatted from ltOK column 9 and aggregates source
		// column 4; the wait-time variant passes column 3. In the result, column 1 is the row
		// count, column 2 is the value the averages are taken from, and columns 3 and 4 are shown
		// as minimum and maximum.
		LTable lt = logCodeLib.creaGraficoAnswered(ltOK, "yyyy-MM-dd", 9, 4);
		// Add empty days
		lt = logCodeLib.fillWithEmpyDays(ltOK,lt,"yyyy-MM-dd", 9);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + ANS_DISTR_PER_DAY, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_day"), 0, "80", new PlainDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_num"), 1, "50", new rightAlignNumberDecor(), "!i");
		// percentDecor receives the column-1 total, so each row shows its share: 30 calls out of a
		// 120 total reads as 25%. The histogram in the next line is scaled against the same total,
		// while the wait-time tables scale theirs against the column-1 maximum.
		T.addSortableColumn(oDec.k("cldst_nbsp"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
		T.addSortableColumn(oDec.k("cldst_answered_calls"), 1, "200", new histogramDecor(logCodeLib.getSumLt(lt,1)),"!i");
		// tempoMedioChiamDecor(1,2) derives the average shown from columns 1 and 2 of the same
		// row, so only counts and totals are stored in the table and no average is.
		T.addSortableColumn(oDec.k("cldst_avg"), 4, "50", new tempoMedioChiamDecor(1,2),"N");
		T.addSortableColumn(oDec.k("cldst_min"), 3, "50", new secondDecor(),"!i");
		T.addSortableColumn(oDec.k("cldst_max"), 4, "50", new secondDecor(),"!i");
		// The ratio histogram is scaled by the largest column-2 / column-1 ratio over all rows, so
		// the day with the highest average draws the longest bar.
		T.addSortableColumn(oDec.k("cldst_avg_duration"), 2, "200", new histogramRatioDecor(logCodeLib.getMaxRatioLt(lt, 2, 1), 1), "N");

		Object g = null;
		return T;
	}

	/**
	 * ANSWERED, WAIT TIME PER DAY
	 * Wait time for answered calls
	 * Answered only
	 */
	private SmartTable computeAnsWaitPerDay() {
		initDistr();
		LTable lt = logCodeLib.creaGraficoAnswered(ltOK, "yyyy-MM-dd", 9, 3);
		// Add empty days
		lt = logCodeLib.fillWithEmpyDays(ltOK,lt,"yyyy-MM-dd", 9);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + ANS_WAIT_PER_DAY, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_day"), 0, "80", new PlainDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_num"), 1, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_nbsp"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
		T.addSortableColumn(oDec.k("cldst_answered_calls"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt,1)),"!i");
		T.addSortableColumn(oDec.k("cldst_avg"), 4, "50", new tempoMedioChiamDecor(1,2),"N");
		T.addSortableColumn(oDec.k("cldst_min"), 3, "50", new secondDecor(),"!i");
		T.addSortableColumn(oDec.k("cldst_max"), 4, "50", new secondDecor(),"!i");
		T.addSortableColumn(oDec.k("cldst_avg_wait"), 2, "200", new histogramRatioDecor(logCodeLib.getMaxRatioLt(lt, 2, 1), 1), "N");

		Object g = null;
		return T;
	}

	/**
	 * UNANSWERED, WAIT TIME PER DAY
	 * Wait time for lost calls
	 * lost only
	 */
	private SmartTable computeUnansWaitPerDay() {
		initDistr();
		// Lost calls use a different layout from answered ones. The timestamp is read from column
		// 7 and the aggregated value from column 5 of ltKO, where the answered tables use columns
		// 9 and 3 or 4.
		LTable lt = logCodeLib.creaGraficoAnswered(ltKO, "yyyy-MM-dd", 7, 5);

		lt = logCodeLib.fillWithEmpyDays(ltOK,lt,"yyyy-MM-dd", 9);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + UNANS_WAIT_PER_DAY, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_day"), 0, "80", new PlainDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_num"), 1, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_nbsp"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
		T.addSortableColumn(oDec.k("cldst_unanswered_calls"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt,1)),"!i");
		T.addSortableColumn(oDec.k("cldst_avg"), 4, "50", new tempoMedioChiamDecor(1,2),"N");
		T.addSortableColumn(oDec.k("cldst_min"), 3, "50", new secondDecor(),"!i");
		T.addSortableColumn(oDec.k("cldst_max"), 4, "50", new secondDecor(),"!i");
		T.addSortableColumn(oDec.k("cldst_avg_wait"), 2, "200", new histogramRatioDecor(logCodeLib.getMaxRatioLt(lt, 2, 1), 1), "N");
		Object g = null;
		return T;
	}

	/**
	 * SCHEDULE ADHERENCE PER DAY
	 * Measures the amount of agents at login time vs. he scheduled
	 * Day counts.
	 */
	private SmartTable computeScheduleAdherencePerDay() {
		initDistr();
		// Only column 1, the agent count per day, is produced for display. The percentage and the
		// chart are both derived from it.
		LTable lt = logCodeLib.creaGraficoScheduleAdherence(ltOK, "yyyy-MM-dd");
		lt = logCodeLib.fillWithEmpyDays(ltOK,lt,"yyyy-MM-dd", 9);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + STAFF_PER_DAY, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_day"), 0, "80", new PlainDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_agents"), 1, "80", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
		T.addSortableColumn(oDec.k("cldst_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt, 1)),"!i");
		Object g = null;
		return T;
	}


	/**
	 * QUEUE POSITION PER DAY
	 * Average queue position classified by day
	 */
	private SmartTable computeQueuePositionPerDay() {
		initDistr();
		// Combines answered and lost calls so queue positions cover every call that waited. Column
		// 1 is the average, 2 the maximum, 3 the minimum, 4 the coverage and 5 the steps, matching
		// the column indexes below.
		LTable lt = logCodeLib.creaGraficoQueuePosition(ltOK, ltKO, "yyyy-MM-dd");
		lt = logCodeLib.fillWithEmpyDays(ltOK,lt,"yyyy-MM-dd", 9);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + Q_POS_PER_DAY, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_day"), 0, "80", new PlainDecor(), "!i");
		// intPercentDecor takes the column index it renders, so each of these columns shows its
		// own value and not a share of a total.
		T.addSortableColumn(oDec.k("cldst_avg"), 1, "50", new intPercentDecor(1), "!i");
		T.addSortableColumn(oDec.k("cldst_chart"), 1, "100", new histogramDecor(logCodeLib.getMaxLt(lt,1),100),"!i");
		T.addSortableColumn(oDec.k("cldst_min"), 3, "80", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_max"), 2, "80", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_nbsp"), 2, "100", new histogramDecor(logCodeLib.getMaxLt(lt, 2), 100),"!i");
	    T.addSortableColumn(oDec.k("cldst_coverage"), 4, "50", new intPercentDecor(2), "!i");
	    T.addSortableColumn(oDec.k("cldst_steps"), 5, "80", new intPercentDecor(1), "!i");
	    T.addSortableColumn(oDec.k("cldst_chart"), 5, "100", new histogramDecor(logCodeLib.getMaxLt(lt,5),100),"!i");

		Object g = null;
		return T;
	}

	/**
	 * QUEUE POSITION PER HOUR
	 * Average queue position classified by hour
	 */
	private SmartTable computeQueuePositionPerHr() {
		initDistr();
		// "H*" plus the slot length, for example "H*60" or "H*15", groups by the configured slot.
		// It is the same CODA_hourly_slot value that initDistr used to build the stOre labels.
		LTable lt = logCodeLib.creaGraficoQueuePosition(ltOK, ltKO, "H*"+oC.getI("CODA_hourly_slot"));
		// Integrate missing values
		lt = logCodeLib.integraValoriNecessari(lt, stOre);
		// The empty-row trim checks column 1, the average queue position, so hours before the
		// first and after the last non-zero average are dropped. Zero rows in between stay.
		if (filterEmptyHour) filterEmptyRangeTable(lt,1);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + Q_POS_PER_HR, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_hour"), 0, "80", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("cldst_avg"), 1, "50", new intPercentDecor(1), "!i");
		T.addSortableColumn(oDec.k("cldst_nbsp"), 1, "100", new histogramDecor(logCodeLib.getMaxLt(lt, 1), 100), "!i");
		T.addSortableColumn(oDec.k("cldst_min")   , 3, "80", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_max")   , 2, "80", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_chart") , 2, "100", new histogramDecor(logCodeLib.getMaxLt(lt, 2), 100),"!i");
	    T.addSortableColumn(oDec.k("cldst_coverage"), 4, "50", new intPercentDecor(2), "!i");
	    T.addSortableColumn(oDec.k("cldst_steps")   , 5, "80", new intPercentDecor(3), "!i");
	    T.addSortableColumn(oDec.k("cldst_chart")   , 5, "100", new histogramDecor(logCodeLib.getMaxLt(lt,5),100),"!i");

		Object g = null;
		return T;
	}


	/**
	 * QUEUE POSITION PER DOW
	 * Queue Position Per Day Of Week
	 */
	private SmartTable computeQueuePositionPerDOW() {
		initDistr();
		// "F*" groups by day of week. integraValoriNecessari then completes the result against
		// stDOW so all seven weekday rows exist.
		LTable lt = logCodeLib.creaGraficoQueuePosition(ltOK, ltKO, "F*");
		lt = logCodeLib.integraValoriNecessari(lt, stDOW);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + Q_POS_PER_DOW, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_day"), 0, "80", new dowNoAlignDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_avg"), 1, "50", new intPercentDecor(1), "!i");
		T.addSortableColumn(oDec.k("cldst_chart"), 1, "100", new histogramDecor(logCodeLib.getMaxLt(lt,1),100),"!i");
		T.addSortableColumn(oDec.k("cldst_min"), 3, "80", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_max"), 2, "80", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_chart"), 2, "100", new histogramDecor(logCodeLib.getMaxLt(lt, 2), 100),"!i");
	    T.addSortableColumn(oDec.k("cldst_coverage"), 4, "50", new intPercentDecor(2), "!i");
	    T.addSortableColumn(oDec.k("cldst_steps"), 5, "80", new intPercentDecor(3), "!i");
	    T.addSortableColumn(oDec.k("cldst_chart"), 5, "100", new histogramDecor(logCodeLib.getMaxLt(lt,5),100),"!i");

		Object g = null;
		return T;
	}

	/**
	 * ANSWERED PER HOUR
	 * Answered calls in period
	 */
	private SmartTable computeAnsDistrPerHr() {
		initDistr();
		// Column 0 holds "HH:MM" slot keys. integraValoriNecessari adds the stOre labels that have
		// no calls, so with a 30-minute slot the table always covers the 48 half-hours unless
		// filterEmptyHour trims the edges.
		LTable lt = logCodeLib.creaGraficoAnswered(ltOK, "H*"+oC.getI("CODA_hourly_slot"), 9, 4);
		// Add empty slots
		lt = logCodeLib.integraValoriNecessari(lt, stOre);
		if (filterEmptyHour) filterEmptyRangeTable(lt,1);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + ANS_DISTR_PER_HR, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_hour"), 0, "80", new rightAlignNumberDecor(), "N");
		T.addSortableColumn(oDec.k("cldst_num"), 1, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
		T.addSortableColumn(oDec.k("cldst_answered_calls"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt,1)),"!i");
		T.addSortableColumn(oDec.k("cldst_avg"), 4, "50", new tempoMedioChiamDecor(1,2),"N");
		T.addSortableColumn(oDec.k("cldst_min"), 3, "50", new secondDecor(),"!i");
		T.addSortableColumn(oDec.k("cldst_max"), 4, "50", new secondDecor(),"!i");
		T.addSortableColumn(oDec.k("cldst_avg_duration"), 2, "200", new histogramRatioDecor(logCodeLib.getMaxRatioLt(lt, 2, 1), 1), "N");

		Object g = null;
		return T;
	}

	/**
	 * ANSWERED, WAIT TIME PER HOUR
	 * Wait time for answered calls
	 * Answered only
	 */
	private SmartTable computeAnsWaitPerHr() {
		initDistr();
		LTable lt = logCodeLib.creaGraficoAnswered(ltOK, "H*"+oC.getI("CODA_hourly_slot"), 9, 3);
		// Add empty slots
		lt = logCodeLib.integraValoriNecessari(lt, stOre);
		if (filterEmptyHour) filterEmptyRangeTable(lt,1);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + ANS_WAIT_PER_HR, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_hour"), 0, "80", new rightAlignNumberDecor(), "N");
		T.addSortableColumn(oDec.k("cldst_num"), 1, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_nbsp"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
		T.addSortableColumn(oDec.k("cldst_answered_calls"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt,1)),"!i");
		T.addSortableColumn(oDec.k("cldst_avg"), 4, "50", new tempoMedioChiamDecor(1,2),"N");
		T.addSortableColumn(oDec.k("cldst_min"), 3, "50", new secondDecor(),"!i");
		T.addSortableColumn(oDec.k("cldst_max"), 4, "50", new secondDecor(),"!i");
		T.addSortableColumn(oDec.k("cldst_avg_wait"), 2, "200", new histogramRatioDecor(logCodeLib.getMaxRatioLt(lt, 2, 1), 1), "!i");

		Object g = null;
		return T;
	}


	/**
	 * UNANSWERED, WAIT TIME PER HOUR
	 * Wait time for lost calls
	 * lost only
	 */
	private SmartTable computeUnansWaitPerHr() {
		initDistr();
		LTable lt = logCodeLib.creaGraficoAnswered(ltKO, "H*"+oC.getI("CODA_hourly_slot"), 7, 5);
		// Add empty slots
		lt = logCodeLib.integraValoriNecessari(lt, stOre);
		if (filterEmptyHour) filterEmptyRangeTable(lt,1);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + UNANS_WAIT_PER_HR, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_hour"), 0, "80", new rightAlignNumberDecor(), "N");
		T.addSortableColumn(oDec.k("cldst_num"), 1, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
		T.addSortableColumn(oDec.k("cldst_unanswered_calls"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt,1)),"!i");
		T.addSortableColumn(oDec.k("cldst_avg"), 4, "50", new tempoMedioChiamDecor(1,2),"N");
		T.addSortableColumn(oDec.k("cldst_min"), 3, "50", new secondDecor(),"!i");
		T.addSortableColumn(oDec.k("cldst_max"), 4, "50", new secondDecor(),"!i");
		T.addSortableColumn(oDec.k("cldst_avg_wait"), 2, "200", new histogramRatioDecor(logCodeLib.getMaxRatioLt(lt, 2, 1), 1), "!i");
		Object g = null;
		return T;
	}


	/**
	 * SCHEDULE ADHERENCE PER HOUR
	 * Measures the amount of agents at login time vs. he scheduled
	 * Hour counts.
	 */
	private SmartTable computeScheduleAdherencePerHr() {
		initDistr();
		LTable lt = logCodeLib.creaGraficoScheduleAdherence(ltOK, "H*"+oC.getI("CODA_hourly_slot"));
		lt = logCodeLib.integraValoriNecessari(lt, stOre);
		if (filterEmptyHour) filterEmptyRangeTable(lt,1);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + STAFF_PER_HR, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_hour"), 0, "80", new rightAlignNumberDecor(), "N");
		T.addSortableColumn(oDec.k("cldst_agents"), 1, "80", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
		T.addSortableColumn(oDec.k("cldst_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt, 1)),"!i");

		Object g = null;
		return T;
	}


	/**
	 * ANSWERED PER DOW
	 * Day Of Week
	 */
	private SmartTable computeAnsDistrPerDOW() {
		initDistr();
		LTable lt = logCodeLib.creaGraficoAnswered(ltOK, "F*", 9, 4);
		lt = logCodeLib.integraValoriNecessari(lt, stDOW);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + ANS_DISTR_PER_DOW, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_day"), 0, "80", new dowNoAlignDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_num"), 1, "50", new rightAlignNumberDecor(), "N");
		T.addSortableColumn(oDec.k("cldst_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
		T.addSortableColumn(oDec.k("cldst_answered_calls"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt,1)),"!i");
		T.addSortableColumn(oDec.k("cldst_avg"), 4, "50", new tempoMedioChiamDecor(1,2),"N");
		T.addSortableColumn(oDec.k("cldst_min"), 3, "50", new secondDecor(),"!i");
		T.addSortableColumn(oDec.k("cldst_max"), 4, "50", new secondDecor(),"!i");
		T.addSortableColumn(oDec.k("cldst_avg_duration"), 2, "200", new histogramRatioDecor(logCodeLib.getMaxRatioLt(lt, 2, 1), 1), "!i");
		Object g = null;
		return T;
	}


	/**
	 * ANSWERED, WAIT TIME PER DOW
	 * Day Of Week
	 */
	private SmartTable computeAnsWaitPerDOW() {
		initDistr();
		LTable lt = logCodeLib.creaGraficoAnswered(ltOK, "F*", 9, 3);
		lt = logCodeLib.integraValoriNecessari(lt, stDOW);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + ANS_WAIT_PER_DOW, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_day"), 0, "80", new dowNoAlignDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_num"), 1, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
		T.addSortableColumn(oDec.k("cldst_answered_calls"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt,1)),"!i");
		T.addSortableColumn(oDec.k("cldst_avg"), 4, "50", new tempoMedioChiamDecor(1,2),"!i");
		T.addSortableColumn(oDec.k("cldst_min"), 3, "50", new secondDecor(),"!i");
		T.addSortableColumn(oDec.k("cldst_max"), 4, "50", new secondDecor(),"!i");
		T.addSortableColumn(oDec.k("cldst_avg_wait"), 2, "200", new histogramRatioDecor(logCodeLib.getMaxRatioLt(lt, 2, 1), 1), "N");
		Object g = null;
		return T;
	}


	/**
	 * UNANSWERED, WAIT TIME PER DOW
	 * Wait time for lost calls
	 * lost only
	 */
	private SmartTable computeUnansWaitPerDOW() {
		initDistr();
		LTable lt = logCodeLib.creaGraficoAnswered(ltKO, "F*", 7, 5);
		lt = logCodeLib.integraValoriNecessari(lt, stDOW);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + UNANS_WAIT_PER_DOW, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_day"), 0, "80", new dowNoAlignDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_num"), 1, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
		T.addSortableColumn(oDec.k("cldst_unanswered_calls"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt,1)),"!i");
		T.addSortableColumn(oDec.k("cldst_avg"), 4, "50", new tempoMedioChiamDecor(1,2),"N");
		T.addSortableColumn(oDec.k("cldst_min"), 3, "50", new secondDecor(),"!i");
		T.addSortableColumn(oDec.k("cldst_max"), 4, "50", new secondDecor(),"!i");
		T.addSortableColumn(oDec.k("cldst_avg_wait"), 2, "200", new histogramRatioDecor(logCodeLib.getMaxRatioLt(lt, 2, 1), 1), "N");
		Object g = null;
		return T;
	}


	/**
	 * Staff per day of week
	 */
	private SmartTable computeScheduleAdherencePerDOW() {
		initDistr();
		LTable lt = logCodeLib.creaGraficoScheduleAdherence(ltOK, "F*");
		lt = logCodeLib.integraValoriNecessari(lt, stDOW);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + STAFF_PER_DOW, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_day"), 0, "80", new dowNoAlignDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_agents"), 1, "80", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
		T.addSortableColumn(oDec.k("cldst_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt, 1)),"!i");

		Object g = null;
		return T;
	}

	private SmartTable computeSalesPerDay() {
		initDistr();
		LTable lt = creaGraficoSalesContacts(ltOK, "yyyy-MM-dd");
		lt = logCodeLib.fillWithEmpyDays(ltOK,lt,"yyyy-MM-dd", 9);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + SALES_PER_DAY, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_day"), 0, "80", new PlainDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_conv"), 1, "50", new rapportoDecor( 1,2,1), "!i");
		T.addSortableColumn(oDec.k("cldst_qconv"), 1, "50", new rapportoDecor( 1,4,1), "!i");
		T.addSortableColumn(oDec.k("cldst_sales"), 1, "50", new PlainDecor(), "T");
		T.addSortableColumn(oDec.k("cldst_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
		T.addSortableColumn(oDec.k("cldst_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt,1)),"!i");
		T.addSortableColumn(oDec.k("cldst_qual_contacts"), 4, "50", new PlainDecor(), "T");
		T.addSortableColumn(oDec.k("cldst_contacts"), 2, "50", new PlainDecor(), "T");
		T.addSortableColumn(oDec.k("cldst_percent"), 2, "50", new percentDecor(logCodeLib.getSumLt(lt, 2)), "!i");
		T.addSortableColumn(oDec.k("cldst_chart"), 2, "200", new histogramDecor(logCodeLib.getMaxLt(lt,2)),"!i");
		Object g = null;
		return T;
	}

	private SmartTable computeSalesPerHr() {
		initDistr();
		// Sales are grouped with the fixed pattern "HH:00", not with "H*" plus the slot, and then
		// completed against the stOre labels. With the default 60-minute slot both produce keys
		// such as "09:00".
		LTable lt = logCodeLib.integraValoriNecessari(creaGraficoSalesContacts(ltOK, "HH:00"), stOre);
		if (filterEmptyHour) filterEmptyRangeTable(lt,1);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + SALES_PER_HR, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_hour"), 0, "80", new rightAlignNumberDecor(), "N");
		T.addSortableColumn(oDec.k("cldst_conv"), 1, "50", new rapportoDecor( 1,2,1), "!i");
		T.addSortableColumn(oDec.k("cldst_qconv"), 1, "50", new rapportoDecor( 1,4,1), "!i");
		T.addSortableColumn(oDec.k("cldst_sales"), 1, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
		T.addSortableColumn(oDec.k("cldst_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt,1)),"!i");
		T.addSortableColumn(oDec.k("cldst_qual_contacts"), 4, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_contacts"), 2, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_percent"), 2, "50", new percentDecor(logCodeLib.getSumLt(lt, 2)), "!i");
		T.addSortableColumn(oDec.k("cldst_chart"), 2, "200", new histogramDecor(logCodeLib.getMaxLt(lt,2)),"!i");

		Object g = null;
		return T;
	}

	private SmartTable computeSalesPerDOW() {
		initDistr();
		LTable lt = logCodeLib.integraValoriNecessari(creaGraficoSalesContacts(ltOK, "F*"), stDOW);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + SALES_PER_DOW, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_day"), 0, "80", new dowNoAlignDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_conv"), 1, "50", new rapportoDecor( 1,2,1), "!i");
		T.addSortableColumn(oDec.k("cldst_qconv"), 1, "50", new rapportoDecor( 1,4,1), "!i");
		T.addSortableColumn(oDec.k("cldst_sales"), 1, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("cldst_percent"), 1, "50", new percentDecor(logCodeLib.getSumLt(lt, 1)), "!i");
		T.addSortableColumn(oDec.k("cldst_chart"), 1, "200", new histogramDecor(logCodeLib.getMaxLt(lt,1)),"!i");
		T.addSortableColumn(oDec.k("cldst_qual_contacts"), 4, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_contacts"), 2, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_percent"), 2, "50", new percentDecor(logCodeLib.getSumLt(lt, 2)), "!i");
		T.addSortableColumn(oDec.k("cldst_chart"), 2, "200", new histogramDecor(logCodeLib.getMaxLt(lt,2)),"!i");

		Object g = null;
		return T;
	}

	/*
	 * Calcola l'onere dei contatti qualificati
	 */
	private LTable creaGraficoSalesContacts(
			LTable ltAnswered,
			String strGroupBy ) {
		//Calcolo il decode
		ContactTracker ct = OutcomesDO.initContactTracker(ltDecodCallOutcomes);
		//Analizzo le callid
		for (int p=0; p < ltOK.numRows(); p++ ) {
		    // Records one entry per answered call, keyed by the period string made from timestamp
		    // column 9, with outcome code column 12. Callers always pass ltOK as ltAnswered, so
		    // the loop bound, the timestamp and the outcome code all come from one table.
		    // ltDecodCallOutcomes must already be loaded, which the initDistr call in each caller
		    // ensures.
		    ct.measureEntry(
		    		logCodeLib.getDataDaTstUnix(ltAnswered.getI(p, 9),strGroupBy),
		    		ltOK.getS(p, 12));
		}
		//Chiedo i contatti qualificati
		LTable strTotal = ct.getResultList();
		// Calcolo il resultset
		LTable retval = new LTable();
		// Reorders the tracker result into the layout the sales tables expect: column 1 sales,
		// column 2 contacts, column 4 qualified contacts. With that layout rapportoDecor(1,2,1)
		// relates sales to contacts and rapportoDecor(1,4,1) relates sales to qualified contacts.
		for (int q=0; q<strTotal.numRows(); q++ ) {
			retval.putS(q, 0, strTotal.getS(q, 0));
			// Tracker column 4 is sales and lands in column 1, the column that percentDecor, the
			// histogram and filterEmptyRangeTable all read.
			retval.putI(q, 1, strTotal.getI(q, 4)); //sales
			retval.putI(q, 2, strTotal.getI(q, 2)); //cont
			// Column 3 is always 0 and no sales column displays it; it exists only so qualified
			// contacts sit at index 4.
			retval.putI(q, 3, 0);
			retval.putI(q, 4, strTotal.getI(q, 3)); //q_cont
		}
		return retval;
	}

	private SmartTable computeInclusiveSLAPerDay() {
		initDistr();
		// Yes, we might want to include "lost" calls in the SLA percentage...
		LTable listeLost = areLostCallsIncluded(oC,ltKO);

		// When lost calls are not included, listeLost is a new LtCallsKO instead of ltKO. Columns
		// 1 and 2 hold answered and lost counts, 3 the total, and 4 onward one SLA bucket each.
		LTable lt = logCodeLib.creaGraficoInclusiveSLA(
				ltOK,
				listeLost,
				"yyyy-MM-dd",
				sla_interval,
				sla_maxInterval );
		lt = logCodeLib.fillWithEmpyDays(ltOK,lt,"yyyy-MM-dd", 9);
		// Dichiara la tabella
		T = new SmartTable (THIS_DO + INCL_SLA_PER_DAY, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_day"), 0, "80", new PlainDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_ans"), 1, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_unans"), 2, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_num"), 3, "50", new rightAlignNumberDecor(), "!i");

		// Adds one bucket column per whole interval up to the limit. With 15 / 120, l runs 0..7,
		// giving "< 15" … "< 120" in columns 4..11. With 20 / 90 it stops after "< 80", because 5
		// × 20 = 100 is over 90. Each bucket is shown relative to the column-3 total.
		for (int l=0; (l+1)*sla_interval <= sla_maxInterval ; l++ ) {
			T.addSortableColumn("< "+ (l+1)*sla_interval, 4+l, "50", new rapportoDecor( 4+l, 3, 1), "Nt");
		}

		Object g = null;
		return T;
	}

	private SmartTable computeInclusiveSLAPerHr() {
		initDistr();
		LTable listeLost = areLostCallsIncluded(oC, ltKO);
		LTable lt = logCodeLib.creaGraficoInclusiveSLA(
				ltOK,
				listeLost,
				"H*"+oC.getI("CODA_hourly_slot"),
				sla_interval,
				sla_maxInterval );
		lt = logCodeLib.integraValoriNecessari(lt, stOre);
		// The trim here checks column 3, the total, so a slot with only lost calls still counts as
		// non-empty when lost calls are included.
		if (filterEmptyHour) filterEmptyRangeTable(lt,3);

		// Dichiara la tabella
		T = new SmartTable (THIS_DO + INCL_SLA_PER_HR, lt);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_day"), 0, "80", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_ans"), 1, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_unans"), 2, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_num"), 3, "50", new rightAlignNumberDecor(), "!i");

		for (int l=0; (l+1)*sla_interval <= sla_maxInterval ; l++ ) {
			T.addSortableColumn("< "+ (l+1)*sla_interval, 4+l, "50", new rapportoDecor( 4+l, 3, 1), "N");
		}

		Object g = null;
		return T;
	}

	private SmartTable computeInclusiveSLAPerDOW() {
		initDistr();
		LTable listeLost = areLostCallsIncluded(oC, ltKO);
		LTable lt = logCodeLib.creaGraficoInclusiveSLA(
				ltOK,
				listeLost,
				"F*",
				sla_interval,
				sla_maxInterval );
		LTable ls = logCodeLib.integraValoriNecessari(lt, stDOW);

		// Dichiara la tabella
		T = new SmartTable (THIS_DO + INCL_SLA_PER_DOW, ls);
		T.setDecoder(oDec);
		// Aggiunge le colonne
		T.addSortableColumn(oDec.k("cldst_day"), 0, "80", new dowNoAlignDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_ans"), 1, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_unans"), 2, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_num"), 3, "50", new rightAlignNumberDecor(), "!i");

		for (int l=0; (l+1)*sla_interval <= sla_maxInterval ; l++ ) {
			T.addSortableColumn("< "+ (l+1)*sla_interval, 4+l, "50", new rapportoDecor( 4+l, 3, 1), "N");
		}

		Object g = null;
		return T;
	}

	/**
	 * Switch for SLA tables: DATI_includeLostInSlaDistribution > 0 returns the real lost-call
	 * list. Any other value, 0 or negative, returns a new LtCallsKO instance in place of ltKO.
	 */
	private LTable areLostCallsIncluded( LContext oC, LTable ltKO ) {
		if (oC.getI("DATI_includeLostInSlaDistribution")>0)
			return(ltKO);
		else
			return(new LtCallsKO());
	}


	/**
	 * Traffic analysis per day
	 */

	private SmartTable computeTrafficAnalysisPerDay() {
		initDistr();
		long tstA,tstB, tstC;
		tstA = System.currentTimeMillis();
		// Re-aggregates the slot-level ltAggregMinima into calendar days. It needs initDistr to
		// have built ltAggregMinima, or the aggregate would be null.
		LTable lt = logCodeLib.getTrafficAnalysisAggregate(ltAggregMinima , "yyyy-MM-dd");
		tstB = System.currentTimeMillis();
		lt = logCodeLib.fillWithEmpyDays(ltOK, lt, "yyyy-MM-dd", 9);
		tstC = System.currentTimeMillis();
		// All three traffic variants share the column calculations in
		// computeTrafficaAnalysis_genericPart. They pass in only the grouped table, the graph key,
		// the column-0 title and the decorator for column 0.
		return computeTrafficaAnalysis_genericPart(lt, TRAFFIC_AN_PER_DAY, oDec.k("cldst_day"), new SmartTable.BasicDecorator());
	}


	/**
	 *  Traffic analysis per hour
	 */
	private SmartTable computeTrafficAnalysisPerHr() {
		initDistr();
		// Aggregates to the configured slot, the same slot ltAggregMinima was built with, and
		// completes the result against stOre.
		LTable lt = logCodeLib.getTrafficAnalysisAggregate(ltAggregMinima,"H*"+oC.getI("CODA_hourly_slot"));
		lt = logCodeLib.integraValoriNecessari(lt, stOre);
		return computeTrafficaAnalysis_genericPart(lt, TRAFFIC_AN_PER_HR, oDec.k("cldst_day"), new SmartTable.BasicDecorator());
	}

	/**
	 *  Traffic analysis per dow
	 */
	private SmartTable computeTrafficAnalysisPerDOW() {
		initDistr();
		LTable lt = logCodeLib.getTrafficAnalysisAggregate(ltAggregMinima,"F*");
		lt = logCodeLib.integraValoriNecessari(lt, stDOW);
		return computeTrafficaAnalysis_genericPart(lt, TRAFFIC_AN_PER_DOW, oDec.k("cldst_day"), new dowNoAlignDecor());
	}


	/**
	 * Generic part with the String decoders
	 */
	private SmartTable computeTrafficaAnalysis_genericPart( LTable lti0, String tT0, String title, TpfCellDecoratorInterface cellDecorator ) {
		long l1,l2;
		l1 = System.currentTimeMillis();
		LTable lto = new LTable();

		// Turns each aggregated period row (input columns 1 to 24) into the 19 display columns,
		// mostly ratios guarded against zero divisors. The input is only read and never modified.
		for (int l=0; l<lti0.numRows(); l++ ) {
			// Recupera i valori
			int nAns        = lti0.getI(l,1);
			int nAnsSla     = lti0.getI(l,2);
			int maxWaitAns  = lti0.getI(l,3);
			int maxDur      = lti0.getI(l,4);
			int waitAns     = lti0.getI(l,5);
			int talkAns     = lti0.getI(l,6);
			int nAnsOut     = lti0.getI(l,7);
			lti0.getI(l,8);
			lti0.getI(l,9);
			int maxDurOut   = lti0.getI(l,10);
			lti0.getI(l,11);
			lti0.getI(l,12);
			int nLost       = lti0.getI(l,13);
			int nLostShort  = lti0.getI(l,14);
			int maxWaitLost = lti0.getI(l,15);
			lti0.getI(l,16);
			int nLostOut    = lti0.getI(l,17);
			lti0.getI(l,18);
			lti0.getI(l,19);
			lti0.getI(l,20);
			int periodLen   = lti0.getI(l,21);
			int agentTime   = lti0.getI(l,22);
			int agMin       = lti0.getI(l,23);
			int agMax       = lti0.getI(l,24);

			// Average agents present = agent seconds / period seconds. For example 7200 agent
			// seconds over a 3600-second hour gives 2.0. A zero period length yields 0.
			float avgAgents = getRatioToFloat(agentTime, periodLen);
			lto.putS(l, 0, lti0.getS(l, 0));
			lto.putS(l, 1, "" + avgAgents);
			// Calls per agent, counting answered plus lost. 30 calls with 2.0 agents gives "15.0",
			// and with no agents the value is "0.0" rather than a division by zero.
			lto.putS(l, 2, getRatioToFloatS(nAns + nLost, avgAgents));
			// Service level as a fraction, not a percentage: 18 of 20 answered within the SLA
			// gives 0.9, which FloatDecor(2) renders to two decimals.
			lto.putS(l, 3, "" + getRatioToFloat(nAnsSla, nAns));
			lto.putI(l, 4, nLost);
			// The share of short lost calls uses the integer U.safeDiv, unlike the float ratios
			// around it.
			lto.putI(l, 5, getRatio(nLostShort, nLost));
			lto.putS(l, 6, getRatioToFloatS(nAnsOut + nLostOut, avgAgents));
			// Outbound calls (answered plus lost) relative to inbound offered calls (nAns +
			// nLost); it is 0 when nothing was offered.
			lto.putS(l, 7, "" + getRatioToFloat(nAnsOut + nLostOut, nAns + nLost));
			lto.putI(l, 8, getRatio(waitAns, nAns));
			lto.putI(l, 9, getRatio(talkAns, nAns));
			lto.putI(l, 10, maxWaitAns);
			lto.putI(l, 11, maxWaitLost);
			lto.putI(l, 12, maxDur);
			lto.putI(l, 13, maxDurOut);
			// Calls offered = answered + lost. Columns 15 and 16 keep the answered inbound and
			// answered outbound counts separately.
			lto.putI(l, 14, nAns + nLost);
			lto.putI(l, 15, nAns);
			lto.putI(l, 16, nAnsOut);
			lto.putI(l, 17, agMin);
			lto.putI(l, 18, agMax);
		}
		// Order by day, ascending
		lto.sort(0, true);
		// Crea la tabella
		T = new SmartTable (THIS_DO + tT0, lto);
		T.setDecoder(oDec);

		// Before this point the rows were sorted ascending on column 0. The day keys (yyyy-MM-dd)
		// and slot labels (HH:MM) are fixed-width and zero-padded, and the weekday keys are single
		// digits, so that order is also chronological.
		T.addSortableColumn(title                 , 0, "50", cellDecorator, "!i");
		T.addSortableColumn(oDec.k("cldst_ta_avg_ag")    ,  1, "50", new FloatDecor(1), "Nt");
		T.addSortableColumn(oDec.k("cldst_ta_call_ag")    , 2, "50", new FloatDecor(1), "N");
		T.addSortableColumn(oDec.k("cldst_ta_svclvl")     , 3, "50", new FloatDecor(2), "N");
		T.addSortableColumn(oDec.k("cldst_ta_unans")     , 4, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_ta_unans_short")   , 5, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_ta_avg_out")   , 6, "50", new FloatDecor(1), "N");
		T.addSortableColumn(oDec.k("cldst_ta_out_in")    , 7, "50", new FloatDecor(2), "!i");
		T.addSortableColumn(oDec.k("cldst_ta_avg_ans")   , 8, "50", new secondDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_ta_avg_talk")  , 9, "50", new secondDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_ta_max_wait_ans") , 10, "50", new secondDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_ta_max_wait_lost"), 11, "50", new secondDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_ta_max_dur")    , 12, "50", new secondDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_ta_max_dur_out")  , 13, "50", new secondDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_ta_n_offered")  , 14, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_ta_n_answ")     , 15, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_ta_n_answ_out")  , 16, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_ta_ag_min")      , 17, "50", new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_ta_ag_max")      , 18, "50", new rightAlignNumberDecor(), "!i");
		// Logs the build time in milliseconds, measured from the start of the row loop to the end
		// of the column setup.
		l2 = System.currentTimeMillis();
		logger.info("Generic part: " + (l2-l1));
		return T;
	}

	/**
	 * Calculates a float ratio, or 0 on division by zero
	 */
	private float getRatioToFloat( int top, int bottom ) {
		// Float division with a zero guard: 18 / 20 gives 0.9, and any value over 0 gives 0. Only
		// bottom == 0 is guarded, so a negative divisor still divides.
		if (bottom==0) return (float)0; else return (float) top/bottom;
	}

	/**
	 * Returns a ratio as a string, or "0.0" if bottom is not positive
	 */
	private String getRatioToFloatS( int top, float bottom ) {
		// Unlike getRatioToFloat, any divisor of 0 or below yields 0, returned as the text "0.0".
		// The divisor is a float because it is the average agent count.
		float f=(float)0;
		if (bottom>0) f=((float)top/bottom);
		return ""+f;
	}

	/**
	 * Gives a safe ratio using integers
	 */
	private int getRatio( int top, int bottom ) {
		// Integer ratio delegated to U.safeDiv. Its result feeds integer columns such as the
		// average wait and talk seconds.
		return U.safeDiv(top,bottom);
	}

	/**
	 * SKILL DISTRIBUTION PER DAY
	 * Skill distribution per day
	 */
	private SmartTable computeSkillsPerDay(){
		initDistr();
		// Day slots are bounded by inDtInizio and inDtFine, the period start and end dates.
		return computeSkillsPerPeriod( new TimeSlot.Day(inDtInizio, inDtFine), new SmartTable.BasicDecorator());
	}

	/**
	 * SKILL DISTRIBUTION PER HOUR
	 * Skill distribution per hour
	 */
	private SmartTable computeSkillsPerHr(){
		initDistr();
		// Hour slots are passed in seconds: a 60-minute CODA_hourly_slot gives 3600.
		return computeSkillsPerPeriod( new TimeSlot.Hour(oC.getI("CODA_hourly_slot")*60), new SmartTable.BasicDecorator());
	}

	/**
	 * Detail summary per hour
	 */
	private SmartTable computeDetailSummaryPerHr(){
		initDistr();
		// The detail summaries are built from unifiedCallList(true, true) instead of ltOK and
		// ltKO. Column 1 is taken, 2 lost and 3 total calls.
		DetailSummary c = new DetailSummary();
		c.setup(unifiedCallList(true,true));
		LTable lti = c.calcReport();
		// The trim keys on column 3, the total calls, so hours with only lost calls are kept.
		if (filterEmptyHour) filterEmptyRangeTable(lti,3);
		T = new SmartTable ("T_agents", lti);
		T.setDecoder(oDec);

		T.addSortableColumn(oDec.k("cld_hour"),       0, "100", new oraDecor(), "N");
		T.addSortableColumn(oDec.k("cld_n_taken"),    1, "100", new rightAlignNumberDecor(), "N");
		T.addSortableColumn(oDec.k("cld_n_lost"),     2, "100", new rightAlignNumberDecor(), "N");
		T.addSortableColumn(oDec.k("cld_n_calls"),    3, "100", new rightAlignNumberDecor(), "N");

		return T;
	}

	private SmartTable computeDetailSummaryPerDow(){
		initDistr();
		// Same column layout as the hourly summary, grouped by weekday, and never trimmed of empty
		// rows.
		DetailSummaryDow c = new DetailSummaryDow();
		c.setup(unifiedCallList(true,true));
		LTable lti = c.calcReport();
		T = new SmartTable ("T_agents", lti);
		T.setDecoder(oDec);

		T.addSortableColumn(oDec.k("cld_dow"),    0, "100", new dowNoAlignDecor(), "N");
		T.addSortableColumn(oDec.k("cld_n_taken"),    1, "100", new rightAlignNumberDecor(), "N");
		T.addSortableColumn(oDec.k("cld_n_lost"),     2, "100", new rightAlignNumberDecor(), "N");
		T.addSortableColumn(oDec.k("cld_n_calls"),    3, "100", new rightAlignNumberDecor(), "N");

		return T;
	}

	private SmartTable computeDetailSummaryPerDay(){
			initDistr();
			// Groups by day of month with the same taken, lost and total layout. Column 0 uses
			// DangerouslySetHTMLDecor, not a plain text decorator.
			DetailSummaryDom c = new DetailSummaryDom();
			c.setup(unifiedCallList(true,true));
			LTable lti = c.calcReport();
			T = new SmartTable ("T_agents", lti);
			T.setDecoder(oDec);

			T.addSortableColumn(oDec.k("cld_dom"),    0, "100", new DangerouslySetHTMLDecor(), "Nt");
			T.addSortableColumn(oDec.k("cld_n_taken"),1, "100", new rightAlignNumberDecor(), "N");
			T.addSortableColumn(oDec.k("cld_n_lost"), 2, "100", new rightAlignNumberDecor(), "N");
			T.addSortableColumn(oDec.k("cld_n_calls"),3, "100", new rightAlignNumberDecor(), "N");
			return T;
	}

	/**
	 * SKILL DISTRIBUTION PER DOW
	 * Skill distribution per day of week
	 */
	private SmartTable computeSkillsPerDOW(){
		initDistr();
		return computeSkillsPerPeriod( new TimeSlot.DOW(), new dowNoAlignDecor());
	}



	/**
	 * Skill distribution over the given time slot
	 */
	private SmartTable computeSkillsPerPeriod( TimeSlot slot, TpfCellDecoratorInterface cellDecorator){
		initDistr();
		// Skill names and the SLA threshold come from the context and the queue properties. The
		// threshold also appears in the SLA column title.
		Map hmSkillMap = DistributionUtils.getSkillNamesFromContext(oC);
		// timeLevel is the SLA threshold in seconds for the current queue. It is passed to the
		// calculator and shown in the header of column 4.
		int timeLevel =DistributionUtils.getSlaForCurrentQ(oC, lProps);
		// The skill sort weights decide column order in the calculator. ltSkillSortWeights is
		// loaded by initDistr, which is why initDistr runs before this line.
		Dx09_SkillsPerHr s = new Dx09_SkillsPerHr( slot, timeLevel, hmSkillMap, this.ltSkillSortWeights);
		s.init(
				FA.takenAsList(ltOK),
				FA.lostAsList(ltKO), null);

		// risultato
		LTable lti0 = s.calcReport();
		// Row 0 of the report holds the skill names for columns 5 and above. They are copied into
		// header before row 0 is deleted, because after the deletion they would be lost.
		LTable header = new LTable();
		for (int l=5; l<lti0.nCols(); l++) header.putS(0,l,lti0.getS(0,l));
		// Deleting the name row leaves only data rows. It must happen before the trim, or the name
		// row would be tested as the first value.
		lti0.deleteRow(0);
		// The trim checks column 1, the total calls, and here it runs for every slot type, day and
		// weekday included, whenever filterEmptyHour is set.
		if (filterEmptyHour) filterEmptyRangeTable(lti0,1);
		T = new SmartTable ("CallDistrDOSkillsPerHr",lti0);
		T.setDecoder(oDec);

		// The columns are added in display order, not index order: column 1 (total) is shown after
		// columns 2 (answered) and 3 (lost).
		T.addSortableColumn(oDec.k("cldst_day"), 	0, "80", 	cellDecorator, "!i");
		T.addSortableColumn(oDec.k("cldst_ans"), 	2, "50", 	new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_unans"),  3, "50",  	new rightAlignNumberDecor(), "!i");
		T.addSortableColumn(oDec.k("cldst_num"), 	1, "50",  new rightAlignNumberDecor(), "!i");
		// Column 4 counts calls within timeLevel seconds and is shown relative to the column-1
		// total. The title joins the SLA label, the threshold and the seconds label.
		T.addSortableColumn(oDec.k("cldst_sla")+": "+timeLevel + oDec.k("popupclose_sec"), 	4, "50", 	new rapportoDecor(4,1,4), "N");

		// One column per skill, titled with the name saved in header.
		for (int u=5; u<lti0.nCols(); u++ ) {
			String strSkillName = header.getS(0,u);
			// A skill column with an empty name gets the cldst_noskills label instead of a blank
			// header.
			if (strSkillName.isEmpty()) strSkillName = oDec.k("cldst_noskills");
			T.addSortableColumn(strSkillName, 	u, "50", 	new rightAlignNumberDecor(), "!i");
		}
		return(T);
	}


	/**
	 * Removes the leading and trailing rows whose value in the given column is not positive
	 */
	protected void filterEmptyRangeTable(LTable ls, int numCol ) {
		// Works in place on ls: it deletes the run of leading rows and the run of trailing rows
		// whose value in numCol is not positive, and keeps zero rows between the first and last
		// positive rows. For [0,0,3,0,5,0,0], lst collects rows 0 and 1, lastGood is 4, and the
		// result is [3,0,5]. An empty table is left as it is.
		List<Integer> lst = new ArrayList<Integer>();
		int i = 0, lastGood = -1;
		boolean startAdding = false;
		for(i=0; i<ls.numRows(); i++ ) {
			int nVal = ls.getI(i, numCol);
			if (!startAdding) {
				// Only rows before the first positive value go into lst. Once one is found, later
				// zero rows are never collected, and only lastGood moves on.
				if (nVal > 0) {
					startAdding = true;
					lastGood=i;
				} else {
					lst.add(i);
				}
			} else if (nVal > 0) {
				lastGood=i;
			}
		}

		// Drop the rows after the last positive value
		if (lastGood>=0) {
			// Trailing rows are deleted first, from the end backward. Because they all lie after
			// lastGood, deleting them does not shift any of the leading indices stored in lst.
			for (int h=ls.numRows()-1; h>lastGood; h--)
				ls.deleteRow(h);
		}

		// Drop the leading rows (all of them if no value is positive)
		for (int k=lst.size()-1; k>=0; k--) {
			// Leading rows are deleted from the largest index down, so each deletion leaves the
			// smaller stored indices valid. If no value was positive, lastGood stays -1, every row
			// is in lst, and the table ends up empty.
			ls.deleteRow(lst.get(k));
		}
	}

}
