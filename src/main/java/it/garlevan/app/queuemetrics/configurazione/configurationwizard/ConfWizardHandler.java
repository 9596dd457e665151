/*
 * Drives a multi-step web wizard that reads agents, queues and agent users from a chosen
 * configuration source and writes the selected ones into the agenti_noti, arch_users and
 * code_possibili tables. Each request enters through doRun, which pulls the session context, the
 * current user and the SourceInfo kept in the context by the previous step, reads the step number
 * from TPF_XPAR1 and dispatches to one handler. Show handlers fill CONFWIZ_PageContents plus a
 * checkbox set for the page, and the next Get handler reads the CONFWIZ_UserAnswer checkboxes
 * back, by array index, into flags on the shared AgentInfo and QueueInfo objects. ShowSummary and
 * ExecuteSummary act on those flags, and the auto-configuration step chains the same handlers with
 * no user input in between.
 */
package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LChecks;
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
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

// Costanti usate nel wizard di configurazione
public class ConfWizardHandler implements TpfProcessorInterface {

    /**
     * Numero di step per la configurazione automatica
     */
    public final static int STEP_START = 0;
    /**
     * Steps run in this order across requests: start form, source validation, agent selection,
     * user selection, queue selection, summary and execution. STEP_AUTOCONFIG runs the whole chain
     * in one request.
     */
    public final static int STEP_VALIDATESOURCE = 1;
    public final static int STEP_SELECTAGENTS = 2;
    public final static int STEP_SELECTUSERS = 3;
    public final static int STEP_SELECTQUEUES = 4;
    public final static int STEP_SHOWSUMMARY = 5;
    public final static int STEP_SHOWRESULTS = 6;
    public final static int STEP_AUTOCONFIG = 7;
    /**
     * Upper bound used when clamping the parsed step; it equals STEP_AUTOCONFIG, so every defined
     * step is reachable.
     */
    public final static int MAXSTEPNUMBER = 7;

    /**
     * These values are the row indexes of the parser table built in Start and the numbers parsed
     * from CONFWIZ_Parsers in ValidateSource, so they must stay dense from 0 upward.
     */
    public final static int SOURCETYPE_FILE = 0;
    public final static int SOURCETYPE_AMI_SINGLE = 1;
    public final static int SOURCETYPE_AMI_CLUSTER = 2;
    public final static int SOURCETYPE_REALTIME = 3;
    public final static int SOURCETYPE_QUEUELOG = 4;

    // Indici di colonna nella tabella HTML dei risultati
    public final static int TBLRES_PROGRESSIVE_ID = 0;
    /**
     * Agent page columns; column 0 holds the agent's array index, which is also the checkbox key
     * read back by the Get methods.
     */
    public final static int TBLRES_AGENT_CODE = 1;
    public final static int TBLRES_AGENT_PWD = 2;
    public final static int TBLRES_AGENT_NAME = 3;
    public final static int TBLRES_AGENT_SERVER = 4;

    /**
     * Queue page columns reuse indexes 1 to 3 of the agent layout, with column 0 again holding the
     * array index.
     */
    public final static int TBLRES_QUEUE_NAME = 1;
    public final static int TBLRES_QUEUE_WRAPUP = 2;
    public final static int TBLRES_QUEUE_SERVER = 3;

    /**
     * Summary and result table columns; queue rows leave TBLRES_SUMMARY_ID empty.
     */
    public final static int TBLRES_SUMMARY_OPERATION = 0;
    public final static int TBLRES_SUMMARY_TYPE = 1;
    public final static int TBLRES_SUMMARY_ID = 2;
    public final static int TBLRES_SUMMARY_NAME = 3;
    public final static int TBLRES_SUMMARY_SERVER = 4;
    /**
     * Filled only by ExecuteSummary, with "Ok" first and overwritten by a failure text when the
     * database call throws.
     */
    public final static int TBLRES_SUMMARY_OPRESULT = 5;

    // ----------------------------------------------------------------------
    // Variabili di classe
    // ----------------------------------------------------------------------

    /**
     * Object holding configuration information
     */
    private SourceInfo sourceInfo = null;

    /**
     * The step that must be processed in this iteration.
     */
    private int currentStepNumber = STEP_START;

    /**
     * TPF oggetti correnti
     */
    private HttpSession session = null;
    /**
     * Session-scoped helpers read again on every doRun; oC is both the input form data and the
     * output area for the page.
     */
    private LContext oC = null;
    private LDecoder oDec = null;
    private LUser oU = null;
    private LProperties props = null;
    /**
     * Connection passed in by the caller for each request and used for every query and write here;
     * it is not opened or closed in this class.
     */
    private Connection connection = null;
    private HttpServletRequest request = null;
    private ServletContext context = null;

    // ----------------------------------------------------------------------
    // Implementazione interfaccia TpfProcessorInterface
    // ----------------------------------------------------------------------
    @Override
    public void doRun(HttpServletRequest paramRequest, ServletContext paramContext,
            Connection paramConnection) throws TechException, UserException {
        // Eseguo l'elaborazione

        this.request = paramRequest;
        // Request and servlet context are kept only for the log calls in the error paths.
        this.context = paramContext;

        session = paramRequest.getSession();
        // The three session attributes must already exist; oC is dereferenced right away, so a
        // missing context fails before any step runs.
        oC = (LContext) session.getAttribute("TPF_CONTESTO");
        oDec = (LDecoder) session.getAttribute("TPF_DECODER");
        oU = (LUser) session.getAttribute("TPF_USER");
        // May be null before ValidateSource has run once; steps after validation dereference it
        // without a null check.
        sourceInfo = (SourceInfo) oC.get("CONFWIZ_ConfigurationInfo");
        connection = paramConnection;

        // Inizializzazione di configuration settings
        LoadDefaults(paramContext);

        // Handling wizard step
        ReadCurrentStepNumber();
        // Properties must be loaded before the step handlers run, because Start and ValidateSource
        // read defaults from props.
        HandleWizardStep();
    }

    /**
     * =============================================================================
     * Description: Leggo un intero dalla stringa di input
     *
     * Note: Suppongo che XPAR1 contenga StepID_[STEPNUMBER] dove [STEPNUMBER] è
     * una singola cifra compresa in [0-MAXSTEPNUMBER]
     * =============================================================================
     */
    private boolean ReadCurrentStepNumber() {
        // Marker that prefixes the step digit in TPF_XPAR1.
        final String marker = "StepID_";
        String xpar1 = oC.getS("TPF_XPAR1");

        // With no parameter or no marker the wizard restarts at the first step and the method
        // reports false, which doRun ignores.
        if (xpar1.length() == 0 || xpar1.indexOf(marker) == -1) {
            currentStepNumber = STEP_START;
            return false;
        }

        try {
            // Leggo il carattere subito dopo il primo marker
            int itmpc = xpar1.charAt(xpar1.indexOf(marker) + marker.length());
            currentStepNumber = U.cint(Character.toString((char) itmpc));
            // Clamps the parsed value: below 0 falls back to the start, above MAXSTEPNUMBER goes
            // to the execution step, so a digit 8 or 9 becomes STEP_SHOWRESULTS (6).
            if (currentStepNumber < 0) {
                currentStepNumber = STEP_START;
            }
            if (currentStepNumber > MAXSTEPNUMBER) {
                currentStepNumber = STEP_SHOWRESULTS;
            }
            return true;
        } catch (NumberFormatException e) {
            // A non-numeric character after the marker is logged and treated as a restart at the
            // first step.
            U.log(request, context, "Invalid step number specified on "
                    + this.getClass().getName());
            currentStepNumber = STEP_START;
            return false;
        }

    }

