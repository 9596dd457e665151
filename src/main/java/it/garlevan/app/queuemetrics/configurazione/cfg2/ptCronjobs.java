/*
 * Edits scheduled jobs stored in the cron_jobs table through the paged list/editor framework.
 * doRun sets up the environment and runs the verb. It then fills the context with the lookup
 * tables the page needs and asks CronJobThread to reload from the database. On save,
 * PTValidateRecord picks the hour from the cyclic or fixed field and resolves the type/id
 * surrogate key to a job. It then checks the fields by building a CronRule. On load,
 * PTImproveLoadedRecord does the reverse: it puts hour back into the matching field and rebuilds
 * the key.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.backend.threads.CronJobThread;
import ch.garlevan.app.queuemetrics.backend.threads.cron.CronFactory;
import ch.garlevan.app.queuemetrics.backend.threads.cron.CronRule;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.configurazione.CronjobsHelper;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ptCronjobs extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(ptCronjobs.class);

    /**
     * Each row is a sort code followed by its ascending and descending ORDER BY clauses. The codes
     * are three-letter abbreviations of the column sorted.
     */
    public static final String[][] SORTINGS = {
        {"idc", "ORDER BY cron_id ASC", "ORDER BY cron_id DESC"},
        {"des", "ORDER BY description ASC", "ORDER BY description DESC"},
        {"typ", "ORDER BY job_type ASC", "ORDER BY job_type DESC"},
        {"idj", "ORDER BY job_id ASC", "ORDER BY job_id DESC"},
        {"hou", "ORDER BY hour ASC", "ORDER BY hour DESC"},
        {"dow", "ORDER BY dow ASC", "ORDER BY dow DESC"},
        {"dom", "ORDER BY dom ASC", "ORDER BY dom DESC"},
        {"rec", "ORDER BY is_recurring ASC", "ORDER BY is_recurring DESC"},
        {"enl", "ORDER BY is_enabled ASC", "ORDER BY is_enabled DESC"},
        {"run", "ORDER BY is_running ASC", "ORDER BY is_running DESC"},
        {"lre", "ORDER BY last_run_end ASC", "ORDER BY last_run_end DESC"},
        {"lrs", "ORDER BY last_run_state ASC", "ORDER BY last_run_state DESC"},};

    public ptCronjobs() {
        // The primary key is cron_id, the table is cron_jobs, the context prefix is TABCRONJOBS,
        // and pages hold 30 rows.
        PTSetup(KA.TABELLA_CRONJOBS, "TABCRONJOBS", "cron_id", "cron_jobs", 30, SORTINGS);
    }

    /**
     * Execute the verb
     */
    public void doRun(HttpServletRequest request, ServletContext context, Connection con) throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder deco = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser luser = (LUser) session.getAttribute("TPF_USER");

        PTSetEnvironment(ctx, con, luser, deco, FA.props(context));

        //  0. the work is delegated to the "verb"
        //  invoke it
        PTProcessVerb();

        // The logged-in user's id and the creator of the current job together decide which users
        // the as-user selector offers.
        int user_id = luser.getNumericUserId();
        int user_to_view = U.cint(ctx.getS("current_cronjob_creator"));

        // These lookup tables are rebuilt on every request, after the verb, whichever verb ran.
        ctx.putLt("DATI_cronjobs_list", populateAvailableCronjobsSelector(deco, con));
        ctx.putLt("DATI_cronjobs_hours", populateCronjobAvailableHours());
        ctx.putLt("DATI_cronjobs_every", populateCronjobAvailableEvery());
        ctx.putLt("DATI_cronjobs_dow", populateCronjobDaysOfWeek(deco));
        ctx.putLt("DATI_cronjobs_dom", CronjobsHelper.populateCronjobDaysOfMonth());
        ctx.putLt("DATI_cronjobs_users", populateAvailableUsers(con, user_id, user_to_view));

        // make sure the cronjobs will be reloaded ASAP
        CronJobThread.askForReloadDb();
    }

    public EditorLoggingInfo getLoggingConfiguration() {
        return EditorLoggingInfo.build(
                4071,
                4072,
                "TABCRONJOBS_description");
    }

    public List<String> requiredSecurityKeys() {
        return Str.iListOf("USR_CRONJOBS_EDIT");
    }

    /**
     * cron_id is set to an empty string rather than left at whatever value the context already
     * held.
     */
    public void PTSetEmptyRecord() throws TechException {
        pt_oC.putS("TABCRONJOBS_cron_id", "");
    }

    public void PTSelectListSql(String vista, String query) throws TechException {
        String selectFields = ""
                + " cron_id, "
                + "job_type, "
                + "job_id, "
                + "description, "
                + "is_recurring, "
                + " hour, "
                + "dow, "
                + "dom, "
                + "is_enabled, "
                + "last_run_end, "
                + "is_running, "
                + "last_run_state, "
                + "as_user";

        String orderBy = "ORDER BY description ASC";

        // The search matches description or job_type as a substring. The text passes through
        // SQL.quoteString before it is placed inside the like patterns. With an empty query or
        // another view, the whole table is listed, ordered by description.
        if (vista.equalsIgnoreCase("WithQuery") && query.length() > 0) {
            String quoted = SQL.quoteString(query);

            PTSetPagedQuery("Restriction: " + query,
                    selectFields,
                    " FROM cron_jobs "
                    + " WHERE "
                    + "( description like '%" + quoted + "%' "
                    + "      OR job_type like '%" + quoted + "%' )", orderBy);
        } else {
            PTSetPagedQuery("",
                    selectFields,
                    " FROM cron_jobs ",
                    orderBy);
        }
    }

    /**
     * The rows must arrive as an LTitledTable, or the cast fails. The select yields columns 0-12
     * (cron_id through as_user). Column 13, named fullname, is added and filled with the decoded
     * full description of the job. That job is found from the type/id key built from job_type
     * (index 1) and job_id (index 2).
     */
    public LTable PTImproveResultLtable(LTable lt) throws TechException {
        LTitledTable ltt = (LTitledTable) lt;

        ltt.setColumnName("fullname", 13);
        for (int i = 0; i < ltt.numRows(); i++) {
            ltt.putS(i, 13,
                    CronFactory.PossibleJob.fromSurrogateKey(ltt.getS(i, 1) + "/" + ltt.getS(i, 2), pt_conn)
                    .computeNames(pt_conn).fullDescription.decode(pt_oDec));
        }

        return ltt;
    }

    public void PTValidateRecord() throws TechException, UserException {
        // The form has two hour inputs. When is_recurring is 1 the value comes from hour_cyclic,
        // otherwise from hour_fixed. The chosen value is written to hour, the field that gets
        // saved.
        if (pt_oC.getI("TABCRONJOBS_is_recurring") == 1) {
            pt_oC.putS("TABCRONJOBS_hour", pt_oC.getS("TABCRONJOBS_hour_cyclic"));
        } else {
            pt_oC.putS("TABCRONJOBS_hour", pt_oC.getS("TABCRONJOBS_hour_fixed"));
        }

        // When no job name was picked but a type is set, the key is built as type/id. For example,
        // type T with id 7 gives "T/7".
        if (pt_oC.getS("TABCRONJOBS_job_name").trim().isEmpty() && !pt_oC.getS("TABCRONJOBS_job_type").isEmpty()) {
            pt_oC.putS("TABCRONJOBS_job_name", Str.str(pt_oC.getS("TABCRONJOBS_job_type"), "/", pt_oC.getS("TABCRONJOBS_job_id")));
        }

        String surrogateKey = pt_oC.getS("TABCRONJOBS_job_name").trim();

        // A null result means the key names no job, which raises a TechException below. Otherwise
        // job_type and job_id are overwritten from the resolved job, so they always agree with the
        // key.
        CronFactory.PossibleJob pj = CronFactory.PossibleJob.fromSurrogateKey(surrogateKey, pt_conn);
        if (pj != null) {   //  recover type and id from the surrogate key
            pt_oC.putS("TABCRONJOBS_job_type", pj.t.name());
            pt_oC.putI("TABCRONJOBS_job_id", pj.id);

            try {
                // The built rule is discarded; only whether construction throws matters. An
                // IllegalArgumentException is logged and reported as an invalid record.
                CronRule.build_exc(999,
                        pj.t.name(),
                        pj.id,
                        pt_oC.getI("TABCRONJOBS_is_recurring"),
                        pt_oC.getS("TABCRONJOBS_hour"),
                        pt_oC.getS("TABCRONJOBS_dow"),
                        pt_oC.getS("TABCRONJOBS_dom"),
                        pt_oC.getS("TABCRONJOBS_last_run"),
                        pt_oC.getI("TABCRONJOBS_as_user")
                );
            } catch (IllegalArgumentException ex) {
                logger.error("", ex);
                throw new TechException("The inserted record is not valid");
            }
        } else {
            throw new TechException("The surrogate key does not correspond to any job: " + surrogateKey);
        }

    }

    public void PTImproveLoadedRecord(int id) throws TechException, UserException {
        // Reads the stored fields that the form splits or recombines. The row is read from index
        // 0, so the id must exist in cron_jobs.
        String sqlJobDescriptions = "SELECT job_type, job_id, sys_user_creazione, is_recurring, hour FROM cron_jobs WHERE cron_id = " + id;
        LTable dt = SQL.selectLt(pt_conn, sqlJobDescriptions);

        // Rebuilds the same type/id surrogate key that PTValidateRecord resolves on save.
        String jobName = dt.getS(0, 0) + "/" + dt.getS(0, 1);

        pt_oC.putS("selected_cronjob_name", jobName);
        pt_oC.putS("TABCRONJOBS_job_name", jobName);
        pt_oC.putI("TABCRONJOBS_cron_id", id);
        pt_oC.putI("current_cronjob_creator", dt.getI(0, 2));
        pt_oC.putI("current_cronjob_creator", dt.getI(0, 2));

        // This reverses the save step: recurring jobs show hour in the cyclic field, and all
        // others in the fixed field.
        if (dt.getI(0, 3) == 1) {
            pt_oC.putS("TABCRONJOBS_hour_cyclic", dt.getS(0, 4));

        } else {
            pt_oC.putS("TABCRONJOBS_hour_fixed", dt.getS(0, 4));
        }

        // The job's recent runs, fetched through CronjobsHelper by cron_id, are attached for the
        // editor page.
        pt_oC.putLt("TABCRONJOBS_lastruns", CronjobsHelper.getLastRuns(pt_conn, id));
    }

    public void PTCloneThisRecord(int id) throws TechException, UserException {
        // The copy gets a new description through fixNewRecordName. Description is the field shown
        // in the editor log configuration.
        fixNewRecordName("description");
    }

    public void PTRecordJustCloned(int oldId, int newId) throws TechException {
        super.PTRecordJustCloned(oldId, newId);
    }

    /**
     * This and the following private methods only forward to CronjobsHelper. Their tables fill the
     * selectors that doRun puts into the context.
     */
    private LTable populateCronjobAvailableHours() {
        return CronjobsHelper.populateCronjobsAvailableHours();
    }

    private LTable populateCronjobAvailableEvery() {
        return CronjobsHelper.populateCronjobAvailableEvery();
    }

    private LTable populateAvailableCronjobsSelector(LDecoder deco, Connection con) throws TechException {
        return CronjobsHelper.populateAvailableCronjobsSelector(deco, con);
    }

    private LTable populateCronjobDaysOfWeek(LDecoder deco) {
        return CronjobsHelper.populateCronjobDaysOfWeek(deco);
    }

    private LTable populateAvailableUsers(Connection dbc, int userId, int referenceUserId) throws TechException {
        return CronjobsHelper.populateAvailableUsers(dbc, userId, referenceUserId);
    }
}
