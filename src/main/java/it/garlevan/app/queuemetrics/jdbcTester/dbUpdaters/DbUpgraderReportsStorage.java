/*
 * Reads and writes a three-level tree of reports, pages and data block views, all stored as rows
 * of the qm_reports table, told apart by item_type "rep", "scr" or "ite" and linked through the
 * parent column. Loading goes top down: reports come from parent 0 or from an id, then pages whose
 * parent is one of those report ids, then items whose parent is one of those page ids, and each
 * level is filtered by the current user's keys. Writes go through commitRow and deletes cascade
 * from report to pages to items, and both reset SqlCache. build sets the connection, user,
 * properties and context that every method shares.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.reports.dataStructures.SSARAgent;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.caricamento.dynPage.QmReport;
import it.garlevan.app.queuemetrics.caricamento.dynPage.ReportList;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages storage and retrieval of the three levels of dynamic reports (Report,
 * Page, DataBlockView).
 * 
 * When creating new objects, the creator should use non-positive keys for new
 * items, so that pages and items are matched to the newly created ids of their
 * parents while committing.
 *
 */
public class DbUpgraderReportsStorage {
	private static final Logger logger = LoggerFactory.getLogger(DbUpgraderReportsStorage.class);;

	// Storage
	Connection conn = null;
	/**
	 * The keys of this user drive every visibility filter, and commitRow records the user in the
	 * system fields.
	 */
	LUser currentUser = null;
	LProperties props = null;
	/**
	 * ltt2Reports reads the DATI_agenti table from this context to describe agents.
	 */
	LContext oC = null;

	/**
	 * Factory method
	 */
	public static DbUpgraderReportsStorage build(Connection conn, LUser currentUser, LProperties props, LContext context) {
		DbUpgraderReportsStorage answ = new DbUpgraderReportsStorage();

		answ.conn = conn;
                answ.currentUser = currentUser;
                answ.props = props;
		answ.oC = context;

                // Check that the expected context entries are defined
		String vals[] = { "DATI_agenti" };
		// A missing entry is only logged, so a bad context shows up later, when ltt2Reports asks
		// it for DATI_agenti.
		List<String> keys = Str.iListOf(vals);
		for (String k : keys)
			if (!context.defined(k))
				logger.error("The context passed to create a ReportStorage does not contain '" + k + "' - expect malfunctions");
		return answ;
	}

	/**
	 * Load all reports and their related objects, aggregating everything in the
	 * returned structure.
	 * 
	 * There are no SQL limitations to this search, as the whole tree is
	 * filtered against visibility clauses.
	 */
	public ManyReports fetchCompleteReportsForThisUser() throws TechException {
		List<Report> reports = loadAllReportsForThisUser();
		return loadScreensAndItemsFor(reports);
	}

	/**
	 * Load a single report and their related objects, and return a tree-like
	 * aggregate of all objects.
	 * 
	 * There are no SQL limitations to this search, as the whole tree is
	 * filtered against visibility clauses.
	 */
	public ManyReports fetchCompleteReportById(int reportId) throws TechException {
		List<Report> reports = loadReportById(reportId);
		return loadScreensAndItemsFor(reports);
	}

	/**
	 * Each level is loaded from the ids of the level above, so a report that is filtered out also
	 * hides its pages, and a hidden page hides its items.
	 */
	private ManyReports loadScreensAndItemsFor(List<Report> reports) throws TechException {
		List<Page> pages = loadAllPagesFor(reports);
		List<DataBlockView> views = loadAllItems(pages);
		ManyReports answ = new ManyReports();
		answ.reports = reports;
		answ.pages = pages;
		answ.dataBlockViews = views;
		return answ;
	}