    /**
     * Runs the handler for currentStepNumber and then publishes the outcome; a UserException from
     * a selection reader propagates out before the status keys and the SourceInfo are written
     * back.
     */
    public void HandleWizardStep() throws UserException, TechException {
        // Stays false for the summary and execution steps, whose handlers are not read here, so
        // their status below is written as KO.
        boolean opResult = false;
        boolean isResultPage = false;

        // SYS_DESTINAZIONE will be modified by operations to send user to specific
        // pages
        oC.putS("SYS_DESTINAZIONE", "default");

        switch (currentStepNumber) {
            case STEP_START:
                opResult = Start();
                break;

            // Only this step marks the page as a result page, so the view can show
            // CONFWIZ_ResultPageContents on failure.
            case STEP_VALIDATESOURCE:
                isResultPage = true;
                opResult = ValidateSource();
                break;

            case STEP_SELECTAGENTS:
                // A source with no agents skips the agent and user pages and goes straight to
                // queues; the destination is set to queues whether or not that listing succeeded.
                if (sourceInfo.getAgentsInfo() == null
                        || sourceInfo.getAgentsInfo().getAgents() == null ||
                        sourceInfo.getAgentsInfo().getAgents().length == 0) {
                    opResult = ShowQueuesInfo();
                    oC.putS("SYS_DESTINAZIONE", "queues");
                } else {
                    // The destination stays "default" when the agent listing fails, so the page
                    // falls back instead of showing a partial list.
                    opResult = ShowAgentsInfo();
                    if (opResult) {
                        oC.putS("SYS_DESTINAZIONE", "agents");
                    }
                }
                break;

            case STEP_SELECTUSERS:
                // Reads the agent checkboxes first; zero checked agents, or a failure while
                // reading them, skips the user page because ShowUsersInfo lists only agents
                // flagged for adding.
                if (this.GetSelectedAgents() > 0) {
                    opResult = this.ShowUsersInfo();
                    if (opResult) {
                        oC.putS("SYS_DESTINAZIONE", "users");
                    }
                } else {
                    // Skip this step altogether
                    opResult = this.ShowQueuesInfo();
                    // Set regardless of opResult, like the no-agents branch above.
                    oC.putS("SYS_DESTINAZIONE", "queues");
                }
                break;

            case STEP_SELECTQUEUES:
                // User selection must be stored before listing queues, since ShowQueuesInfo
                // pre-checks any queue that has a member flagged as agent or user.
                this.GetSelectedUsers();
                opResult = this.ShowQueuesInfo();
                if (opResult) {
                    oC.putS("SYS_DESTINAZIONE", "queues");
                }
                break;

            case STEP_SHOWSUMMARY:
                // Queue selection is stored before building the summary, which lists only flagged
                // items; a duplicate-name UserException stops here before the summary is built.
                this.GetSelectedQueues();
                this.ShowSummary();
                oC.putS("SYS_DESTINAZIONE", "summary");
                break;

            case STEP_SHOWRESULTS:
                // Performs the database writes; the result table carries a per-row outcome, so the
                // step's own status is not used.
                this.ExecuteSummary();
                oC.putS("SYS_DESTINAZIONE", "end");
                break;

            case STEP_AUTOCONFIG:
                // Runs the chain in one request; the destination stays "default", and opResult
                // reports whether every stage up to execution passed.
                opResult = this.HandleAutoConfiguration();
                break;

            default:
                break;
        }

        // Impostare il risultato delle operazioni sul context
        oC.putS("CONFWIZ_OperationStatus", (opResult) ? "OK" : "KO");
        // Values are the strings OK/KO and YES/NO that the view compares against.
        oC.putS("CONFWIZ_ImAResultPage", (isResultPage) ? "YES" : "NO"); // solo STEP_VALIDATESOURCE
        // E ritornare informazioni sulla configurazione in corso al context
        oC.put("CONFWIZ_ConfigurationInfo", sourceInfo);
    }

    // ----------------------------------------------------------------------
    // Rotine di gestione di ciascun step
    // ----------------------------------------------------------------------

    /**
     * =============================================================================
     * Description: Carica tutti i parametri di default nel CONTEXT
     * =============================================================================
     */
    private void LoadDefaults(ServletContext paramContext) throws TechException {
        // Load current properties
        props = FA.props(paramContext);
    }

