/*
 * Prepares the QA page by writing its routing outcome, translated labels and call settings into
 * the session context. doRun reads the context, decoder and user from the session and checks the
 * user's keys. It sets SYS_DESTINAZIONE to NOAUTH, AUTH or NOTFOUND. On the AUTH path a
 * QASystemSettings is filled from one of three sources: a task id resolved to a filled form id, a
 * filled form id read from qa_data, or call details held under QAENV_ or legacy QAE_ keys. The
 * settings and labels are then stored as JSON. The static helpers split caller ids at '@' and
 * format timestamps shifted by whole days.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.svc.BaseJsonService;
import ch.garlevan.app.queuemetrics.svc.BaseSystemSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.UrlSignature;
import it.garlevan.app.queuemetrics.tasks.QATask;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the settings and labels needed by the QA page.
 *
**/

public class TpfLoadPageQA implements  TpfProcessorInterface {
    private static final Logger logger = LoggerFactory.getLogger(TpfLoadPageQA.class);
    /**
     * Reassigned from the incoming request at the start of every doRun.
     */
    HttpServletRequest rq;

    /**
     * All ten fields are strings defaulting to empty; the whole object is serialized to JSON as
     * QA_cfg, together with the user data set by setupUser.
     */
    public static class QASystemSettings extends BaseSystemSettings {
        public String interactionId    = "",
                uniqueIdWithServerInfo = "",
                callTst                = "",
                caller                 = "",
                agent                  = "",
                agentGroup             = "",
                queue                  = "",
                statusCode             = "",
                formId                 = "",
                qaFormDataId           = "";

        /**
         * True when at least one qa_data row has this id.
         */
        public boolean checkIfFilledFormIsPresent(Connection con, int qaDataId) throws TechException {
            String sql = "select count(*)\n" +
                    "from qa_data \n" +
                    "where qadata_id = " + SQL.qq(qaDataId);
            return SQL.selectInt(con,sql) > 0;
        }

        /**
         * Demands exactly one row; zero or several rows raise a TechException. The interaction id
         * is rebuilt as "OK-" + call_tst + "-" + call_id, so call_tst 1000 and call_id 42.7 give
         * "OK-1000-42.7".
         */
        public void loadFromFilledFormId(Connection con, int qaDataId) throws TechException {
            String sql = "select call_id, call_tst, call_caller, call_agent, call_agent_group_id, call_queue, call_status_code, form_id\n" +
                    "from qa_data \n" +
                    "where qadata_id = " + SQL.qq(qaDataId);
            LTitledTable data = SQL.selectLtt(con, sql);
            if(data.numRows() == 1) {
                this.init("OK-"+data.getS(0,"call_tst") + "-" + data.getS(0,"call_id"),
                        data.getS(0,"call_id"),
                        data.getS(0,"call_tst"),
                        data.getS(0,"call_caller"),
                        data.getS(0, "call_agent"),
                        data.getS(0, "call_agent_group_id"),
                        data.getS(0, "call_queue"),
                        data.getS(0, "call_status_code"),
                        data.getS(0, "form_id"),
                        Str.s(qaDataId));
            } else {
                throw new TechException("Wrong number of rows found for qadata_id = " + qaDataId);
            }
        }

        /**
         * All ten arguments are Strings assigned by position, so swapping two of them still
         * compiles but stores values under the wrong names.
         */
        public void init(String interactionId,
                    String uniqueIdWithServerInfd,
                    String callTst,
                    String caller,
                    String agent,
                    String agentGroup,
                    String queue,
                    String statusCode,
                    String formId,
                    String qaFormDataId) {
            this.interactionId    = interactionId;
            this.uniqueIdWithServerInfo = uniqueIdWithServerInfd;
            this.callTst          = callTst;
            this.caller           = caller;
            this.agent            = agent;
            this.agentGroup       = agentGroup;
            this.queue            = queue;
            this.statusCode       = statusCode;
            this.formId           = formId;
            this.qaFormDataId     = qaFormDataId;
        }

