/*
 * Runs one page of a database maintenance wizard for each request: doRun loads the session context
 * and the JDBC URI, reads the step number from the request parameter, loads the web.xml path and
 * the application properties, and then runs the work for that step. The steps are database check,
 * backup, update, optimize, AGAW cleanup and end. Each step stores its result table in the context
 * under DBTEST_OperationResult and sets the target page name plus OK/KO and result-page flags that
 * the template reads. Steps 4 and 6 only show a start page; the work itself runs on steps 5 and 7.
 */
package it.garlevan.app.queuemetrics.jdbcTester;

import ch.garlevan.tpf.dbcreator.JdbcUri;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The step constants run from 1 to 8. ReadCurrentStepNumber clamps whatever it parses into that
 * range, so EvaluateCurrentStep's switch always matches a case.
 */
public class dbtestWizard implements TpfProcessorInterface {

    /** Step 1 related constants */
    public static final int STEP_START = 1;
    /** Step 2 related constants */
    public static final int STEP_BACKUP = 2;
    /** Step 3 related constants */
    public static final int STEP_UPDATE = 3;
    /** Step 4 related constants */
    public static final int STEP_OPTIMIZE = 4;
    /** Step 5 related constants */
    public static final int STEP_OPTIMIZE_RESULT = 5;
    /** Step 6 related constants */
    public static final int STEP_CLEANUPAGAW = 6;
    /** Step 7 related constants */
    public static final int STEP_CLEANUPAGAW_RESULT = 7;
    /** Step 8 related constants */
    public static final int STEP_END = 8;
    /** Maximum step number */
    public static final int MAXSTEPNUMBER = STEP_END;

    /**
     * These four fields are refilled from the HTTP session at the start of every doRun, so an
     * instance holds the state of the request it is currently handling.
     */
    private HttpSession session = null;
    private LContext ctx = null;
    private LDecoder decoder = null;
    private LUser user = null;

    /**
     * Holds STEP_START until ReadCurrentStepNumber replaces it with the parsed and clamped step.
     */
    private int currentStepNumber = STEP_START;

    /**
     * xmlFile and props are set by RetrieveApplicationInfo. They must be loaded before
     * EvaluateCurrentStep, because CheckDatabase passes xmlFile on and CleanupAGAWInfo reads
     * props.
     */
    String xmlFile = "";
    LProperties props;
    /**
     * The source URI built from the system files is the one connection string used by every step:
     * the tester, the updater and the AGAW updater.
     */
    String currentJdbcUri = "";

    /* ************************ Run Methods ********************************** */
    /** {@inheritDoc} */
    @Override
    public void doRun(HttpServletRequest req, ServletContext srv, Connection con) throws UserException, OptiLockException,
            TechException {

        session = req.getSession();
        ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        user = (LUser) session.getAttribute("TPF_USER");
        currentJdbcUri = JdbcUri.buildFromSystemFiles(srv).sourceUri;

        // The order matters: the step is read from the context, then the path and properties are
        // loaded, and only then is the step run.
        ReadCurrentStepNumber();
        RetrieveApplicationInfo(srv);
        EvaluateCurrentStep();
    }

