/*
 * Reserves transcription channels on a pool of servers kept in the transcription_servers and
 * transcription_channels tables, and keeps each server's active_channels counter consistent with
 * the open channel rows. reserve lists matching servers, claims a slot with an optimistic
 * compare-and-set on active_channel_optilock, then inserts a RESERVED channel row. Workers call
 * heartbeat, which moves the channel to BUSY and refreshes last_seen; unreserve closes it with a
 * final state and token counts, then recounts open rows to rewrite the server counter. The reaper
 * times out silent channels and repairs any server whose counter no longer matches its open rows.
 * Every query runs as a built SQL string on the Connection the caller passes in.
 */
package ch.garlevan.app.queuemetrics.chats.transcribe;

import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance fields, only the static logger and TIMEOUT, so all state lives in the database
 * reached through the Connection argument of each method.
 */
public class TranscriptionWorkers {

    private static final Logger logger = LoggerFactory.getLogger(TranscriptionWorkers.class);


    /**
     * Measured in seconds: the reaper subtracts it with TIMESTAMPADD(SECOND, ...), so an open
     * channel whose last_seen is older than 300 seconds is closed as TIMEOUT.
     */
    public static final int TIMEOUT = 300; // 5 minutes

    /**
     * Channel lifecycle: createChannel writes RESERVED and heartbeat turns it into BUSY, and these
     * two states count as open in every query here; unreserve or markChannelsDeletedForFile then
     * writes one of the other states.
     */
    public enum ChannelState implements WithPersistentDatabaseValue {

        RESERVED("reserved"),
        BUSY("busy"),
        DONE("done"),
        SKIPPED("skipped"),
        FAILED("failed"),
        TIMEOUT("timeout"),
        CHAT_DELETED("chat_deleted");

        final String dbValue;

        ChannelState(String dbValue) {
            this.dbValue = dbValue;
        }

        /**
         * Passes FAILED as the default for the shared lookup, so a database value that matches no
         * constant is read as FAILED rather than rejected.
         */
        public static ChannelState fromDatabaseValue(String value) {
            return WithPersistentDatabaseValue.fromDatabaseValue(value, ChannelState.values(), ChannelState.FAILED);
        }

        @Override
        public String toDatabaseValue() {
            return dbValue;
        }

        /**
         * Covers the closed states except CHAT_DELETED, so RESERVED and BUSY channels, and
         * channels that are already deleted, are left alone by markChannelsDeletedForFile.
         */
        public boolean isDeletable() {
            switch (this) {
                case DONE:
                case SKIPPED:
                case FAILED:
                case TIMEOUT:
                    return true;
            }
            return false;
        }

        /**
         * Yields DONE, SKIPPED, FAILED and TIMEOUT in declaration order, ready to pass to
         * SQL.clauseIn as a state filter.
         */
        public static ChannelState[] deletableChannels() {
            return Arrays.stream(values())
                    .filter(ChannelState::isDeletable)
                    .toArray(ChannelState[]::new);
        }
    }

    /**
     * Result of a successful reserve: the server whose slot was claimed and the key returned by
     * the insert of the new channel row.
     */
    public static class ServerFound {

        public final ServerCandidate serverCandidate;
        public final String channelId;

        public ServerFound(ServerCandidate serverCandidate, String channelId) {
            this.serverCandidate = serverCandidate;
            this.channelId = channelId;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ServerFound{");
            sb.append("serverCandidate=").append(serverCandidate);
            sb.append(", channelId='").append(channelId).append('\'');
            sb.append('}');
            return sb.toString();
        }

    }

    /**
     * Snapshot of one transcription_servers row. optilock holds active_channel_optilock as read,
     * and is the expected value in every CAS, so after any successful update on that server the
     * snapshot is stale and further CAS calls with it match no row.
     */
    public static class ServerCandidate {

        public final int serverId;
        public final String serverName;
        public final String description;
        public final String driver;
        public final String driverParms;
        public final String url;
        public final String authToken;
        public final int activeChannels;
        public final int maxChannels;
        public final String status;
        public final int healthy;
        public final int optilock;