	public List<Report> loadAllReportsForThisUser() throws TechException {
		// Without QUEUE_AN the user still gets reports if the FA self-service check passes; the
		// list is empty only when both fail.
		if (!currentUser.hasKey("QUEUE_AN") && !FA.isSelfServiceReportingEnabled(currentUser, oC)) {
			logger.warn("No reports displayed as user does not hold key QUEUE_AN");
			return Collections.emptyList();
		} else {
			// Do load
			LTitledTable ltt = fetchLttByParent("rep", Str.listOf("0"));
			List<Report> reports = new ArrayList<Report>();
			for (LRow row : ltt.rows() ) {
				Report r = ltt2Reports(row);
				// Check if visible (userKey) or if it was created by me (sys_creator)
				boolean isKeyUserOk = currentUser.hasKey(r.getVisibilityKey());
				boolean isCreatedByMe = U.cint(r.getCreatedBy()) == currentUser.getNumericUserId();
				
				boolean isPublic = r.isPublic();
				boolean useIsEnabled = FA.isSelfServiceReportingEnabled(currentUser, oC);
				boolean hasValidAgent = FA.isValidForSSARReporting(row.getS(5), currentUser);

				// A report needs its key held or the user as creator, and then also needs to be
				// public, or pass both FA checks, or be the user's own. Example: a private report
				// with key K, a user holding K who did not create it, and the self-service check
				// false, so it is dropped. A creator always sees their own report.
				if (isKeyUserOk || isCreatedByMe) {
					if (isPublic || (useIsEnabled && hasValidAgent) || isCreatedByMe) {
						reports.add(r);
					}
				}
			}

			return reports;
		}
	}

	public List<Report> loadReportById(int reportId) throws TechException {
		// No key or creator filter is applied here, unlike loadAllReportsForThisUser, so
		// fetchCompleteReportById returns the report whatever its visibility; its pages and items
		// are still key-filtered.
		LTitledTable ltt = fetchLttById("rep", reportId);

		List<Report> reports = new ArrayList<Report>();
		for (LRow row : ltt.rows() ) {
			Report r = ltt2Reports(row);
			reports.add(r);
		}

		return reports;
	}

	public Report ltt2Reports(LRow row) {
            Report r = new Report();

            r.setReportId(row.getS("item_id"));
            r.setVisibilityKey(row.getS("visibility_key"));
            r.setTitle(row.getS("title"));
			r.setSubtitle(row.getS("subtitle"));
            // Parameters are parsed with props; commit(Report) turns the query back into
            // parameters with buildParametersFromQuery.
            r.setQuery(Query.buildQueryFromParameters(row.getS("parameters"), props));


	    LTable lt = oC.getLt("DATI_agenti");

	    // report_to holds agent names joined by |. For example "a1||a2|a1" yields agents a1 and
	    // a2: distinct drops the repeated a1, and the empty piece left by the doubled separator is
	    // skipped.
	    String agentList[] = row.getS("report_to").split("\\|");
            ArrayList<SSARAgent> lsAgenti = new ArrayList<SSARAgent>();
            Arrays.stream(agentList).distinct().forEach( a-> {
                if (a.length() > 0) {
                    SSARAgent sa = new SSARAgent();
                    sa.setNome_agente(a);
                    sa.setDescr_agente(FA.decLt(lt,a,0,1));
                    lsAgenti.add( sa );
                }
            });
            // This agent list is what commit(Report) joins back into report_to.
            r.getQuery().getSettings().setSsarAgents(lsAgenti);

            // Only a stored 1 makes the report public, matching the 1 or 0 that commit(Report)
            // writes.
            r.setPublic(row.getI("visible_in_all") == 1);
            r.setCreatedBy(row.getS("sys_user_creazione"));
            r.setLastUpdated(row.getS("sys_dt_modifica"));

            // The optilock read here has to travel back unchanged to commitRow, which passes it to
            // commitWithOptilock.
            r.setOptilock(row.getS("sys_optilock"));

            return r;

	}