    /**
     * Prepares the first form: the list of source types and the pre-filled paths, driver and URI.
     * Each default comes from the context if the user already submitted one, else from properties,
     * else from a fixed value; it always returns true.
     */
    private boolean Start() {
        // Ottengo informazioni sui parametri di default

        // Popolare il context
        LTable tblAvailableParsers = new LTable();
        // Row index is the source type, column 0 its label and column 1 the numeric id sent back
        // as CONFWIZ_Parsers.
        tblAvailableParsers.putS(SOURCETYPE_FILE, 0, "File");
        tblAvailableParsers.putI(SOURCETYPE_FILE, 1, SOURCETYPE_FILE);

        tblAvailableParsers.putS(SOURCETYPE_AMI_SINGLE, 0, "Single Machine AMI");
        tblAvailableParsers.putI(SOURCETYPE_AMI_SINGLE, 1, SOURCETYPE_AMI_SINGLE);

        tblAvailableParsers.putS(SOURCETYPE_AMI_CLUSTER, 0, "Cluster AMI");
        tblAvailableParsers.putI(SOURCETYPE_AMI_CLUSTER, 1, SOURCETYPE_AMI_CLUSTER);

        tblAvailableParsers.putS(SOURCETYPE_REALTIME, 0, "Asterisk Realtime");
        tblAvailableParsers.putI(SOURCETYPE_REALTIME, 1, SOURCETYPE_REALTIME);

        tblAvailableParsers.putS(SOURCETYPE_QUEUELOG, 0, "Queue Log File");
        tblAvailableParsers.putI(SOURCETYPE_QUEUELOG, 1, SOURCETYPE_QUEUELOG);

        // Per riprendere valori da ultima configurazione usata. La precedenza è:
        // 1 - ultima configurazione usata (context)
        // 2 - valore nelle properties o default fisso
        String tmp = oC.getS("CONFWIZ_defaultType");
        // Any source name that does not match the four codes below, including "file", selects
        // SOURCETYPE_FILE (0); for example "AMIC" matches case-insensitively and gives 2.
        int stype = 0;
        // An empty context value counts as unset, so a cleared field falls back to the property or
        // the fixed default.
        tmp = tmp.length() != 0 ? tmp : props.getS("default.autoconf.source", "file");
        if (tmp.equalsIgnoreCase("ami")) {
            stype = SOURCETYPE_AMI_SINGLE;
        } else if (tmp.equalsIgnoreCase("amic")) {
            stype = SOURCETYPE_AMI_CLUSTER;
        } else if (tmp.equalsIgnoreCase("rtdb")) {
            stype = SOURCETYPE_REALTIME;
        } else if (tmp.equalsIgnoreCase("quef")) {
            stype = SOURCETYPE_QUEUELOG;
        }

        tmp = oC.getS("CONFWIZ_fileAgents");
        String fa = tmp.length() != 0 ? tmp : props.getS("default.autoconf.fileagents",
                "/etc/asterisk/agents.conf");

        tmp = oC.getS("CONFWIZ_fileQueues");
        String fq = tmp.length() != 0 ? tmp : props.getS("default.autoconf.filequeues",
                "/etc/asterisk/queues.conf");

        tmp = oC.getS("CONFWIZ_fileUsers");
        String fu = tmp.length() != 0 ? tmp : props.getS("default.autoconf.fileusers",
                "/etc/asterisk/users.conf");

        tmp = oC.getS("CONFWIZ_queueLog");
        String ql = tmp.length() != 0 ? tmp : props.getS("default.autoconf.filequeuelog",
                "/var/log/asterisk/queue_log");

        tmp = oC.getS("CONFWIZ_jdbcUri");
        // Unlike the other fields, the realtime URI has no fixed fallback here.
        String du = tmp.length() != 0 ? tmp : props.getS("default.autoconf.realtimeuri");

        tmp = oC.getS("CONFWIZ_jdbcDriver");
        String dd = tmp.length() != 0 ? tmp : props.getS("default.autoconf.realtimedrv",
                "com.mysql.jdbc.Driver");

        // Popolare il context
        oC.putLt("CONFWIZ_availableParsers", tblAvailableParsers);
        // Stored as an int, while the lookup above reads it with getS and compares it with the
        // source codes.
        oC.putI("CONFWIZ_defaultType", stype);
        oC.putS("CONFWIZ_fileAgents", fa);
        oC.putS("CONFWIZ_fileQueues", fq);
        oC.putS("CONFWIZ_fileUsers", fu);
        oC.putS("CONFWIZ_queueLog", ql);
        oC.putS("CONFWIZ_jdbcUri", du);
        oC.putS("CONFWIZ_jdbcDriver", dd);
        return true;
    }

    private boolean ValidateSource() {
        // Get information off the user input
        int sourceType = U.cint(oC.getS("CONFWIZ_Parsers"));
        // Stays empty when the source type matches no case, and is then passed to InitReader as it
        // is.
        String readerInit = "";

        switch (sourceType) {
            case SOURCETYPE_FILE:
                // For files the three paths come straight from the submitted form, not from
                // properties.
                String agentsFile = oC.getS("CONFWIZ_fileAgents");
                String queuesFile = oC.getS("CONFWIZ_fileQueues");
                String usersFile = oC.getS("CONFWIZ_fileUsers");

                // file:agents,queues,users ("empty" se agents o users mancano)
                if (agentsFile.length() == 0) {
                    agentsFile = "empty";
                }
                if (usersFile.length() == 0) {
                    usersFile = "empty";
                }
                // Example: agents empty, queues "/q.conf", users "/u.conf" gives
                // "file:empty,/q.conf,/u.conf"; an empty queues path is passed through empty.
                readerInit = "file:" + agentsFile + "," + queuesFile + "," + usersFile;
                break;

            // Single-machine source uses the callfile.dir property, even when empty, and the fixed
            // label "Single".
            case SOURCETYPE_AMI_SINGLE:
                // Ottenere le informazioni di configurazione da properties
                // Patterns:
                // amis:[callfile.dir],Single
                readerInit = "amis:" + props.getS("callfile.dir", "") + "," + "Single";
                break;

            case SOURCETYPE_AMI_CLUSTER:
                // Ottenere le informazioni di configurazione da properties
                String clusterHosts[] = props.getS("cluster.servers", "").split("\\|");
                // Builds "password,serverid," for each host listed in cluster.servers with "|"
                // separators, each name trimmed before it is used as the property key.
                int itmp1 = 0;

                StringBuffer tmp = new StringBuffer(clusterHosts.length);
                for (itmp1 = 0; itmp1 < clusterHosts.length; itmp1++) {
                    clusterHosts[itmp1] = clusterHosts[itmp1].trim();
                    // Example: cluster.servers "a | b" with cluster.a.manager "pa" and
                    // cluster.b.manager "pb" builds "pa,a,pb,b,", and the trailing comma is cut
                    // below, giving "amic:pa,a,pb,b".
                    tmp.append(props.getS("cluster." + clusterHosts[itmp1] + ".manager", "") + "," + // password
                            clusterHosts[itmp1] + "," // server id
                            );
                }

                // Drops the last character, which is always the trailing comma appended by the
                // loop whenever at least one host entry exists.
                if (tmp.length() > 0) {
                    readerInit = "amic:" + tmp.substring(0, tmp.length() - 1);
                }
                break;

            case SOURCETYPE_REALTIME:
                // Realtime source reads driver and URI from the submitted form, in that order.
                readerInit = "rtdb:" + oC.getS("CONFWIZ_jdbcDriver") + "," + oC.getS("CONFWIZ_jdbcUri");
                break;

            case SOURCETYPE_QUEUELOG:
                readerInit = "quef:" + oC.getS("CONFWIZ_queueLog");
                break;

            default:
                break;
        }

        // Initialize reader
        boolean readerOK = false; // reader non inizializzato
        try {
            // A fresh SourceInfo replaces any earlier one, so flags and selections from a previous
            // pass are discarded when the source is validated again.
            sourceInfo = new SourceInfo();
            readerOK = sourceInfo.InitReader(readerInit, props);
        } catch (TechException e) {
            // A reader setup error becomes a one-cell result table holding the exception text, and
            // the step fails.
            LTable tbl = new LTable();
            tbl.putS(0, 0, e.toString());
            oC.putLt("CONFWIZ_ResultPageContents", tbl);
            return false;
        }

        // Validation source
        if (!readerOK) {
            // Something went wrong - get out
            LTable tbl = new LTable();
            // When the reader reports failure the result table gets a message only if no queues
            // were read; otherwise it is stored empty.
            if (sourceInfo.getQueuesInfo() == null
                    || sourceInfo.getQueuesInfo().getQueues() == null
                    || sourceInfo.getQueuesInfo().getQueues().length == 0) {
                tbl.putS(tbl.numRows(), 0,
                        "No queues found. Check your datasource validity");
            }

            oC.putLt("CONFWIZ_ResultPageContents", tbl);
        }

        // True only when InitReader succeeded; HandleWizardStep turns this into the OK or KO
        // status.
        return readerOK;

    }

