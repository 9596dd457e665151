/*
 * Lists tasks as a paged table, limited by the view the user picked and by optional search
 * filters, then adds display data to each row of the page. doRun loads the context, decoder and
 * user from the session and reads the view id into viewId. It then hands control to the paged base
 * class through PTSetEnvironment and PTProcessVerb, and afterwards publishes the view choices and
 * the alert period. PTSelectListSql builds the query from the view restriction plus the filter
 * fields, and PTImproveResultLtable fills the display columns from the loaded tasks. viewId,
 * showFutureTasks and the session objects are fields that these methods share, so each must be set
 * before the method that reads it runs.
 */
package it.garlevan.app.queuemetrics.tasks.transactions;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.configurazione.cfg2.CacheAwarePagedTransactor;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.app.queuemetrics.tasks.TaskHelper;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class showTasksList extends CacheAwarePagedTransactor implements TpfProcessorInterface {
    
    /**
     * Column indexes in the result table: 0 to 2 hold the three fields the query selects, and 3 to
     * 8 are written by PTImproveResultLtable.
     */
    public final static int COL_TASK_ID=0;
    public final static int COL_TASK_EXPIRES_ON=1;
    public final static int COL_TASK_STATUS=2;
    public final static int COL_TASK_PROCESSFAMILY=3;
    public final static int COL_TASK_PROCESSID=4;
    public final static int COL_TASK_TITLE=5;
    public final static int COL_TASK_ICON=6;
    public final static int COL_TASK_FROM=7;
    public final static int COL_TASK_ICON_AGENTGROUP=8;
    
    /**
     * View ids, read from TASKSLIST_VIEW and matched in getSQLQueryRestrictionView;
     * populateViewList offers 4 to 6 only to users holding the TASKS_VIEWALL key.
     */
    public final static int TASK_VIEW_TBD=0;
    public final static int TASK_VIEW_GRP=1;
    public final static int TASK_VIEW_OK=2;
    public final static int TASK_VIEW_SNT=3;
    public final static int TASK_VIEW_ALL=4;
    public final static int TASK_VIEW_ALL_DONE=5;
    public final static int TASK_VIEW_ALL_TBD=6;
    
    /**
     * Overwritten on every doRun from the context before the query is built.
     */
    private int viewId = TASK_VIEW_TBD;
    private LDecoder oDec = null;
    private LUser oU= null;
    
    /**
     * Set in PTSelectListSql just before getSQLQueryRestrictionView reads it, so it always
     * reflects the current context value.
     */
    private boolean showFutureTasks = false;
    
    /**
     * Each row holds a sort key, then its ascending clause, then its descending clause; the table
     * is handed to PTSetup.
     */
    public static final String [][] SORTINGS = {
        { "id", "ORDER BY task_id ASC", "ORDER BY task_id DESC" },
        { "dt", "ORDER BY expires_on ASC", "ORDER BY expires_on DESC" },
    };
    

    public showTasksList() {
        // The "TABTASKS_LIST" name is the prefix of the context keys this class reads, such as
        // TABTASKS_LIST_TASK_TYPE and TABTASKS_LIST__pt.ltable_list.
        PTSetup(KA.TABELLA_TASKS, "TABTASKS_LIST", "task_id", "tasks_list", 30, SORTINGS);
    }
    
    @Override
    public void doRun(HttpServletRequest pRequest, ServletContext pContext, Connection pConn) throws UserException, OptiLockException, TechException {        
        // Caricamento contesto
        HttpSession ses = pRequest.getSession();
        LContext oC = (LContext) ses.getAttribute("TPF_CONTESTO");
        oDec = (LDecoder) ses.getAttribute("TPF_DECODER");
        oU = (LUser) ses.getAttribute("TPF_USER");

        if ( oC.getS("TPF_XPAR1").equalsIgnoreCase("E") ) {
            // Reset the row count of the list; clear the verb when the list is empty
            LTable t = oC.getLt("TABTASKS_LIST__pt.ltable_list");
            // A count of 0 is kept as it is; any other count is set to -1.
            if ( t.getNRigheTotaliQuery() != 0 ) t.setNRigheTotaliQuery(-1);
            if (t.numRows() == 0 ) oC.putS("TPF_XPAR1", "");
        }
        
        // Read before PTSetEnvironment and PTProcessVerb so that the view restriction uses the
        // view currently selected.
        viewId =oC.getI("TASKSLIST_VIEW");
        PTSetEnvironment(oC, pConn, oU, oDec,FA.props(pContext));
        PTProcessVerb();
        populateViewList();
        
        initDateDecoratorParameters(pContext);
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        return EditorLoggingInfo.build(4221, 4222, "TABTASKS_LIST_task_id");
    }
    
    @Override
    public List<String> requiredSecurityKeys() {
        return Str.iListOf("TASKS");
    }
    

    @Override
    public void PTSelectListSql(String pWhatSearch, String pFilter) throws TechException {
        // The selected columns, in order, land at COL_TASK_ID, COL_TASK_EXPIRES_ON and
        // COL_TASK_STATUS.
        String sql_fields = " task_id, expires_on, task_status ";
        String sql_order = "ORDER BY expires_on DESC";
        showFutureTasks = pt_oC.getI("TABTASKS_LIST_SHOW_FUTURE_TASKS") != 0;
        
        // The FROM part already ends in the view's WHERE clause, so every filter below is added
        // with " AND ".
        String sql_from =" FROM qm_tasks " + getSQLQueryRestrictionView();
        // A readable summary of the active filters, not SQL; for example, type 3 and filter 42
        // give "Restriction: TskType: 3 TaskID: 42 ".
        String sql_restriction = "";
        
        // A type of 0, which includes an empty field, means no type filter.
        int taskType = U.cint(pt_oC.getS("TABTASKS_LIST_TASK_TYPE"));
        String startDate = pt_oC.getS("TABTASKS_LIST_DUE_START_DATE");
        String endDate = pt_oC.getS("TABTASKS_LIST_DUE_END_DATE");
        String sProcess = pt_oC.getS("TABTASKS_LIST_PROCESS_FIELD");
        
        if ( taskType != 0) {
            sql_restriction += "TskType: " + taskType + " ";
            sql_from += " AND (task_type = " + SQL.qq(taskType) + " )";
        }
        // An empty date field leaves that end of the range open.
        if (startDate.length() > 0) {
            startDate += " 00:00:00"; //        L'inizio deve essere comunque il primo giorno
            sql_restriction += "DueDateStart: " + startDate + " ";
            sql_from += " AND (expires_on >= " + SQL.qq(startDate) + " ) ";
        }
        if (endDate.length() > 0) { 
            // The end date is given the last second of the day, so tasks expiring at
            // any time on that day are included.
            endDate += " 23:59:59"; //        La fine comprende tutto l'ultimo giorno
            sql_restriction += "EndDateStart: " + endDate + " ";
            sql_from += " AND (expires_on <= " + SQL.qq(endDate) + " ) ";
        }
        // The task id filter applies only in WithQuery mode and only when the filter text is not
        // empty.
        if (pWhatSearch.equalsIgnoreCase("WithQuery") && ( pFilter.length() > 0) ) {
            sql_restriction += "TaskID: " + pFilter + " ";
            sql_from += " AND ( task_id = " + SQL.qq(pFilter) + " )";
        }
        if ( sProcess.length() > 0 ) {
            // Decodifica l'id processo
            TaskHelper.ProcessFieldElements o = TaskHelper.getProcessField(sProcess);
            String such_processFamily = o.processFamily;
            String such_processID = o.processId;

            if ( such_processFamily.length() > 0 ) {
                sql_restriction += "pFamily: " + SQL.quoteString(such_processFamily) + " ";
                sql_from += " AND ( pFamily like '%" + SQL.quoteString(such_processFamily) + "%' )";
            }
            if ( such_processID.length() > 0 ) {
                sql_restriction += "pID: " + SQL.quoteString(such_processID) + " ";
                sql_from += " AND ( pID like '%" + SQL.quoteString(such_processID) + "%' )";
            }
        }

        if ( sql_restriction.length() != 0 ) {
            sql_restriction = "Restriction: " + sql_restriction;
        }
        
        // Passes the summary, the field list, the FROM and WHERE text and the fixed expiry order
        // to the paged query.
        PTSetPagedQuery(sql_restriction, sql_fields, sql_from, sql_order);
    }
    
    @Override
    public void PTValidateRecord() {}
    
    @Override
    public LTable PTImproveResultLtable(LTable pResult) throws TechException {
        // Loads every task on the page in one call, then scans the loaded array for each row; a
        // row whose id matches no loaded task keeps only its query values. For each match it runs
        // one extra query to find the creator's agent group, and it stores the expiry as whole
        // seconds, so 90500 ms becomes "90".
        LTable t = pt_oC.getLt("DATI_users");
        List<Integer> tasksId = new ArrayList<>();
        
        for ( int i = 0; i < pResult.numRows(); i++ ) {
            tasksId.add(pResult.getI(i, COL_TASK_ID));
        }
        
        BasicTask[] tasks = TaskFactory.loadTasks(pt_conn, oDec, oU, tasksId);
                
        for ( int i = 0; i < pResult.numRows(); i++ ) {
            int taskId = pResult.getI(i, COL_TASK_ID);
        
            for (BasicTask t1 : tasks) {
                if (t1.getTaskId() == taskId) {
                    String iTaskTitle = t1.getTitle();
                    String iIcon = t1.getIconName();
                    String dUser = FA.decodificaDaLTable("" + t1.getUserFrom(), t, 0, 2, true);
                    Date iExpires=t1.getExpiresOn();
                    
                    // Task might be related to process
                    String pFamily = t1.getProcessFamily();
                    String pID =  t1.getProcessId();
                    
                    // Calculate task creator agent group
                    String sAgGroup ="SELECT A.group_by FROM agenti_noti AS A, arch_users AS U WHERE U.login = A.nome_agente AND U.user_id = " + t1.getUserFrom();
                    LTable aGroup = SQL.selectLt(pt_conn, sAgGroup);
                    
                    pResult.putS(i, COL_TASK_TITLE, iTaskTitle);
                    pResult.putS(i, COL_TASK_ICON, iIcon);
                    pResult.putS(i, COL_TASK_FROM, dUser);
                    pResult.putS(i, COL_TASK_EXPIRES_ON, "" + (iExpires.getTime()/1000) );
                    // Turns the creator's group into an icon using the DATI_agentgroups table from
                    // the context.
                    pResult.putS(i, COL_TASK_ICON_AGENTGROUP, FA.translateToAgentGroupIcon( pt_oC.getLt("DATI_agentgroups"), aGroup.getI(0, 0)) );
                    pResult.putS(i, COL_TASK_PROCESSFAMILY, pFamily);
                    pResult.putS(i, COL_TASK_PROCESSID, pID);
                }
            }
        }
        
        return pResult;
    }

    @Override
    public void PTImproveLoadedRecord(int pIdrec) throws TechException {}
    @Override
    public void PTSetEmptyRecord() {}
    @Override
    public void PTCloneThisRecord(int pIdrec) {}
    @Override
    public void PTRecordJustCloned(int pOldId, int pNewId) {}
    
    private void populateViewList() {
        // Builds a two-column table with the view id in column 0 and its decoded label in column
        // 1. Rows 0 to 3 are always present and rows 4 to 6 only with TASKS_VIEWALL; the result is
        // stored as TASKSLIST_VIEWS.
        LTable tViews = new LTable();
        tViews.putI(0, 0, TASK_VIEW_TBD);
        tViews.putS(0, 1, oDec.k("tsk_view_tbd"));
        tViews.putI(1, 0, TASK_VIEW_GRP);
        tViews.putS(1, 1, oDec.k("tsk_view_grp"));
        tViews.putI(2, 0, TASK_VIEW_OK);
        tViews.putS(2, 1, oDec.k("tsk_view_ok"));
        tViews.putI(3, 0, TASK_VIEW_SNT);
        tViews.putS(3, 1, oDec.k("tsk_view_snt"));
        
        if (pt_oU.hasKey("TASKS_VIEWALL")) {
            tViews.putI(4, 0, TASK_VIEW_ALL);
            tViews.putS(4, 1, oDec.k("tsk_view_all"));
            tViews.putI(5, 0, TASK_VIEW_ALL_DONE);
            tViews.putS(5, 1, oDec.k("tsk_view_alldone"));
            tViews.putI(6, 0, TASK_VIEW_ALL_TBD);
            tViews.putS(6, 1, oDec.k("tsk_view_alltbd"));
        }
        
        pt_oC.putLt("TASKSLIST_VIEWS", tViews);
    }

    /**
     * Sql Query that restrict who can see what
     * @return the WHERE clause for the current view
     */
    private String getSQLQueryRestrictionView() {
        // The default applies to any view id not handled below and matches no rows.
        String sql_restriction = " WHERE 0 ";
        
        switch ( viewId ) {
            case TASK_VIEW_TBD:
                // Status 0 marks an open task: TBD shows open tasks sent to the user, GRP shows
                // those sent to the user's class, OK shows closed tasks sent to the user, and SNT
                // shows every task the user created.
                sql_restriction = " WHERE task_status = 0 AND to_user = " + SQL.qq(pt_oU.getNumericUserId()) + " ";
                break;
            case TASK_VIEW_GRP:
                sql_restriction = " WHERE task_status = 0 AND to_class = " + SQL.qq(pt_oU.getIdClasse()) + " ";
                break;
            case TASK_VIEW_OK:
                sql_restriction = " WHERE task_status != 0 AND to_user = " + SQL.qq(pt_oU.getNumericUserId()) + " ";
                break;
            case TASK_VIEW_SNT:
                sql_restriction = " WHERE sys_user_creazione = " + SQL.qq(pt_oU.getNumericUserId()) + " ";
                break;
            case TASK_VIEW_ALL:
                // "WHERE 1" keeps the later " AND " clauses valid while matching every row.
                sql_restriction = " WHERE 1 ";
                break;
            case TASK_VIEW_ALL_DONE:
                sql_restriction = " WHERE task_status != 0 ";
                break;
            case TASK_VIEW_ALL_TBD:
                sql_restriction = " WHERE task_status = 0 ";
                break;
        }
        
        // Add date restriction to not show futures tasks
        
        if (!showFutureTasks) {
            // Tasks whose valid_from is now or later are hidden unless future tasks were
            // requested.
            sql_restriction += " AND `valid_from` < " + SQL.now() + " ";
        }
        
        return sql_restriction;
    }

    private void initDateDecoratorParameters(ServletContext pContext) throws TechException {
        // Creating decorator for pending or future tasks
        String alertPeriod = FA.props(pContext).getS("default.tasks.alertperiod", "172800");
        
        // The period comes from the default.tasks.alertperiod property, or "172800" when unset,
        // and is stored in TASKSLIST_PERIOD for the page.
        if (this.viewId == TASK_VIEW_OK) alertPeriod = "0"; // if it is done, don't style it!
        
        pt_oC.putS("TASKSLIST_PERIOD", alertPeriod);
    }
}
