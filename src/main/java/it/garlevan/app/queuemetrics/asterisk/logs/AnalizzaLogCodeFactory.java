package it.garlevan.app.queuemetrics.asterisk.logs;

import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLogCluster;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLogMysql;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks the analyzer implementation from the prefix of the filter string: "sql:", "cluster:" or
 * none for a plain file.
 */
public class AnalizzaLogCodeFactory {

    private int maxLicensedClusterElements = 0;

    /**
     * Prefix match ignores case and surrounding whitespace; group 1 is the text after the prefix
     * with trailing blanks trimmed.
     */
    private static final Pattern patModeSql = Pattern.compile("^\\s*sql:(.*?)\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern patModeCluster = Pattern.compile("^\\s*cluster:(.*?)\\s*$", Pattern.CASE_INSENSITIVE);

    /**
     * Set the maximum number of elements we support if we are building a cluster
     * version of the analyzer.
     *
     * @param max
     */
    public void setMaxClusterElements(int max) {
        this.maxLicensedClusterElements = max;
    }

    public static int getLogTechnology(LContext ctx) {
        String filter = ctx.getS("CODA_file").toLowerCase();
        return getLogTechnology(filter);
    }

    /**
     * Returns the log technology: 2 = sql, 3 = cluster, 1 = plain file.
     */
    public static int getLogTechnology(String filter) {

        Matcher sqlM = patModeSql.matcher(filter);
        Matcher clusterM = patModeCluster.matcher(filter);

        // sql is tested before cluster; a filter matching neither counts as a plain file.
        if (sqlM.find()) {
            return 2;
        } else if (clusterM.find()) {
            return 3;
        } else {
            // Default is the plain file technology.
            return 1;
        }
    }

    /**
     * Initialize
     *
     * @param codingFilter
     * @param cnServer
     * @param ctx
     * @return
     * @throws UserException
     */
    public AnalizzaLog create(String codingFilter, Connection cnServer, LProperties ctx) throws UserException {
        return create(codingFilter, cnServer, QlogParserSettings.fromProps(ctx));
    }

    /**
     * Initialize the analyzer, depending on the selected technology.
     *
     * @param codingFilter
     * @param cnServer
     * @param ud
     * @return
     * @throws UserException
     */
    public AnalizzaLog create(String codingFilter, Connection cnServer, QlogParserSettings ud) throws UserException {

        String conn = null;
        String coderString = "";

        AnalizzaLog rp = null;

        Matcher sqlM = patModeSql.matcher(codingFilter);
        Matcher clusterM = patModeCluster.matcher(codingFilter);

        if (sqlM.find()) {
            coderString = sqlM.group(1);
            rp = new AnalizzaLogMysql();
        } else if (clusterM.find()) {
            coderString = clusterM.group(1);
            // The cluster analyzer gets the limit set via setMaxClusterElements, which is 0 until
            // it is called.
            rp = new AnalizzaLogCluster(maxLicensedClusterElements);
        } else {
            // Default is the plain file analyzer.
            rp = new AnalizzaLog();
        }
        // For plain files coderString stays "", and init still receives the full, unstripped
        // filter.
        rp.init(codingFilter, coderString, cnServer, ud);
        return rp;
    }

    public static boolean isValidForAgentPage(String filter) {
        // Unlike the patterns, this check is case-sensitive and does not allow leading whitespace.
        return (filter.startsWith("sql:") || filter.startsWith("cluster:"));
    }
}
