package ch.garlevan.app.queuemetrics.reports.settings;

import ch.garlevan.app.queuemetrics.reports.filters.StringMatcher;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;
import ch.garlevan.app.queuemetrics.reports.rewriters.NumberHidingRewriter;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.AgentFilter;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LCounterHash;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings that should be used all over the place
 */
public class BasicSettings {

    /**
     * Settings are plain public fields; the with* methods mutate this instance and return it for
     * chaining.
     */
    private static final Logger logger = LoggerFactory.getLogger(BasicSettings.class);

    /**
     * Return a new instance
     *
     * @return new instance
     */
    public static BasicSettings build() {
        return new BasicSettings();
    }

    public String qlogUrl = null;

    /**
     * Name of the queue(s)
     */
    public String queue_name = "";


    /**
     * Holds the expanded queue names after fromQueue; null until then.
     */
    public Set<String> queues = null;

    /**
     * Agent groups. If not null, not empty...
     */
    public Set<String> agents_filter = null;
    /**
     * Each agent filter stays null when unused, and null means "no constraint", which differs from
     * an empty set.
     */
    public Set<String> agents_supervision = null;
    public Set<String> agents_location = null;
    public Set<String> agents_group = null;
    public Set<String> agents_known_only = null;

    /**
     * Timestamp of interval start and end
     */
    public int fromTimestamp = -1;
    public int toTimestamp = -1;
    public int nowTimestamp = -1;

    // Offset of the user timezone from the standard one
    public int tzOffset = 0;

    // Check for max days allowed
    public int max_allowed_days = 0;
    public String max_allowed_days_error = "";

    // Aliases for agents
    public LTable ltAliases = new LTable();

    // Data of the queue we reading. Not needed if a general query is used.
    public Set<String> agents_main = Collections.<String>emptySet();
    public Set<String> agents_wrap = Collections.<String>emptySet();
    public Set<String> agents_spil = Collections.<String>emptySet();
    public LTable ltDatiAgenti = new LTable();

    // Current user ID, if it exists
    public int currentUserId = -1;

    // For basic queries
    public int rewrite_announcement_duration = 0;
    /**
     * -1 disables short-attempt rewriting, since the rewriter acts only on values above -1.
     */
    public int rewrite_short_attempts = -1;

    // Hide phone numbers
    public NumberHidingRewriter.Policy hide_numbers = NumberHidingRewriter.Policy.NONE;
    public boolean decode_known_numbers = true;

    /**
     * Set the QueueLog URL.
     * Throws if the url is empty.
     *
     * @param url URL used to access qlog.
     * @return the settings
     */
    public BasicSettings setQlogUrl(String url) throws UserException {
        // Null and empty URLs are both rejected, because Str.s is applied first.
        if (Str.s(url).isEmpty()) {
            throw new UserException("Qlog URI appears to be empty");
        }
        qlogUrl = url;
        return this;
    }

    /**
     * Set the queues, either from numeric values or Strings containing
     * queue definition
     */
    public static BasicSettings fromQueueIdOrDefinition(LUser u,
                                                        Connection conn,
                                                        int queue_id,
                                                        String queue_definition, LTable dati_coda)
            throws TechException, UserException {
        BasicSettings s = BasicSettings.build();
        // A blank definition falls back to the numeric id; queue_definition must not be null.
        if (queue_definition.trim().length() == 0) {
            return s.fromQueueId(u, conn, queue_id);
        } else {
            return s.fromQueue(u, conn, queue_definition, dati_coda);
        }
    }

    /**
     * Create BasicSettings for a single queue, by means of numeric ID
     *
     * @param conn     connnection to the MySQL database
     * @param queue_id the numeric id for the queue
     * @return basicSettings with informations about the queue
     */
    public BasicSettings fromQueueId(LUser u, Connection conn, int queue_id) throws TechException, UserException {
        String q = setMainWrapSpill(conn, queue_id);
        return fromQueue(u, conn, q, new LTable());
    }