        /**
         * Reads columns by name, so every query feeding it must select these names; server_status
         * fills status and active_channel_optilock fills optilock.
         */
        public static ServerCandidate build(LTitledTable tt, int row) {
            return new ServerCandidate(
                    tt.getI(row, "server_id"),
                    tt.getS(row, "server_name"),
                    tt.getS(row, "description"),
                    tt.getS(row, "driver"),
                    tt.getS(row, "driver_parms"),
                    tt.getS(row, "url"),
                    tt.getS(row, "auth_token"),
                    tt.getI(row, "active_channels"),
                    tt.getI(row, "max_channels"),
                    tt.getS(row, "server_status"),
                    tt.getI(row, "healthy"),
                    tt.getI(row, "active_channel_optilock")
            );
        }

        public ServerCandidate(int serverId, String serverName, String description, String driver, String driverParms, String url,
                String authToken,
                int activeChannels,
                int maxChannels,
                String status,
                int healthy,
                int optilock
        ) {
            this.serverId = serverId;
            this.serverName = serverName;
            this.description = description;
            this.driver = driver;
            this.driverParms = driverParms;
            this.url = url;
            this.authToken = authToken;
            this.activeChannels = activeChannels;
            this.maxChannels = maxChannels;
            this.status = status;
            this.healthy = healthy;
            this.optilock = optilock;
        }

        /**
         * Example: maxChannels 4 and activeChannels 3 give 1; the result goes negative if a stored
         * counter exceeds the maximum.
         */
        public int freeChannels() {
            return this.maxChannels - this.activeChannels;
        }

        /**
         * One mapper shared by every instance, used only to read JSON parameter values.
         */
        private final static ObjectMapper JSON_MAPPER = new ObjectMapper();

        public Map<String, Object> parameterMap() {
            return parMap(this.driverParms);
        }

        public static Map<String, Object> parameterMap(String parameters) {
            return parMap(parameters);
        }

        /**
         * Parses driverParms as key=value lines into an insertion-ordered map. Example: "model =
         * large", "# note" and "opts={"a":1}" yield model to "large" and opts to a map {a=1}.
         * Blank lines, lines starting with # and lines without = are skipped, and for a repeated
         * key the later line wins.
         */
        private static Map<String, Object> parMap(String parameters) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();

            if (parameters == null || parameters.isEmpty()) {
                return map;
            }

            // The \r\n alternative comes first so a Windows line break splits once; any empty
            // piece would be skipped below anyway.
            String[] lines = parameters.split("\r\n|\r|\n");

            for (String line : lines) {
                line = line.trim();

                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }

                // Splits at the first =, so "url=a=b" gives key "url" and value "a=b".
                int eq = line.indexOf('=');

                if (eq < 0) {
                    // Ignore malformed lines.
                    continue;
                }

                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();

                map.put(key, parseParameterValue(value));
            }

            return map;
        }

        /**
         * Only a value starting with { is read as a JSON object; anything else, including "[1,2]",
         * stays a plain string. Bad JSON throws IllegalArgumentException, which ends the whole
         * parameterMap call rather than skipping that line.
         */
        private static Object parseParameterValue(String value) {
            if (!value.startsWith("{")) {
                return value;
            }

            try {
                return JSON_MAPPER.readValue(value, Map.class);
            } catch (Exception e) {
                throw new IllegalArgumentException(
                        "Invalid JSON parameter value: " + value,
                        e
                );
            }
        }