    /**
     * Lists every agent read from the source and pre-checks the ones whose "Agent/" code is not
     * yet in agenti_noti. The index i is the checkbox key and row id that GetSelectedAgents reads
     * back, so the array order must not change between the two requests.
     */
    private boolean ShowAgentsInfo() {
        try {
            // Any exception, including a missing agents holder or a failed query, is caught below,
            // logged, and turns into false.
            AgentInfo agentsList[] = sourceInfo.getAgentsInfo().getAgents();
            LTable tbl = new LTable();
            LChecks chk = new LChecks();
            for (int i = 0; i < agentsList.length; i++) {
                AgentInfo agent = agentsList[i];
                String agtCode = agent.getCode();
                String agtPassw = agent.getPassword();
                String agtName = agent.getFullName();
                String agtServer = agent.getServer();

                // Add table contents
                tbl.putS(i, TBLRES_PROGRESSIVE_ID, Integer.toString(i));
                // Rows are written at the array index, so the table has one row per agent in
                // source order.
                tbl.putS(i, TBLRES_AGENT_CODE, agtCode);
                tbl.putS(i, TBLRES_AGENT_PWD, agtPassw);
                tbl.putS(i, TBLRES_AGENT_NAME, agtName);
                tbl.putS(i, TBLRES_AGENT_SERVER, agtServer);

                // Check element as selected
                // Check if agent already exists on agenti_noti
                String query = "SELECT COUNT(*) FROM agenti_noti WHERE nome_agente='" + SQL.quoteString("Agent/" + agtCode) + "'";
                // Codes are stored in the database with the "Agent/" prefix, so the lookup adds it
                // before quoting.
                int numElem = U.cint(SQL.selectScalare(connection, query));
                // New agents start checked and flagged for adding; existing ones start unchecked
                // but keep their optilock for a later update.
                if (numElem == 0) {
                    // Set flag if we must add this agent
                    agent.setToBeAddedAsAgent(true);

                    // Check the agent as selected
                    chk.check(Integer.toString(i));
                } else {
                    // Set flag if we must add this agent
                    agent.setToBeAddedAsAgent(false);

                    // Otherwise, uncheck the agent
                    chk.uncheck(Integer.toString(i));

                    // Get the optiLock for given agent
                    String qstring = "SELECT sys_optilock FROM agenti_noti WHERE nome_agente='"
                            + SQL.quoteString("Agent/" + agtCode) + "'";
                    // Stored optilock is passed to SQL.updateSql in ExecuteSummary with the update
                    // query.
                    int optil = U.cint(SQL.selectScalare(connection, qstring));
                    // Store it in the agent object
                    agent.setAgentOptiLock(optil);
                }

            }

            // Popolare il context
            oC.putLt("CONFWIZ_PageContents", tbl);
            // Page table and checkbox set use fixed keys that the view and the next step share.
            oC.putLc("CONFWIZ_PageContentsChecks", chk);

            return true;
        } catch (Exception e) {
            U.log(request, context, "Exception " + e.toString() + " found on "
                    + this.getClass().getName());
            return false;
        }
    }

    /**
     * Copies the agent checkboxes back onto the AgentInfo flags and returns how many were checked.
     * Checked agents sharing a code make it throw a UserException after all flags are set; any
     * other failure is logged and returns 0, which makes the caller skip the user page.
     */
    private int GetSelectedAgents() throws UserException {
        // Verify user selection and store it onto SourceInfo
        int done = 0;
        // Will contain selected agent codes
        TreeSet<String> codesList = new TreeSet<String>();
        // Will contain all agent codes that are being selected more than once

        TreeSet<String> invalidCodes = new TreeSet<String>();

        try {
            // The agent array must be the same one listed by ShowAgentsInfo, because checkbox keys
            // are array indexes.
            AgentInfo agentsList[] = sourceInfo.getAgentsInfo().getAgents();

            // Read user input data
            LChecks checksList = oC.getLc("CONFWIZ_UserAnswer");

            // Every agent is visited, so unchecked ones are explicitly reset to not-to-be-added.
            for (int i = 0; i < agentsList.length; i++) {
                AgentInfo agent = agentsList[i];

                if (checksList.isChecked(Integer.toString(i))) {
                    // A checked element - verify code name and set it onto object
                    String agentCode = agent.getCode();
                    agent.setToBeAddedAsAgent(true);

                    // Only checked agents take part in the duplicate check; a code listed twice
                    // but checked once passes.
                    if (!codesList.contains(agentCode)) {
                        codesList.add(agentCode);
                    } else {
                        invalidCodes.add(agentCode);
                    }
                    // Duplicates are still counted: two checked agents with code 101 give done = 2
                    // and invalidCodes {101}.
                    done++;
                } else {
                    // Agent not selected
                    agent.setToBeAddedAsAgent(false);
                }
            }
        } catch (Exception e) {
            U.log(request, context, "Exception " + e.toString() + " found on "
                    + this.getClass().getName());
            return 0;

        }

        // Message lists the duplicate codes in sorted order, each followed by ", ", for example
        // "...Affected IDs are: 101, 205, ".
        if (invalidCodes.size() != 0) {
            // Throw user exception if we selected more than one code equal
            String toThrow = "More than one item with equal code ID were selected. Please check your selection."
                    + " Affected IDs are: ";
            StringBuffer addstr = new StringBuffer();
            for (Iterator<String> iterator = invalidCodes.iterator();
                    iterator.hasNext();) {
                String tmp = iterator.next().toString() + ", ";
                addstr.append(tmp);
            }

            toThrow = toThrow + addstr.toString();
            throw new UserException(toThrow);
        }
        // Number of checked agents, including duplicates, when no duplicates were found.
        return done;
    }

    /**
     * Lists only agents flagged to be added as agents and pre-checks those whose "Agent/" login is
     * not in arch_users. Table rows are packed, but the id column and the checkbox key keep the
     * agent's original array index so GetSelectedUsers can match them.
     */
    private boolean ShowUsersInfo() {
        try {
            AgentInfo agentsList[] = sourceInfo.getAgentsInfo().getAgents();
            LTable tbl = new LTable();
            LChecks chk = new LChecks();
            for (int i = 0; i < agentsList.length; i++) {
                AgentInfo agent = agentsList[i];
                // Agents not flagged for adding are left out of the page and therefore come back
                // unchecked.
                if (agent.getToBeAddedAsAgent()) {
                    String agtCode = agent.getCode();
                    String agtPassw = agent.getPassword();
                    String agtName = agent.getFullName();
                    String agtServer = agent.getServer();

                    // Add table contents
                    int j = tbl.numRows();
                    // Example: if only agents 0 and 2 are flagged, rows 0 and 1 carry ids "0" and
                    // "2", and the checkbox keys are "0" and "2".
                    tbl.putS(j, TBLRES_PROGRESSIVE_ID, Integer.toString(i));
                    tbl.putS(j, TBLRES_AGENT_CODE, agtCode);
                    tbl.putS(j, TBLRES_AGENT_PWD, agtPassw);
                    tbl.putS(j, TBLRES_AGENT_NAME, agtName);
                    tbl.putS(j, TBLRES_AGENT_SERVER, agtServer);

                    // Check element as selected
                    // Check if user already exists on arch_users
                    String query = "SELECT COUNT(*) FROM arch_users WHERE login='" + SQL.quoteString("Agent/" + agtCode) + "'";
                    // Same lookup rule as for agents: login is the code with the "Agent/" prefix.
                    int numElem = U.cint(SQL.selectScalare(connection, query));
                    // New logins start checked and flagged; existing ones start unchecked and keep
                    // their optilock for an update.
                    if (numElem == 0) {
                        // Set flag if we must add this user
                        agent.setToBeAddedAsUser(true);

                        // Check the agent as selected
                        chk.check(Integer.toString(i));
                    } else {
                        // Set flag if we must add this user
                        agent.setToBeAddedAsUser(false);

                        // Otherwise, uncheck the agent
                        chk.uncheck(Integer.toString(i));

                        // Get the optiLock for given user
                        String qstring = "SELECT sys_optilock FROM arch_users WHERE login='"
                                + SQL.quoteString("Agent/" + agtCode) + "'";
                        int optil = U.cint(SQL.selectScalare(connection, qstring));
                        // Store it in the agent object
                        agent.setUserOptiLock(optil);
                    }

                }
            }
            // Popolare il context
            oC.putLt("CONFWIZ_PageContents", tbl);
            oC.putLc("CONFWIZ_PageContentsChecks", chk);

            return true;
        } catch (TechException e) {
            // Only TechException is caught here; other runtime errors propagate to the caller.
            U.log(request, context, "Exception " + e.toString() + " found on "
                    + this.getClass().getName());
            return false;
        }
    }