    /**
     * Reads the first row of the queue record and fills the main, wrap and spill agent sets,
     * lowercased, as a side effect; returns the queue composition.
     */
    private String setMainWrapSpill(Connection conn, int queue_id) throws TechException, UserException {
        LTable ltc = SqlCache.selectLt_30s(conn,
                " SELECT composizione_coda, agenti_membri, agenti_spilloff_1, agenti_spilloff_2, " +
                        "           wrapuptime, announcement_duration, nome_coda       " +
                        "FROM code_possibili      " +
                        "WHERE id_coda = " + SQL.qq(queue_id));
        String q = ltc.getS(0, 0);
        String agenti_membri = ltc.getS(0, 1);
        String agenti_spil_1 = ltc.getS(0, 2);
        String agenti_spil_2 = ltc.getS(0, 3);

        String nome_coda = ltc.getS(0, 6);
        agents_main = BasicSettings.splitToSetLowercased(agenti_membri);
        agents_wrap = BasicSettings.splitToSetLowercased(agenti_spil_1);
        agents_spil = BasicSettings.splitToSetLowercased(agenti_spil_2);
        this.queue_name = nome_coda;
        return q;
    }

    /**
     * Create BasicSettings for one
     *
     * @param conn
     * @param queue_name
     */
    public BasicSettings fromQueue(LUser u, Connection conn, String queue_name, LTable ltQues)
            throws TechException, UserException {

        // Wildcards are expanded to the queues this user may see, so the result can be empty even
        // for a valid pattern.
        queue_name = espansioneWildcardNomiCodaAsString(conn, queue_name, u);
        queues = BasicSettings.splitToSet(queue_name);
        if (queues.isEmpty()) {
            throw new UserException("The requested query contains no Asterisk queues.");
        }


        // locate this queue, if it exists...
        int q = ltQues.find(5, queue_name);
        if (q > -1) {
            int qid = ltQues.getI(q, 2);
            setMainWrapSpill(conn, qid);
        }

        currentUserId = u.getNumericUserId();
        return this;
    }

    /**
     * Split a list into a clean set
     *
     * @param requested
     * @return
     */
    public static Set<String> splitToSet(String requested) {
        // Duplicates collapse; the order of the pieces is not kept.
        ArrayList<String> l = U.split(requested, "|");
        Set<String> s = new HashSet<String>();
        for (String i : l) {
            s.add(i);
        }
        return s;
    }

    public static Set<String> splitToSetLowercased(String requested) {
        return splitToSet(Str.s(requested).toLowerCase(Locale.ENGLISH));
    }

    /**
     * Append an agent to the selection
     *
     * @param a
     * @return
     */
    public BasicSettings withAgentFilter(String a) {
        if (!Str.s(a).isEmpty()) {
            if (agents_filter == null) agents_filter = new HashSet<String>();
            agents_filter.add(a);
        }
        return this;
    }

    /**
     * Append a supervised agent to the selection. Will thrown if no agents were supervised.
     *
     * @param conn         database connection pool
     * @param supervisorId id of the supervisor
     * @return the updated settings
     * @throws TechException technical error
     * @throws UserException invalid request (no agents)
     */
    public BasicSettings withSupervision(Connection conn, int supervisorId) throws TechException, UserException {
        // Ids of 0 or less are silently ignored and leave the filter as it was.
        if (supervisorId > 0) {
            if (agents_supervision == null) agents_supervision = new HashSet<String>();
            List<String> a = caricaAgentiPerSupervision(conn, supervisorId);
            if (a.isEmpty()) {
                // A supervisor with no agents is an error rather than an empty filter, which would
                // otherwise hide every agent.
                throw new UserException("err_super_noagents", true);
            }
            for (String _a : a) {
                agents_supervision.add(_a);
            }
        }
        return this;
    }

    /**
     * Append a LOCATION filter to the selection.
     *
     * @param conn       database connection pool
     * @param locationId id of the location to read
     * @return the updated settings
     * @throws TechException technical error
     * @throws UserException invalid request (no agents)
     */
    public BasicSettings withLocation(Connection conn, int locationId) throws TechException, UserException {
        if (locationId > 0) {
            if (agents_location == null) agents_location = new HashSet<String>();
            ArrayList<String> a = (new AgentFilter()).getAgentsByLocationSql(conn, locationId);
            if (a.isEmpty()) {
                throw new UserException("err_super_noagents", true);
            }
            for (String _a : a) {
                agents_location.add(_a);
            }
        }
        return this;
    }

