package it.garlevan.tpf.transaction.db;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Paged Transactor: the base of the table editors.
 * <p>
 * A subclass declares its table with PTSetup (the column list maps each table column to its
 * context field, e.g. "loc_name" to "TABLOCATIONS_loc_name"), builds its list query in
 * PTSelectListSql through PTSetPagedQuery and fills the PT* hooks it needs.
 * PTProcessVerb then runs the verb in TPF_VERBO, with its option in TPF_XPAR1:
 * <ul>
 * <li>"..._list": lists one page into the context table getCtxtLabelLTable().
 *     "N" / "P" next / previous page, "E" the same page again, a sort key of the SORTINGS
 *     table sorts by it (again to reverse), "DL:id[,id...]" deletes records first;
 *     anything else ("", "WithQuery"...) is passed to PTSelectListSql with the search text
 *     of getCtxtLabelQuery() and lists the first page.</li>
 * <li>"..._edit": works on the record held in the context fields. A record id loads it,
 *     "N" empties it, "C" clones it, "S" validates and saves it, "D" deletes it
 *     (id in the key field, or in the key field + "_CANCELLARE"), "-1" does nothing.</li>
 * </ul>
 */
public class PagedTransactor {

    private static final Logger logger = LoggerFactory.getLogger(PagedTransactor.class);

    /**
     * These keys are appended to the prefix, so editors with different prefixes keep separate
     * lists and search texts in one context.
     */
    private static final String LABEL_LTABLE = "__pt.ltable_list";
    private static final String LABEL_QUERY = "__pt.querystring";

    public LContext pt_oC = null;
    public Connection pt_conn = null;
    public LUser pt_oU = null;
    public LDecoder pt_oDec = null;
    public LProperties pt_props = null;

    private String[][] ptColumns = new String[0][];
    private String[][] ptDataColumns = new String[0][];
    private String ptPrefix = "";
    private String ptPkField = "";
    private String ptTable = "";
    private int ptPageSize = 30;
    private String[][] ptSortings = new String[0][];
    private boolean ptOptilock = false;
    /**
     * Points to the query being built only while processList calls PTSelectListSql, and is null
     * again afterwards.
     */
    private PagedQuery ptQuery = null;

    // ------------------------------------------------------------------------------------
    // Setup
    // ------------------------------------------------------------------------------------

    /**
     * Declares the table handled.
     * @param columns rows of {table column, context field, size, type}
     * @param prefix the prefix of the context fields, e.g. "TABLOCATIONS"
     * @param pkField the numeric key column
     * @param table the table name
     * @param pageSize rows per listed page
     * @param sortings rows of {sort key, ORDER BY ascending, ORDER BY descending}
     */
    public void PTSetup(String[][] columns, String prefix, String pkField, String table, int pageSize, String[][] sortings) {
        ptColumns = columns;
        ptPrefix = prefix;
        ptPkField = pkField;
        ptTable = table;
        ptPageSize = pageSize;
        // A null sort table is kept as an empty one so the loops over it need no null check.
        ptSortings = sortings == null ? new String[0][] : sortings;
        List<String[]> data = new ArrayList<>();
        ptOptilock = false;
        // The key column is never written by INSERT or UPDATE; insertRecord takes the new id from
        // the insert.
        for (String[] c : columns) {
            if (!c[0].equalsIgnoreCase(pkField)) {
                data.add(c);
            }
            // Optimistic locking is on only when the table has a sys_optilock column; the UPDATE
            // then adds #OPTILOCK#.
            ptOptilock |= c[0].equalsIgnoreCase("sys_optilock");
        }
        ptDataColumns = data.toArray(new String[0][]);
    }

    /** Sets the objects of the current request. */
    public void PTSetEnvironment(LContext oC, Connection conn, LUser oU, LDecoder oDec, LProperties props) {
        pt_oC = oC;
        pt_conn = conn;
        pt_oU = oU;
        pt_oDec = oDec;
        pt_props = props;
    }

    public void setPageSizeForQuery(int pageSize) {
        ptPageSize = pageSize;
    }

    public String getTablePrefix() {
        return ptPrefix;
    }

    public String getPkField() {
        return ptPkField;
    }

    /** The context field holding the search text of the list. */
    public String getCtxtLabelQuery() {
        return getQueryField(ptPrefix);
    }

    /** The context field holding the listed page. */
    public String getCtxtLabelLTable() {
        return ptPrefix + LABEL_LTABLE;
    }

    public static String getQueryField(String prefix) {
        return prefix + LABEL_QUERY;
    }