    /**
     * Mirror of GetSelectedAgents for the user flag, reading the same CONFWIZ_UserAnswer key from
     * the user page; the count it returns is not used by the queue step.
     */
    private int GetSelectedUsers() throws UserException {
        // Verify user selection and store it onto SourceInfo
        int done = 0;
        // Will contain selected agent codes
        TreeSet<String> codesList = new TreeSet<String>();
        // Will contain all agent codes that are being selected more than once

        TreeSet<String> invalidCodes = new TreeSet<String>();

        try {
            AgentInfo agentsList[] = sourceInfo.getAgentsInfo().getAgents();

            // Read user input data
            LChecks checksList = oC.getLc("CONFWIZ_UserAnswer");

            for (int i = 0; i < agentsList.length; i++) {
                AgentInfo agent = agentsList[i];
                // Agents that were not on the user page have no checkbox there, so they come back
                // unchecked and are reset to not-to-be-added as users.
                if (checksList.isChecked(Integer.toString(i))) {
                    // A checked element - verify code name and set it onto object
                    String agentCode = agent.getCode();
                    // Flag is set before the duplicate check, so it stays set even when the
                    // exception below is thrown.
                    agent.setToBeAddedAsUser(true);

                    if (!codesList.contains(agentCode)) {
                        codesList.add(agentCode);
                    } else {
                        invalidCodes.add(agentCode);
                    }
                    done++;
                } else {
                    // User not selected
                    agent.setToBeAddedAsUser(false);
                }
            }
        } catch (Exception e) {
            U.log(request, context, "Exception " + e.toString() + " found on "
                    + this.getClass().getName());
            // On failure the queue page is still shown, with whatever user flags were set before
            // the error.
            return 0;

        }

        // Same message format as for agents, listing duplicate codes sorted and comma-terminated.
        if (invalidCodes.size() != 0) {
            // Throw user exception if we selected more than one code equal
            String toThrow = "More than one item with equal code ID were selected. Please check your selection."
                    + " Affected IDs are: ";
            StringBuffer addstr = new StringBuffer();
            for (Iterator<String> iterator = invalidCodes.iterator();
                    iterator.hasNext();) {
                String tmp = iterator.next().toString() + ", ";
                addstr.append(tmp);
            }

            toThrow = toThrow + addstr.toString();
            throw new UserException(toThrow);
        }
        return done;
    }

    /**
     * Lists every queue, pre-checking those that are new or that have a member flagged to be added
     * as agent or user. For queues already in code_possibili it loads the stored member and
     * spill-off lists and the optilock, which ExecuteSummary needs for an update.
     */
    private boolean ShowQueuesInfo() {
        try {
            QueueInfo queueList[] = sourceInfo.getQueuesInfo().getQueues();
            LTable tbl = new LTable();
            LChecks chk = new LChecks();
            for (int i = 0; i < queueList.length; i++) {
                QueueInfo queue = queueList[i];
                String queName = queue.getFullName();
                String queWrapUp = queue.getWrapUpTime();
                String queServer = queue.getServer();

                // Add table contents
                tbl.putS(i, TBLRES_PROGRESSIVE_ID, Integer.toString(i));
                tbl.putS(i, TBLRES_QUEUE_NAME, queName);
                tbl.putS(i, TBLRES_QUEUE_WRAPUP, queWrapUp);
                tbl.putS(i, TBLRES_QUEUE_SERVER, queServer);

                // Check element as selected
                // Check if core already exists on CODE_POSSIBILI
                String query = "SELECT COUNT(*) FROM code_possibili WHERE composizione_coda='" + SQL.quoteString(queName) + "'";
                // Count is kept as a string and converted twice below, once for the check decision
                // and once for loading stored data.
                String numAlreadyPresentStr = SQL.selectScalare(connection, query);
                // Check whether any queue member is being added as agent or user
                boolean isChanged = IsQueueToBeUpdated(queue);
                // Example: a queue already stored once with no flagged member starts unchecked;
                // the same queue with one member flagged as a new user starts checked for
                // re-adding.
                if (U.cint(numAlreadyPresentStr) != 0 && !isChanged) {
                    // Seems that core already exists and is not changed - don't check it
                    queue.setToBeAdded(false);
                    // Uncheck the queue
                    chk.uncheck(Integer.toString(i));
                } else {
                    // Seems that core does not exists or should be re-added (it changed) -
                    // check it
                    queue.setToBeAdded(true);
                    // Check the queue
                    chk.check(Integer.toString(i));
                }

                // Get the optiLock for given CORE
                if (U.cint(numAlreadyPresentStr) != 0) {
                    // Loaded for every stored queue, checked or not, so a later user selection can
                    // still update it with the right lock.
                    String qstring
                            = "SELECT agenti_membri, agenti_spilloff_1, agenti_spilloff_2, sys_optilock FROM code_possibili WHERE "
                            + "composizione_coda='" + SQL.quoteString(queName) + "'";
                    // Uses the first returned row; the count above already confirmed at least one
                    // match.
                    LTable tabled = SQL.selectLt(connection, qstring);
                    // Slots 0, 1 and 2 hold the member list and the two spill-off lists, the same
                    // slot numbers read back with getMemberList in ExecuteSummary.
                    queue.setStoredMemberList(tabled.getS(0, 0), 0);
                    queue.setStoredMemberList(tabled.getS(0, 1), 1);
                    queue.setStoredMemberList(tabled.getS(0, 2), 2);
                    // Optilock in column 3 is passed to SQL.updateSql if this queue is later
                    // updated.
                    int optil = tabled.getI(0, 3);
                    queue.setOptiLock(optil);
                }
            }

            // Popolare il context
            oC.putLt("CONFWIZ_PageContents", tbl);
            oC.putLc("CONFWIZ_PageContentsChecks", chk);

            return true;
        } catch (TechException e) {
            // Only TechException is caught; the result is false and the page destination stays as
            // the caller set it.
            U.log(request, context, "Exception " + e.toString() + " found on "
                    + this.getClass().getName());
            return false;
        }

    }