        /**
         * Lower numbers sort first. An unhealthy server gets 100 whatever its status, a null
         * status 99, and otherwise the trimmed lowercase status decides: "active" 1, "paused" 2,
         * any other text 3. Example: healthy 1 and status " Active " gives 1.
         */
        public int getListOrderPriority() {
            // Unhealthy servers go at the bottom
            if (this.healthy == 0) {
                return 100;
            }

            if (this.status == null) {
                return 99;
            }

            switch (this.status.toLowerCase().trim()) {
                case "active":
                    return 1;
                case "paused":
                    return 2;
                default:
                    return 3;
            }
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ServerCandidate{");
            sb.append("serverId=").append(serverId);
            sb.append(", driver='").append(driver).append('\'');
            sb.append(", driverParms='").append(driverParms).append('\'');
            sb.append(", url='").append(url).append('\'');
            // The token is masked, as this text ends up in logs
            sb.append(", authToken='").append(authToken == null ? null : "***").append('\'');
            sb.append(", activeChannels=").append(activeChannels);
            sb.append(", maxChannels=").append(maxChannels);
            sb.append(", optilock=").append(optilock);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * One transcription_channels row; agent is the login from a LEFT JOIN, so it is null when no
     * user row matches agent_id. optilock is the server optilock recorded when the channel was
     * created.
     */
    public static class ServerChannel {

        public final int channelId;
        public final int serverId;
        public final String agent;
        public final String mediaFile;
        public final ChannelState state;
        public final int optilock;
        public final int tokensIn;
        public final int tokensOut;
        public final Date reservedAt;
        public final Date lastSeen;
        public final Date completedAt;

        /**
         * The three timestamps are read as strings and parsed with the pattern yyyy-MM-dd
         * HH:mm:ss.
         */
        public static ServerChannel build(LTitledTable tt, int row) {
            return new ServerChannel(
                    tt.getI(row, "channel_id"),
                    tt.getI(row, "server_id"),
                    tt.getS(row, "login"),
                    tt.getS(row, "media_file"),
                    ChannelState.fromDatabaseValue(tt.getS(row, "state")),
                    tt.getI(row, "optilock_on_reservation"),
                    tt.getI(row, "tokensIn"),
                    tt.getI(row, "tokensOut"),
                    U.stringToDate(tt.getS(row, "reserved_at"), "yyyy-MM-dd HH:mm:ss"),
                    U.stringToDate(tt.getS(row, "last_seen"), "yyyy-MM-dd HH:mm:ss"),
                    U.stringToDate(tt.getS(row, "completed_at"), "yyyy-MM-dd HH:mm:ss")
            );
        }

        public ServerChannel(int channelId, int serverId, String agent, String mediaFile, ChannelState state, int optilock, int tokensIn, int tokensOut, Date reservedAt, Date lastSeen, Date completedAt) {
            this.channelId = channelId;
            this.serverId = serverId;
            this.agent = agent;
            this.mediaFile = mediaFile;
            this.state = state;
            this.optilock = optilock;
            this.tokensIn = tokensIn;
            this.tokensOut = tokensOut;
            this.reservedAt = reservedAt;
            this.lastSeen = lastSeen;
            this.completedAt = completedAt;
        }

        @Override
        public String toString() {
            return "ServerChannel{"
                    + "channeldId=" + channelId
                    + ", serverId=" + serverId
                    + ", agent=" + agent
                    + ", mediaFile='" + mediaFile + '\''
                    + ", state=" + state
                    + ", optilock=" + optilock
                    + ", tokensIn=" + tokensIn
                    + ", tokensOut=" + tokensOut
                    + ", reservedAt=" + reservedAt
                    + ", lastSeen=" + lastSeen
                    + ", completedAt=" + completedAt
                    + '}';
        }
    }

    // ------------------------------------------------------------------
    //  PUBLIC API
    // ------------------------------------------------------------------
    public ServerFound reserve(Connection dbc, LUser user, List<String> driver, List<String> tags, String remoteJobId, String mediaFile) throws TechException {
        // Candidates arrive ordered by priority, then by most free channels, and the first whose
        // CAS succeeds wins. A failed CAS means another caller changed that server after the
        // SELECT, so the loop moves to the next candidate instead of retrying the stale snapshot.
        // If createChannel throws after a successful CAS, the counter stays one above the open
        // rows until findDrift in the reaper reports that server.
        List<ServerCandidate> servers = findCandidates(dbc, driver, tags);

        for (ServerCandidate candidate : servers) {
            if (reserveServerCAS(dbc, candidate)) {
                String channelId = createChannel(dbc, candidate, user, remoteJobId, mediaFile);
                return new ServerFound(candidate, channelId);
            }
        }

        // Reached when the list was empty or every CAS lost, and the caller then gets null.
        logger.warn("No channel reservable for user {} driver={} tags={} remoteJobId={} file={}", user.getLogin(), driver, tags, remoteJobId, mediaFile);
        return null;
    }

    /**
     * The WHERE conditions only narrow the list; reserveServerCAS checks capacity, status and
     * health again in its UPDATE, and that check decides. Every tag must occur in the tags column,
     * since findInSet joins the tag conditions with AND, and an empty tag list matches all
     * servers.
     */
    private List<ServerCandidate> findCandidates(Connection dbc, List<String> driver, List<String> tags) throws TechException {
        LTitledTable tt = SQL.selectLtt(dbc,
                "SELECT server_id, driver, driver_parms, url,"
                + "               auth_token, server_name, description,"
                + "                active_channels, max_channels, active_channel_optilock, server_status, healthy"
                + "        FROM transcription_servers"
                + "        WHERE server_status = 'active'"
                + "          AND healthy = 1"
                + "          AND active_channels < max_channels "
                + "          AND " + SQL.clauseIn("driver", driver)
                + "          AND " + findInSet("tags", tags, "AND")
                + "        ORDER BY priority ASC, (max_channels - active_channels) DESC");

        ArrayList<ServerCandidate> candidates = new ArrayList<>();
        for (int row = 0; row < tt.numRows(); row++) {
            candidates.add(ServerCandidate.build(tt, row));
        }

        return candidates;
    }

    /**
     * Unfiltered: paused, unhealthy and full servers are included, in the same order as the
     * reservation list.
     */
    public List<ServerCandidate> findAllCandidates(Connection dbc) throws TechException {
        LTitledTable tt = SQL.selectLtt(dbc,
                "SELECT server_id, server_name, description, driver, driver_parms, url, auth_token, "
                + "               active_channels, max_channels,server_status, active_channel_optilock, healthy"
                + "        FROM transcription_servers"
                + "        ORDER BY priority ASC, (max_channels - active_channels) DESC");
 
        ArrayList<ServerCandidate> candidates = new ArrayList<>();
        for (int row = 0; row < tt.numRows(); row++) {
            candidates.add(ServerCandidate.build(tt, row));
        }

        return candidates;
    }

    /**
     * true maps to "active" and false to "paused". false is returned when the UPDATE reports zero
     * rows, for example for a server id that does not exist.
     */
    public boolean activateDeactivateServer(Connection dbc, int serverId, boolean active) throws TechException {
        String serverStatus = active ? "active" : "paused";
                
        int rows = updateWithRowCount(dbc,
                "UPDATE transcription_servers "
                + " SET server_status = " + SQL.qq(serverStatus)
                + " WHERE server_id = " + SQL.qq(serverId)
        );

        if (rows == 0) {
            logger.error("Could not change server status to '{}' for server id: {}", serverStatus, serverId);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the open channels of one server plus those completed in the last five minutes, most
     * recently seen first.
     */
    public List<ServerChannel> findActiveOrRecentlyCompletedChannels(Connection dbc, int serverId) throws TechException {
        // The parentheses around the OR make the server_id condition apply to both branches;
        // without them recently completed channels of every server would match.
        LTitledTable tt = SQL.selectLtt(dbc, "SELECT "
                + "TC.channel_id, "
                + "TC.server_id, "
                + "U.login, "
                + "TC.media_file, "
                + "TC.state, "
                + "TC.optilock_on_reservation, "
                + "TC.tokensIn, "
                + "TC.tokensOut, "
                + "TC.reserved_at, "
                + "TC.last_seen, "
                + "TC.completed_at "
                + "FROM transcription_channels as TC "
                + "LEFT JOIN arch_users as U ON U.user_id = TC.agent_id "
                + "WHERE (            "
                + SQL.clauseIn("state", ChannelState.RESERVED, ChannelState.BUSY)
                + "          OR completed_at > TIMESTAMPADD(MINUTE, -5, NOW())        ) "
                + " AND server_id = " + SQL.qq(serverId) + "   ORDER BY last_seen DESC");

        ArrayList<ServerChannel> channels = new ArrayList<>();
        for (int row = 0; row < tt.numRows(); row++) {
            channels.add(ServerChannel.build(tt, row));
        }

        return channels;
    }

    /**
     * Returns null when no row has that id, otherwise the first row.
     */
    public ServerChannel findChannelById(Connection dbc, String channelId) throws TechException {
        LTitledTable tt = SQL.selectLtt(dbc, "SELECT "
                + "TC.channel_id, "
                + "TC.server_id, "
                + "U.login, "
                + "TC.media_file, "
                + "TC.state, "
                + "TC.optilock_on_reservation, "
                + "TC.tokensIn, "
                + "TC.tokensOut, "
                + "TC.reserved_at, "
                + "TC.last_seen, "
                + "TC.completed_at "
                + "FROM transcription_channels as TC "
                + "LEFT JOIN arch_users as U ON U.user_id = TC.agent_id "
                + "WHERE TC.channel_id = " + SQL.qq(channelId)
        );

        if (tt.numRows() == 0) {
            return null;
        } else {
            return ServerChannel.build(tt, 0);
        }
    }

    /**
     * Closes the channel with both token counts set to 0.
     */
    public boolean unreserve(Connection dbc, String channelId, ChannelState state) throws TechException {
        return unreserve(dbc, channelId, state, 0, 0); // Short-cut
    }

    /**
     * Only RESERVED or BUSY rows are updated, so closing a channel that was already closed, for
     * example by the reaper, matches no row and throws, leaving its first final state and
     * completed_at in place.
     */
    public boolean unreserve(Connection dbc, String channelId, ChannelState state, int tokensIn, int tokensOut) throws TechException {
        int rows = updateWithRowCount(dbc,
                "UPDATE transcription_channels "
                + " SET completed_at = NOW(), "
                + "     state = " + SQL.qq(state) + ", "
                + "tokensIn = " + SQL.qq(tokensIn) + ", "
                + "tokensOut = " + SQL.qq(tokensOut) + ""
                + " WHERE channel_id = " + SQL.qq(channelId)
                + "  AND "
                + SQL.clauseIn("state", ChannelState.RESERVED, ChannelState.BUSY)
        );

        if (rows == 0) {
            throw new TechException("Could not unreserve channel '" + channelId + "'");
        }

        // Synchronize channel open to the appropriate value
        int serverId = SQL.selectInt(dbc, "SELECT server_id FROM transcription_channels WHERE channel_id = " + SQL.qq(channelId));

        // The server counter is set from a fresh count rather than decremented, so it lands on the
        // true open total even if earlier updates missed; false means the CAS did not succeed
        // within the retry limit, while the channel itself stays closed.
        return fixChannelsOpenForServerId(dbc, serverId);
    }

    /**
     * This function only fixes the channels open.
     *
     * @param dbc
     * @param serverId
     * @throws TechException
     */
    private boolean fixChannelsOpenForServerId(Connection dbc, int serverId) throws TechException {
        // Each of up to 10 tries re-reads the server row for a fresh optilock and recounts open
        // channels, then writes that count by CAS. A try fails only when another writer bumped the
        // optilock between the read and the update.
        for (int i = 0; i < 10; i++) {
            LTitledTable t = SQL.selectLtt(dbc, "SELECT * FROM transcription_servers WHERE server_id = " + SQL.qq(serverId));
            ServerCandidate sc = ServerCandidate.build(t, 0);
            // Number of RESERVED or BUSY channels on the server, which is the value
            // active_channels must hold.
            int actualChannelsOpen = SQL.selectInt(dbc, "SELECT count(*) as C "
                    + "   FROM transcription_channels  "
                    + " WHERE " + SQL.clauseIn("state", ChannelState.RESERVED, ChannelState.BUSY)
                    + " AND server_id = " + SQL.qq(serverId) + "");

            if (unreserveServerCAS(dbc, sc, actualChannelsOpen)) {
                return true;
            }

            logger.error("CAS failed on server {} setting channels to {}", sc, actualChannelsOpen);
        }

        logger.error("CAS failed for server id: {}", serverId);
        return false;
    }

    /**
     * Closes every open channel of the user with the given state; each unreserve recounts its own
     * server's counter.
     */
    public void unreserveAllByAgent(Connection dbc, LUser user, ChannelState state) throws TechException {
        LTitledTable tt = SQL.selectLtt(dbc, "SELECT channel_id FROM transcription_channels WHERE  "
                + SQL.clauseIn("state", ChannelState.RESERVED, ChannelState.BUSY)
                + " and agent_id = " + SQL.qq(user.getNumericUserId())
        );
        
        int count = 0;
        // A failure on one channel, such as one closed between the SELECT and the update, is
        // logged and the loop goes on; count only includes channels that closed.
        for (int row = 0; row < tt.numRows(); row++) {
            String channel = tt.getS(row, "channel_id");

            try {
                unreserve(dbc, channel, state);
                count++;
            } catch (TechException tex) {
                logger.error("Failed unreserving channel '{}'",channel,tex);
            }
        }

        logger.error("Unreserved {} channels for agent {}", count, user.getLogin());
    }

    // ------------------------------------------------------------------
    //  REAPER
    // ------------------------------------------------------------------
    public void reaper(Connection dbc) throws TechException {
        // Watchdog sweep: open channels whose last_seen is older than TIMEOUT seconds are closed
        // as TIMEOUT. Example: at 12:10:00 a channel last seen at 12:04:59 is reaped, one last
        // seen at 12:05:30 is not.
        LTimer T = new LTimer();
        // WATCHDOG SWEEP

        LTitledTable tt = SQL.selectLtt(dbc, "SELECT channel_id, server_id"
                + "\nFROM transcription_channels"
                + "\nWHERE "
                + SQL.clauseIn("state", ChannelState.RESERVED, ChannelState.BUSY)
                + "  AND last_seen < TIMESTAMPADD(SECOND, -1 * " + TIMEOUT + ", NOW())");

        T.label("Computed channels timed out - found: " + tt.numRows());

        for (int row = 0; row < tt.numRows(); row++) {

            String channel = tt.getS(row, "channel_id");
            logger.error("Reaping timed-out call {}", channel);
            // There is no catch here, so a channel closed between the SELECT and this call throws
            // and ends this reaper pass, drift check included.
            unreserve(dbc, channel, ChannelState.TIMEOUT);
        }

        T.label("Reaped timed-out channels");

        // CHECK FOR DRIFT 
        LTitledTable drifters = findDrift(dbc);

        // Drift is measured after the reaping, whose unreserve calls already recounted the servers
        // they touched.
        T.label("Computed drift - drifter servers: " + drifters.numRows());

        for (int row = 0; row < drifters.numRows(); row++) {
            int serverId = drifters.getI(row, "server_id");
            int declared = drifters.getI(row, "declared");
            int actual = drifters.getI(row, "actual");
            logger.error("Drift found for server {} - fixing (active_channels: {} computed: {})", serverId, declared, actual);
            // The boolean result is not checked; a server still out of step shows up again in the
            // next reaper pass.
            fixChannelsOpenForServerId(dbc, serverId);
        }

        T.label("Fixed drift");
    }

    /**
     * The LEFT JOIN gives servers with no open channels an actual count of 0, so a stale counter
     * on an idle server is reported too. Example: active_channels 3 with 2 open rows gives drift
     * 1.
     */
    private LTitledTable findDrift(Connection dbc) throws TechException {
        return SQL.selectLtt(dbc,
                "SELECT s.server_id, \n"
                + "       s.server_name,\n"
                + "       s.active_channels AS declared,\n"
                + "       IFNULL(c.real_count, 0) AS actual,\n"
                + "       s.active_channels - IFNULL(c.real_count, 0) AS drift\n"
                + "FROM transcription_servers s\n"
                + "LEFT JOIN (\n"
                + "    SELECT server_id, COUNT(*) AS real_count\n"
                + "    FROM transcription_channels\n"
                + "    WHERE " + SQL.clauseIn("state", ChannelState.RESERVED, ChannelState.BUSY) + "    GROUP BY server_id\n"
                + ") c ON s.server_id = c.server_id\n"
                + "WHERE s.active_channels != IFNULL(c.real_count, 0)");
    }

    // ------------------------------------------------------------------
    //  HEARTBEAT
    // ------------------------------------------------------------------
    public void heartbeat(Connection dbc, String channelId) throws TechException {
        // Only open channels are refreshed, so a worker whose channel was reaped or closed gets a
        // TechException instead of reviving it.
        int rows = updateWithRowCount(dbc,
                "UPDATE transcription_channels "
                + " SET last_seen = NOW(), state =  " + SQL.qq(ChannelState.BUSY)
                + " WHERE channel_id = " + SQL.qq(channelId)
                + "  AND  "
                + SQL.clauseIn("state", ChannelState.RESERVED, ChannelState.BUSY)
        );

        if (rows == 0) {
            throw new TechException("Could not update channel '" + channelId + "'");
        }
    }

    // ------------------------------------------------------------------
    //  CAS HELPERS
    // ------------------------------------------------------------------
    public boolean reserveServerCAS(Connection dbc, ServerCandidate sc) throws TechException {
        // Adds one slot and repeats the capacity, status and health checks in the WHERE, so a
        // server paused, marked unhealthy or filled after the SELECT cannot be claimed.
        return attemptCASOnServer(dbc,
                "active_channels = active_channels + 1",
                " AND active_channels < max_channels\n"
                + "  AND server_status = 'active'\n"
                + "  AND healthy = 1 ", sc);
    }

    /**
     * Writes an absolute count with no extra conditions, still guarded by the optilock match.
     */
    public boolean unreserveServerCAS(Connection dbc, ServerCandidate sc, int activeChannels) throws TechException {
        return attemptCASOnServer(dbc,
                "active_channels = " + SQL.qq(activeChannels),
                "", sc);
    }

    /**
     * Each successful update also bumps active_channel_optilock, so every other holder of the old
     * value fails its next attempt. extraClauses is appended as is, so it must be empty or start
     * with AND; a row count above 0 means the CAS won.
     */
    private boolean attemptCASOnServer(Connection dbc, String updateStatement, String extraClauses, ServerCandidate sc) throws TechException {
        int rows = updateWithRowCount(dbc,
                "               UPDATE transcription_servers\n"
                + "            SET " + updateStatement + ","
                + "                 active_channel_optilock = active_channel_optilock + 1\n"
                + "            WHERE server_id = " + SQL.qq(sc.serverId) + ""
                + "              AND active_channel_optilock = " + SQL.qq(sc.optilock)
                + extraClauses);

        return rows > 0;
    }

    // ------------------------------------------------------------------
    //  CHANNEL CREATION
    // ------------------------------------------------------------------
    public String createChannel(Connection dbc, ServerCandidate sc, LUser user, String remoteJobId, String mediaFile) throws TechException {
        // sc.optilock is the value read before the reservation CAS, so the row records the
        // pre-increment version: a snapshot of 7 stores 7 while the server moves to 8.
        String sql
                = "INSERT INTO transcription_channels\n"
                + "    (server_id, agent_id, remote_job_id, media_file,\n"
                + "     state, optilock_on_reservation, reserved_at, last_seen)\n"
                + "  VALUES ("
                + SQL.qq(sc.serverId) + ", " + user.getNumericUserId() + ", " + SQL.qq(remoteJobId) + ", " + SQL.qq(mediaFile) + ", "
                + SQL.qq(ChannelState.RESERVED) + ", " + SQL.qq(sc.optilock)
                + ", NOW(), NOW())";

        try {
            // An OptiLockException from the insert is logged with its SQL and rethrown as
            // TechException, so callers only handle one exception type.
            return SQL.insertSql(dbc, sql, user);
        } catch (OptiLockException tex) {
            logger.error("OptiLock exception on {}", sql, tex);
            throw new TechException("Optilock creating channel");
        }
    }

    // ------------------------------------------------------------------
    //  RAW SQL WITH ROWCOUNT
    // ------------------------------------------------------------------
    private int updateWithRowCount(Connection dbc, String sql) throws TechException {
        try {
            // try-with-resources closes the Statement whether executeUpdate returns or throws.
            try (Statement st = dbc.createStatement()) {
                return st.executeUpdate(sql);
            }
        } catch (SQLException ex) {
            throw new TechException("Problem updating DB: " + dbError(ex, sql));
        }
    }

    /**
     * Logs the failing SQL with the exception and returns a message that includes both, so the
     * full statement text ends up in the TechException.
     */
    private static String dbError(Throwable ex, String sql) {
        logger.error("Error when running: '{}'", sql, ex);

        return "Database error: \n" + U.stringifyException(ex) + "\nWhen running: " + sql;
    }

    /**
     * Builds one LOCATE(value, column) term per value joined by joinWith; LOCATE returns 0 when
     * the text is absent, so a term is true only when the value occurs somewhere inside the
     * column. An empty list yields a condition that is always true.
     */
    private static String findInSet(String t, List<String> s, String joinWith) {
        if (s.isEmpty()) {
            return " ( 1 = 1 ) ";
        }
        // Example: tags [gpu, it] with AND give two LOCATE terms, and both texts must appear in
        // the tags column.
        String res = s.stream().map(i -> (" LOCATE(" + SQL.qq(i) + ", " + SQL.qfld(t) + ") ")).collect(Collectors.joining(" " + joinWith + " "));
        return Str.str(" ( ", res, " ) ");
    }

    /**
     * Returns the given files minus those having at least one RESERVED, BUSY, DONE or SKIPPED
     * channel. Files with no channel or only FAILED, TIMEOUT or CHAT_DELETED channels are
     * returned, so they can be transcribed again. The SUM over the state condition counts, per
     * file, the rows whose state matches.
     */
    public List<String> filesNeedingTranscription(Connection dbc, List<String> files) throws TechException {
        String sql = "       SELECT media_file"
                + "    FROM transcription_channels  "
                + " WHERE "
                + SQL.clauseIn("media_file", files)
                + "  GROUP BY media_file"
                + " HAVING SUM( "
                + SQL.clauseIn("state", ChannelState.RESERVED,
                        ChannelState.BUSY,
                        ChannelState.DONE,
                        ChannelState.SKIPPED)
                + " ) > 0";

        // Add all we have
        HashSet<String> doToDo = new HashSet<>(files);

        // Subtract all that are supposedly already transcribed
        LTitledTable tt = SQL.selectLtt(dbc, sql);
        // The dumped table lists the files that are removed from the result.
        logger.info("Found as not transcribed:\n{}", tt.dumpAsTable());
        for (int i = 0; i < tt.numRows(); i++) {
            String file = tt.getS(i, "media_file");
            doToDo.remove(file);
        }

        // Built from a HashSet, so duplicate input files come back once and the input order is not
        // kept.
        return new ArrayList<>(doToDo);
    }

    /**
     * fileList is compared with = as one media_file value. Only closed channels are touched, so no
     * server counter needs recounting; the return value is the number of rows marked.
     */
    public int markChannelsDeletedForFile(Connection dbc, String fileList) throws TechException {
        int res = updateWithRowCount(dbc,
                "UPDATE transcription_channels "
                + " SET state = " + SQL.qq(ChannelState.CHAT_DELETED)
                + ", completed_at = NOW() "
                + " WHERE media_file = " + SQL.qq(fileList)
                + "  AND  "
                + SQL.clauseIn("state", ChannelState.deletableChannels())
        );

        return res;
    }
}