    /** The page last listed for the given prefix (empty if none). */
    public static LTable getDataList(LContext oC, String prefix) {
        return oC.getLt(prefix + LABEL_LTABLE);
    }

    /**
     * The sort in use: the sort key followed by "+" when ascending or "-" when descending,
     * "" if the ORDER BY is not one of the table.
     */
    public static String getCurrentSortMode(String[][] sortings, String sqlSort) {
        // Matching is trimmed and case-insensitive. Within a row the ascending ORDER BY is tried
        // before the descending one.
        String s = Str.s(sqlSort).trim();
        if (sortings != null) {
            for (String[] row : sortings) {
                if (row[1].trim().equalsIgnoreCase(s)) {
                    return row[0] + "+";
                }
                if (row[2].trim().equalsIgnoreCase(s)) {
                    return row[0] + "-";
                }
            }
        }
        return "";
    }

    // ------------------------------------------------------------------------------------
    // Paging state of the last listed page
    // ------------------------------------------------------------------------------------

    public int getNRigheTotaliQuery() {
        // This and the methods below read the page stored in the context, so they need
        // PTSetEnvironment and reflect the last list shown.
        return getDataList(pt_oC, ptPrefix).getNRigheTotaliQuery();
    }

    public int getPaginaCorrenteQuery() {
        return getDataList(pt_oC, ptPrefix).getPaginaCorrenteQuery();
    }

    public int getNPagineTotaliQuery() {
        return getDataList(pt_oC, ptPrefix).getNPagineTotaliQuery();
    }

    public boolean hasNextPage() {
        return getPaginaCorrenteQuery() < getNPagineTotaliQuery();
    }

    public boolean hasPreviousPage() {
        return getPaginaCorrenteQuery() > 1;
    }

    // ------------------------------------------------------------------------------------
    // Verb processing
    // ------------------------------------------------------------------------------------

    public void PTProcessVerb() throws TechException, UserException, OptiLockException {
        String verb = pt_oC.getS("TPF_VERBO");
        String op = pt_oC.getS("TPF_XPAR1").trim();
        // Only the suffix of the verb is checked, so any name can come before "_list" or "_edit".
        if (verb.endsWith("_list")) {
            processList(op);
        } else if (verb.endsWith("_edit")) {
            processEdit(op);
        } else {
            throw new TechException("PagedTransactor: nome del verbo non corretto: '" + verb + "'");
        }
    }

    private void processList(String op) throws TechException, UserException, OptiLockException {
        LTable current = getDataList(pt_oC, ptPrefix);
        // The "DL:" prefix is matched in any case. Ids that are not positive, or whose record is
        // missing, are skipped by deleteRecord.
        boolean delete = Str.uc(op).startsWith("DL:");
        if (delete) {
            for (String id : Str.split(op.substring(3), ",")) {
                deleteRecord(U.cint(id.trim()), "DD");
            }
        }
        String sort = null;
        // The loop does not stop at a match, so if a sort key is listed twice the last row wins.
        for (String[] row : ptSortings) {
            if (row[0].equalsIgnoreCase(op)) {
                // Choosing the key whose ascending sort is in use switches to descending; any
                // other state, including its own descending sort, goes to ascending. For example,
                // "name" chosen twice gives the descending ORDER BY.
                sort = row[1].trim().equalsIgnoreCase(current.getSqlSort().trim()) ? row[2] : row[1];
            }
        }
        // Deleting, sorting and paging keep the current query; any other option builds a new
        // query.
        boolean samePages = delete || sort != null || Str.isAnyIC(op, "N", "P", "E");

        PagedQuery pq = new PagedQuery();
        // With no page listed yet, even these options rebuild the query, asking PTSelectListSql
        // for the one restricted by the search text.
        if (samePages && !current.getSqlCampi().isEmpty()) {
            // "E" and deletes stay on the same page; getData pulls it back if the deletes emptied
            // the last page.
            pq.fromLTable(current, op.equalsIgnoreCase("N") ? 1 : op.equalsIgnoreCase("P") ? -1 : 0);
        } else {
            // PTSetPagedQuery fills pq through ptQuery. The finally clears it even when the hook
            // throws, so later calls cannot change this query.
            ptQuery = pq;
            try {
                PTSelectListSql(samePages ? "WithQuery" : op, pt_oC.getS(getCtxtLabelQuery()));
            } finally {
                ptQuery = null;
            }
        }
        if (sort != null) {
            pq.setSort(sort);
            // A new sort always starts again from the first page.
            pq.setPage(1);
        }
        // The editor's page size replaces the one stored in the previous page.
        pq.setPageSize(ptPageSize);
        LTable page = PTImproveResultLtable(pq.getData(pt_conn));
        // The query and paging state are written after PTImproveResultLtable, so a table returned
        // by the hook still carries them.
        pt_oC.putLt(getCtxtLabelLTable(), pq.describe(page));
    }