    /**
     * Copies the queue checkboxes back onto the QueueInfo flags and rejects duplicate queue names
     * among checked ones with a UserException. It returns false only when reading failed; the
     * caller ignores the value and builds the summary anyway.
     */
    private boolean GetSelectedQueues() throws UserException {
        // Check user selection and set it onto SourceInfo object
        boolean done = false;
        // Will contain selected queue NAMES
        TreeSet<String> queueList = new TreeSet<String>();
        // Will contain all queue NAMES that are being selected more than once

        TreeSet<String> invalidCores = new TreeSet<String>();

        try {
            QueueInfo queueList2[] = sourceInfo.getQueuesInfo().getQueues();

            // Read user input data
            LChecks checksList = oC.getLc("CONFWIZ_UserAnswer");

            for (int i = 0; i < queueList2.length; i++) {
                QueueInfo queue = queueList2[i];
                // Unchecked queues are reset to not-to-be-added, so a queue pre-checked earlier
                // but cleared by the user is skipped.
                if (checksList.isChecked(Integer.toString(i))) {
                    // A checked element - verify queue name and set it onto object
                    String queueName = queue.getFullName();
                    queue.setToBeAdded(true);

                    if (!queueList.contains(queueName)) {
                        queueList.add(queueName);
                    } else {
                        invalidCores.add(queueName);
                    }
                } else {
                    // Queue not selected
                    queue.setToBeAdded(false);
                }
            }
            // Reached only when the whole loop completes; the duplicate check below can still
            // throw afterwards.
            done = true;
        } catch (Exception e) {
            U.log(request, context, "Exception " + e.toString() + " found on "
                    + this.getClass().getName());
            return false;
        }

        // Message lists duplicate queue names sorted, each followed by ", ".
        if (invalidCores.size() != 0) {
            // Throw user exception if we selected more than one code equal
            String toThrow = "More than one queue with equal name were selected. Please check your selection."
                    + " Affected queues are: ";
            StringBuffer addstr = new StringBuffer();
            for (Iterator<String> iterator = invalidCores.iterator();
                    iterator.hasNext();) {
                String tmp = iterator.next().toString() + ", ";
                addstr.append(tmp);
            }

            toThrow = toThrow + addstr.toString();
            throw new UserException(toThrow);
        }
        return done;
    }

    /**
     * Builds the preview table from the current flags without touching the database: for each
     * agent up to two rows, agent then user, followed by one row per flagged queue. The Add or
     * Update label comes from the update flags on each object.
     */
    private boolean ShowSummary() {
        // Show operations summary before we hit the road.
        LTable tbl = new LTable();
        int curRow = 0;

        // users+agents
        AgentInfo agentsList[] = sourceInfo.getAgentsInfo().getAgents();

        // Agents are expected to exist at this point; this method does not catch a missing agents
        // holder.
        for (int i = 0; i < agentsList.length; i++) {
            AgentInfo agent = agentsList[i];
            String agtCode = "Agent/" + agent.getCode();
            String agtName = agent.getFullName();

            String agtServer = agent.getServer();

            // Example: an agent flagged both ways yields two consecutive rows with the same ID,
            // one "Agent" and one "User".
            if (agent.getToBeAddedAsAgent()) {
                // Store the whole agent information structure
                tbl.putS(curRow, TBLRES_SUMMARY_ID, agtCode);
                tbl.putS(curRow, TBLRES_SUMMARY_NAME, agtName);
                tbl.putS(curRow, TBLRES_SUMMARY_TYPE, "Agent");
                tbl.putS(curRow, TBLRES_SUMMARY_SERVER, agtServer);
                tbl.putS(curRow, TBLRES_SUMMARY_OPERATION, (agent.getUpdateAsAgent()) ? "Update"
                        : "Add");
                curRow++;
            }

            // User rows use the same "Agent/" code as the agent row, since logins are stored that
            // way.
            if (agent.getToBeAddedAsUser()) {
                // Store the whole agent information structure
                tbl.putS(curRow, TBLRES_SUMMARY_ID, agtCode);
                tbl.putS(curRow, TBLRES_SUMMARY_NAME, agtName);
                tbl.putS(curRow, TBLRES_SUMMARY_TYPE, "User");
                tbl.putS(curRow, TBLRES_SUMMARY_SERVER, agtServer);
                tbl.putS(curRow, TBLRES_SUMMARY_OPERATION, (agent.getUpdateAsUser()) ? "Update"
                        : "Add");
                curRow++;
            }
        }

        // queues
        QueueInfo queueList[] = sourceInfo.getQueuesInfo().getQueues();
        // Queue rows follow all agent and user rows, so row order matches ExecuteSummary exactly.
        for (int i = 0; i < queueList.length; i++) {
            QueueInfo queue = queueList[i];
            String queName = queue.getFullName();
            String queServer = queue.getServer();

            // Only flagged queues appear; the summary never shows rows for skipped items.
            if (queue.getToBeAdded()) {
                // Queues have no ID column
                tbl.putS(curRow, TBLRES_SUMMARY_NAME, queName);
                tbl.putS(curRow, TBLRES_SUMMARY_TYPE, "Queue");
                tbl.putS(curRow, TBLRES_SUMMARY_SERVER, queServer);
                tbl.putS(curRow, TBLRES_SUMMARY_OPERATION, (queue.getUpdate()) ? "Update" : "Add");
                curRow++;
            }

        }

        // Popolare il context
        oC.putLt("CONFWIZ_PageContents", tbl);

        return true;
    }