    public BasicSettings withAgentGroup(LTable aliases, int agentGroupId) throws TechException, UserException {
        if (agentGroupId > 0) {
            // Unlike supervision and location, an empty group leaves an empty set; that later
            // intersects to nothing and makes computeAgentsWithException throw.
            if (agents_group == null) agents_group = new HashSet<>();

            ArrayList<String> l = FA.getAgentsByAgentGroupId(aliases, agentGroupId);

            for (String s : l) {
                agents_group.add(s);
            }
        }
        return this;
    }


    /**
     * Enables filters so that only "main" agents ae reported
     *
     * @param isEnabled enable for known agents only
     * @return the updated settings
     */
    public BasicSettings withKnownMembersOnly(boolean isEnabled) {
        if (isEnabled) {
            Set<String> a = new HashSet<>();
            a.addAll(agents_main);
            a.addAll(agents_wrap);
            a.addAll(agents_spil);
            // An empty union becomes null, so a queue with no configured members is not filtered
            // at all.
            if (a.isEmpty()) {
                agents_known_only = null;
            } else {
                agents_known_only = a;
            }
        }
        return this;
    }

    /**
     * Set the max allowed days for this interface
     *
     * @param userData
     * @param max_allowed_days
     * @param exceptions
     * @param label
     * @return
     */
    public BasicSettings withMaxAllowedDays(LUser userData, int max_allowed_days, String exceptions, String label) {
        // A limit of 0 or less means no limit, and the exceptions are not read.
        if (max_allowed_days > 0) {
            // compute exceptions ei:10
            for (TupS s : computeDurationExceptions(exceptions)) {
                if (userData.hasKey(s.first)) {
                    int val = U.cint(s.last);
                    // An exception value of 0 lifts the limit entirely; once it is 0, later
                    // exceptions cannot raise it again, because of the > 0 check.
                    if (val == 0) {
                        // 0 means no limit
                        max_allowed_days = 0;
                    } else {
                        // Use only if it's bigger AND if there was a diff limit
                        if (max_allowed_days > 0 && val > max_allowed_days) {
                            // Exceptions can only widen the limit: with limit 31 and
                            // "ei:10,xx:90", a user holding both keys gets 90.
                            max_allowed_days = val;
                        }
                    }
                }
            }
        }
        this.max_allowed_days = max_allowed_days;
        this.max_allowed_days_error = label;
        return this;
    }

    public BasicSettings withMaxAllowedDays(LUser userData, int max_allowed_days, String exceptions, String label_from, String label_to) {
        return withMaxAllowedDays(userData, max_allowed_days, exceptions,
                label_to.isEmpty() ? label_from : Str.str(label_from, " - ", label_to));
    }

    /**
     * compute the max_allowed_days exceptions, in a nicer format
     *
     * @param s
     * @return
     */
    private List<TupS> computeDurationExceptions(String s) {
        return Str.split(s, ",")
                .stream()
                .map(i -> Str.splitInTwo(i, ":"))
                .filter(_t -> {
                    // Entries with no value after ':' are logged and dropped.
                    if (_t.last.isEmpty()) {
                        logger.error("Could not split duration exception '{}' - skipping", _t);
                        return false;
                    } else
                        return true;
                })
                .collect(Collectors.toList());
    }

    /**
     * Set the first tiemstamp to be read
     *
     * @param d
     * @return
     */
    public BasicSettings withDateFrom(Date d) {
        fromTimestamp = getUnixTimeStamp(d);
        return this;
    }

    /**
     * Set the last date to be appended
     *
     * @param d
     * @return
     */
    public BasicSettings withDateTo(Date d) {
        toTimestamp = getUnixTimeStamp(d);
        // "Now" is captured whenever the end date is set, so getFinalTimestampOrNow compares
        // against that moment.
        nowTimestamp = getUnixTimeStamp(new Date());
        return this;
    }

    /**
     * True if any agent filter is set.
     *
     * @return
     */
    public boolean someAgentFilterSet() {
        return (
                agents_filter != null ||
                        agents_group != null ||
                        agents_supervision != null ||
                        agents_location != null ||
                        agents_known_only != null
        );
    }