    private void processEdit(String op) throws TechException, UserException, OptiLockException {
        String pkLabel = ctxField(ptPkField);
        if (op.equalsIgnoreCase("N")) {
            clearRecord();
            PTSetEmptyRecord();
            PTSysLog("N", 0);
        } else if (op.equalsIgnoreCase("C")) {
            // The clone inserts whatever the context fields hold, so they must hold the source
            // record. Its key is left out, so a new id is assigned.
            int sourceId = pt_oC.getI(pkLabel);
            PTCloneThisRecord(sourceId);
            int newId = insertRecord();
            PTRecordJustCloned(newId, sourceId);
            PTInvalidateSqlCaches();
            PTSysLog("C", newId);
            loadRecord(newId);
        } else if (op.equalsIgnoreCase("S")) {
            PTValidateRecord();
            int id = pt_oC.getI(pkLabel);
            // A positive id updates the record; zero or less inserts a new one.
            if (id > 0) {
                // With optimistic locking the row must also match on its sys_optilock value.
                SQL.updateContext(pt_conn, "UPDATE " + ptTable + " SET #VALORI# WHERE " + ptPkField + " = " + SQL.qq(id)
                        + (ptOptilock ? " AND #OPTILOCK#" : ""),
                        pt_oU, pt_oC, ptDataColumns);
            } else {
                id = insertRecord();
            }
            PTAfterRecordSaved(id);
            PTInvalidateSqlCaches();
            PTSysLog("S", id);
            // Reloaded so the context shows the stored record, including the id given by an
            // insert.
            loadRecord(id);
        } else if (op.equalsIgnoreCase("D")) {
            // An id in the _CANCELLARE field wins over the key field; that field is emptied
            // afterwards.
            int id = pt_oC.getI(pkLabel + "_CANCELLARE");
            deleteRecord(id > 0 ? id : pt_oC.getI(pkLabel), "D");
            pt_oC.putS(pkLabel + "_CANCELLARE", "");
            clearRecord();
            PTSetEmptyRecord();
        } else if (U.cint(op) > 0) {
            if (loadRecord(U.cint(op))) {
                PTSysLog("E", U.cint(op));
            }
        } else if (!op.isEmpty() && !op.equals("-1")) {
            throw new TechException("PagedTransactor: parametro non buono per editor:'" + op + "'");
        }
    }

    /** The context field of a column: as the column list maps it, else prefix_column. */
    private String ctxField(String column) {
        for (String[] c : ptColumns) {
            if (c[0].equalsIgnoreCase(column)) {
                return c[1];
            }
        }
        return ptPrefix + "_" + column;
    }

    /** Loads a record into the context fields; if missing, empties them. */
    private boolean loadRecord(int id) throws TechException, UserException {
        // Ids of zero or less are never read; a missing record empties the fields and returns
        // false.
        if (id > 0 && SQL.selectContext(pt_conn, selectRecordSql(id), pt_oC, ptColumns)) {
            PTImproveLoadedRecord(id);
            return true;
        }
        clearRecord();
        return false;
    }

    private String selectRecordSql(int id) {
        return "SELECT #CAMPI# FROM " + ptTable + " WHERE " + ptPkField + " = " + SQL.qq(id);
    }

    /** Inserts the context fields as a new record, whose id goes into the key field. */
    private int insertRecord() throws TechException, OptiLockException {
        int id = U.cint(SQL.insertContext(pt_conn, "INSERT INTO " + ptTable + " ( #COLONNE# ) VALUES ( #VALORI# )",
                pt_oU, pt_oC, ptDataColumns));
        pt_oC.putI(ctxField(ptPkField), id);
        return id;
    }

    /** Deletes a record, if present; label is the syslog action. */
    private void deleteRecord(int id, String label) throws TechException, UserException {
        // The record is loaded into the context fields before PTAssertRecordIsDeletable, so the
        // hook can read them; the record shown before is overwritten.
        if (id <= 0 || !SQL.selectContext(pt_conn, selectRecordSql(id), pt_oC, ptColumns)) {
            return;
        }
        PTAssertRecordIsDeletable(id);
        // Caches are dropped and the action logged only after the DELETE has run.
        SQL.execSql(pt_conn, "DELETE FROM " + ptTable + " WHERE " + ptPkField + " = " + SQL.qq(id));
        PTInvalidateSqlCaches();
        PTSysLog(label, id);
    }