    /**
     * Performs the inserts and updates for every flagged agent, user and queue, recording one
     * result row per operation in the same layout as ShowSummary. Each row is written as "Ok"
     * before its statement runs and overwritten with "Fail: ..." if the statement throws, so one
     * failure does not stop later rows; the method always returns true.
     */
    private boolean ExecuteSummary() {
        // Execute operations
        LTable tbl = new LTable();
        int curRow = 0;

        // users+agents
        AgentInfo agentsList[] = sourceInfo.getAgentsInfo().getAgents();
        // Agent and user operations of the same agent are in separate try blocks, so a failed
        // agent insert still lets the user insert run.
        for (int i = 0; i < agentsList.length; i++) {
            AgentInfo agent = agentsList[i];
            String agtCode = "Agent/" + agent.getCode();
            String agtName = agent.getFullName();
            String agtServer = agent.getServer();
            String agtPassw = agent.getPassword();

            // -------------------------------------------------------------------------
            // Agenti
            // -------------------------------------------------------------------------
            try {
                // Row is written and curRow advanced before the statement, so the catch blocks
                // below address this row as curRow - 1.
                if (agent.getToBeAddedAsAgent()) {
                    tbl.putS(curRow, TBLRES_SUMMARY_ID, agtCode);
                    tbl.putS(curRow, TBLRES_SUMMARY_NAME, agtName);
                    tbl.putS(curRow, TBLRES_SUMMARY_TYPE, "Agent");
                    tbl.putS(curRow, TBLRES_SUMMARY_SERVER, agtServer);
                    tbl.putS(curRow, TBLRES_SUMMARY_OPERATION, (agent.getUpdateAsAgent()) ? "Update"
                            : "Add");
                    // Preset result, replaced only when a statement throws.
                    tbl.putS(curRow, TBLRES_SUMMARY_OPRESULT, "Ok");
                    curRow++;

                    // Do the operation
                    if (agent.getUpdateAsAgent()) {
                        // Update agent
                        String query = "UPDATE agenti_noti SET descr_agente='"
                                + SQL.quoteString(agtName) + "', "
                                + "#UPD_FIELDS# "
                                + "WHERE nome_agente='"
                                + SQL.quoteString(agtCode) + "' AND #OPTILOCK#";
                        // #UPD_FIELDS# and #OPTILOCK# are left for SQL.updateSql, which receives
                        // the current user and the optilock read when the agent was listed; a
                        // changed lock surfaces as OptiLockException below.
                        SQL.updateSql(connection, query, oU, Integer.toString(agent.getAgentOptiLock()));
                    } else {
                        // Insert new agent
                        String sqlstr
                                = "INSERT INTO agenti_noti "
                                + "(nome_agente,descr_agente,current_terminal,#INS_COLS#) "
                                + "VALUES"
                                + "("
                                + "'" + SQL.quoteString(agtCode) + "'" + ","
                                + "'" + SQL.quoteString(agtName) + "'" + ","
                                + "'" + "-" + "'" + ","
                                + "#INS_VALS#"
                                + ")";
                        // New agent rows start with current_terminal "-"; #INS_COLS# and
                        // #INS_VALS# are left for SQL.insertSql, which receives the current user.
                        SQL.insertSql(connection, sqlstr, oU);
                    }
                }
            } catch (TechException e) {
                // Also reached when the row was not written because the agent was not flagged only
                // if a statement threw, which cannot happen outside the flagged branch.
                tbl.putS(curRow - 1, TBLRES_SUMMARY_OPRESULT,
                        "Fail: " + e.toString());
            } catch (OptiLockException e) {
                tbl.putS(curRow - 1, TBLRES_SUMMARY_OPRESULT,
                        "Fail: " + e.toString());
            }

            // -------------------------------------------------------------------------
            // Utenti
            // -------------------------------------------------------------------------
            try {
                if (agent.getToBeAddedAsUser()) {
                    tbl.putS(curRow, TBLRES_SUMMARY_ID, agtCode);
                    tbl.putS(curRow, TBLRES_SUMMARY_NAME, agtName);
                    tbl.putS(curRow, TBLRES_SUMMARY_TYPE, "User");
                    tbl.putS(curRow, TBLRES_SUMMARY_SERVER, agtServer);
                    tbl.putS(curRow, TBLRES_SUMMARY_OPERATION, (agent.getUpdateAsUser()) ? "Update"
                            : "Add");
                    tbl.putS(curRow, TBLRES_SUMMARY_OPRESULT, "Ok");
                    curRow++;

                    // Do the operation
                    // Get user class id for AGENTS
                    String query = "SELECT id_classe FROM arch_classes WHERE nome_classe='AGENTS'";
                    // Class id of AGENTS is fetched for each user written and taken from the first
                    // row; every user created or updated here is given that class.
                    LTable classesTbl = SQL.selectLt(connection, query);
                    String classeid = classesTbl.getS(0, 0);

                    // Updates always re-enable the user and set class and name; the password is
                    // rewritten only when the agent carries one.
                    if (agent.getUpdateAsUser()) {
                        // Update user
                        if (agent.isPasswordSet()) {
                            // If the password is set, update all values
                            String toExecute = "UPDATE arch_users SET "
                                    + "classe='" + SQL.quoteString(classeid) + "',"
                                    + "PASSWORD='"
                                    + SQL.quoteString(agtPassw) + "',"
                                    + "real_name='" + SQL.quoteString(agtName) + "',"
                                    + "abilitato='1',"
                                    + "#UPD_FIELDS# "
                                    + "WHERE login='"
                                    + SQL.quoteString(agtCode) + "' AND #OPTILOCK#";
                            // Same optilock handling as the agent update, using the lock read from
                            // arch_users.
                            SQL.updateSql(connection, toExecute, oU,
                                    Integer.toString(agent.getUserOptiLock()));
                        } else {
                            // If the password is not set, update all but password
                            String toExecute = "UPDATE arch_users SET "
                                    + "classe='" + SQL.quoteString(classeid) + "',"
                                    + "real_name='" + SQL.quoteString(agtName) + "',"
                                    + "abilitato='1',"
                                    + "#UPD_FIELDS# "
                                    + "WHERE login='"
                                    + SQL.quoteString(agtCode) + "' AND #OPTILOCK#";
                            SQL.updateSql(connection, toExecute, oU,
                                    Integer.toString(agent.getUserOptiLock()));
                            // Overwrites the preset "Ok" so the result page shows that the stored
                            // password was kept.
                            tbl.putS(curRow - 1, TBLRES_SUMMARY_OPRESULT,
                                    "Ok (password not updated)");
                        }
                    } else {
                        // Insert new user
                        String sqlstr
                                = "INSERT INTO arch_users "
                                + "(classe,login,PASSWORD,real_name,abilitato,"
                                + "#INS_COLS#) "
                                + "VALUES ("
                                + "'" + SQL.quoteString(classeid) + "'" + ","
                                + "'" + SQL.quoteString(agtCode) + "'" + ","
                                + "'" + SQL.quoteString(agtPassw) + "'" + ","
                                + "'" + SQL.quoteString(agtName) + "'" + ","
                                + "'" + "1" + "'" + ","
                                + "#INS_VALS#" + " )";
                        // New users are created enabled, with the source password and the AGENTS
                        // class.
                        SQL.insertSql(connection, sqlstr, oU);
                    }
                }
            } catch (TechException e) {
                // A failed lookup of the class id also lands here and marks this user row as
                // failed.
                tbl.putS(curRow - 1, TBLRES_SUMMARY_OPRESULT,
                        "Fail: " + e.toString());
            } catch (OptiLockException e) {
                tbl.putS(curRow - 1, TBLRES_SUMMARY_OPRESULT,
                        "Fail: " + e.toString());
            }

        }

        // queues
        QueueInfo queueList[] = sourceInfo.getQueuesInfo().getQueues();
        // Queue writes follow all agent and user writes, so member lists can be trimmed against
        // the final flags.
        for (int i = 0; i < queueList.length; i++) {
            QueueInfo queue = queueList[i];
            String queName = queue.getFullName();
            String queWrapUp = queue.getWrapUpTime();
            String queServer = queue.getServer();

            // Unflagged queues produce neither a row nor a statement.
            if (queue.getToBeAdded()) {
                // Queues have no ID column
                tbl.putS(curRow, TBLRES_SUMMARY_NAME, queName);
                tbl.putS(curRow, TBLRES_SUMMARY_TYPE, "Queue");
                tbl.putS(curRow, TBLRES_SUMMARY_SERVER, queServer);
                tbl.putS(curRow, TBLRES_SUMMARY_OPERATION, (queue.getUpdate()) ? "Update" : "Add");
                // Preset result, replaced below if the insert or update throws.
                tbl.putS(curRow, TBLRES_SUMMARY_OPRESULT, "Ok");
                curRow++;

                // Do the operation
                // -------------------------------------------------------------------------
                // Insert the conf/queue in code possibili
                // -------------------------------------------------------------------------
                // Update queue member list if needed
                ValidateQueueMemberList(queue);
                // Set back SpillOff lists from queue object
                queue.generateSpillOffs();

                // Get member list to feed to DB
                String members = queue.getMemberList(0);
                // Lists are read only after trimming members and regenerating spill-offs above, so
                // they reflect members that are being added as agent or user.
                String spill1 = queue.getMemberList(1);
                String spill2 = queue.getMemberList(2);

                // Only the statement is guarded; errors in the member-list preparation above are
                // not caught here.
                try {
                    if (queue.getUpdate()) {
                        // Update the agents queue members on table
                        String query = "UPDATE code_possibili SET "
                                + "wrapuptime='" + SQL.quoteString(queWrapUp) + "',"
                                + "agenti_membri='" + SQL.quoteString(members) + "',"
                                + "agenti_spilloff_1='" + SQL.quoteString(spill1) + "',"
                                + " agenti_spilloff_2='" + SQL.quoteString(spill2) + "', "
                                + "#UPD_FIELDS# "
                                + "WHERE composizione_coda='"
                                + SQL.quoteString(queName) + "' AND " + "#OPTILOCK#";
                        // Update keeps the stored nome_coda and rewrites wrap-up time and the
                        // three member lists, guarded by the optilock loaded in ShowQueuesInfo.
                        SQL.updateSql(connection, query, oU, Integer.toString(queue.getOptiLock()));
                    } else {
                        // Insert agents info onto code_possibili table
                        String query
                                = "INSERT INTO code_possibili "
                                + "(nome_coda,composizione_coda,wrapuptime,"
                                + "agenti_membri,agenti_spilloff_1,agenti_spilloff_2,"
                                + "#INS_COLS#) "
                                + "VALUES "
                                + "("
                                + "'" + SQL.quoteString(queName) + "'" + ","
                                + "'" + SQL.quoteString(queName) + "'" + ","
                                + "'" + SQL.quoteString(queWrapUp) + "'" + ","
                                + "'" + SQL.quoteString(members) + "'" + ","
                                + "'" + SQL.quoteString(spill1) + "'" + ","
                                + "'" + SQL.quoteString(spill2) + "'" + ", "
                                + "#INS_VALS#"
                                + " )";
                        // Inserts use the queue name for both nome_coda and composizione_coda.
                        SQL.insertSql(connection, query, oU);
                    }
                } catch (TechException e) {
                    // Marks this queue row as failed and continues with the next queue.
                    tbl.putS(curRow - 1, TBLRES_SUMMARY_OPRESULT,
                            "Fail: " + e.toString());
                } catch (OptiLockException e) {
                    tbl.putS(curRow - 1, TBLRES_SUMMARY_OPRESULT,
                            "Fail: " + e.toString());
                }

            }
        }

        // Popolare il context
        oC.putLt("CONFWIZ_PageContents", tbl);

        return true;
    }

