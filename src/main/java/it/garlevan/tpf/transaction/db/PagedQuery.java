package it.garlevan.tpf.transaction.db;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * A query read one page at a time. The query (fields, FROM/WHERE body, sort) and the
 * paging state travel inside the LTable that holds the page, so the next or previous
 * page can be read again starting from that table alone.
 * Pages are 1-based.
 */
public class PagedQuery {

    private String fields = "";
    private String body = "";
    private String sort = "";
    private String queryDes = "";
    private int page = 1;
    private int pageSize = 0;
    private int total = 0;

    public void setFields(String fields) {
        this.fields = fields;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setQueryDes(String queryDes) {
        this.queryDes = queryDes;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /** A page size of zero or less reads all rows in a single page. */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setNextPageFromLTable(LTable lt) {
        fromLTable(lt, 1);
    }

    public void setPreviousPageFromLTable(LTable lt) {
        fromLTable(lt, -1);
    }

    /** Takes the query stored in a page read before, moving delta pages from its page. */
    void fromLTable(LTable lt, int delta) {
        fields = lt.getSqlCampi();
        body = lt.getSqlQuery();
        sort = lt.getSqlSort();
        queryDes = lt.getSqlDesc();
        pageSize = lt.getNRighePerPaginaQuery();
        // The delta can push the page below 1 or past the last page; getData brings it back into
        // range.
        page = lt.getPaginaCorrenteQuery() + delta;
    }

    /**
     * Counts the rows of the query, brings the page within range and reads it.
     * @return the rows of the page, with the column names, carrying the query and the paging state
     */
    public LTable getData(Connection conn) throws TechException {
        if (fields.trim().isEmpty()) {
            throw new TechException("PagedQuery: no query defined");
        }
        // Counting over a subquery that selects a constant keeps the count independent of the
        // fields. With a GROUP BY in the body, it counts groups.
        total = SQL.selectInt(conn, "SELECT COUNT(*) FROM ( SELECT 1 AS pq_one " + body + " ) AS pq_count");
        // Ceiling division: 61 rows at 30 per page give 3 pages. With no rows this gives 0 pages,
        // and the next line still makes the page 1.
        int pages = pageSize > 0 ? (total + pageSize - 1) / pageSize : 1;
        // For example, page 5 of 3 becomes 3 and page 0 becomes 1.
        page = Math.max(1, Math.min(page, pages));
        // Page 3 at 30 rows per page starts at offset 60.
        String limit = pageSize > 0 ? SQL.limit((page - 1) * pageSize, pageSize) : "";
        // The sort goes right after the body, so it is either empty or a full ORDER BY clause.
        return describe(SQL.selectLtt(conn, "SELECT " + fields + " " + body + " " + sort + limit));
    }

    /** Writes the query and the paging state into a table. */
    public LTable describe(LTable lt) {
        lt.setSqlCampi(fields);
        lt.setSqlQuery(body);
        lt.setSqlSort(sort);
        lt.setSqlDesc(queryDes);
        lt.setNRighePerPagina(pageSize);
        lt.setPaginaCorrente(page);
        lt.setNRigheTotaliQuery(total);
        return lt;
    }
}
