/*
 * Maps each CronJobTypes value to a Details subclass that names a job, lists the possible jobs and
 * builds the URL used to run it. MAINT jobs come from a fixed table in Details_MAINT; REPORTS jobs
 * are read from the export_reports table by Details_EXPORT. getDetailsFor builds a Details and
 * calls setup on it, so type and jobId are always set before any getter is used. PossibleJob pairs
 * a type with an id, can compute its display name, and round-trips through a "TYPE/id" surrogate
 * key. UrlAuth replaces URL-encoded placeholder tokens with the user and a fresh secret from
 * SecretOTP.
 */
package ch.garlevan.app.queuemetrics.backend.threads.cron;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.user.SecretOTP;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Standard factory to build the workflow of the cron system.
 *
 */
public class CronFactory {

    // --- Factory part

    public static Details getDetailsFor( CronRule cr) {
        return getDetailsFor(cr.jobType, cr.jobId);
    }

    public static List<PossibleJob> getCronJobsList(Connection conn) throws TechException {

        List<PossibleJob>   ret = new ArrayList<>();

        // Get the whole list of all possible cron job types
        for ( CronJobTypes t  : CronJobTypes.values() ) {
            // The jobId of 1 is not read by getPossibleJobs in either subclass: MAINT iterates its
            // table and EXPORT queries all rows.
            Details tmpD = getDetailsFor(t,1);
            for ( PossibleJob pj : tmpD.getPossibleJobs(conn)) {
                ret.add(pj);
            }
        }

        return ret;

    }

    /**
     * Returns one of the subclasses of Details
     *
     * @param type     Type of job
     * @param jobId    Internal Job ID
     */
    public static Details getDetailsFor(CronJobTypes type, int jobId) {
        Details d = null;
        // REPORTS is served by Details_EXPORT. Both enum constants are covered, so the default
        // branch is reached only by a constant added later. A null type throws
        // NullPointerException at the switch.
        switch (type) {
            case MAINT:   d = new Details_MAINT(); break;
            case REPORTS: d = new Details_EXPORT(); break;
            default:
                throw new IllegalArgumentException("No factory for "+type);
        }
        d.setup(type, jobId);
        return d;
    }

    // --- Definition part: an abstract class and concrete implementation for
    // --- different job types

    /**
     * This abstract class here defines the definition of a class
     * that is able to describe a job and provide a full name.
     *
     */
    public static abstract class Details {

        public CronJobTypes type;
        public int          jobId;

        /**
         * Setter method for internal fields. This sets type and ID
         * before lazy loading is attempted later on.
         *
         * @param type
         * @param jobId
         */
        public void setup( CronJobTypes type, int jobId ) {
            this.type = type;
            this.jobId = jobId;
        }

        /**
         * The base name is a fixed key per type. The job name may need the connection, since
         * EXPORT reads it from the database.
         */
        public FullJobName getFullName(Connection conn) throws TechException {
            FullJobName n = new FullJobName();
            n.baseName = getBaseName(conn);
            n.jobName = getName(conn);
            return n;
        }

        abstract public String getBaseName(Connection conn) throws TechException;

        abstract public String getName(Connection conn) throws TechException;

        public abstract UrlAuth getUrl(Connection conn) throws TechException;

        public abstract List<PossibleJob> getPossibleJobs( Connection conn ) throws TechException;

    }

    /**
     * Represents the name of a cron job
     */
    public static class FullJobName {
        public String baseName = "";
        public String jobName = "";

        /**
         * baseName goes through d.k while jobName is used as is, joined by " >> ". The plain
         * decode below gives, for example, "cronjobs_maintenance_jobs >> Clean caches".
         */
        public String decode(LDecoder d) {
            return d.k(baseName)+" >> "+jobName;
        }

        public String decode() {
            return baseName+" >> "+jobName;
        }

    }

    /**
     * Represents a possible complete job
     */
    public static class PossibleJob {

        public CronJobTypes t;
        public int id;
        public FullJobName fullDescription;

