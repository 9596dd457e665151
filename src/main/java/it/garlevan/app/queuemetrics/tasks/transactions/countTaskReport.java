/*
 * Builds a task report for a date window: one totals row over all matching rows of `qm_tasks`,
 * followed by one row for each combination of task type, process family and process id. The
 * combined table is stored in the context under TASK_REPORT_AGGREGATED. doRun first fills the
 * period and type-filter fields and checks the TASKS_REP key. It then runs two queries that share
 * the same statistic columns, FROM text and WHERE text, so both result tables have the same column
 * layout. The totals query fills the three grouping columns with empty strings.
 */
package it.garlevan.app.queuemetrics.tasks.transactions;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class countTaskReport implements TpfProcessorInterface {
    
    /**
     * Column positions in the combined table: the three grouping columns come first, then the six
     * statistics in the order getSQLCommonFields selects them.
     */
    public static int TASK_TYPE_COL       = 0;
    public static int TASK_PROCESS_FAMILY_COL  = 1;
    public static int TASK_PROCESS_ID_COL = 2;
    public static int TASK_CREATED_COL    = 3;
    public static int TASK_OPEN_COL       = 4;
    public static int TASK_OPEN_OVERDUE   = 5;
    public static int TASK_SOLVED         = 6;
    public static int TASK_SOLVED_OVERDUE = 7;
    public static int TASK_AVG_RESOLUTION = 8;
    

    /**
     * These fields are set by doRun and read by the query builders, so doRun must fill them before
     * either statistics method runs.
     */
    private Connection connection = null;
    private Date dateStartPeriod  = null;
    private Date dateEndPeriod    = null;
    /**
     * A value of 0 means no task type filter, because getWhere only adds the type condition for a
     * non-zero id.
     */
    private int taskTypeId        = 0;

    public countTaskReport() {
    }


    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection connection) throws UserException, OptiLockException, TechException {
        
        HttpSession session = request.getSession();
        LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser utente = (LUser) session.getAttribute("TPF_USER");
        this.connection = connection;
        
        FA.getJQueryComboDataOra("TASKS_REPORT_START_DATE", contesto);
        FA.getJQueryComboDataOra("TASKS_REPORT_END_DATE", contesto);
        dateStartPeriod = U.stringToDate(contesto.getS("TASKS_REPORT_START_DATE"), "yyyy-MM-dd HH:mm:ss");
        dateEndPeriod = U.stringToDate(contesto.getS("TASKS_REPORT_END_DATE"), "yyyy-MM-dd HH:mm:ss");
        taskTypeId = contesto.getI("TASKS_TYPE_input");
        
        // A user without the TASKS_REP key gets a TechException, and neither query is run.
        if (!utente.hasKey("TASKS_REP")) {
            throw new TechException("User with not valid key started task reports");
        }
        LTable rankingLT = getOverallStatistics();
        LTable detailLT = getAggregatedStatistics();
        // The totals query runs first and the detail rows are concatenated after it, so row 0
        // holds the overall figures and later rows hold the groups.
        rankingLT.concat(detailLT);
        contesto.putLt("TASK_REPORT_AGGREGATED", rankingLT);
        
    }

    
    private LTable getOverallStatistics() throws TechException {
        // This query has no GROUP BY, so the aggregates collapse every row that passes the WHERE
        // clause into a single row.
        String query = "SELECT " + getOverallSQLFields() + getSQLCommonFields() + getFrom() + getWhere();
        LTable lt = SQL.selectLt(connection, query);
        return lt;
    }

    private LTable getAggregatedStatistics() throws TechException {
        String query = "SELECT " + getAggregatedSQLFields() + getSQLCommonFields() + getFrom() + getWhere() + getGroupBy() + getOrderBy();
        LTable lt = SQL.selectLt(connection, query);
        return lt;
    }
    
    private String getOverallSQLFields() {
        // Empty placeholders take the place of the three grouping columns, so the totals row has
        // the same column count and order as the grouped rows.
        return "'' as 'Task Type','' as 'ProcessFamily','' as 'ProcessId', ";
    }
    private String getAggregatedSQLFields() {
        // DISTINCT here has no extra effect, because grouping on these same three columns already
        // yields one row per combination.
        return "DISTINCT `task_type`, `pFamily`, `pID`, ";
    }

    private String getSQLCommonFields() {
        // A status of 0 counts as open and any other status counts as solved. An open task is
        // overdue when the current time is past expires_on, and a solved task is overdue when
        // processed_on is past expires_on. Avg resolution averages processed_on minus valid_from
        // over solved tasks only, because AVG ignores the NULL returned for open tasks.
        return "COUNT( * ) AS 'Created', " +
            "SUM( IF( `task_status` =0, 1, 0 ) ) AS 'Open', " +
            "SUM( IF( (`task_status` =0) & ( " + SQL.now() + " > `expires_on` ) , 1, 0 ) ) AS 'Open Overdue', " +
            "SUM( IF(`task_status` !=0, 1, 0 ) ) AS 'Solved', " +
            "SUM( IF( (`task_status` !=0) & ( `processed_on` > `expires_on` ) , 1, 0 ) ) AS 'Solved Overdue', " +
            "AVG( IF( `task_status` !=0, (`processed_on` -`valid_from`), NULL ) ) AS 'Avg resolution' ";
    }
    
    private String getFrom() {
        return "FROM `qm_tasks`";
    }

    private String getWhere() {
        // Both period bounds apply to valid_from and are inclusive (>= and <=), and the same text
        // is reused by both queries.
        String ret = " WHERE `valid_from` >= '" +  U.gtData("yyyy-MM-dd HH:mm:ss", dateStartPeriod) + "' ";
        ret = ret + " AND `valid_from` <= '" + U.gtData("yyyy-MM-dd HH:mm:ss", dateEndPeriod) + "' ";
        // When a type is chosen, both the totals row and the grouped rows are limited to that
        // type.
        if (taskTypeId != 0) ret = ret + " AND `task_type` = '" + taskTypeId + "'"; 
        return ret;
    }

    private String getGroupBy() {
        return " GROUP BY `task_type` , `pFamily` , `pID` ";
    }
    
    private String getOrderBy() {
        return " ORDER BY `task_type` ASC , `pFamily` ASC , `pID` ASC ";
    }
    

}