	public List<Page> loadAllPagesFor(List<Report> reports) throws TechException {
		List<String> ids = reports.stream().map(r -> r.getReportId()).collect(Collectors.toList());
		LTitledTable ltt = fetchLttByParent("scr", ids);

		List<Page> pages = new ArrayList<Page>();
		for (LRow row : ltt.rows() ) {
			Page p = new Page();
			p.setPageId(row.getS("item_id"));
			p.setReportId(row.getS("parent"));
			p.setParameters(row.getS("parameters"));


			p.setVisibilityKey(row.getS("visibility_key"));
			p.setTitle(row.getS("title"));


			p.setCreatedBy(row.getS("sys_user_creazione"));
			p.setLastUpdated(row.getS("sys_dt_modifica"));

			p.setOptilock(row.getS("sys_optilock"));

			p.setShortTitle(row.getS("name_short"));
			
			p.setSortOrder(row.getI("sort_order"));
			// Pages without a held key are dropped before sorting, so the indexes below count only
			// visible pages.
			if (currentUser.hasKey(p.getVisibilityKey())) {
				pages.add(p);
			}
		}
		// Rows arrive ordered by title, but this re-sorts by Page's own ordering; each page then
		// gets a 0-based index in that order, e.g. three visible pages get 0, 1 and 2.
		Collections.sort(pages);
		int i = 0;
		for (Page p : pages) {
			p.setIndex(i);
			i++;
		}
		return pages;
	}

	public List<DataBlockView> loadAllItems(List<Page> pages) throws TechException {
		List<String> ids = pages.stream().map(p -> p.getPageId()).collect(Collectors.toList());
		LTitledTable ltt = fetchLttByParent("ite", ids);

		List<DataBlockView> views = new ArrayList<DataBlockView>();
		for (LRow row : ltt.rows() ) {
			DataBlockView v = new DataBlockView();
			v.setDataBlockViewId(row.getS("item_id"));
			v.setPageId(row.getS("parent"));

			v.setTitle(row.getS("title"));
			v.setSubtitle(row.getS("subtitle"));

			// Decomposition of data object and method
			String str[] = row.getS("dataobject").split("\\.");
			if ((str != null) && (str.length > 0)) {
				if (str[0] != null) {
					v.setDoName(str[0]);
				}
				// A value with no dot gets an empty method, so a commit writes it back as "name.".
				v.setDispatchName(str.length > 1 ? str[1] : "");
				// The short code is taken from the same name and method pair; a pair with no entry
				// in ReportList.REPORTS gets "??00".
				v.setShortCode(getShortCode(str[0], str.length > 1 ? str[1] : ""));
			}

			v.setVisibilityKey(row.getS("visibility_key"));

			// Sort order
			v.setSortOrder(row.getI("sort_order"));

			v.setParameters(row.getS("parameters"));

			v.setCreatedBy(row.getS("sys_user_creazione"));
			v.setLastUpdated(row.getS("sys_dt_modifica"));

			v.setOptilock(row.getS("sys_optilock"));

			// Built only after every field above is set, because the whole view is passed in.
			v.setReactGraphRecipe(ReactGraphRecipe.buildFromDataBlockView(v, conn, currentUser));

			// Sort state is not stored in the row, so every loaded view starts with no sort column
			// and ascending order.
			v.setSortBy("");
			v.setAsc(true);

			if (currentUser.hasKey(v.getVisibilityKey())) {
				views.add(v);
			}
		}

		return views;
	}

	private String getShortCode(String dataObject, String method) {
		// The first REPORTS entry in array order whose data object and method both equal the pair
		// wins.
		Optional<QmReport> firstMatch = Arrays.stream(ReportList.REPORTS).distinct().filter(r -> r.getStDataObject().equals(dataObject) && r.getStMethod().equals(method)).findFirst();
		if (firstMatch.isPresent()) {
			return firstMatch.get().getShortCode();
		} else {
			return "??00";
		}
	}

	// Convert and commit objects to the db
	public String commit(Report r) throws UserException, OptiLockException, TechException {
            String pars = Query.buildParametersFromQuery(r.getQuery(), props);
            String repTo = "";
            // Agent names are joined with | into report_to, the reverse of the split in
            // ltt2Reports; with no settings or no agent list, report_to is stored empty.
            if (r != null && r.getQuery() != null && r.getQuery().getSettings() != null && r.getQuery().getSettings().ssarAgents != null)
                repTo = String.join("|", r.getQuery().getSettings().ssarAgents.stream().map(a -> a.getNome_agente()).collect(Collectors.toList()));
            // Reports are always written with parent 0, where loadAllReportsForThisUser looks for
            // them.
            return commitRow(U.cint(r.getReportId()), 0, "rep", r.getVisibilityKey(), repTo, "", r.getTitle(),
                    r.getSubtitle(), "", pars, 0, r.isPublic() ? 1 : 0, r.getOptilock());
	}

