package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Map;

/**
 * Utility class to manage/parse/find TREE objects
 */
public class DynamicPages {

	private Connection conn;
	private LUser	oU;
	private LProperties lProps;

	private LTable ltV;
	private Map<String, BasicDO> hmCacheDO;
	private AvailableQmReports obAvailableReports = null;

	public static final String TREETYPE_QMREPORT = "rep";
	public static final String TREETYPE_RT = "rt";	// realtime report
	public static final String TREETYPE_WALLBOARD = "wb";
	public static final String TREETYPE_SCREEN = "scr";
	public static final String TREETYPE_ITEM = "ite";
	public static final String TREETYPE_IVR = "ivr";

	// DATI_DYNPAGES in LTable
	public static final int DBCOL_ITEMID = 0;
	public static final int DBCOL_PARENT = 2;
	public static final int DBCOL_VISIBLEALL = 12;

	public void setup(Connection conn, LUser oU, LProperties lProps) {
		this.conn = conn;
		this.oU = oU;
		this.lProps = lProps;

		// Every setup creates a fresh report list.
		obAvailableReports = new AvailableQmReports();
		obAvailableReports.init();
	}

	public void teardown() {
		conn = null;
		oU = null;
	}

	/**
	 * Try to load the full dashboard tree using the level 0 rep as
	 * the basic identifier of the Dashboard
	 */
	public void loadTree(int level0_rep) throws TechException {
		// level0_rep is an int, so concatenating it into the SQL text is limited to digits and
		// sign.
		String commonVars = " R.item_id, "
			+ level0_rep + " as report_id, "
			+ "R.parent, R.item_type, "
			+ "   R.visibility_key, R.name_short, R.title, R.subtitle, "
			+ "   R.dataobject, '' AS datasource, R.parameters, R.sort_order, "
			+ "   R.visible_in_all, "
			+ "   R.sys_dt_creazione, R.sys_user_creazione, R.sys_dt_modifica, "
			+ "   R.sys_user_modifica, R.sys_optilock ";

		// -----------------------------------
		// 1st fetch: master row of the given report
		// -----------------------------------

		String qry = "SELECT " + commonVars
			+ "  FROM qm_reports as R"
			+ "  WHERE R.item_id = " + level0_rep + " ORDER BY R.sort_order ASC ";

		LTable ltA = SQL.selectLt(conn, qry);

		// Filter for visibility keys (column 4 is visibility_key)
		ltA = AvailableQmReports.filterByKey(ltA, 4, oU);

		// Level 1: select children of all elements just found (ie. everything belonging
		// to the report MASTER by parenthood)
		qry = "SELECT " + commonVars
			+ "  FROM qm_reports as R"
			+ "  WHERE " + SQLclauseIn("R.parent", ltA, 0) + " ORDER BY R.sort_order ASC ";

		LTable ltB = SQL.selectLt(conn, qry);

		// Filter for visibility keys
		ltB = AvailableQmReports.filterByKey(ltB, 4, oU);

		// Level0: a fake SCREEN to reflect the usage of visible_in_all
		LTable ltV00 = getScreenRowFor00All(level0_rep);

		// Level 2: select all children of every visible screen
		qry = "SELECT " + commonVars
			+ "  FROM qm_reports R, qm_reports Rs"
			+ "  WHERE R.parent = Rs.item_id"
			+ "   AND " + SQLclauseIn("R.parent", ltB, 0) + " ORDER BY Rs.sort_order ASC, R.sort_order ASC ";

		LTable ltC = SQL.selectLt(conn, qry);

		// Filter for visibility keys
		ltC = AvailableQmReports.filterByKey(ltC, 4, oU);

		// Level3: and a fake ITEM for each report visible in all
		LTable ltC00 = getItemsFor00All(ltC, ltB);

		// load it all
		ltV = new LTable();
		ltV.concat(ltA);
		ltV.concat(ltB);
		// Order matters: master row, screens, the pseudo-screen -1, items, then the copies
		// reparented to -1.
		ltV.concat(ltV00);
		ltV.concat(ltC);
		ltV.concat(ltC00);

		realityCheck(level0_rep);
	}

	/**
	 * An empty IN list would be invalid SQL, so an always-false clause is used and the level
	 * returns no rows.
	 */
	private String SQLclauseIn(String colName, LTable table, int column) {	
		String Str = SQL.clauseIn(colName, table, column);
		if (Str.length() > 0) return Str;
		else return " ( 0 = 1 ) ";
	}