        /**
         * t and id must be set first. A new Details is built for each call, so for EXPORT each
         * call runs its own query.
         */
        public PossibleJob computeNames(Connection conn) throws TechException {
            Details d = CronFactory.getDetailsFor(t, id);
            fullDescription = d.getFullName(conn);
            return this;
        }

        /**
         * Produces, for example, "MAINT/3". fromSurrogateKey parses this format back into a
         * PossibleJob.
         */
        public String createSurrogateKey() {
            return t.name()+"/"+id;
        }

        /**
         * An empty key returns null. Otherwise the part before "/" must equal an enum name
         * exactly, case included, and the id must be above 0; anything else throws TechException.
         * A non-empty key without "/" throws ArrayIndexOutOfBoundsException at parts[1]. The
         * returned job has no fullDescription until computeNames is called.
         */
        public static PossibleJob fromSurrogateKey(String surrogateKey, Connection conn) throws TechException {
            if ( surrogateKey.equals("") ) return null;
            String[]        parts = surrogateKey.split("/");
            String          _t  = parts[0];
            int             _id = U.cint(parts[1]);
            CronJobTypes[]  _types = CronJobTypes.values();
            int             idx = -1;

            for ( int n=0; n < _types.length; n++ ) {
                if ( _types[n].name().equals(_t) ) {
                    idx = n;
                }
            }

            if ( idx == -1 || _id <= 0 ) {
                throw new TechException("Impossible to recreate job from surrogate key");
            } else {
                PossibleJob pj = new PossibleJob();
                pj.t = _types[idx];
                pj.id = _id;
                return pj;
            }
        }

    }

    /* -----------------------------------------------------------------  */
    /* --- Definition part: an implementation of objects for MAINT ----   */
    /* -----------------------------------------------------------------  */

    public static class Details_MAINT extends Details {

        /**
         * Prefix shared by the optimize jobs: O_L carries the user token, O_P the OTP token, and
         * each row appends its own O_C code. UrlAuth.getOtpURL later swaps in the real values.
         */
        String optimize = "/qm_sys_optimize.do?O_L="+UrlAuth.USR_REPLACE_TOKEN_URLENCODED+"&O_P="+UrlAuth.OTP_REPLACE_TOKEN_URLENCODED+"&O_C=";

        /**
         * Each row holds an id as a string, the display name and the URL path. getName,
         * getPossibleJobs and getUrl all match rows by converting column 0 with U.cint.
         */
        String[][] info =
                {
                        { "1","Clean caches","/dbtest_cache.do?cleanup",""},
                        { "2","Purge AGAW tables", optimize+"AGC",""},
                        { "3","Data reorder on queue_log (slow)", optimize+"AQL",""},
                        { "4","Optimize queue_log table",  optimize+"OQL",""},
                        { "5","Optimize AGAW tables", optimize+"OAG",""},
                        { "6","Optimize common tables", optimize+"OTB",""},
                        { "7","Trims audit log", optimize+"TAL",""},
                };

        @Override
        public String getBaseName(Connection conn) throws TechException {
            return "cronjobs_maintenance_jobs";
        }

        @Override
        public String getName(Connection conn) throws TechException {
            for ( String r[] : info ) {
                if ( U.cint(r[0]) == jobId ) return r[1];
            }
            // An id missing from the table gives a placeholder such as "?9" instead of failing.
            return "?"+jobId;
        }

        @Override
        public List<PossibleJob> getPossibleJobs(Connection conn) throws TechException {
            // Returns one job per table row, seven in all, in table order.
            List<PossibleJob>   ret = new ArrayList<>();
            for ( String r[] : info ) {
                PossibleJob pj = new PossibleJob();
                pj.t = CronJobTypes.MAINT;
                pj.id = U.cint(r[0]);
                pj.computeNames(conn);
                ret.add(pj);
            }

            return ret;
        }

        @Override
        public UrlAuth getUrl(Connection conn) throws TechException {
            for ( String r[] : info ) {
                if ( U.cint(r[0]) == jobId  ) {
                    UrlAuth a = new UrlAuth();
                    a.url = r[2];
                    return a;
                }
            }

            // Reached only when jobId is not in the table; every listed id returns its path first.
            throw new UnsupportedOperationException("Not supported yet.");
        }

    }

