package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.svc.BaseJsonService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Based on the current user, load a list of possible Wallboards
 * that the system is able to list.
 *
 * A wallboard is listed only if it is public or created by the user,
 * and the user holds its security key.
 *
 */
public class SvcListWallboards extends BaseJsonService {

    static final Logger logger = LoggerFactory.getLogger(SvcRt3Blocks.class);

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Object perform() throws TechException {
        ListResults r = new ListResults();
        r.entries = loadPossibleWallboards(oU, conn);
        r.setup(OutputReply.Status.OK, 0);
        return r;
    }


    /**
     * A wallboard is listed only if it is public or created by the user,
     * and the user holds its security key.
     * The optional filter part is appended to the WHERE clause.
     */
    private static List<WBEntry> loadPossibleWallboards_inner(LUser oU, Connection qmConn, String opt_filter_part) throws TechException {

        List<WBEntry> wbList = new ArrayList<WBEntry>();

        String SQL_matches = "select wallboard_id, title, description, seckey, is_public\n" +
                "  from rt3_wallboards\n" +
                " where ((is_public = 1) or (sys_user_creazione = " + SQL.qq(oU.getNumericUserId()) + ")) " +
                opt_filter_part +
                " order by title ASC";

        LTitledTable t = SQL.selectLtt(qmConn, SQL_matches);

        int i, ct = t.numRows();
        for (i=0; i<ct; i++) {
            String mandatory = t.getS(i, "seckey");
            // Rows whose security key the user does not hold are dropped here, so the SQL row
            // count can be larger than the list returned.
            if (oU.hasKey(mandatory)) {
                WBEntry wb = WBEntry.build(
                        t.getI(i, "wallboard_id"),
                        t.getS(i, "title"),
                        t.getS(i, "description"),
                        t.getI(i, "is_public"));
                wbList.add(wb);
            }
        }

        return wbList;
    }

    public static List<WBEntry> loadPossibleWallboards(LUser oU, Connection qmConn) throws TechException {
        return loadPossibleWallboards_inner(oU, qmConn, "");
    }

    public static List<WBEntry> loadPossibleWallboardByName(LUser oU, Connection qmConn, String titl) throws TechException {
        return loadPossibleWallboards_inner(oU, qmConn, " AND title = " + SQL.qq(titl) + " ");
    }

    public static List<WBEntry> loadPossibleWallboardById(LUser oU, Connection qmConn, int wwbId) throws TechException {
        // The id is an int, so it can be concatenated without quoting.
        return loadPossibleWallboards_inner(oU, qmConn, " AND wallboard_id = " + wwbId + " ");
    }




    // ---------------------------------------------------- Input and output types

    public static class WBEntry implements Serializable  {
        public int id = 0;
        public String title = "";
        public String comment = "";
        public int isPublic = 0;

        public static WBEntry build(int id, String title, String comment, int isPublic) {
            WBEntry er = new WBEntry();
            er.id = id;
            er.title = title;
            er.comment = comment;
            er.isPublic = isPublic;
            return er;
        }

    }

    public static class ListResults extends OutputReply implements Serializable {
        public List<WBEntry> entries = null;
    }


    // ------------------------------------------- Test to see if we actually can use it
    // Reads the flag from the properties; enabled unless set otherwise

    public static boolean useNewWallboard(LProperties p) {
        // The new wallboard is used unless the property is explicitly set to false.
        return p.getB("realtime.useNewWallboard", true);
    }
}