    /**
     * Runs the whole wizard in one request for users holding the CONFIG key, stopping at the first
     * stage that fails. No checkboxes are read, so the defaults set by the Show methods decide
     * what is written: agents missing from agenti_noti, their logins missing from arch_users, and
     * queues that are new or have such members.
     */
    private boolean HandleAutoConfiguration() {
        // 1- Controllare che l'utente possieda la chiave CONFIG
        if (!oU.hasKey("CONFIG")) {
            {
                // Something went wrong - get out
                LTable tbl = new LTable();
                // Single-cell message in the same result table that ValidateSource fills on
                // failure.
                tbl.putS(0, 0, "The user must be holding the key CONFIG in order to "
                        + "access the configuration mode");
                oC.putLt("CONFWIZ_ResultPageContents", tbl);
            }
            return false;
        }
        // 2- Validare la sorgente di input
        if (!this.ValidateSource()) {
            // Uses the source type and paths already present in the context, as submitted through
            // the first form.
            return false;
        }

        // 3- Mostrare informazione agenti
        if (!this.ShowAgentsInfo()) {
            // Sets the agent flags for agents not yet stored; the user listing below depends on
            // them.
            return false;
        }

        // 4- Mostrare informazione utenti
        if (!this.ShowUsersInfo()) {
            // Considers only agents flagged above, so users are created only for agents that are
            // new in agenti_noti.
            return false;
        }

        // 5- Mostrare elenco code
        if (!this.ShowQueuesInfo()) {
            // Must run after the agent and user listings, because queue pre-selection reads their
            // flags.
            return false;
        }

        // 6- Creare agenti, utenti e code
        this.ExecuteSummary();

        // OK se arriviamo fino a qua
        return true;
    }

    /* *****************************************************************
     * Funzioni di utilita'
     */
    /**
     * Verifica se almeno un membro della coda viene aggiunto come agente o utente
     */
    private boolean IsQueueToBeUpdated(QueueInfo queue) {
        // Check that at least one agent in the list has been checked
        boolean chk = false;
        // Stops at the first member that maps to an agent flagged as agent or user.
        for (int i = 0; i < queue.getFullMemberNum() && !chk; i++) {
            String aCode = queue.getMemberCode(i);
            String aServer = queue.getMemberServer(i);
            // Members are matched by code and server together; a member with no matching agent is
            // ignored here.
            AgentInfo agent = sourceInfo.getAgentsInfo().getAgent(aCode, aServer);

            if (agent != null && (agent.getToBeAddedAsAgent() || agent.getToBeAddedAsUser())) {
                chk = true;
            }
        }

        // True when at least one member is being added, which makes ShowQueuesInfo pre-check an
        // existing queue for update.
        return chk;
    }

    /**
     * Marks for removal, by index, every member that matches no agent or matches one flagged
     * neither as agent nor as user; ExecuteSummary calls it before generateSpillOffs and
     * getMemberList.
     */
    private void ValidateQueueMemberList(QueueInfo queue) {
        for (int i = 0; i < queue.getFullMemberNum(); i++) {
            String aCode = queue.getMemberCode(i);
            String aServer = queue.getMemberServer(i);
            AgentInfo agent = sourceInfo.getAgentsInfo().getAgent(aCode, aServer);
            // Example: with members 0, 1 and 2 where only member 1 is flagged as a user, members 0
            // and 2 are marked and member 1 is kept.
            if (agent == null || (!agent.getToBeAddedAsAgent() && !agent.getToBeAddedAsUser())) {
                queue.MarkMemberToBeRemoved(i);
            }
        }
    }
}