    /**
     * This class represent the URL that will be called for a specific job.
     */
    public static class UrlAuth {

        public static final String USR_REPLACE_TOKEN = "#USER_REPLACEABLE_TOKEN#";
        public static final String OTP_REPLACE_TOKEN = "#OTP_REPLACEABLE_TOKEN#";
        /**
         * The URLs are built from the encoded forms, so getOtpURL searches for the encoded tokens,
         * not the raw ones.
         */
        public static final String USR_REPLACE_TOKEN_URLENCODED = Str.urlencode(USR_REPLACE_TOKEN);
        public static final String OTP_REPLACE_TOKEN_URLENCODED = Str.urlencode(OTP_REPLACE_TOKEN);

        public String url;

        /**
         * Each replacement happens only if its token is present, and String.replace changes every
         * occurrence. A secret is requested only for URLs that carry the OTP token, so
         * "/dbtest_cache.do?cleanup" gets no secret. The user and the secret are URL-encoded
         * before insertion, and urlPrefix is prepended last.
         */
        public String getOtpURL( String urlPrefix, String user ) {
            String ret = url;
            // user substitution
            if (url.contains(USR_REPLACE_TOKEN_URLENCODED)) {
                ret = ret.replace(USR_REPLACE_TOKEN_URLENCODED, Str.urlencode(user));
            }
            // OTP substitution
            if (url.contains(OTP_REPLACE_TOKEN_URLENCODED)) {
                SecretOTP s = SecretOTP.getInstance();
                String otp = s.getNewSecret(user);
                ret = ret.replace(OTP_REPLACE_TOKEN_URLENCODED, Str.urlencode(otp));
            }
            // Return the whole URL
            return urlPrefix+ret;
        }

    }

    /* -----------------------------------------------------------------  */
    /* --- Definition part: an implementation of objects for EXPORTS ---   */
    /* -----------------------------------------------------------------  */

    public static class Details_EXPORT extends Details {

        @Override
        public String getBaseName(Connection conn) throws TechException {
            return "cronjobs_export_jobs";
        }

        @Override
        public String getName(Connection conn) throws TechException {
            LTitledTable ltt = SQL.selectLtt(conn, SQL.quoteString(""
                    + " SELECT name "
                    + "  FROM export_reports "
                    + " WHERE id = " + jobId
            ));

            // Zero rows, or more than one, fall back to "?" + jobId, the same placeholder MAINT
            // uses.
            if ( ltt.numRows()==1 ) {
                return ltt.getS(0, "name");
            } else {
                return "?"+jobId;
            }

        }

        @Override
        public List<PossibleJob> getPossibleJobs(Connection conn) throws TechException {
            // Sorting by name gives the jobs in name order. computeNames then runs one more query
            // per row to fetch the name.
            LTitledTable ltt = SQL.selectLtt(conn, SQL.quoteString(""
                    + " SELECT id, name "
                    + "  FROM export_reports "
                    +" ORDER BY name ASC"
            ));

            List<PossibleJob> ret = new ArrayList<>();
            for ( int n=0; n < ltt.numRows(); n++ ) {
                PossibleJob pj = new PossibleJob();
                pj.t = CronJobTypes.REPORTS;
                pj.id = ltt.getI(n,"id");
                pj.computeNames(conn);
                ret.add( pj);
            }

            return ret;
        }

        @Override
        public UrlAuth getUrl(Connection conn) throws TechException {
            // For jobId 12 the URL ends with "&exportId=12". The username and password tokens are
            // filled in later by getOtpURL.
            String ret = "/qm_export_stats_run2.do?username="+UrlAuth.USR_REPLACE_TOKEN_URLENCODED+"&password="+UrlAuth.OTP_REPLACE_TOKEN_URLENCODED+"&exportId="+jobId;
            UrlAuth a = new UrlAuth();
            a.url = ret;
            return a;
        }
    }

}