        @Override
        public String toString() {
            return "QASystemSettings{" +
                    "interactionId='" + interactionId + '\'' +
                    ", uniqueIdWithServerInfd='" + uniqueIdWithServerInfo + '\'' +
                    ", callTst='" + callTst + '\'' +
                    ", caller='" + caller + '\'' +
                    ", agent='" + agent + '\'' +
                    ", agentGroup='" + agentGroup + '\'' +
                    ", queue='" + queue + '\'' +
                    ", statusCode='" + statusCode + '\'' +
                    ", formId='" + formId + '\'' +
                    ", qaFormDataId='" + qaFormDataId + '\'' +
                    '}';
        }
    }

    
    @Override
    public void doRun(
        HttpServletRequest req, 
        ServletContext sc, 
        Connection con
    ) throws UserException, OptiLockException, TechException {

        rq = req;
        HttpSession ss         = req.getSession();
        // The session must already hold these three objects; each is used below without a null
        // check.
        LContext lc            = (LContext) ss.getAttribute("TPF_CONTESTO");
        LDecoder dx            = (LDecoder) ss.getAttribute("TPF_DECODER");
        LUser ux               = (LUser) ss.getAttribute("TPF_USER");

        // Drops context keys under this prefix before the page data is built.
        lc.eliminaPrefisso("SERVICE_query_tokenized");
        String ctx             = Web.getWebappURI(req);

        // A user with neither QA_TRACK nor TASKS gets a redirection set up and NOAUTH, and nothing
        // else is written.
        if(!ux.hasKey("QA_TRACK") && !ux.hasKey("TASKS")) {
            logger.error("User not logged on or missing security keys");
            UrlSignature.setupRedirectionInContext(lc, ctx);
            lc.putS("SYS_DESTINAZIONE", "NOAUTH");
        } else {
            lc.putS("SYS_DESTINAZIONE", "AUTH");

            Map<String, String> lang    = dx.getCompleteTranslation();
            QASystemSettings settings   = new QASystemSettings();
            settings.setupUser(ux);
            int qaFormDataId            = lc.getI("QAENV_qaFormDataId");
            int taskId                  = lc.getI("QAENV_taskId");
            int formId                  = lc.getI("QAENV_formId");
            String interactionId        = lc.getS("QAENV_interactionId");

            // A positive task id takes precedence: its filled form id replaces any qaFormDataId
            // taken from the context.
            if (taskId > 0) {
                qaFormDataId = QATask.loadQadataIdByTakId(con, dx, ux, taskId);
                logger.info("Task {} points to QA form {}", taskId, qaFormDataId);
            }

            // A missing row ends the method early, so neither QA_LanguageLabels nor QA_cfg is
            // written for NOTFOUND.
            if (qaFormDataId > 0) {
                /*
                 * if we have a qaFormDataId we try to find a match in the qa_data table.
                 * if nothing is found, we show it explicitly to the user in the generic error screen.
                **/
                if (!settings.checkIfFilledFormIsPresent(con, qaFormDataId)) {
                    lc.putS("SYS_DESTINAZIONE", "NOTFOUND");
                    lc.putS("genericError", dx.k("qa_error_message"));
                    return;
                } else {
                    settings.loadFromFilledFormId(con, qaFormDataId);
                    logger.info("Form {} loaded as {}", qaFormDataId, settings);
                }
            } else {

                // The legacy popup and grading-link verbs describe the call with QAE_ keys instead.
                boolean legacy             = interactionId.isEmpty() && !lc.getS("QAE_astclid").isEmpty();
                // Legacy mode applies only when no QAENV_ interaction id exists and QAE_astclid is
                // non-empty; each value then comes from the QAE_ key instead of the QAENV_ one.
                String caller              = lc.getS(legacy ? "QAE_caller" : "QAENV_caller");
                String agent               = lc.getS(legacy ? "QAE_agent" : "QAENV_agent");
                String statusCode          = lc.getS(legacy ? "QAE_stcode" : "QAENV_statusCode");
                String queue               = lc.getS(legacy ? "QAE_queue" : "QAENV_queue");
                String callTst             = lc.getS(legacy ? "QAE_call_tst" : "QAENV_callTst");
                // Rebuilds the interaction id in the same "OK-tst-id" form used for stored forms,
                // and takes the form id from QAE_formId instead of QAENV_formId.
                if (legacy) {
                    interactionId = "OK-" + callTst + "-" + lc.getS("QAE_astclid");
                    formId = lc.getI("QAE_formId");
                }
                // Keeps the text after the last dash, so "OK-1000-42.7" yields "42.7"; an empty
                // interaction id splits to a single empty piece and yields "".
                String uniqueIdWithServerInfo   = interactionId.split("-")[interactionId.split("-").length - 1];

                // The agent group is resolved from the DATI_agenti table, and the form data id
                // stays empty because no filled form is involved.
                settings.init(
                        interactionId,
                        uniqueIdWithServerInfo,
                        callTst,
                        caller,
                        agent,
                        FA.retrieveAgentGroupId(lc.getLt("DATI_agenti"), agent),
                        queue,
                        statusCode,
                        Str.s(formId),
                        ""
                );
            }

            // Reached only on the AUTH path, after the settings have been fully built from one of
            // the three sources.
            lc.putS("QA_LanguageLabels", BaseJsonService.toJson(lang));
            lc.putS("QA_cfg", BaseJsonService.toJson(settings));
        }
    }

    /**
     * Returns the part that Str.splitInTwo places before the '@' of a caller id; afterAtSign
     * returns the part after it.
     */
    protected static String beforeAtSign(String callerId) {
        return Str.splitInTwo(callerId, "@").first;
    }

    protected static String afterAtSign(String callerId) {
        return Str.splitInTwo(callerId, "@").last;
    }

    protected static String nextDay(long tst) {
        return addDays(tst, 1);
    }

    /**
     * Uses the current system time as the base.
     */
    protected static String nextDay() {
        return nextDay(System.currentTimeMillis());
    }

    protected static String prevDay(long tst) {
        return addDays(tst, -1);
    }

    /**
     * Uses the current system time as the base.
     */
    protected static String prevDay() {
        return prevDay(System.currentTimeMillis());
    }

    /**
     * Shifts by fixed 24-hour steps, not calendar days. The long cast matters: 25 days is
     * 2,160,000,000 ms, which would overflow an int product.
     */
    protected static String addDays(long tst, int days) {
        return U.gtData("yyyy-MM-dd HH:mm:ss", new Date(tst + ((long)days * 86400000L)));
    }
}
