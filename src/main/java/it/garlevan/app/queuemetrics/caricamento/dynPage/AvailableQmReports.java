/*
 * Keeps a registry of QmReport definitions keyed by their data-object-and-method string, filled
 * either from the static ReportList or from a list that ReportList builds for a connection and
 * user. Lookups never return null and fall back to an empty QmReport, while listing methods turn
 * the registry into LTables filtered by report type or into Java source text. Static helpers read
 * top-level rows of qm_reports and keep only those the user's keys allow. generateSampleReport
 * writes a three-level tree of report, screen and item rows, into the database or, without a
 * connection, to the log. One of the two init methods must run first, since hmKeys stays null
 * until then.
 */
package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DoMethodTuple;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvailableQmReports implements Serializable {
	Properties props = null;
	/**
	 * A later report with the same key replaces the earlier one.
	 */
	Map hmKeys = null; //<String, QmReport>
	private static final Logger logger = LoggerFactory.getLogger(AvailableQmReports.class);
	
	// -------------------------------------------------------------------------
	
	public void init() {
		hmKeys = new HashMap();
		QmReport[] aR = ReportList.REPORTS; 
		
		for (int ix=0; ix<aR.length; ix++) {
			addQmReport(aR[ix]);
		}
	}

	public void initWithCustomDataBlocks(Connection cn, LUser lu) {
		hmKeys = new HashMap();

		java.util.List<QmReport> alrep = ReportList.getAllReportsAsList(cn, lu);
		for (QmReport r : alrep) {
			addQmReport(r);
		}
	}
	
	public void addQmReport(QmReport qr) {
		String doAndMethod = qr.getDoMethod().getDoAndMethod();
		hmKeys.put(doAndMethod, qr);
	}
	
	public QmReport getReport(String objAndMethod) {
		// Unknown keys get a new empty QmReport instead of null, so callers can read its fields
		// without a null check.
		if (hmKeys.containsKey(objAndMethod)) return (QmReport) hmKeys.get(objAndMethod);
		return new QmReport();
	}

	public QmReport getReport(DoMethodTuple d) {
		return getReport(d.getDoAndMethod());
	}

	public QmReport getReport(String object, String method) {
		return getReport(DoMethodTuple.factory(object, method));
	}

	public void load(String fnm) throws TechException {
		throw new TechException("AvailableQmReports non implementa piu la Load()");
	}
	
	public LTable getReportList(String stScreen) {
		return getReportList(stScreen, null);
	}

	/**
	 * Columns: 0 key, 1 name, 2 description, 3 type, 4 data object, 5 method, 6 in-all flag as 1
	 * or 0; type matching ignores case.
	 */
	public LTable getReportList(String stScreen, LDecoder decLabels) {
		LTable lt = new LTable();
		Set sk = hmKeys.keySet();
		for (Object _k : sk) {
			String sKey = (String) _k;
			QmReport r = getReport(sKey);
			
			if (stScreen.equalsIgnoreCase(r.getReportType())) {
				int rr = lt.numRows();
				lt.putS(rr, 0, sKey);
				lt.putS(rr, 1, r.getStReportName());
				lt.putS(rr, 2, r.getStReportDescription());
				lt.putS(rr, 3, r.getReportType());
				lt.putS(rr, 4, r.getStDataObject());
				lt.putS(rr, 5, r.getStMethod());
				lt.putI(rr, 6, r.isInAll() ? 1 : 0);
				
				// Convenzione: nome report parte con un codice che identifica
				// il report, seguito da " - " e dal nome
				
				if (decLabels !=null)
					lt.putS(rr, 1, r.getShortCode() + " - " +
							FA.dec(decLabels, r.getStDefaultTitle()));
			}
		}
		
		// Sorting on column 1 gives a stable order, because HashMap iteration order is not fixed.
		lt.sort(1, true);
		
		return lt;
	}
		
	/**
	 * Keys are sorted first, so the output order is stable; each string field goes between double
	 * quotes followed by ", ", and the in-all flag is written bare.
	 */
	public String getReportsAsCode() {

		String q = "";
		
		LTable lt = new LTable();
		Set sk = hmKeys.keySet();
		for (Object _k : sk) {
			lt.putS(lt.numRows(), 0, (String) _k);
		}
		lt.sort(0, true);
		
		for (int ix=0; ix < lt.numRows(); ix++) {
			String sKey = lt.getS(ix, 0);
			QmReport r = getReport(sKey);
			
			q += "new QmReport(" + "\n" +
			"    " + qq_c(r.getStDataObject()) + qq_c(r.getStMethod()) + "" + "\n" + 
			"    " + qq_c(r.getStReportName()) + qq_c(r.getStReportDescription()) + "" + "\n" +
			"    " + qq_c(r.getStDefaultTitle()) + "" + "\n" +
			"    " + qq_c(r.getReportType()) + qq_c(r.getStProperties()) + "" + "\n" +
			"    " + qq_c(r.getGraphProvider()) + qq_c(r.getGraphParms()) + "" + "\n" +
			"    " + r.isInAll() + "" + "\n" +
			"),\n\n";
		}
		
		return q;
	}
	
	private String qq(String v) {
		return "\"" + v +"\"";
	}

	private String qq_c(String v) {
		return "\"" + v +"\", ";
	}

	// ==========================================================================
	
	// Report di primo livello del tipo indicato, filtrati per chiave di visibilita'
	public static LTable getAllowedQMReports(Connection cn, String reportactivity, 
			LUser lu) throws TechException {
		//        0        1       2                 3
		String stSql =
	    " select item_id, title, visibility_key, report_to " +
	    "  from qm_reports " +
	    " where item_type ='" + SQL.quoteString(reportactivity) + "' " +
	    "   and parent    =0 " +
	    " order by title ASC";

		// The query returns only top-level rows (parent 0) of the given type, ordered by title;
		// column 2 is visibility_key, which is checked against the user's keys.
		LTable lt = filterByKey(SQL.selectLt(cn, stSql), 2, lu);
		return lt;
	}

	// Listo dei report abilitati per SSAR
	public static LTable getAllowedQMReportsForSSAR(Connection cn, String reportactivity, 
			LUser lu) throws TechException {
		// Column 3 of the filtered table is report_to, which FA.isValidForSSARReporting checks for
		// the user.
		LTable ltAll = getAllowedQMReports(cn, reportactivity, lu);
		LTable ltFlt = new LTable();
		
		for (int ix=0; ix<ltAll.numRows(); ix++) {
			if (FA.isValidForSSARReporting(ltAll.getS(ix, 3), lu)) 
				ltFlt.addLtRow(ltAll, ix);
		}
		return ltFlt;
	}

	// Restituisce SOLO le righe abilitate
	public static LTable filterByKey(LTable toBeFiltered, int ixColumn, LUser lu) {
		// Builds a new table, so the input is not changed; a row is kept only if the user has the
		// key found in the given column.
		LTable ltFlt = new LTable();
		
		for (int ix=0; ix<toBeFiltered.numRows(); ix++) {
			if (lu.hasKey(toBeFiltered.getS(ix, ixColumn))) 
				ltFlt.addLtRow(toBeFiltered, ix);
		}
		return ltFlt;
	}
	
	/**
	 * Only headers with at least one matching report get a screen row, yet the sort order still
	 * comes from the header index, so skipped headers leave gaps. Example: if header 1 has no
	 * reports, headers 0 and 2 get 10 and 30. Items under a screen get 10, 20, 30 in list order.
	 */
	public void generateSampleReport(Connection cn, String stName)throws TechException, OptiLockException  {
		int rep = genRigaRep(cn, stName);
		
		for (int ix=0; ix<ReportList.REPORT_HDRS.length; ix++) {
			String stKey = ReportList.REPORT_HDRS[ix][0];
			String stName_2 = ReportList.REPORT_HDRS[ix][1];
			String stTitle = ReportList.REPORT_HDRS[ix][2];
			
			ArrayList as = getAllReportsForScreen(stKey);
			if (as.size() > 0) {
				int scr = genRigaScr(cn, stName_2, stTitle, rep, ix*10+10);
				
				int ix2 = 0;
				Iterator ix_a = as.iterator();
				while (ix_a.hasNext()) {
					QmReport r = (QmReport) ix_a.next();
					
					ix2 += 10;
					
					String stTxt2 = r.getStDefaultTitle();
					// An empty default title falls back to the report name.
					if (stTxt2.length()==0) stTxt2 = r.getStReportName();
					genRigaIte(cn, stTxt2, scr, r.getDoMethod().getDoAndMethod(), ix2, r.isInAll());
	}	}	}	}
	
	/**
	 * Reads the static ReportList.REPORTS, not the reports loaded into hmKeys.
	 */
	private ArrayList getAllReportsForScreen(String stScreen) {
		ArrayList aRet = new ArrayList();
		
		QmReport[] aR = ReportList.REPORTS;
		for (int ix=0; ix<aR.length; ix++) {
			QmReport r = aR[ix];
			if (stScreen.equalsIgnoreCase(r.getDefaultScreenAutocfg()))
				aRet.add(r);
		}
		
		return aRet;
	}
	
	private int genRigaRep(Connection cn, String stName) throws TechException, OptiLockException {
		// The root row has parent 0 and is always visible in all.
		int qa = generaRigaReports(cn, 0, "rep", "", stName, "", 0, true); 
		return qa;
	}

	private int genRigaScr(Connection cn, String stName, String stTitle, int rep, int ix) throws TechException, OptiLockException {
		int scr = generaRigaReports(cn, rep, "scr", stName, stTitle, "", ix, true); 
		return scr;
	}

	private int genRigaIte(Connection cn, String stName, int scr, String doo, int ix, boolean inAll) throws TechException, OptiLockException {
		int ite = generaRigaReports(cn, scr, "ite", "", stName, doo, ix, inAll); 
		return ite;
	}

	/**
	 * A null connection switches to a dry run that only logs rows; the returned ids then come from
	 * btmp, so children still get distinct parent ids.
	 */
	private int generaRigaReports(Connection cn, int parentId, String itemType, 
			String stNameShort, String stTitle, String stDataObject, int sortOrder,
			boolean visibleInAll) throws TechException, OptiLockException {
		if (cn ==null) {
			return generaRigaReports_text(cn, parentId, itemType, stNameShort, stTitle, stDataObject, sortOrder); 
		}
		else {
			return generaRigaReports_sql(cn, parentId, itemType, stNameShort, stTitle, stDataObject, sortOrder, visibleInAll); 
		}
	}
	
	/**
	 * Per-instance counter for dry-run ids; it is incremented before use, so the first id returned
	 * is 2.
	 */
	int btmp = 1;
	private int generaRigaReports_text(Connection cn, int parentId, String itemType, 
			String stNameShort, String stTitle, String stDataObject, int sortOrder) throws TechException, OptiLockException {
		btmp++;
		logger.info(parentId + "|" + itemType + "|" + stNameShort + "|" + stTitle + "|" + stDataObject + "|" + sortOrder + "  ->" + btmp);
		return btmp;
	}
	
	
	private static int generaRigaReports_sql(Connection cn, int parentId, String itemType, 
			String stNameShort, String stTitle, String stDataObject, int sortOrder,
			boolean visibleInAll) throws TechException, OptiLockException {
		// visibility_key, subtitle and parameters are written as empty strings.
		int vis =  visibleInAll ? 1 : 0;
		
	    String s=
	        "INSERT INTO qm_reports " +
	        " (parent, item_type, visibility_key,   name_short, title, subtitle, " + 
	        "  dataobject, parameters,   sort_order, visible_in_all,   #INS_COLS#" +
	        " ) VALUES (   " +
	        parentId 		+ ", '" + SQL.quoteString(itemType) + "', '',   '" + SQL.quoteString(stNameShort) + "', '" + SQL.quoteString(stTitle) + "', '',  " +
	        " '" + SQL.quoteString(stDataObject) + "', '',   " + sortOrder + ", " + vis + ", #INS_VALS#" +
	        " )"		;
		
	    SQL.insertSql(cn, s, new LUser());
	    
	    // LAST_INSERT_ID() is per connection in MySQL, so it has to be read on the same connection
	    // that did the insert.
	    int lastInsertId = U.cint(SQL.selectScalare(cn, "SELECT LAST_INSERT_ID()"));
	    return lastInsertId;
	}
	
	
}