    /**
     * Runs the work for the current step and records which page to show. It writes
     * DBTEST_OperationStatus as OK or KO from the step's boolean result and DBTEST_ImAResultPage
     * as YES or NO. Steps with no real work (backup, optimize start, cleanup start, end) always
     * report OK.
     */
    private boolean EvaluateCurrentStep() {
        boolean boResult = false; // Do not know this step
        boolean boResultPage = true; // Is a result page

        switch (currentStepNumber) {
        case STEP_START:
            // First Step - check database
            boResult = CheckDatabase();
            ctx.putS("SYS_DESTINAZIONE", "");
            break;

        case STEP_BACKUP:
            // Second Step - do backup
            boResult = true;
            ctx.putS("SYS_DESTINAZIONE", "backup");
            break;

        case STEP_UPDATE:
            // Third step - update database
            boResult = UpdateDatabase();
            ctx.putS("SYS_DESTINAZIONE", "update");
            break;

        case STEP_OPTIMIZE:
            // Fourth Step - do optimization
            boResult = true;
            // The optimize start page only asks for confirmation. It is flagged as not a result
            // page, and the optimization itself runs on STEP_OPTIMIZE_RESULT.
            boResultPage = false;
            ctx.putS("SYS_DESTINAZIONE", "optimize");
            break;

        case STEP_OPTIMIZE_RESULT:
            // Fifth step - show optimization result
            boResult = OptimizeDatabase();
            ctx.putS("SYS_DESTINAZIONE", "optimizeresult");
            break;

        case STEP_CLEANUPAGAW:
            // Sixth step - begin cleanup agaw step
            boResult = true;
            boResultPage = false;
            ctx.putS("SYS_DESTINAZIONE", "agawcleanup");
            break;

        case STEP_CLEANUPAGAW_RESULT:
            // Seventh Step - do cleanup agaw and show result
            boResult = CleanupAGAWInfo();
            ctx.putS("SYS_DESTINAZIONE", "agawcleanupresult");
            break;

        case STEP_END:
            // Last step: show a confirmation message
            boResult = true;
            ctx.putS("SYS_DESTINAZIONE", "end");
            break;
        } // End Switch

        // Fill the template with the result
        ctx.putS("DBTEST_OperationStatus", boResult ? "OK" : "KO");
        // Both flags are written for every step, so a page never sees a value left over from an
        // earlier step in the same context.
        ctx.putS("DBTEST_ImAResultPage", boResultPage ? "YES" : "NO");
        return boResult;
    }

    /**
     * Parses the step from TPF_XPAR1 by taking the single character right after "StepID_". For
     * example, "StepID_5" gives 5, and "StepID_12" gives 1 because only one digit is read. It
     * returns true only when a number was parsed.
     */
    private boolean ReadCurrentStepNumber() {

        String xpar = "StepID_"; // Search string (supposedly appears only once)

        String tpf_xpar1 = ctx.getS("TPF_XPAR1");

        // If the parameter is empty or has no "StepID_" marker, the code falls through and the
        // wizard starts again at STEP_START.
        if (tpf_xpar1.length() != 0 && tpf_xpar1.indexOf(xpar) != -1) {

            try {
                currentStepNumber = U.cint(Character.toString(tpf_xpar1.charAt(tpf_xpar1.indexOf(xpar) + xpar.length())));
                if (currentStepNumber < STEP_START) {
                    currentStepNumber = STEP_START;
                }
                // A value below 1 becomes STEP_START. A value above MAXSTEPNUMBER becomes
                // STEP_CLEANUPAGAW_RESULT, so 9 is mapped to 7, not to 8.
                if (currentStepNumber > MAXSTEPNUMBER) {
                    currentStepNumber = STEP_CLEANUPAGAW_RESULT;
                }
                return true;
            } catch (NumberFormatException e) {
                // A NumberFormatException from the conversion (for example "StepID_x") also resets
                // the wizard to the first step.
                currentStepNumber = STEP_START;
                return false;
            }
        }

        currentStepNumber = STEP_START;
        return false;
    }

    private boolean CheckDatabase() {
        jdbcTester myTester = new jdbcTester();
        // A fresh tester is created on each call, so its error flag and result table belong only
        // to this check.
        LTable ltTemp = myTester.testJdbcConn(xmlFile, currentJdbcUri);
        boolean boResult = !myTester.getLastError();
        // The tester's rows are stored newest first. The failing check, which is always the last
        // row written, therefore appears at the top.
        ctx.putLt("DBTEST_OperationResult", reverse(ltTemp));
        return boResult;
    }

