/*
 * Builds the diagnostic view of the queue_log table for one partition. doRun reads the partition,
 * mode, free-text filter and lookback days from the session context, and computeTables runs the
 * queries and writes rendered HTML back into the context. In mode "S" the events are split into a
 * table of call verbs and a table of every other verb, with at most 50 rows each; otherwise one
 * table of up to 100 rows is built. Alongside these it renders a per-partition row count showing
 * how old each partition's newest row is, and a small line chart of recent activity. The two event
 * tables are instance fields: computeTables assigns them and the render methods read them.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.html.FlotSimpleLines;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor;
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
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class inspectorSearch implements TpfProcessorInterface{
    private final Logger logger = LoggerFactory.getLogger(inspectorSearch.class);

    LTable ltUpper = new LTable();
    /**
     * In modes other than "S" computeTables does not assign this field, so the B output is
     * rendered from whatever it currently holds.
     */
    LTable ltLower = new LTable();
    /**
     * The column order matters because renderQlogTable reads columns by index: time_id is 0,
     * call_id is 1 and data5 is 9.
     */
    final  String fields = "time_id, call_id, queue, agent, verb, data1, data2, data3, data4, data5";
    /**
     * This pre-quoted list is pasted into the IN and NOT IN clauses of mode "S", and it decides
     * which rows go to the upper table.
     */
    final String callVerbs = "'enterqueue', 'agentattempt', 'ringnoanswer','connect', 'completeagent', 'completecaller','transfer', 'exitwithkey', 'exitwithtimeout','exitempty', 'syscompat', 'abandon', 'agentdump','callstatus', 'calloutbound', 'info'";

    public void doRun(HttpServletRequest req, ServletContext servletContext, Connection conn)
            throws UserException, OptiLockException, TechException {

        HttpSession sessione = req.getSession();
        LContext contesto = (LContext) sessione.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder)sessione.getAttribute("TPF_DECODER");
        LUser user = (LUser)sessione.getAttribute("TPF_USER");

        String mode = contesto.getS("DBTEST_qry_mode");
        String query = contesto.getS("DBTEST_qry_query");
        String part = contesto.getS("DBTEST_qry_part");
        // This is the lookback window in days, and computeTables negates it for date_add: 7 keeps
        // rows from the last seven days.
        int days = contesto.getI("DBTEST_qry_period_days");

        logger.info("Inspector partition: {} - mode: {} - query: '{}' - lookback {} days", part, mode, query,days);

        long start = System.currentTimeMillis();
        try {
            // When no partition is chosen, the four outputs are blanked so the page does not show
            // output still left in the session context.
            if (Str.isEmpty(part)) {
                contesto.putS("DBTEST_qry_general","");
                contesto.putS("DBTEST_qry_A","");
                contesto.putS("DBTEST_qry_B","");
                contesto.putS("DBTEST_qry_img","");
            } else {
                computeTables(part, mode, query,days, contesto, decoder, conn);
            }
        } catch (Exception e) { logger.error("Exception raised running inspector",e);
        }
        // This is the elapsed time in milliseconds for the whole run, queries included.
        contesto.putI("DBTEST_qry_time",(int)(System.currentTimeMillis()-start));
    }

    public void computeTables(String part, String mode, String query, int period, LContext contesto, LDecoder decoder, Connection conn)
        throws TechException
    {
        /**
         * In mode "S":
         * A - upper table contains call-related verbs
         * B - lower table contains all other verbs
         */
        String where = "";
        // Rows are sorted newest first, and unique_row_count orders rows that share the same
        // time_id.
        String order = " ORDER BY time_id DESC, unique_row_count DESC  ";

        // For example, period 7 gives "interval -7 day", so only rows whose time_id is at or after
        // the Unix time of seven days ago are kept.
        String part_sql = " `partition` = "+SQL.qq(part)+" AND time_id >= unix_timestamp( date_add(now(), interval "+(-1*period)+" day)) ";

        // This is an empty string when there is no filter text, so it can be appended to the query
        // without a check.
        String extra_sql = getFilterQuery(query);


        // Any mode other than "S" (compared case-insensitively) gives one combined table of up to
        // 100 rows.
        if(  mode.equalsIgnoreCase("S")){
            ltUpper = SQL.selectLt(conn,"SELECT "+fields+" FROM queue_log  WHERE "+part_sql+
                    "   AND verb IN ( "+callVerbs+") "+extra_sql+order+" LIMIT 0,50");
            ltLower =  SQL.selectLt(conn,"SELECT "+fields+" FROM queue_log  WHERE "+part_sql+
                    "   AND verb NOT IN ( "+callVerbs+") "+extra_sql+order+" LIMIT 0,50");

        }else{

            String sql = "SELECT "+fields+" FROM queue_log  WHERE "+part_sql+extra_sql+order+" LIMIT 0,100";
            logger.info("SQL generated: {}",sql);
            ltUpper = SQL.selectLt(conn,sql);
        }

        // The chart uses only the partition; it ignores both the lookback period and the filter.
        String flotImg = recentActivity(conn,part);
        // The counts cover every partition and the whole table, not the lookback window.
        // deltaHumans is an empty placeholder in column 3 that the loop below fills.
        LTable t = SQL.selectLt(conn,"SELECT `partition`, COUNT( * ) as N,    max(time_id) as maxtst , '' as deltaHumans   FROM queue_log  GROUP BY `partition`  ORDER BY `partition` ");
        // This is the current time in Unix seconds, the same unit as maxtst. A newest row 90
        // seconds old gives a difference of 90, which is passed to FA for display.
        int maxTst = nowAsServerTimestamp();
        for (int i=0;i<t.numRows();i++){
            t.putS(i,3,
                    FA.timeToUnderstandableDifference(  maxTst-t.getI(i,2) ));
        }

        contesto.putS("DBTEST_qry_general",renderPartitionTable(t, decoder));
        contesto.putS("DBTEST_qry_A",renderQlogTable("a",ltUpper, decoder));

        // The lower table becomes an empty string when it has no rows, so the page can leave that
        // section out.
        contesto.putS("DBTEST_qry_B",renderQlogTableOrEmpty("b",ltLower, decoder));
        contesto.putS("DBTEST_qry_img",flotImg);
    }

    /**
     * Builds an OR of substring LIKE tests over all ten columns, so a row matches when any column
     * contains the text. The text goes through SQL.quoteString before it is placed inside the
     * quotes. For example, "abc" yields AND ( call_id LIKE '%abc%' OR ... data5 LIKE '%abc%' ).
     */
    private static String getFilterQuery(String query) {
        String extra_sql = "";

        if (Str.notEmpty(query)){
            String sfq = SQL.quoteString(query);

            extra_sql = "  AND ( "+
                    " call_id LIKE '%"+sfq+"%' OR "+
                    "   queue   LIKE '%"+sfq+"%' OR "+
                    "   agent   LIKE '%"+sfq+"%' OR "+
                    "   verb    LIKE '%"+sfq+"%' OR "+
                    "   time_id LIKE '%"+sfq+"%' OR "+
                    "   data1   LIKE '%"+sfq+"%' OR "+
                    "   data2   LIKE '%"+sfq+"%' OR "+
                    "   data3   LIKE '%"+sfq+"%' OR "+
                    "   data4   LIKE '%"+sfq+"%' OR "+
                    "   data5   LIKE '%"+sfq+"%' )  ";
        }
        return extra_sql;
    }

    /**
     * Counts this partition's events per 150-second slot over the last 20 slots (50 minutes),
     * grouped by time_id DIV 150. It returns chart HTML, or an empty string when no event falls in
     * the window.
     */
    public String recentActivity(Connection conn, String part)
        throws TechException
    {
        long now_s = (new Date()).getTime()/1000;
        int interval_seconds = 150;     // secondi di un intervallo
        int intervals = 20;             // numero di intervalli da esplorare

        // For example, now_s 1,000,000 gives ts_start 997,000 and slot_start 6646, which is
        // 997,000 divided by 150 and rounded down.
        long ts_start = now_s - (interval_seconds*intervals) ;
        long slot_start = ts_start / interval_seconds;

        // With these settings m_half is 10 minutes and m_tot is 50 minutes.
        int m_half = (intervals/2) * interval_seconds/60;
        int m_tot = intervals * interval_seconds/60;

        // The query groups by slot number, so column 0 of each row holds the slot index and column
        // 1 holds its event count.
        LTable lt = SQL.selectLt( conn,"SELECT (time_id DIV "+interval_seconds+"), count(*) as C  "+
                "FROM queue_log  WHERE `partition`='"+SQL.quoteString(part)+"'   "+
                " AND time_id >=  "+ts_start+" "+
                "GROUP BY (time_id DIV "+interval_seconds+") "+
                " ORDER BY (time_id DIV "+interval_seconds+") ");

        // Every slot in the window is given a row, with count 0 when no events fall in it.
        for (long k=slot_start; k< slot_start+intervals; k++) {
            // find looks up the slot number as text in column 0. A negative result means the slot
            // had no events, so a row with count 0 is appended.
            int n = lt.find(0,""+k);
            if (n<0) {
                n = lt.numRows();
                lt.putS(n,0,""+k);
                lt.putI(n,1,0);
            }
        }

        LTable zx = new LTable();
        // totA sums every counted event and decides whether a chart is drawn at all.
        int totA = 0;
        zx.putS(0,0,part);

        // The chart data is a single row: column 0 is the partition and columns 1..n are the slot
        // counts, each in the column of its slot.
        for (int i=0;i<lt.numRows();i++){
            int valore = lt.getI(i,1);
            // The column index is the slot offset plus one, so slot_start goes to column 1.
            // Because 3000 seconds is a whole number of slots, the current open slot is
            // slot_start+20 and lands in column 21.
            zx.putI(0, (int) (lt.getI(i,0) - slot_start) + 1, valore);
            totA += valore;
        }

        String flotImg = "";
        if (totA>0){
            // Almeno un punto -> faccio partire il grafico
            FlotSimpleLines fl = new FlotSimpleLines();
            fl.setSize(300,120);
            fl.setDataTable(zx,0, 1, 0);
            flotImg = fl.getHtml();
        }

        return flotImg;
    }

    /**
     * Returns the current time in Unix seconds, the same unit as queue_log.time_id. The int cast
     * holds values up to 2,147,483,647.
     */
    private int nowAsServerTimestamp() {
        return ((int) (System.currentTimeMillis()/1000));
    }


    /**
     * Returns an empty string for a table with no rows; otherwise it renders the table normally.
     */
    public String renderQlogTableOrEmpty(String formName, LTable lt, LDecoder decoder) {
        if (lt.numRows() == 0)
            return "";
        else
            return renderQlogTable(formName,lt, decoder);
    }
    /**
     * Columns are chosen by index in the order of fields. time_id feeds both When, as a formatted
     * date, and Tst, as the raw value. call_id through data5 fill source columns 1 to 9.
     */
    public String renderQlogTable(String formName, LTable lt, LDecoder decoder) {

        SmartTable st = new SmartTable(formName,lt);
        st.setDecoder(decoder);

        st.addColumn("When",0,"100",new timestampUnixDecor());
        st.addColumn("Tst",0,"50",new DangerouslySetHTMLDecor());
        st.addColumn("Uid",1,"50",new SafeHtmlDecor());
        st.addColumn("Q",2,"50",new SafeHtmlDecor());
        st.addColumn("Agent",3,"50",new SafeHtmlDecor());
        st.addColumn("Verb",4,"50",new SafeHtmlDecor());
        st.addColumn("#1",5,"50",new SafeHtmlDecor());
        st.addColumn("#2",6,"50",new SafeHtmlDecor());
        st.addColumn("#3",7,"50",new SafeHtmlDecor());
        st.addColumn("#4",8,"50",new SafeHtmlDecor());
        st.addColumn("#5",9,"50",new SafeHtmlDecor());

        st.withTableClass("inspector-table qm-table Q-table L-width-100 qm-table-withborder");
        return st.render();
    }

    /**
     * maxtst in column 2 is not shown here. The Time delta column reads column 3, the text that
     * computeTables fills in.
     */
    public String renderPartitionTable(LTable t, LDecoder decoder) {

        DataColumn colA = DataColumn.as(Cell.Contents.NUMBER).align(Cell.Alignment.RIGHT);
        DataColumn colB = DataColumn.as( Cell.Contents.TEXT).align(Cell.Alignment.RIGHT);
        DataColumn colC = DataColumn.as( Cell.Contents.TEXT).align(Cell.Alignment.LEFT);

        SmartTable st = new SmartTable("part",t);
        st.setDecoder(decoder);
        st.withCol("0","Partition",0,"50",colC,null);
        st.withCol("1","N. Records",1,"50",colA,null);

        st.withCol("2","Time delta",3,"50",colB,null);
        st.withTableClass("qm-table Q-table L-width-100 qm-table-withborder");
        return st.render();
    }
}
