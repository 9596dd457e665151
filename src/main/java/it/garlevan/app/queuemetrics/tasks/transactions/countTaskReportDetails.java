/*
 * Lists the individual tasks behind one row of the aggregated task report. doRun checks the
 * TASKS_REP key, reads the same start and end period as the aggregated report, and splits
 * TPF_XPAR1 into task type, process family and process id. generateWhere turns these into a
 * filter, and TaskFactory.loadTasks loads the matching tasks with the highest task id first.
 * getTaskListInLTable writes one row per task, adding decoded user names and an agent-group icon
 * looked up for each user. The finished table is stored under TASK_REPORT_DETAILS.
 */
package it.garlevan.app.queuemetrics.tasks.transactions;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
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

public class countTaskReportDetails implements TpfProcessorInterface {

    /**
     * Column positions in the rows built by getTaskListInLTable; the created, valid-from and
     * expires-on columns hold seconds, not milliseconds.
     */
    public static final int TASK_ID_COL           = 0;
    public static final int TASK_TYPE_COL         = 1;
    public static final int TASK_DESCRIPTION_COL  = 2;
    public static final int TASK_STATUS_COL       = 3;
    public static final int TASK_FROM_COL         = 4;
    public static final int TASK_TO_COL           = 5;
    public static final int TASK_FROM_CGROUP_ICON_COL = 6;
    public static final int TASK_TO_CGROUP_ICON_COL   = 7;
    public static final int TASK_CREATED_COL      = 8;
    public static final int TASK_VALIDFROM_COL    = 9;
    public static final int TASK_EXPIRESON_COL    = 10;
    public static final int TASK_PROCESSFAMILY_COL= 11;
    public static final int TASK_PROCESSID_COL    = 11;
    public static final int TASK_ICON_COL         = 12;
    
    
    /**
     * lContext and conn are kept in fields so that getCustomGroupIcon can use them for each row;
     * the period and restriction fields are filled in doRun before generateWhere reads them.
     */
    private LContext lContext = null;
    private Connection conn   = null;
    private Date dateStartPeriod = null;
    private Date dateEndPeriod   = null;
    private String taskTypeId    = "";
    /**
     * An empty family or process id stays empty unless TPF_XPAR1 supplies that part, and
     * generateWhere then matches rows where that column is empty or NULL.
     */
    private String taskFamily    = "";
    private String taskPID       = "";
    
    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection connection) throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        lContext = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser utente     = (LUser) session.getAttribute("TPF_USER");
        conn = connection;
        
        // Here the key is checked before any parameter is parsed, so a user without TASKS_REP
        // fails before the restriction string is read.
        if (!utente.hasKey("TASKS_REP")) {
            throw new TechException("User with not valid key started task reports");
        }
        FA.getJQueryComboDataOra("TASKS_REPORT_START_DATE", lContext);
        FA.getJQueryComboDataOra("TASKS_REPORT_END_DATE", lContext);
        dateStartPeriod = U.stringToDate(lContext.getS("TASKS_REPORT_START_DATE"), "yyyy-MM-dd HH:mm:ss");
        dateEndPeriod = U.stringToDate(lContext.getS("TASKS_REPORT_END_DATE"), "yyyy-MM-dd HH:mm:ss");
        // The restriction string must give at least a task type; otherwise the request stops with
        // a TechException and no tasks are loaded.
        if (!evaluateRestrictions(lContext.getS("TPF_XPAR1"))) {
            throw new TechException("Invalid restriction parameter found on context");
        }
        BasicTask[] btl = TaskFactory.loadTasks(connection, decoder, utente, generateWhere() + " ORDER BY task_id DESC");
        LTable dataLT = getTaskListInLTable(btl);
        lContext.putLt("TASK_REPORT_DETAILS", dataLT);
    }
    
    private boolean evaluateRestrictions(String paramValue) {
        // split takes a regular expression, so the pipe is escaped. For example, "5|FAM|12" gives
        // type 5, family FAM and process id 12, while "5" leaves family and process id empty. Only
        // a value made entirely of pipes, such as "||", yields an empty array, because split drops
        // trailing empty strings.
        String[] par = paramValue.split("\\|");
        if (par.length == 0) return false;
        else {
            taskTypeId = par[0];
            if (par.length>1) taskFamily = par[1];
            if (par.length>2) taskPID = par[2];
            return true;
        }
    }

    private String generateWhere() {
        StringBuffer ret = new StringBuffer();
        ret.append("`valid_from` >= '").append(U.gtData("yyyy-MM-dd HH:mm:ss", dateStartPeriod)).append("' ");
        ret.append("AND `valid_from` <= '").append(U.gtData("yyyy-MM-dd HH:mm:ss", dateEndPeriod)).append("' ");
        // The task type condition is always added, because evaluateRestrictions only returns true
        // after setting taskTypeId.
        ret.append("AND `task_type` = '").append(escapeSqlLiteral(taskTypeId)).append("' ");
        // With no family in the parameter, rows with an empty family and rows with a NULL family
        // both match.
        if (taskFamily.length() != 0) ret.append("AND `pFamily` = '").append(escapeSqlLiteral(taskFamily)).append("' ");
        else ret.append("AND (`pFamily` = '' OR `pFamily` IS NULL) ");
        if (taskPID.length() != 0) ret.append("AND `pID` = '").append(escapeSqlLiteral(taskPID)).append("'");
        else ret.append("AND (`pID` = '' OR `pID` IS NULL) ");
        return ret.toString();
    }

    // Escapes a value placed inside a single-quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // Backslashes are doubled and single quotes are doubled, so "a'b\c" becomes "a''b\\c".
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    private LTable getTaskListInLTable(BasicTask[] btl) throws TechException {
        LTable ret = new LTable();
        BasicTask bt = null;
        // Row i of the table is element i of the loaded array, which keeps the descending task id
        // order requested in doRun.
        for (int i=0; i<btl.length; i++) {
            bt = btl[i];
            // Each user causes its own icon query, so a list of n tasks runs 2n lookups.
            String from = getCustomGroupIcon(bt.getUserFrom());
            String to   = getCustomGroupIcon(bt.getUserTo());
            ret.putI(i, TASK_ID_COL, bt.getTaskId());
            ret.putI(i, TASK_TYPE_COL, bt.getTypeId());
            ret.putS(i, TASK_DESCRIPTION_COL, bt.getTitle());
            ret.putI(i, TASK_STATUS_COL, bt.getTaskStatus());
            ret.putS(i, TASK_FROM_COL, FA.decodeNomeUtente(conn, bt.getUserFrom()));
            ret.putS(i, TASK_TO_COL, FA.decodeNomeUtente(conn, bt.getUserTo()));
            ret.putS(i, TASK_FROM_CGROUP_ICON_COL, from);
            ret.putS(i, TASK_TO_CGROUP_ICON_COL, to);
            // getTime is in milliseconds and integer division by 1000 truncates to whole seconds,
            // so 1999 ms becomes 1.
            ret.putS(i, TASK_CREATED_COL, "" + (bt.getCreatedOn().getTime()/1000L));
            ret.putS(i, TASK_VALIDFROM_COL, "" + (bt.getValidFrom().getTime()/1000L));
            ret.putS(i, TASK_EXPIRESON_COL, "" + (bt.getExpiresOn().getTime()/1000L));
            ret.putS(i, TASK_PROCESSFAMILY_COL, bt.getProcessFamily());
            ret.putS(i, TASK_PROCESSID_COL, bt.getProcessId());
            ret.putS(i, TASK_ICON_COL, bt.getIconName());
        }
        return ret;
    }

    private String getCustomGroupIcon(int user_id) throws TechException {
        // user_id is an int, so it is joined into the query as a number. The query links the user
        // to an agent through the login name.
        String query = "SELECT A.group_by FROM agenti_noti AS A, arch_users AS U WHERE U.login = A.nome_agente AND U.user_id = " + user_id;
        LTable lt = SQL.selectLt(conn, query);
        // Only the first row and first column of the lookup are used; that value is turned into an
        // icon using the DATI_agentgroups table kept in the context.
        String cGroup = FA.translateToAgentGroupIcon(lContext.getLt("DATI_agentgroups"), lt.getI(0, 0));
        return cGroup;
    }
    
}