    private boolean OptimizeDatabase() {
        boolean boResult = false;
        LTable ltTemp = null;

        try {
            dbUpdater dup = new dbUpdater();
            dup.setJdbcUri(currentJdbcUri);
            ltTemp = dup.doOptimize();
            // Optimization counts as successful whenever doOptimize returns without a
            // TechException; the contents of its rows are not checked.
            boResult = true;
        } catch (TechException e) {
            ltTemp = new LTable();
            ltTemp.putS(0, 1, "Exception occurred during database optimizing process");
            ltTemp.putS(0, 1, "Java Error: " + e.toString());
        }

        ctx.putLt("DBTEST_OperationResult", ltTemp);
        return boResult;
    }

    private boolean UpdateDatabase() {
        boolean boResult = false;
        LTable ltTemp = null;

        try {
            dbUpdater dup = new dbUpdater();
            dup.setJdbcUri(currentJdbcUri);
            ltTemp = dup.doUpdate();
            // Unlike optimization, an update succeeds only if every row of the updater's table
            // reports Ok, as decided by allResultsOk.
            boResult = allResultsOk(ltTemp);
        } catch (TechException e) {
            ltTemp = new LTable();
            ltTemp.putS(0, 1, "Exception occurred during database updater process");
            ltTemp.putS(0, 1, "Java Error: " + e.toString());
        }

        ctx.putLt("DBTEST_OperationResult", ltTemp);
        return boResult;
    }

    /**
     * Copies rows from the last index down to 0. For example, rows [A, B, C] become [C, B, A]. An
     * empty table gives an empty table.
     */
    private LTable reverse(LTable ltSource) {
        LTable ltDest = new LTable();
        for (int num = ltSource.numRows() - 1; num >= 0; num--) {
            ltDest.addLtRow(ltSource, num);
        }
        return ltDest;
    }

    private boolean CleanupAGAWInfo() {
        boolean boResult = true;

        try {
            dbAGAWUpdater agawUpd = new dbAGAWUpdater(currentJdbcUri);

            // The three limits come from the application properties and default to 30, 30 and 1440
            // when a key is absent. U.cint turns them into the ints that cleanupAgaw receives.
            int daysAgawRun = U.cint(props.getS("dbmaint.agaw_oldestRun", "30"));
            int daysAgawLog = U.cint(props.getS("dbmaint.agaw_oldestLog", "30"));
            int daysAgawBroadcast = U.cint(props.getS("dbmaint.agaw_oldestBroadcast", "1440"));
            // Cleanup data, then optimize!!!
            LTable ltTemp = agawUpd.cleanupAgaw(daysAgawRun, daysAgawLog, daysAgawBroadcast);
            // The optimize rows are appended after the cleanup rows, so the page lists cleanup
            // results first and optimization results second.
            ltTemp.concat(agawUpd.optimizeAgaw());

            ctx.putLt("DBTEST_OperationResult", ltTemp);

        } catch (TechException te) {
            boResult = false;
        }

        return boResult;
    }

    private void RetrieveApplicationInfo(ServletContext srv) throws TechException {
        // The real file-system path of WEB-INF/web.xml is resolved through the servlet context. It
        // is handed to the tester as its XML file argument.
        xmlFile = srv.getRealPath("WEB-INF/web.xml");
        props = FA.props(srv);
    }

    /**
     * Returns true only if column index 2 of every row equals "Ok", ignoring case, and stops at
     * the first row that does not. An empty table counts as all OK.
     */
    private boolean allResultsOk(LTable ltTemp) {
        // Loop through the records of the result table and examine if the third
        // column holds only "Ok" for each row.
        boolean boResult = true;
        for (int numRecord = 0; numRecord < ltTemp.numRows(); numRecord++) {

            if (!ltTemp.getS(numRecord, 2).equalsIgnoreCase("Ok")) {
                boResult = false;
                return boResult;
            }
        }

        return boResult;
    }

}