	public String commit(Page p) throws UserException, OptiLockException, TechException {
		// A page flagged as deleted is removed together with its items instead of being saved, and
		// "" is returned as its id.
		if (p.isDeleted()) {
			delete(p);
			return "";
		} else {
			return commitRow(U.cint(p.getPageId()), U.cint(p.getReportId()), "scr", p.getVisibilityKey(), "",
					p.getShortTitle(), p.getTitle(), "", "", "", p.getSortOrder(), 0, p.getOptilock());
		}
	}

	public String commit(DataBlockView v) throws UserException, OptiLockException, TechException {
		if (v.isDeleted()) {
			delete(v);
			return "";
		} else {
			// doName and dispatchName are joined with a dot, the reverse of the split in
			// loadAllItems.
			return commitRow(U.cint(v.getDataBlockViewId()), U.cint(v.getPageId()), "ite", v.getVisibilityKey(), "",
					"", v.getTitle(), v.getSubtitle(), v.getDoName() + "." + v.getDispatchName(), v.getParameters(),
					v.getSortOrder(), 0, v.getOptilock());
		}
	}

	private String commitRow(int itemId, int parentId, String itemType, String visibilityKey, String reportTo,
			String nameShort, String title, String subtitle, String dataObject, String parameters, int sortOrder,
			int visibleInAll, String optilock) throws OptiLockException, TechException {
		// Writes the row keyed on item_id together with the optilock read at load time; the
		// returned id is what callers store back on the object and use to relink children.
		int insertedId = new SqlHelper().setTable("qm_reports").addKey("item_id", itemId).addField("parent", parentId)
				.addField("item_type", itemType).addField("visibility_key", visibilityKey)
				.addField("report_to", reportTo)
				.addField("name_short", nameShort).addField("title", title).addField("subtitle", subtitle)
				.addField("dataobject", dataObject).addField("parameters", parameters).addField("sort_order", sortOrder)
				.addField("visible_in_all", visibleInAll)
				.withSysFields(currentUser).commitWithOptilock(conn, optilock);
		// fetchLtt reads through SqlCache.selectLtt_2m, so the cache is reset after each write to
		// keep a cached select from hiding the change.
		SqlCache.getInstance().reset();
		return "" + insertedId;
	}

	public void delete(DataBlockView v) throws TechException {
		delete("ite", v.getDataBlockViewId());
	}

	public void delete(Page p) throws TechException {
		// Items go before their page, and delete(Report) removes pages before their report, so no
		// child row is left pointing at a removed parent. The children are found through the
		// normal key-filtered loaders.
		List<DataBlockView> v = loadAllItems(Arrays.asList(p));
		for (DataBlockView vv : v) {
			delete(vv);
		}
		delete("scr", p.getPageId());
	}

	public void delete(Report r) throws TechException {
		List<Page> pages = loadAllPagesFor(Arrays.asList(r));
		for (Page p : pages) {
			delete(p);
		}
		delete("rep", r.getReportId());
	}

	private void delete(String itemType, String itemId) throws TechException {
		// Matches both the id and item_type, since all three levels share the qm_reports table.
		String sql = "DELETE from qm_reports " + "WHERE item_id = " + SQL.qq(itemId) + "  "
				+ "AND item_type = " + SQL.qq(itemType);
		SQL.execSql(conn, sql);
		SqlCache.getInstance().reset();
	}

	/** Duplicate a Report including all pages (screens) and DataBlockViews (dbvs),
	 * without losing parent-child relationships.
	 */
	public ManyReports duplicateFullReport(ManyReports f) throws TechException, OptiLockException, UserException {
		// The test is always true, so every object is reset to id "0" and inserted anew, and the
		// id map relinks the copies to each other's new ids.
		return conditionalCommit(f, id -> {return true;});
	}

