/*
 * Builds the pieces of a SELECT over a configurable queue-log table and turns its result into
 * RigaLog rows. loadPresets picks the QLogTableSettings for a named preset. Every other method
 * reads tbl, so loadPresets must run first or they fail with a NullPointerException. getSqlFields
 * and getOrderBy give the column list and the ordering, and formatTimestamp renders a time bound
 * in the table's own time format. fetchRows runs the caller's SQL on the caller's connection and
 * converts each result row.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import ch.garlevan.app.queuemetrics.reports.settings.QLogTableSettings;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.RigaLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbFetchRows {

    static final Logger logger = LoggerFactory.getLogger(DbFetchRows.class);

    public QLogTableSettings tbl = null;

    public void loadPresets(QlogParserSettings p, String preset) {
        tbl = p.getSqlTablePreset(preset);
    }

    /**
     * Always yields eleven comma-separated expressions in a fixed order. The first ten line up
     * with the column positions that fetchRows reads.
     */
    public String getSqlFields() {
        return Str.str(
                calcFieldName(tbl.stFieldTimeId) , " , ",
                calcFieldName(tbl.stFieldCallId) , " , ",
                calcFieldName(tbl.stFieldQueue)  , " , ",
                calcFieldName(tbl.stFieldAgent)  , " , ",
                calcFieldName(tbl.stFieldVerb)   , " , ",
                calcFieldName(tbl.stFieldData1)  , " , ",
                calcFieldName(tbl.stFieldData2)  , " , ",
                calcFieldName(tbl.stFieldData3)  , " , ",
                calcFieldName(tbl.stFieldData4)  , " , ",
                calcFieldName(tbl.stFieldData5)  , " , ",
                calcFieldName(tbl.stFieldIncr)
        );
    }

    /**
     * An unset field becomes the literal '', so the column count and positions stay the same
     * whatever fields the preset configures.
     */
    private String calcFieldName(String fieldName) {
        if (fieldName.length()>0)
            return SQL.qfld( fieldName );
        else
            return  "''";
    }

    /**
     * Only the statement and the result set are closed, in finally; the connection stays open for
     * the caller. Any exception while querying, reading or converting a row is logged and rethrown
     * as a TechException carrying its text.
     */
    public List<RigaLog> fetchRows(String sql, Connection c) throws TechException {

        logger.info("SELECT fetchRows: {}", sql);

        Statement st  = null;
        ResultSet rst = null;

        List<RigaLog> righeLette = new ArrayList<RigaLog>();

        try
        {

            // Uses a forward-only, read-only cursor that fetches 2000 rows per round trip, because
            // the rows are read once, in order.
            st = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // Let's try to gain speed
            st.setFetchSize(2000);
            rst = st.executeQuery(sql);

            while (rst.next()) {
                // Column 1 becomes epoch seconds. Columns 2 to 10 are lower-cased, with null
                // turned into an empty string.
                righeLette.add( RigaLog.buildI(
                        decodeDateIfNotTimestamp(rst.getString(1)) ,
                        lc(rst.getString(2)) ,
                        lc(rst.getString(3)) ,
                        lc(rst.getString(4)) ,
                        lc(rst.getString(5)) ,
                        lc(rst.getString(6)) ,
                        lc(rst.getString(7)) ,
                        lc(rst.getString(8)) ,
                        lc(rst.getString(9)) ,
                        lc(rst.getString(10))
                ));
            }

            logger.info("N righe lette: "+righeLette.size());

        }

        catch (Exception ex) {
            logger.error("Running SQL", ex);
            throw new TechException("Errore file/DB: "+ex.toString());
        }

        finally
        {
            if (rst!=null) try { rst.close(); } catch (SQLException sqle) {
                logger.error("Errore nella rst.close()", sqle);
            }
            if (st!=null) try { st.close(); } catch (SQLException sqle) {
                logger.error("Errore nella stmt.close()", sqle);
            }
        }

        return righeLette;
    }

    private String lc(String s) {
        if (s==null) return "";
        return s.toLowerCase();
    }

    /**
     * When timeIsTimestamp is set, the value is read as a number of seconds. Otherwise it is
     * parsed as yyyy-MM-dd HH:mm:ss, and the milliseconds are divided by 1000 and cast to int.
     */
    private int decodeDateIfNotTimestamp(String s) {
        if (tbl.timeIsTimestamp) {
            return U.cint(s);
        } else {
            Date dt = U.stringToDate(s, "yyyy-MM-dd HH:mm:ss");
            return (int) (dt.getTime() / 1000);
        }
    }

    /**
     * Returns an ORDER BY built from the table settings.
     */
    public String getOrderBy() {
        StringBuilder sb = new StringBuilder();
        // Sorts by time ascending and then, when an increment field is configured, by that field
        // ascending. This fixes the order of rows that share the same second.
        sb.append(" ORDER BY ").append(SQL.qfld( tbl.stFieldTimeId ))
                .append(" ASC ");

        if (tbl.stFieldIncr.length()>0) {
            sb.append(", ").append(SQL.qfld(tbl.stFieldIncr)).append(" ASC ");
        }


        return sb.toString();
    }

    public String formatTimestamp(int t) {
        if (tbl.timeIsTimestamp) {
            return SQL.qq(t);
        } else {
            // Writing t * 1000L widens to long before multiplying. In int arithmetic, t =
            // 1,700,000,000 times 1000 would overflow.
            return SQL.qq( U.gtData("yyyy-MM-dd HH:mm:ss", new Date(t * 1000L)));
        }
    }

}