    /**
     * Compute all the agents that should be used by this BasicSettings.
     * Will return NULL if no agent filter was set, or if we have any regexp set.
     *
     * @return null to accept ALL agents as in URL
     */
    public Set<String> computeAgents() {
        /*
         * If any of the settings contains regexps, we MUST return null at this point
         */
        if (agents_filter != null && StringMatcher.isAnyRegexp(agents_filter))
            return null;

        /*
         * Otherwise, compute the intersection of all filters.
         */
        if (someAgentFilterSet()) {
            // Null filters are skipped in the intersection; if every set filter is non-null, the
            // result is what all of them have in common, and it may be empty.
            return inBoth(inBoth(inBoth(nullIfEmpty(agents_filter), nullIfEmpty(agents_group)),
                    inBoth(nullIfEmpty(agents_supervision), nullIfEmpty(agents_location))), nullIfEmpty(agents_known_only));
        } else {
            return null;
        }
    }

    /**
     * We were asked to compute the agents from filters, and we have regexps.
     * (or no explicit filter is set)
     * <p>
     * We need to handle this by means of as many tokenized filter elementes as possible.
     *
     * @return
     */
    public TokenizedFilter agentsAsFilter() {
        // Each set filter becomes an OR over its agents, and the groups are ANDed;
        // agents_known_only is not included here.
        TokenizedFilter tf = TokenizedFilter.And();

        if (agents_filter != null) {
            tf.add(agentGroup(agents_filter));
        }

        if (agents_group != null) {
            tf.add(agentGroup(agents_group));
        }

        if (agents_location != null) {
            tf.add(agentGroup(agents_location));
        }

        if (agents_supervision != null) {
            tf.add(agentGroup(agents_supervision));
        }

        return tf;
    }

    protected TokenizedFilter agentGroup(Collection<String> agents) {
        TokenizedFilter out = new TokenizedFilter();
        out.add("or");
        for (String a : agents) {
            out.add(TokenizedFilter.build("CODA_F_agenteFiltro", a));
        }
        return out;
    }

    /**
     * Like computeAgents, but throws if no agent can be returned
     *
     * @return set of agents to query on, or an empty set for all
     * @throws UserException cannot compute allowed agents
     */
    public Set<String> computeAgentsWithException() throws UserException {
        Set<String> agents = computeAgents();
        if (agents == null) {
            // No filter maps to an empty set, which callers read as "all agents".
            return Collections.<String>emptySet();
        } else if (agents.isEmpty()) {
            logger.error("No possible agents found:\n" +
                            "agents_filter:    {}\n" +
                            "agents_group:     {}\n" +
                            "agents_superv:    {}\n" +
                            "agents_location:  {}\n" +
                            "agents_know_only: {}",
                    agents_filter, agents_group, agents_supervision, agents_location, agents_known_only);
            throw new UserException("Error: Multiple selection criteria lead to no agent being selectable.");
        }
        return agents;
    }

    /**
     * Return the parameter unchanged; 'null' stays 'null'
     *
     * @param s
     * @return
     */
    private static Set<String> nullIfEmpty(Set<String> s) {
        // Despite its name, this returns the set unchanged; empty sets are not turned into null.
        if (s == null) {
            return null;
        } else {
            return s;
        }
    }

    /**
     * Return a set made of the intersection between
     * two sets.(or NULL parameters do not count!)
     *
     * @param f
     * @param s
     * @return
     */
    private static Set<String> inBoth(Set<String> f, Set<String> s) {
        // A null side means "no constraint", so the other side is returned as it is, with no copy.
        if (f == null) return s;
        if (s == null) return f;

        // The intersection is built on a copy, so neither argument is modified.
        Set<String> a = new HashSet<String>(f);
        a.retainAll(s);
        return a;
    }

    /**
     * Utility method to return the same info as the explosioneWildCard below,
     * but returning all data in a single "|" separated string
     *
     * @param conn
     * @param queue
     * @param u
     * @return
     * @throws TechException
     */
    public static String espansioneWildcardNomiCodaAsString(Connection conn, String queue, LUser u) throws TechException {
        return espansioneWildcardNomiCodaAsString(conn, queue, u, null);
    }

    public static String espansioneWildcardNomiCodaAsString(Connection conn, String queue, LUser u, Map<String, List<String>> preload) throws TechException {
        return Str.join(espansioneWildcardNomiCodaAsList(conn, queue, u, preload), "|");
    }