    /** Empties all the context fields of the record. */
    protected void clearRecord() {
        for (String[] c : ptColumns) {
            pt_oC.putS(c[1], "");
        }
    }

    // ------------------------------------------------------------------------------------
    // Services for the subclasses
    // ------------------------------------------------------------------------------------

    /**
     * Sets the query of the list.
     * @param description a readable summary of the restriction
     * @param fields the SELECT list; its first column is the record id
     * @param from the FROM clause with its WHERE / GROUP BY
     * @param order the ORDER BY clause
     */
    public void PTSetPagedQuery(String description, String fields, String from, String order) {
        // Inside processList this fills the query being listed; called elsewhere, it creates a
        // query of its own.
        if (ptQuery == null) {
            ptQuery = new PagedQuery();
        }
        ptQuery.setQueryDes(description);
        ptQuery.setFields(fields);
        ptQuery.setBody(from);
        ptQuery.setSort(order);
    }

    /** Whether another record than recordId already holds value in the given column. */
    public boolean isFieldValueAlreadyPresent(int recordId, String column, String value) throws TechException {
        // recordId is left out so a record being saved does not clash with itself; with 0 every
        // record is counted.
        return SQL.selectInt(pt_conn, "SELECT COUNT(*) FROM " + ptTable + " WHERE " + column + " = " + SQL.qq(value)
                + " AND " + ptPkField + " <> " + SQL.qq(recordId)) > 0;
    }

    /** Makes the value of the given column in the context unique in the table, e.g. "name" to "name_2". */
    public void fixNewRecordName(String column) throws TechException {
        String f = ctxField(column);
        pt_oC.putS(f, SQL.createUniqueNameOnTable(pt_conn, pt_oC.getS(f), ptTable, column, "_", ""));
    }

    /** Whether a syslog action changes data: save, clone, delete and direct delete. */
    public boolean isMutatingSyslogAction(String label) {
        // "N" and "E" only read, so they are not mutating.
        return Str.isAnyIC(label, "S", "C", "D", "DD");
    }

    // ------------------------------------------------------------------------------------
    // Hooks
    // ------------------------------------------------------------------------------------

    /**
     * Builds the list query with PTSetPagedQuery. By default all the columns of the table.
     * @param mode the list option; "WithQuery" asks to restrict by the search text
     * @param search the search text
     */
    public void PTSelectListSql(String mode, String search) throws TechException {
        // The default lists every declared column, in order, and ignores mode and search.
        List<String> cols = new ArrayList<>();
        for (String[] c : ptColumns) {
            cols.add(c[0]);
        }
        PTSetPagedQuery("", Str.join(cols, ", "), " FROM " + ptTable, "ORDER BY " + ptPkField + " ASC");
    }

    /** Changes the listed page after it is read; returns the page to keep. */
    public LTable PTImproveResultLtable(LTable lt) throws TechException {
        return lt;
    }

    /** Checks the record before it is saved; throws UserException to refuse it. */
    public void PTValidateRecord() throws TechException, UserException {
        // nothing is checked by default
    }

    /** Sets up the new empty record. */
    public void PTSetEmptyRecord() throws TechException {
        // processEdit empties the fields before calling this too, so an override only needs to set
        // defaults.
        clearRecord();
    }

    /** Adds to the record just loaded. */
    public void PTImproveLoadedRecord(int recordId) throws TechException, UserException {
        // nothing to add by default
    }

    /** Called after a record was inserted or updated. */
    public void PTAfterRecordSaved(int recordId) throws TechException, UserException {
        // nothing to do by default
    }

    /** Changes the context record before it is inserted as a clone of recordId. */
    public void PTCloneThisRecord(int recordId) throws TechException, UserException {
        // cloned as it is by default
    }

    /** Called after newId was inserted as a clone of sourceId. */
    public void PTRecordJustCloned(int newId, int sourceId) throws TechException {
        // nothing to do by default
    }

    /** Checks that a record can be deleted; throws UserException to refuse. */
    public void PTAssertRecordIsDeletable(int recordId) throws TechException, UserException {
        // every record can be deleted by default
    }

    /** Called after the table was changed, so cached copies of it can be dropped. */
    public void PTInvalidateSqlCaches() throws TechException {
        // no caches by default
    }

    /**
     * Records an editor action: "N" new, "E" displayed, "S" saved, "C" cloned, "D" deleted,
     * "DD" deleted from the list.
     */
    public void PTSysLog(String label, int recordId) throws TechException {
        logger.info("Editor {} on {}: {} #{}", ptPrefix, ptTable, label, recordId);
    }
}