	public LTable getTree() {
		return ltV;
	}

	public void setTree(LTable tree) throws TechException {
		ltV = tree;
		realityCheck(-1);
	}

	/**
	 * Pseudo-screen with item_id -1 and parent level0_rep. Columns 8 and up are left unset, so
	 * sort_order and visible_in_all are absent.
	 */
	private LTable getScreenRowFor00All(int level0_rep) {
		LTable lt = new LTable();
		int rw = 0;	// because it's only 1 row
		lt.putI(rw, DBCOL_ITEMID, -1);
		lt.putI(rw, DBCOL_ITEMID+1, level0_rep);
		lt.putI(rw, DBCOL_ITEMID+2, level0_rep);
		lt.putS(rw, DBCOL_ITEMID+3, TREETYPE_SCREEN);
		lt.putS(rw, DBCOL_ITEMID+4, "");
		lt.putS(rw, DBCOL_ITEMID+5, "#hdr_all#");
		lt.putS(rw, DBCOL_ITEMID+6, "#hdr_all#");
		lt.putS(rw, DBCOL_ITEMID+7, "");

		return lt;
	}

	/**
	 * Return a virtual collection of items that are to be considered child of the
	 * pseudo-screen SCR:-1, keeping only those whose screen in c00 is visible in all
	 */
	private LTable getItemsFor00All(LTable src, LTable c00) {

		// for every src element that has visible_in_all='1' set the parent as '-1'
		final int numCols = src.nCols() + 1;
		LTable lt = new LTable();
		for (int ix = 0; ix < src.numRows(); ix++) {
			if (src.getI(ix, DBCOL_VISIBLEALL) == 1) {
				if (isScreenVisible(c00, src.getI(ix, DBCOL_PARENT)))  {

					int nr = lt.numRows();
					for (int xx = 0; xx < numCols; xx++) {
						lt.putObject(nr, xx, src.getObject(ix, xx));
					}

					// The copies keep their original item_id; only the parent becomes -1, so
					// getScreenItems(-1) finds them.
					lt.putI(nr, DBCOL_PARENT, -1);
				}
			}
		}
		return lt;
	}

	/**
	 * Check if a screen is in the list and is marked as visible in all
	 */
	private boolean isScreenVisible(LTable c00, int idScreen) {
		int idx = c00.find(0, idScreen);
		if (idx > -1) {
			return (c00.getI(idx, DBCOL_VISIBLEALL) == 1);
		} else {
			return false;
		}
	}

	/**
	 * We MUST have a single report element found, otherwise the tree is emptied
	 */
	private void realityCheck(int orig_rep) throws TechException {
		if (ltV.numRows() == 0) return;	// allow this

		LTable lt = getMasterRow();
		if (lt.numRows() != 1) {
			ltV = new LTable();
		}
	}

	//
	// Utility
	//
	public LTable getMasterRow() {
		LTable lt = new LTable();
		for (int ix = 0; ix < ltV.numRows(); ix++) {
			// Column 3 holds item_type.
			String strType = ltV.getS(ix, DBCOL_PARENT+1);
			if (strType.equalsIgnoreCase(TREETYPE_QMREPORT)
					|| strType.equalsIgnoreCase(TREETYPE_RT)
					|| strType.equalsIgnoreCase(TREETYPE_WALLBOARD)) {
				lt.addLtRow(ltV, ix);
			}
		}

		return lt;
	}

	public LTable getScreens() {
		LTable lt = new LTable();
		for (int ix = 0; ix < ltV.numRows(); ix++) {
			String strType = ltV.getS(ix, DBCOL_PARENT+1);
			if (strType.equalsIgnoreCase(TREETYPE_SCREEN)) {
				lt.addLtRow(ltV, ix);
			}
		}

		return lt;
	}

	/**
	 * Get all items beloning to a given SCREEN
	 * @param item_id of a SCREEN
	 * @return the SCREEN items
	 */
	public LTable getScreenItems(int item_id) {
		LTable lt = new LTable();
		for (int ix = 0; ix < ltV.numRows(); ix++) {
			String strType = ltV.getS(ix, DBCOL_PARENT+1);
			int nmParent = ltV.getI(ix, DBCOL_PARENT);
			if (strType.equalsIgnoreCase(TREETYPE_ITEM) && nmParent == item_id) {
				lt.addLtRow(ltV, ix);
			}
		}

		return lt;
	}

	public AvailableQmReports getAllAvalialeReports() {
		return obAvailableReports;
	}
}