    /**
     * Given a string with wildcards, return the queue that user US can access
     *
     * @param conn
     * @param queueWildard the source wildcard
     * @param u            user
     * @return the list of queues that are matching.
     */
    public static List<String> espansioneWildcardNomeCoda(Connection conn, String queueWildard, LUser u) throws TechException {
        List<String> l = new ArrayList<>();

        if (isWildcarded(queueWildard)) {

            // Start regular expressions...
            Pattern regExp = null;

/*
Here you can use regex syntax to match the queue name. Just enter a line starting with ^, followed by your matching parameters and ending with a $ sign (see example below).
`^.*A$ == *A`
*/

            String sql = "";
            // A leading ^ is taken as a full regex; every queue is loaded and matched in Java,
            // since a SQL pattern cannot express it.
            if (queueWildard.startsWith("^")) {
                // inizia con un circonflesso, facciamo una query senza problemi...
                regExp = Pattern.compile(queueWildard, Pattern.CASE_INSENSITIVE);
                sql = Str.str("SELECT composizione_coda, visibility_key  "
                        + " FROM code_possibili  "
                        + "ORDER BY composizione_coda ASC");
            } else {
                // Glob to SQL: with "sales*", the LIKE pattern is "%sales%%", which only narrows
                // the rows; the anchored regex "^sales.*$" does the exact match.
                String unix2sql = "%" + U.subst(U.subst(queueWildard, "*", "%"), "?", "_") + "%";
                String unix2regexp = U.subst(U.subst(queueWildard, ".", "\\."), "*", ".*");
                unix2regexp = U.subst(unix2regexp, "?", ".");
                unix2regexp = "^" + unix2regexp + "$";

                regExp = Pattern.compile(unix2regexp, Pattern.CASE_INSENSITIVE);

                sql = Str.str("SELECT composizione_coda, visibility_key "
                        + "  FROM code_possibili "
                        + " WHERE composizione_coda LIKE "
                        + SQL.qq(unix2sql)
                        + " ORDER BY composizione_coda ASC");
            }

            LTable queues = SqlCache.selectLt_30s(conn, sql);
            LTable filtrate = new LTable();

            // Check user ACL rights at field 1
            for (int i = 0; i < queues.numRows(); i++) {
                String name = queues.getS(i, 0);
                String requirement = queues.getS(i, 1);
                // Column 1 holds the key that the user must have to see the queue.
                if (u.hasKey(requirement)) {
                    int r = filtrate.numRows();
                    filtrate.putS(r, 0, name);
                }
            }
            SortedSet<String> ss = new TreeSet<>();
            for (int i = 0; i < filtrate.numRows(); i++) {
                String code = filtrate.getS(i, 0);
                ArrayList<String> l_inner = U.split(code, "|");

                for (int k = 0; k < l_inner.size(); k++) {
                    String inner_q = l_inner.get(k);

                    // Questa e' una espansione!
                    if (!isWildcarded(inner_q) && regExp.matcher(inner_q).find()) {
                        ss.add(inner_q);
                    }
                }
            }
            l.addAll(ss);

        } else {
            // Plain names pass through without any access check or lookup.
            l.add(queueWildard);
        }
        return l;
    }

    public static boolean isWildcarded(String t) {
        return t.indexOf("*") > -1 || t.indexOf("?") > -1 || t.startsWith("^") ;
    }

    /**
     * Given a "|" separated list of queues with wildcards, return the queues that user US can access
     *
     * @param conn
     * @param qwc     the "|" separated source wildcards
     * @param u       user
     * @param preload cache of already expanded wildcards, or null
     * @return the list of queues that are matching.
     */
    public static List<String> espansioneWildcardNomiCodaAsList(Connection conn, String qwc, LUser u, Map<String, List<String>> preload) throws TechException {
        LCounterHash lch = new LCounterHash();
        ArrayList<String> q = U.split(qwc, "|");
        for (int i = 0; i < q.size(); i++) {
            String aq = q.get(i);
            List<String> cc = null;

            // The preload map is filled as a side effect, so later calls sharing it skip the
            // queries.
            if (preload != null) {
                if (preload.containsKey(aq)) {
                    cc = preload.get(aq);
                } else {
                    cc = espansioneWildcardNomeCoda(conn, aq, u);
                    preload.put(aq, cc);
                }
            } else {
                cc = espansioneWildcardNomeCoda(conn, aq, u);
            }
            for (int k = 0; k < cc.size(); k++) {
                // Counting through LCounterHash removes duplicates across patterns; the result is
                // sorted by name.
                lch.increment(cc.get(k));
            }
        }

        ArrayList<String> out = new ArrayList<>();
        LTable items = lch.getTable();
        items.sort(0, true);
        for (int j = 0; j < items.numRows(); j++) {
            out.add(items.getS(j, 0)); // hardcoded 0
        }
        return out;
    }