	/** Commit all reports, pages and dataviews to the DB.
	 *
	 * Records with a non-positive ID will be created as new records; in any other
	 * cases, the record matching with the passed ID will be overwritten.
	 *
	 * The only restriction is the pages MUST surely have a reportId that matches
	 * the one of one of the reports in the same method call
	 */
	public ManyReports intelligentCommit(ManyReports f) throws TechException, OptiLockException, UserException {
		// Only objects whose id U.cint reads as zero or below are reset to "0"; the rest keep
		// their id and overwrite their existing row.
		return conditionalCommit(f, id -> {return U.cint(id) <= 0;});
	}

	/**
	 * Code for saving a version of a report
	 *
	 * @param f
	 * @param test Lambda function that checks if the parents are being replaced with newly-created ones
	 */
	public ManyReports conditionalCommit(ManyReports f, Function<String, Boolean> test)
			throws TechException, OptiLockException, UserException {
		// Maps each original id to the id assigned on commit
		Map<String, String> parentIds = new HashMap<String, String>();

		// Reports, then pages, then items must be committed in this order, because each level
		// looks up its parent's new id in parentIds, which the level before fills.
		for (Report r : f.reports) {
			String origId = r.getReportId();

			// Example via intelligentCommit: a new report with id "-1" is reset to "0" and
			// committed, say as 57; parentIds then maps "-1" to "57", and a page whose reportId is
			// "-1" is saved under 57.
			if (test.apply(origId)) {
				r.setReportId("0");
			}
			String newId = commit(r);
			parentIds.put(origId, newId);
			r.setReportId(newId);
		}

		for (Page p : f.pages) {
			String origId = p.getPageId();

			if (test.apply(origId)) {
				p.setPageId("0");
			}
			// A page whose report id was not among the committed reports gets null as its report
			// id here.
			p.setReportId(parentIds.get(p.getReportId()));
			String newId = commit(p);
			parentIds.put(origId, newId);
			p.setPageId(newId);
		}

		for (DataBlockView d : f.dataBlockViews) {
			String origId = d.getDataBlockViewId();

			if (test.apply(origId)) {
				d.setDataBlockViewId("0");
			}

			String newParentId = parentIds.get(d.getPageId());
			// A page that commit deleted maps to "", so its items are skipped here; items whose
			// page id is not in the map at all are skipped too and keep their old ids.
			if ((newParentId != null) && (newParentId.length() > 0)) {
				d.setPageId(newParentId);
				String newId = commit(d);
				parentIds.put(origId, newId);
				d.setDataBlockViewId(newId);
			}
		}

		return f;
	}

	private LTitledTable fetchLttByParent(String itemType, List<String> parentIds) throws TechException {
		// Selects rows whose parent is any of the given ids.
		String where = SQL.clauseIn("parent", parentIds);
		return fetchLtt(itemType, where);
	}

	private LTitledTable fetchLttById(String itemType, int itemId) throws TechException {
		String where = " item_id = " + SQL.qq(itemId);
		return fetchLtt(itemType, where);
	}

	private LTitledTable fetchLtt(String itemType, String where) throws TechException {
		// The column list is fixed, and ORDER by title sets the order in which reports are
		// returned; pages are re-sorted after loading, and items keep this order.
		String sql = "" + "SELECT  `item_id`,   `parent`,   `item_type`,   `visibility_key`,   `report_to`,   `name_short`," +
                "   `title`,   `subtitle`,   `dataobject`,   `parameters`,   `sort_order`," +
                "   `visible_in_all`,   `sys_dt_creazione`,   `sys_user_creazione`," +
                "   `sys_dt_modifica`,   `sys_user_modifica`,   `sys_optilock` " +
                " FROM qm_reports " + " WHERE item_type= " + SQL.qq(itemType) + "   AND " + where
				+ " ORDER by title ASC";
		LTitledTable ltt = SqlCache.selectLtt_2m(conn, sql);
		return ltt;
	}

	/**
	 * Holds the three flat lists of one tree; they are linked only by id fields (reportId on
	 * pages, pageId on views), not by object references.
	 */
	public static class ManyReports {
		public List<Report> reports = new ArrayList<Report>();
		public List<Page> pages = new ArrayList<Page>();
		public List<DataBlockView> dataBlockViews = new ArrayList<DataBlockView>();
	}
}
