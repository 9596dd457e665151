/*
 * Backs the paged editor for report export definitions stored in export_reports. doRun loads the
 * session context, connection, user and decoder and lets the superclass process the current verb.
 * It then puts the export type, orientation and period selector tables into the context.
 * PTSelectListSql builds the list query, limited by the user's visibility keys.
 * PTImproveResultLtable replaces the '?' placeholder columns with each report's period and queue
 * names, and stores the cron jobs of the listed exports. PTValidateRecord checks the title, the
 * e-mail list and that the name is unique.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.caricamento.DataExporters.DataExporterFactory;
import it.garlevan.app.queuemetrics.configurazione.ReportsExportHelper;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ptReportsExport extends CacheAwarePagedTransactor implements TpfProcessorInterface {

	private static final Pattern emailPattern = Pattern.compile("^(.+)@(\\S+)\\..+$");

	public ptReportsExport() {
		super();
		// Binds the editor to table export_reports with key column id, 30 rows per page and
		// SORTINGS; TABREPORTS_EXPORT prefixes the record fields read later, such as
		// TABREPORTS_EXPORT_name.
		PTSetup(KA.TABELLA_REPORTS_EXPORT, "TABREPORTS_EXPORT", "id",
				"export_reports", 30, SORTINGS);
	}

	@Override
	public void doRun(HttpServletRequest request, ServletContext ctx,
			Connection conn) throws UserException, OptiLockException,
			TechException {
		HttpSession sess = request.getSession();
		LContext lc = (LContext) sess.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
		// Sets up the environment before PTProcessVerb runs the requested action.
		PTSetEnvironment(lc, conn, (LUser) sess.getAttribute("TPF_USER"),
				dec, FA.props(ctx));

		PTProcessVerb();
		
		// The three selector tables are added on every request, whatever verb was processed.
		lc.putLt("DATI_report_export_type", 
				populateExportTypeSelector(dec));
		
		lc.putLt("DATI_report_export_orientation", 
				populateExportOrientationSelector(dec));
		
		lc.putLt("DATI_report_export_periods",
				populateAvailableExportPeriods(dec));

	}
	
	@Override
	public EditorLoggingInfo getLoggingConfiguration() {
		return EditorLoggingInfo.build(4201, 
				4202, "TABREPORTS_EXPORT_name");
	}

	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf("USR_REPORTS_EXPORT_EDIT");
	}

	@Override
	public void PTSelectListSql(String mode, String filter) throws TechException {

		// period and queue_id come back as the literal '?' so that every row has columns 2 and 3
		// for PTImproveResultLtable to overwrite; that method relies on id being index 0 and
		// report_id index 4.
		final String fields = " id, name, '?' as period,"
				+ " '?' as queue_id, report_id, "
				+ " export_type, security_key, email_list, orientation";

		String sortBy = "ORDER BY name ASC";

		if (mode.equalsIgnoreCase("WithQuery") && filter.length() > 0) {
			final String fil = SQL.quoteString(filter);
			// An empty visibility clause adds no condition; otherwise it is joined with AND here
			// and with WHERE in the branch below.
			String vK = SQL.getClauseVisibilityKeys("security_key", pt_oU);

			// The filter matches name or queue_id anywhere in the text, e.g. filter sal gives name
			// like '%sal%'.
			PTSetPagedQuery("Restriction: " + filter, fields,
					" FROM export_reports " + " WHERE ( name like '%"
							+ fil + "%'       OR queue_id like '%" + fil + "%' ) "
							+ 	(vK.isEmpty() ? "" : (" AND " + vK )), sortBy);
		} else {
			String vK = SQL.getClauseVisibilityKeys("security_key", pt_oU);
			PTSetPagedQuery("", fields,
					"  FROM export_reports"
							+ (vK.isEmpty() ? "" : (" WHERE " + vK)),
							sortBy);
		}

	}
	
	
	public static final String[][] SORTINGS = {
		{"idj", "ORDER BY id ASC", "ORDER BY id DESC" },
		{"tit", "ORDER BY name ASC", "ORDER BY name DESC" },
		{"rty", "ORDER BY report_id ASC", "ORDER BY report_id DESC" },
		{"ema", "ORDER BY email_list ASC", "ORDER BY email_list DESC" },
		{"ety", "ORDER BY export_type ASC", "ORDER BY export_type DESC" },
		{"ori", "ORDER BY orientation ASC", "ORDER BY orientation DESC" },		
	};
	
	@Override
	public LTable PTImproveResultLtable(LTable rawData) throws TechException {
		
		// For an empty page no cron query runs and export_jobs_with_cronjobs is not written.
		if (rawData.numRows() > 0) {
			
			String sB = "SELECT cron_id, job_id FROM cron_jobs WHERE job_type = \"REPORTS\" AND job_id = ";
			String cj = "";
			
			for(int i =0; i < rawData.numRows(); i++){
				
				// Builds an OR chain from the export ids in column 0: with ids 5 and 9, cj becomes
				// '5 OR job_id = 9', which completes the 'job_id = ' at the end of sB.
				if (i == 0){
					cj =  rawData.getS(i, 0);
				} else {
					cj += " OR job_id = " + rawData.getS(i, 0);
				}
				
				// One lookup per row: a report_id with no match in qm_reports is rewritten to -1
				// in column 4, and -1 is what loadReportInfo then receives.
				String q = "SELECT item_id FROM qm_reports WHERE item_id = " +
						SQL.qq(rawData.getS(i, 4));
				LTable z = SQL.selectLt(pt_conn, q);
				if (z.numRows() == 0) {
					rawData.putS(i, 4, "-1");
				}
			}
			
			LTable z = SQL.selectLt(pt_conn, (sB + cj));
			// The matching cron_id and job_id pairs go into the context for the page, not into
			// rawData.
			pt_oC.putLt("export_jobs_with_cronjobs", z);
		}
		
		// Runs on every row, including rows whose report id became -1.
		for (int i: rawData.range()) {
			DecodedNameAndPeriod dna = loadReportInfo(rawData.getI(i, 4));
			rawData.putS(i, 2, dna.period);
			rawData.putS(i, 3, dna.queues);
		}		
		
		return rawData;
	}

	@Override
	public void PTValidateRecord() throws TechException, UserException {
		// The checks run as title, e-mail addresses, then name uniqueness, and the first failure
		// throws.
		final String title = pt_oC.getS("TABREPORTS_EXPORT_name").trim();
				
		if (title.length() == 0) {
			throw new UserException("Invalid Title.");
		}
		
		// Addresses are separated by |; each one is trimmed and tested, and the error message
		// quotes the failing address as entered.
		List<String> emails = Str.split(pt_oC.getS("TABREPORTS_EXPORT_email_list").trim(), "|");
		for (String singleEmail: emails) {
			Matcher ma = emailPattern.matcher(singleEmail.trim());
			if (ma.matches() == false) {
				throw new UserException(pt_oDec.k("reports_invalid_input") + " : '" + singleEmail +"'");
			}
		}		
		
				
		// Verify if name is already present
		if (isFieldValueAlreadyPresent(pt_oC.getI("TABREPORTS_EXPORT_id"),
				"name", title)) {
			throw new UserException("The export name you entered is already present.");
		}
		


	}

	@Override
	public void PTImproveLoadedRecord(int recNo) throws TechException,
			UserException {
	}

	@Override
	public void PTCloneThisRecord(int recNo) throws TechException,
			UserException {
		// Passes the name column, which PTValidateRecord requires to be unique, to
		// fixNewRecordName for the copy.
		fixNewRecordName("name");
	}

	@Override
	public void PTRecordJustCloned(int oldRec, int newRec)
			throws TechException {
		super.PTRecordJustCloned(oldRec, newRec);
	}
	
	private LTable populateExportTypeSelector(LDecoder dec) {
		return DataExporterFactory.populateAvailableExportTypeSelector(dec);
	}
	
	private LTable populateExportOrientationSelector(LDecoder dec) {
		return DataExporterFactory.populateAvailableExportOrientationSelector(dec);
	}
	
	private LTable populateAvailableExportPeriods(LDecoder dec) {
		return ReportsExportHelper.populateAvailableExportPeriodSelector(dec);
	}
	
	/**
	 * Carries one row's decoded values from loadReportInfo to PTImproveResultLtable.
	 */
	private static class DecodedNameAndPeriod {
		int reportId = 0;
		String queues = "";
		String period = "";
	}
	
	private DecodedNameAndPeriod loadReportInfo(int rId) throws TechException {
		// A new ReportsStorage is built on each call, so a page of N rows builds N of them.
		List<Report> l = ReportsStorage.build(pt_conn, pt_oU, pt_props, pt_oC, pt_oDec).loadReportById(rId);
		
		DecodedNameAndPeriod d = new DecodedNameAndPeriod();
		d.reportId = rId;
		
		// Zero or several matches put '?' in both fields, the same placeholder the list query
		// returns.
		if (l.size() == 1) {			
			Report r = l.get(0);
			d.period = r.getQuery().timeRange.inHumanReadableFormat(pt_oDec);
			d.queues = allQueueNames( r.getQuery().queues );
		} else {
			d.period = "?";
			d.queues = "?";
		}
		
		return d;
	}
	
	private String allQueueNames(List<String> queueIdList) throws TechException {
		// Looks up the names of the given queue ids, sorts them and joins them with ', ': ids
		// named Support and Sales give 'Sales, Support'.
		LTable q =SQL.selectLtt(pt_conn, "SELECT nome_coda "
				+ "  FROM code_possibili "
				+ " WHERE " 
				+ SQL.clauseIn("id_coda", queueIdList)
				+ " ORDER BY nome_coda ASC ");
		
		return Str.join(q.getColumnS(0),", ");	
	}

}