    /**
     * Load the agents for supervision
     *
     * @param conn
     * @param supervisor_id
     * @return
     * @throws TechException
     */
    public static ArrayList caricaAgentiPerSupervision(Connection conn, int supervisor_id) throws TechException {

        ArrayList<String> out = new ArrayList<>();

        if (supervisor_id > 0) {

            LTable l = SqlCache.selectLt_30s(conn,
                    " SELECT LCASE(nome_agente)    " +
                            "FROM agenti_noti   " +
                            "WHERE supervised_by = " + SQL.qq(supervisor_id) +
                            "  ORDER BY nome_agente");

            for (int i = 0; i < l.numRows(); i++) {
                out.add(l.getS(i, 0));
            }
        }
        return out;
    }

    /**
     * Load the agents in a location
     *
     * @param conn
     * @param location_id
     * @return
     * @throws TechException
     */
    public static ArrayList caricaAgentiPerLocation(Connection conn, int location_id) throws TechException {

        LTable l = SqlCache.selectLt_30s(conn,
                "SELECT LCASE(nome_agente)  " +
                        " FROM agenti_noti " +
                        " WHERE location = " + SQL.qq(location_id) +
                        " ORDER BY nome_agente");

        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < l.numRows(); i++) out.add(l.getS(i, 0));

        return out;
    }

    private int getUnixTimeStamp(Date d) {
        // Milliseconds truncated to seconds in an int, which overflows for dates after early 2038.
        return (int) (d.getTime() / 1000);
    }

    public int getFinalTimestampOrNow() {
        // The earlier of the end time and the moment the end was set, so intervals reaching into
        // the future stop at "now".
        if (toTimestamp < nowTimestamp) {
            return toTimestamp;
        } else {
            return nowTimestamp;
        }
    }

    public BasicSettings resetAllAgentSettings() {
        agents_filter = null;
        agents_supervision = null;
        agents_location = null;
        agents_group = null;
        agents_known_only = null;
        agents_main = Collections.<String>emptySet();
        agents_wrap = Collections.<String>emptySet();
        agents_spil = Collections.<String>emptySet();
        return this;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BasicSettings{");
        sb.append("qlogUrl='").append(qlogUrl).append('\'');
        sb.append(", queue_name='").append(queue_name).append('\'');
        sb.append(", queues=").append(queues);
        sb.append(", agents_filter=").append(agents_filter);
        sb.append(", agents_supervision=").append(agents_supervision);
        sb.append(", agents_location=").append(agents_location);
        sb.append(", agents_group=").append(agents_group);
        sb.append(", agents_known_only=").append(agents_known_only);
        sb.append(", fromTimestamp=").append(fromTimestamp);
        sb.append(", toTimestamp=").append(toTimestamp);
        sb.append(", nowTimestamp=").append(nowTimestamp);
        sb.append(", tzOffset=").append(tzOffset);
        sb.append(", max_allowed_days=").append(max_allowed_days);
        sb.append(", max_allowed_days_error='").append(max_allowed_days_error).append('\'');
        sb.append(", agents_main=").append(agents_main);
        sb.append(", agents_wrap=").append(agents_wrap);
        sb.append(", agents_spil=").append(agents_spil);
        sb.append(", currentUserId=").append(currentUserId);
        sb.append(", rewrite_announcement_duration=").append(rewrite_announcement_duration);
        sb.append(", rewrite_short_attempts=").append(rewrite_short_attempts);
        sb.append(", hide_numbers=").append(hide_numbers);
        sb.append(", decode_known_numbers=").append(decode_known_numbers);
        sb.append('}');
        return sb.toString();
    }
}
