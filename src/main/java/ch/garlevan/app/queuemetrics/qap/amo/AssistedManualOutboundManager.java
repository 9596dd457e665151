package ch.garlevan.app.queuemetrics.qap.amo;

import ch.garlevan.app.queuemetrics.qap.containers.AgentCall;
import ch.garlevan.app.queuemetrics.svc.qap.ReserveAMOCall;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.QmVariable;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.xmlrpc.json.lookup.NumberNormalizer;
import it.garlevan.tpf.Esc;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.TimeFormat;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.MiniTimer;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.containers.tuples.TupSI;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssistedManualOutboundManager {

    private static final Logger logger = LoggerFactory.getLogger(AssistedManualOutboundManager.class);

    Shuffler shuffler = Shuffler.build();

    SysLog syslog = null;

    final int MINUTE = 60;

    int timeoutReservedSec = 5 * MINUTE;
    int timeoutDialedSec = 5 * MINUTE;

    public final int MAX_RESERVATION_ATTEMPTS = 5;
    public final int MAX_RESERVATION_AGE = 5 * MINUTE;

    ////////////////////////////////////////////////////////////////////////////////////////////

    public static AssistedManualOutboundManager buildWithSyslog(LUser u,
                                                                HttpServletRequest req,
                                                                ServletContext ctx) throws TechException {
        SysLog sl = SysLog.build(u, req, ctx);
        var amo = new AssistedManualOutboundManager();
        amo.syslog = sl;
        return amo;
    }

    public static AssistedManualOutboundManager buildWithSyslog(LUser u) throws TechException {
        return buildWithSyslog(u, null, null);
    }


    public static List<String> queuesAsAsteriskToQueueIds(List<String> asteriskList, LTable queuesFullTable) {
        var outList = new ArrayList<String>();
        for ( var l : asteriskList) {
            // column 1 holds the Asterisk queue name, column 2 the queue id
            int r = queuesFullTable.find(1, l);
            // Queues missing from the table map to "-1", so the output list always has the same
            // length and order as the input.
            int queueId = -1;
            if (r > -1) {
                queueId = queuesFullTable.getI(r, 2);
            }
            outList.add(Str.s(queueId));
        }
        return outList;
    }


    public static LTitledTable allowedCampaigns(Connection dbc) throws TechException {
        var nl = "\n";
        var sql =
            "SELECT C.id_coda, C.nome_coda, C.amo_dlr_state, count(amo_list_id) as n_lists, " + nl +
            "   sum(dlr_numbers_added) as num_added, sum(dlr_numbers_completed) as num_completed, max(dlr_last_pull) as last_pull" + nl +
            "FROM code_possibili C" + nl +
            "LEFT JOIN amo_lists L ON C.id_coda = L.queue_id" + nl +
            nl +
            "WHERE amo_enabled = 1" + nl +
            "group by C.id_coda" + nl +
            "order by nome_coda asc" + nl;
        var ltt = SQL.selectLtt(dbc, sql);
        return ltt;
    }

    public static LTitledTable getAmoNumbersToDo(Connection dbc) throws TechException {
        var nl = "\n";
        var sql =
                "SELECT " + nl +
                "    cp.id_coda," + nl +
                "    cp.nome_coda," + nl +
                "    cp.composizione_coda," + nl +
                "    COUNT(an.amo_number_id) AS todo_count" + nl +
                "FROM " + nl +
                "    code_possibili cp" + nl +
                "LEFT JOIN " + nl +
                "    amo_lists al ON cp.id_coda = al.queue_id" + nl +
                "    AND al.state = 'open'" + nl +
                "    AND al.dlr_state = 'open'" + nl +
                "    AND al.dlr_can_reserve = 'open'" + nl +
                "LEFT JOIN " + nl +
                "    amo_numbers an ON al.amo_list_id = an.amo_list_id" + nl +
                "\tAND an.state = 'todo'" + nl +
                "GROUP BY " + nl +
                "    cp.id_coda, " + nl +
                "    cp.nome_coda, " + nl +
                "    cp.composizione_coda";

        var ltt = SqlCache.selectLtt(dbc, sql, 30000); // 30sec cache
        return ltt;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////


    protected String selectAnOpenList(Connection dbc, List<String> queues) throws TechException {
        var ltt = availableOpenAmoCampaigns(dbc, queues);
        if (ltt.isEmpty()) {
            logger.error("No available open amoCampaigns for id_coda = {}", queues);
            return  null;
        }

        // Produce a list of the possible campaigns
        var availableQueues = ltt.rows().stream().map(l -> l.getS("id_coda")).distinct().collect(Collectors.toList());
        var queueId = shuffler.asNew().addEntries(availableQueues).extractItem();

        // Filter off the lists on that campaign, using the weight
        var endList = ltt.rows()
                .stream()
                .filter(r -> r.getS("id_coda").equals(queueId))
                .map(r -> new TupSI(r.getS("amo_list_id"),r.getS("weight")))
                .collect(Collectors.toList());

        if (endList.isEmpty()) {
            logger.error("No good lists for campaignId {} on {}", queueId, queues);
            return null;
        }

        // The list id is drawn using the lists' weight column as relative weights.
        var list = shuffler.asNew().addWeightedEntries(endList).extractItem();
        return list;
    }



    /**
     * Reserve a number on any of a set of queues
     */
    public ReserveAMOCall.Response reserve(Connection dbc, LUser u, List<String> queues) throws TechException {

        var debugCnt = 0;
        // The loop keeps going only while reserveOnList answers CANNOT_RESERVE. After 11 such
        // answers (debugCnt runs 0 to 10 before the check trips) that last response is returned as
        // is.
        while (true) {

            // 0. List hard-stop policy
            var listId = selectAnOpenList(dbc, queues);
            if (listId == null) {
                // Check if we still have some number available in
                // some list that just could not be chosen because
                // we hit the hard-minute maximum
                var ltt = availableNonReservableLists(dbc, queues);
                // If there are no left-out lists, we can close the campaign
                if ( ltt.isEmpty() ) {
                    // Refresh lastState on queues
                    for ( var queueId : queues ) {
                        listsUpdatedOnCampaign(dbc, U.cint(queueId));
                    }
                } else {
                    // Otherwise it means that when we retry we might actually get a
                    // number from one of those open lists
                    for ( int l=0; l<ltt.numRows(); l++ ) {
                        updateListAndCampaignStatus(dbc, ltt.getS(l, "amo_list_id"));
                    }

                }

                // Finally - is there anything unlocked?
                if ( nOfListsNotCompleted(dbc, queues) > 0) {
                    var reply = ReserveAMOCall.Response.cannotReserve();
                    return reply;
                } else {
                    var reply = ReserveAMOCall.Response.terminated();
                    return reply;
                }
            }

            // 0. List reserve-policy
            var rsv = reserveOnList(dbc, listId, u);
            // 1. Check if we have something interesting to report
            if (rsv.callMatched == ReservationAttempt.CANNOT_RESERVE) {

                if ( debugCnt > 10 ) {
                    logger.error("Bailing out for max trials: {}", rsv);
                    return rsv;
                } else {
                    logger.warn("Reserving call: attempt #{} failed - try again", debugCnt);
                    debugCnt++;
                }

            } else {
                // Return to caller the result. Caller will know if we should stop asking
                // by checking the ReserveAMOCall.Response.callMatched
                return rsv;
            }

        }

    }

    /**
     * Reserve a number on a particular list.
     * <p>
     */
    @SuppressWarnings("BusyWait")
    protected ReserveAMOCall.Response reserveOnList(Connection dbc, String listId, LUser u) throws TechException {

        ////////////////////////////////////////////////////////////////////////////////////

        for ( int attemptNum=0; attemptNum<MAX_RESERVATION_ATTEMPTS; attemptNum++ ) {

            // 0. Find the todo records for a list
            var ltt = findNumbersTodoOnList(dbc, listId);
            if (ltt.isEmpty()) {
                logger.warn("No currently reservable numbers on list {}", listId);

                // 0.1. If the list has turned empty, maybe we should update states on list and campaign
                var rr = updateListAndCampaignStatus(dbc, listId);
                if (ReservationAttempt.TERMINATED == rr) {
                    return ReserveAMOCall.Response.terminated();
                } else {
                    // Here we return a different status to cause a new pull.
                    // This should not go into an infinite loop because once the queue is closed
                    // it will return ReservationAttempt.TERMINATED and avoid this
                    return ReserveAMOCall.Response.cannotReserve();
                }
            }

            // 1. Actually try to reserve
            var rsp = actuallyReserveOnList(dbc, ltt, listId, u);
            if (rsp != null)
                return rsp;
            else
                logger.warn("Reservation failed on list #{} though I had {} reservable calls -  Attempt #{}", listId, ltt.numRows(), attemptNum);
        }

        var reply = ReserveAMOCall.Response.cannotReserve();
        return reply;
    }


    /**
     * Dial a number given its number id
     *
     */
    public void dial(Connection dbc, LUser u, String numberId) throws TechException {
        var ltt = SQL.selectLtt(dbc,
           "SELECT number, state, sys_user_modifica   FROM  amo_numbers WHERE amo_number_id = " + SQL.qq(numberId));
        if ( ltt.isEmpty() ) {
            logger.error("Call '{}' not found", numberId);
            throw new TechException("Call not found");
        }

        var s = NumberState.buildFromDb(ltt.getS(0, "state"));
        if ( s != NumberState.RESERVED ) {
            logger.error("Wrong state: Cannot DIAL call '{}' for user id {}: {}", numberId, u.getNumericUserId(), ltt.microdump());
            throw new TechException("Wrong state for call.");
        }

        // Only the agent who reserved the number may dial it. sys_user_modifica is set to the
        // reserver by actuallyReserveOnList.
        if ( ltt.getI(0, "sys_user_modifica") != u.getNumericUserId() ) {
            logger.error("Wrong owner: Cannot DIAL call '{}' for user id {}: {}", numberId, u.getNumericUserId(), ltt.microdump());
            throw  new TechException("Wrong owner for call.");
        }

        // The number moves from RESERVED to DIALED and gets a fresh timeout of timeoutDialedSec
        // (300 s). The optilock is bumped so that any stale conditional update on this row no
        // longer matches.
        updateNumberState(dbc, numberId, "state = " + SQL.qq(NumberState.DIALED) + "," +
                "     state_valid_through = " + SQL.qq( SQL.timeNowPlusOffset(this.timeoutDialedSec) )  + "," +
                "  current_uid='?', sys_optilock = sys_optilock + 1 ");
    }





    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // PROTECTED METHODS
    //
    // - Variables, querying database
    // - Reserving a number
    // - Loading calls basing on NumberId
    // - Loading configuration
    // - Updating stats on campaign/lists
    //
    ////////////////////////////////////////////////////////////////////////////////////////////




    /////////////////////////////////////////////////////
    ///
    /// Variables, querying database
    ///
    /////////////////////////////////////////////////////


    public static class CampAndList {

        public int campaignId;
        public String campaignName;
        public int listId;
        public String listName;

        public String getListInfo() {
           return listName + " (#" + listId +")";
        }
        public String getCampaignInfo() {
            return campaignName + " (#" + campaignId +")";
        }

    }

    public interface DbCallConsumer {
        public void accept(ReserveAMOCall.Response r) throws TechException;
    }

    /**
     * Find the open lists that could be used to reserve
     * a random number
     */
    private LTitledTable availableOpenAmoCampaigns(Connection dbc, List<String> queues) throws TechException {
        var sql =
                "SELECT C.id_coda, C.`nome_coda`, L.`amo_list_id`, L.`list_name`, L.`weight`" + "\n" +
                "FROM code_possibili C" + "\n" +
                "JOIN `amo_lists` L on C.`id_coda` = L.`queue_id`" + "\n" +
                " WHERE " + SQL.clauseIn("C.`id_coda`", queues) +
                " AND C.`amo_enabled` = 1" + "\n" +
                " AND C.`amo_dlr_state` = " + SQL.qq(ListState.OPEN) +
                " AND L.`state` = " + SQL.qq(ListDialerState.OPEN) +
                " AND L.`dlr_state` = " + SQL.qq(ListState.OPEN) +
                " AND L.`dlr_can_reserve` = " + SQL.qq(ListState.OPEN);

        var ltt = SQL.selectLtt(dbc, sql);
        return ltt;
    }

    private LTitledTable availableNonReservableLists(Connection dbc, List<String> queues) throws TechException {
        var sql =
                "SELECT C.id_coda, C.`nome_coda`, L.`amo_list_id`, L.`list_name`, L.`weight`" + "\n" +
                        "FROM code_possibili C" + "\n" +
                        "JOIN `amo_lists` L on C.`id_coda` = L.`queue_id`" + "\n" +
                        " WHERE " + SQL.clauseIn("C.`id_coda`", queues) +
                        " AND C.`amo_enabled` = 1" + "\n" +
                        " AND L.`state` = " + SQL.qq(ListDialerState.OPEN) +
                        " AND C.`amo_dlr_state` = " + SQL.qq(ListState.OPEN) +
                        " AND L.`dlr_state` = " + SQL.qq(ListState.OPEN) +
                        " AND L.`dlr_can_reserve` = " + SQL.qq(ListDialerState.COMPLETED);

        var ltt = SQL.selectLtt(dbc, sql);
        return ltt;
    }

    /**
     * Load the campaign and list identifiers given a certain amoListId
     *
     */
    public static CampAndList loadListCampInfo(Connection dbc, int listId) throws TechException {

        // Id 0 gets an empty CampAndList (ids 0, names null) instead of a lookup.
        if (listId == 0 )
            return new CampAndList();

        var sql =
                "SELECT C.id_coda, C.`nome_coda`, L.`amo_list_id`, L.`list_name`, L.`weight`" + "\n" +
                        "FROM code_possibili C" + "\n" +
                        "JOIN `amo_lists` L on C.`id_coda` = L.`queue_id`" + "\n" +
                        " WHERE amo_list_id = " + SQL.qq(listId) +
                        " AND C.`amo_enabled` = 1" + "\n";
        var ltt = SQL.selectLtt(dbc, sql);
        // Zero rows, or more than one, is an error. The campaign must also have AMO enabled.
        if (ltt.numRows() == 1 ) {
            var cl = new CampAndList();
            cl.campaignId = ltt.getI(0, "id_coda");
            cl.campaignName =  ltt.getS(0, "nome_coda");
            cl.listId = ltt.getI(0, "amo_list_id");
            cl.listName =  ltt.getS(0, "list_name");
            return cl;
        } else
            throw new TechException("Could not find AMO list " + listId);
    }

    /**
     * Get all the open lists on open AMO campaigns
     */
    public LTitledTable allIncompleteListsForAmo(Connection dbc) throws TechException {
        var sql =
                "SELECT C.id_coda, C.`nome_coda`, L.`amo_list_id`, L.`list_name`, L.`weight`" + "\n" +
                        "FROM code_possibili C" + "\n" +
                        "JOIN `amo_lists` L on C.`id_coda` = L.`queue_id`" + "\n" +
                        " WHERE " +
                        " C.`amo_enabled` = 1" +
                        " AND L.`state` = " + SQL.qq(ListDialerState.OPEN) +
                        " AND C.`amo_dlr_state` = " + SQL.qq(ListState.OPEN);
        var ltt = SQL.selectLtt(dbc, sql);
        return ltt;
    }

    /**
     * How many lists are not completed?
     */
    private int nOfListsNotCompleted(Connection dbc, List<String > queues) throws TechException {
        var sql =
                "SELECT count(*) FROM code_possibili C" + "\n" +
                        "JOIN `amo_lists` L on C.`id_coda` = L.`queue_id`" + "\n" +
                        " WHERE " + SQL.clauseIn("C.`id_coda`", queues) +
                        " AND C.`amo_enabled` = 1" + "\n" +
                        " AND L.`state` = " + SQL.qq(ListDialerState.OPEN) +
                        " AND C.`amo_dlr_state` = " + SQL.qq(ListState.OPEN);
        return SQL.selectInt(dbc, sql);
    }


    /**
     * Increase the count of the pulls for a certain list,
     * and record when and by whom the last pull was made.
     */
    public static void updateLastPull(Connection dbc, String listId, LUser u) throws TechException {

        updateDlrStatsOnList(dbc, listId, "dlr_numbers_pulled = COALESCE(dlr_numbers_pulled, 0) + 1" +
                ", dlr_last_pull =  " + SQL.qq(SQL.timeNow()) +
                ", dlr_last_pull_user = " + SQL.qq(u.getNumericUserId()) );

    }



    /**
     * Count a completed call on the list and refresh the list and campaign state
     */
    public void markCallCompletedOnList(Connection dbc, String listId) throws TechException {
        updateDlrStatsOnList(dbc, listId, "dlr_numbers_completed = COALESCE(dlr_numbers_completed, 0) + 1 ");
        updateListAndCampaignStatus(dbc, listId);
    }


    /**
     * Set a common statement to update the dlr status on a list
     */
    private static void updateDlrStatsOnList(Connection dbc, String listId, String updateStatement) throws TechException {
        var sql =
                "UPDATE amo_lists SET " +
                updateStatement +
                " WHERE amo_list_id = " + SQL.qq(listId);
        SQL.execSql(dbc, sql);
    }

    /**
     * Update the state on a number
     *
     * This means that we are setting the state and possibly the
     * state validity
     */
    private static void updateNumberState(Connection dbc, String numberId, String updateStatement) throws TechException {
        var sql =
                "UPDATE amo_numbers SET " + updateStatement +
                        " WHERE amo_number_id = " + SQL.qq(numberId);
        SQL.execSql(dbc, sql);
    }

    /**
     * Load the amo attributes for a campaign
     *
     * @return a single-row LTitledTable
     */
    private static LTitledTable loadAmoAttributes(Connection dbc, String queueId) throws TechException {
        var sql = "SELECT amo_recall_max_attempts, amo_recall_sec, amo_recall_stepping" +
                ",   amo_recall_valid_outcomes" +
                ", amo_recall_attributes" +
                "  FROM code_possibili C    WHERE id_coda = " + SQL.qq(queueId) +
                " AND amo_enabled = 1";
        var ltt = SqlCache.selectLtt_30s(dbc, sql);
        // Exactly one row is required, which means the campaign exists and has amo_enabled = 1.
        // The result is cached for 30 seconds, so configuration changes can take up to that long
        // to apply.
        if (ltt.numRows() != 1) {
            throw new TechException("AMO campaign " + queueId + " - found " + ltt.numRows() + " rows");
        }
        return ltt;
    }



    public static List<AgentCall> spotCalls(Connection dbc, int userId, List<AgentCall> calls) throws TechException {
        var sql =
                "select amo_number_id, number, current_uid\n" +
                        "  from amo_numbers\n" +
                        " where state = " + SQL.qq(NumberState.DIALED) +
                        "   and sys_user_modifica = " + SQL.qq(userId);
        var inAmo = SQL.selectLtt(dbc, sql);

        for ( var c : calls ) {
            var num = c.getCallerId();
            logger.info("Matching number: {}", num);
            // Is this call among the ones reserved?
            for ( int r=0; r<inAmo.numRows(); r++) {
                if (matchesSuffix(num, inAmo.getS(r, "number"))) {
                    c.amoNumberId = inAmo.getS(r, "amo_number_id");
                    break;
                } else
                    c.amoNumberId = "";
            }
        }

        return calls;
    }

    private static boolean matchesSuffix(String callerId, String saved) {
        var c = NumberNormalizer.normalize(callerId);
        var s = NumberNormalizer.normalize(saved);
        boolean result;

        // The shorter normalized number must be a suffix of the longer one. For example, "2345"
        // matches "012345". If either side normalizes to empty, it matches nothing.
        if ( c.isEmpty() || s.isEmpty() ) {
            result = false;
        } else if ( c.length() >= s.length() ) {
            result = c.endsWith(s);
        } else  {
            result = s.endsWith(c);
        }
        logger.info("MatchesSuffix: {} (N: {}) + {} ({}) = {}", callerId, c, saved, s, result);
        return result;
    }

    /**
     * When the call is actually put on the asterisk channel
     * @param numberId
     * @param channelUid
     */
    public List<TupS> confirmPlaced(Connection dbc, LUser u, int validSecs, String numberId, String channelUid) throws TechException {

        var amo = loadCallDialedByMe(dbc, U.cint(numberId), u);

        // Storing the channel uid here lets later attempts record which channel the call went out
        // on, since addAttempt reads knownUniqueId.
        updateNumberState(dbc, numberId, "state = " + SQL.qq(NumberState.PLACED) + "," +
                "     state_valid_through = " + SQL.qq(SQL.timeNowPlusOffset(validSecs)) + "," +
                " current_uid=" + SQL.qq(channelUid) + ", sys_optilock = sys_optilock + 1 ");

        var queue = loadAmoAttributes(dbc, Str.s(amo.queueId));

        // Fetch what to send back
        var variables = attributesToForward( queue.getS(0, "amo_recall_attributes"), amo.attributes);
            // The AMO number id is always appended after the whitelisted attributes, so it is
            // forwarded even when the whitelist is empty.
            variables.add(new TupS(QmVariable.QM_AMO_NUMBER.qlogValue, amo.numberId));

        return variables;
    }


    /**
     * Set the disposition that was reported
     * @param dbc
     * @param disposition
     * @return a true if we could find the call and set the disposition
     */
    public boolean outcomeRegistered(Connection dbc, LUser u, String numberId, String disposition) throws TechException {
        try {
            var amo = loadCallPlacedByMe(dbc, U.cint(numberId), u);
            shouldRetryCall(dbc, u, amo, disposition);
            return true;
        } catch (TechException e ) {
            // Only the "not found in state" failure raised by loadCallByMe is turned into false.
            // Any other TechException is thrown on to the caller.
            if (e.toString().contains("not found in state")) {
                logger.error("Cannot set outcome on call {} because {} - skipping", numberId, e.toString());
                return false;
            } else
                throw e;
        }
    }


    /**
     * Keep only the attributes whose name is in the white list,
     * so they can be forwarded to QLog
     */
    protected List<TupS> attributesToForward(String whiteList, Map<String, String> currentAttributes) {
        var endList = new ArrayList<TupS>();
        // The whitelist is a space-separated list of names compared case-insensitively. For
        // example, "Name CITY" lets the attributes "name" and "City" through, keeping their
        // original casing.
        var w = new HashSet<>(Str.split(Str.lc(whiteList), " "));

        for ( var ee : currentAttributes.entrySet() ) {
           if ( w.contains(Str.lc(ee.getKey())) ) {
               endList.add(new TupS(ee.getKey(), ee.getValue()));
           }
        }

        return endList;
    }



    /**
     * Tell if a certain sendback is good
     */
    protected boolean isGoodOutcome(final String amoRecallValidOutcomes, final String sendback) {
        // An empty sendback counts as good only if the list holds the word "none". The sendback
        // itself is not lowercased, so it must already be lowercase to match.
        var w = new HashSet<>(Str.split(Str.lc(amoRecallValidOutcomes), " "));
        if ( Str.isEmpty(sendback)) {
            return w.contains("none");
        } else {
            return w.contains(sendback);
        }
    }

    /**
     * Close a call as successfully completed.
     * <p>
     * The new state is set, the attempt is recorded and the
     * call is counted as completed on its list.
     */
    protected void completeOk(Connection dbc, LUser u, ReserveAMOCall.Response amo, final String outcome) throws TechException {
        var attempts = this.addAttempt(amo, u, AmoAttempt.Reason.OK, outcome);
        var istr =
                "state = " + SQL.qq(NumberState.FINISHED_OK) + ", " +
                "previous_retries = " + SQL.qq(attempts.urlEncode()) + ", " +
                " sys_optilock = sys_optilock + 1 ";
        updateNumberState(dbc, amo.numberId, istr);
        markCallCompletedOnList(dbc, Str.s(amo.listId));
    }

    /**
     * Tell if a call has definitely closed KO, after all attempts
     * that could have a chance to succeed have been done.
     * <p>
     * The new state is set, the attempt is recorded and the
     * call is counted as completed on its list.
     */
    protected void completeKo(Connection dbc, LUser u, ReserveAMOCall.Response amo, final String outcome) throws TechException {
        var attempts = this.addAttempt(amo, u, AmoAttempt.Reason.KO, outcome);
        var istr =
                "state = " + SQL.qq(NumberState.FINISHED_KO) + ", " +
                        "previous_retries = " + SQL.qq(attempts.urlEncode()) + ", " +
                        "sys_optilock = sys_optilock + 1 ";
        updateNumberState(dbc, amo.numberId, istr);
        markCallCompletedOnList(dbc, Str.s(amo.listId));
    }


    /**
     * Bring a call back into the queue
     *
     * @param delayToSendbackSec Time to be added to the current time,
     *                      which is used as a valid_from
     * @param incrementRetries true if the retry number must be incremented
     */
    @SuppressWarnings("StatementWithEmptyBody")
    protected void rescheduleMe(Connection dbc, LUser u, ReserveAMOCall.Response amo, final String outcome, int delayToSendbackSec, boolean incrementRetries) throws TechException {

        AmoAttempt.Reason reason = null;
        // Only RESERVED, DIALED and PLACED can be rescheduled. Any other state leaves reason null
        // and is rejected just below.
        switch ( amo.numState ) {
            case RESERVED:
                reason = AmoAttempt.Reason.RECYCLED_RESERVED;
                break;
            case DIALED:
                reason = AmoAttempt.Reason.KO;
                break;
            case PLACED:
                reason =  AmoAttempt.Reason.KO;
                break;
            default:
                break;
        }

        if ( reason == null ) {
            throw new IllegalArgumentException("Unknown reason for state: " + amo.numState);
        }

        var prevAttempts = this.addAttempt(amo, u, reason, outcome);

        // Update the "valid from" so we can reschedule
        var futureTime = SQL.timeNowPlusOffset(delayToSendbackSec);
        var istr =
                "state = " + SQL.qq(NumberState.TODO) + ", " +
                        "valid_from = " + SQL.qq(futureTime) + ", " +
                        "previous_retries = " + SQL.qq(prevAttempts.urlEncode()) + ", " +
                        "retry_no = retry_no + " + SQL.qq(incrementRetries ? 1 : 0) + ", " +
                        " sys_optilock = sys_optilock + 1 ";

        updateNumberState(dbc, amo.numberId, istr);
    }


    /**
     * Decide whether this call should be retried, closed as "KO" once
     * the retries are over, or just closed as "OK".
     * This regardless of the state it was on before.
     * <p>
     * With the words "sendback" and "retry" I mean the same thing: bring the call back in the dialable state
     * pool with a new validity
     */
    protected void shouldRetryCall(Connection dbc, LUser u, ReserveAMOCall.Response amo, final String disposition) throws TechException {
        var queue = loadAmoAttributes(dbc, Str.s(amo.queueId));
        var maxRetries = queue.getI(0, "amo_recall_max_attempts");
        var maxRetrySec = queue.getI(0, "amo_recall_sec");
        var stepping = DialerStepping.buildFromDb(queue.getS(0, "amo_recall_stepping"));
        var goodOutcomes = queue.getS(0, "amo_recall_valid_outcomes");

        var numberId = amo.numberId;
        if (this.isGoodOutcome(goodOutcomes, disposition)) {
            logger.warn("Outcome '{}' is good for AMO call {} - no retrying", disposition, numberId);
            this.completeOk(dbc, u, amo, disposition);
        } else if (amo.currentRecall >= maxRetries) {
            logger.warn("Outcome '{}' is not good for AMO call {} and call recycle finished", disposition, numberId);
            this.completeKo(dbc, u, amo, disposition);
        } else {
            // The value is passed to rescheduleMe as seconds, because it becomes the offset added
            // to valid_from.
            int sendbackSec = stepping.timeToNextReschedule(amo.currentRecall, maxRetrySec);
            logger.warn("Outcome '{}' is not good for AMO call {} but can still recycle in {} ms", disposition, numberId, sendbackSec);
            this.rescheduleMe(dbc, u, amo, disposition, sendbackSec, true);
        }

        // The list state is refreshed after every outcome, since the number may have been the
        // list's last open one.
        updateListAndCampaignStatus(dbc, Str.s(amo.listId));
    }

    /**
     * Add a fictizious attempt to the current number
     * @param amo Number to attempt
     */
    protected AmoAttempt.All addAttempt(ReserveAMOCall.Response amo, LUser u, AmoAttempt.Reason reason, String disposition) throws TechException {

        // The attempt is recorded under the user who last changed the row, not under the caller u.
        var userId = amo.userIdLastUpdate;

        var all = AmoAttempt.All.fromPreviousAMOAttempts(amo.previousAttempts);
        all.add(AmoAttempt.build(amo.knownUniqueId,
                new Date(),
                userId, reason, disposition));

        return all;
    }


    /**
     * Recycle calls on a list.
     * By "Recycle" I mean "push this call back into the TODO pool without further delay.
     * <p>
     * Only calls whose state validity has expired are recycled.
     *
     * @param listId
     * @return the number of calls recycled
     */
    public int recycleList(Connection dbc, LUser u, int listId) throws TechException {
        var now = SQL.timeNow();

        // Recycle load order:
        //    RESERVED -> DIALED -> PLACED
        int n  = recycleInState(dbc, listId, NumberState.RESERVED, now, (amo) -> {
            // A negative delay puts valid_from in the past, so the number can be reserved again
            // right away. Since no real attempt happened, retry_no is left unchanged.
            this.rescheduleMe(dbc, u, amo, "", -10, false); // Negative time to recycle it "ASAP"
        });
        n += recycleInState(dbc, listId, NumberState.DIALED, now, (amo) -> {
            // Expired DIALED and PLACED numbers go through the outcome logic with an empty
            // disposition. They count as good only if "none" is among the valid outcomes,
            // otherwise they are retried or closed KO.
            this.shouldRetryCall(dbc, u, amo, ""); // Might lead to retry
        });
        n += recycleInState(dbc, listId, NumberState.PLACED, now, (amo) -> {
            this.shouldRetryCall(dbc, u, amo, ""); // Might lead to retry
        });

        if ( n> 0 ) {
            updateListAndCampaignStatus(dbc, Str.s(listId));
        }

        return n;
    }


    protected LTitledTable callsToRecycle(Connection dbc, int listId, NumberState ms, String now) throws TechException {
        var sql =
                "SELECT amo_number_id\n" +
                        " FROM amo_numbers\n" +
                        " WHERE amo_list_id = " + SQL.qq(listId) +
                        " AND state = " + SQL.qq(ms) +
                        " AND state_valid_through <= " + SQL.qq(now);

        var ltt = SQL.selectLtt(dbc, sql);
        return ltt;
    }


    protected int recycleInState(Connection dbc, int listId, NumberState ms, String now, DbCallConsumer onAmoCall) throws TechException {

        // 0. Find the calls with a finished timeout
        var ltt = callsToRecycle(dbc, listId, ms, now );
        logger.warn("ListId: {} - Found {} recyclable calls in state {}", listId, ltt.numRows(), ms);

        if (ltt.numRows()==0)
            return 0;

        // 1. Recycle them
        var mt = new MiniTimer();
        for (var l : ltt.rows()) {
            var amo = lookupAMOCallById(dbc, l.getS("amo_number_id"));
            onAmoCall.accept(amo);
        }

        // 2. Print a warning that we are recycling something
        var n = ltt.numRows();
        if ( n > 0 )  {
            logger.error("Recycled {} recyclable calls in state {} - took {} ms", ltt.numRows(), ms, mt.durationMs());
        }

        return n;
    }


    /////////////////////////////////////////////////////////////////////////////////
    ///
    /// Reserving a number
    ///
    /////////////////////////////////////////////////////////////////////////////////



    /**
     * A new list or a new subset of numbers has been added
     * to the database. Update the stats on the list and possibly on
     * the campaign.
     *
     * <p>
     *     This function resurrects lists and campaigns that were
     *     previously set to "COMPLETED" as they became available
     *     again for the reservation.
     * </p>
     *
     * @param listId The list that we updated
     * @param totalNumbers How many numbers were added
     */
    public ReservationAttempt numbersAdded(Connection dbc, int listId, int totalNumbers) throws TechException {

        // Update counts on the list
        addNumbersToList(dbc, listId, totalNumbers);

        // Update statuses on list and on campaign
        return updateListAndCampaignStatus(dbc, Str.s(listId));
    }




    /**
     * See if all numbers on this list have been completed,
     * and if so if we can close the list and the campaign
     * @param listId
     */
    public ReservationAttempt numbersCompleted(Connection dbc, int listId) throws TechException {
        return updateListAndCampaignStatus(dbc, Str.s(listId));
    }


    /**
     * See if a list can be updated to state Open/Closed depending
     * on the state of all numbers on it.
     *
     * <p>If it finds that a certain list can become "closed"
     * then it goes up in the campaign and tries to close it too.
     * </p>
     *
     * @param listId
     * @return An enum saying whether we should try to pull or not; if the queue was terminated
     */
    protected ReservationAttempt updateListAndCampaignStatus(Connection dbc, String listId) throws TechException {

        // Get info on the list
        var ltt = SQL.selectLtt(dbc, "SELECT " +
                "dlr_state, dlr_can_reserve, queue_id" +
                "   FROM amo_lists" +
                "  WHERE amo_list_id = " + SQL.qq(listId));
        if (ltt.isEmpty())
            throw new IllegalArgumentException("Cannot find AMO list id: " +listId);
        var dlrState = ListDialerState.buildFromDb(ltt.getS(0, "dlr_state"));
        var canReserve  = ListDialerState.buildFromDb(ltt.getS(0, "dlr_can_reserve"));
        var queueId = ltt.getI(0, "queue_id");

        // Get status info
        var infoLtt = SQL.selectLtt(dbc, "SELECT state, count(*) as n" + "\n" +
                "FROM amo_numbers" + "\n" +
                "WHERE amo_list_id = " + SQL.qq(listId) +
                "GROUP BY state");
        int nTerminal = 0;
        int nNew      = 0;
        int nOther    = 0;
        for (int row=0; row<infoLtt.numRows(); row++) {
            var n = infoLtt.getI(row, "n");
            if (n>0) {
                var ms = NumberState.buildFromDb(infoLtt.getS(row, "state"));
                if ( ms.isNew() )
                    nNew += n;
                else if ( ms.isTerminal() )
                    nTerminal += n;
                else
                    nOther += n;
            }
        }

        // Decide what we want the list to become
        ListDialerState listDialerState = null;
        ListDialerState listCanReserve = null;
        ReservationAttempt resA = null;
        // No new and no in-progress numbers means the list is done, and this includes a list that
        // has no numbers at all.
        if ( (nNew+nOther) == 0 ) {
            // This list is a candidate to close itself
            listDialerState = ListDialerState.COMPLETED;
            listCanReserve = ListDialerState.COMPLETED;
            resA = ReservationAttempt.CANNOT_RESERVE;
        } else if ( nOther > 0 && nNew==0 ) {
            // We have some to-do tasks left, but we cannot reserve anything on this list anymore
            listDialerState = ListDialerState.OPEN;
            listCanReserve = ListDialerState.COMPLETED;
            resA = ReservationAttempt.CANNOT_RESERVE;
        } else if (nNew > 0 ) {
            // This is definitely open and can be reserved
            listDialerState = ListDialerState.OPEN;
            listCanReserve = ListDialerState.OPEN;
            resA = ReservationAttempt.NUMBER_RESERVED;
        } else {
            throw new IllegalArgumentException("Illegal state: list#"+listId+" nTerminal:"+
                    nTerminal+" nOther:"+nOther+" nNew:"+nNew);
        }

        // If nothing changed, the syslog entry, the update and the campaign recomputation are all
        // skipped. The campaign is only re-examined when a list actually changes state.
        if ( dlrState == listDialerState && canReserve == listCanReserve)
            return resA;

        if ( syslog != null )
            syslog.logAmoListState(dbc, listDialerState, listCanReserve, U.cint(listId));

        SQL.execSql(dbc, "UPDATE amo_lists "+
                " SET dlr_state = " + SQL.qq(listDialerState) +
                ", dlr_can_reserve = " +SQL.qq(listCanReserve)+
                " WHERE amo_list_id = " + SQL.qq(listId)
                );

        // Update the campaign state now
        var nA = listsUpdatedOnCampaign(dbc, queueId);
        switch (nA) {
            case NUMBER_RESERVED: // Ok - we can keep going with this reservation attempts
                break;
            case TERMINATED: // The campaign has finished
                // TERMINATED from the campaign overrides the list-level answer. That is how
                // reserveOnList learns it should stop.
                return ReservationAttempt.TERMINATED;
            case CANNOT_RESERVE:
                break;
        }
        // In the other cases, we return the state we got earlier.
        return resA;
    }


    /**
     * Add a number of numbers to a queue, just as a statistic purpose
     */
    protected void addNumbersToList(Connection dbc, int listId, int totalNumbers) throws TechException {
        // Adding zero numbers is skipped, so no update is issued.
        if ( totalNumbers == 0 )
            return;

        var sql =   "dlr_numbers_added = COALESCE(dlr_numbers_added, 0) + " + SQL.qq(totalNumbers);

        updateDlrStatsOnList(dbc, Str.s(listId), sql);
    }


    /**
     * A list has been updated on a campaign.
     * This function examines all the lists and decides if the
     * campaign is still open.
     */
    protected ReservationAttempt listsUpdatedOnCampaign(Connection dbc, int amoQueueId) throws TechException {

        // Get the current status of the amoQueue
        var ltt = SQL.selectLtt(dbc, "select amo_dlr_state \n" +
                "from code_possibili\n" +
                "where id_coda =  " + SQL.qq(amoQueueId));
        if (ltt.isEmpty())
            throw new IllegalArgumentException("Cannot find AMO campaign id: " + amoQueueId);
        var currentQueueState = ListDialerState.buildFromDb(ltt.getS(0, "amo_dlr_state"));


        // Get the status of all the lists on this campaign
        var online = SQL.selectLtt(dbc, "SELECT dlr_state, count(*) as n" + "\n" +
                "FROM amo_lists" + "\n" +
                "WHERE queue_id = " + SQL.qq(amoQueueId) +
                " GROUP BY dlr_state");

        // Check if we can find something in state "open"
        int numOpen = 0;
        for (int r = 0; r < online.numRows(); r++) {
            var ds = ListDialerState.buildFromDb(online.getS(r, "dlr_state"));
            var n = online.getI(r, "n");
            if (ds.isOpen()) {
                numOpen += n;
            }
        }

        // A campaign stays open while at least one of its lists has dlr_state open. If it has no
        // lists at all, it is marked completed and reported as TERMINATED.
        var newState = ListDialerState.COMPLETED;
        ReservationAttempt rem = ReservationAttempt.TERMINATED;
        if (numOpen > 0) {
            // Something found
            newState = ListDialerState.OPEN;
            rem = ReservationAttempt.NUMBER_RESERVED;
        }

        // The campaign row and the syslog are touched only when the state really flips.
        if (newState == currentQueueState)
            return rem;

        // The campaign state changed: log it and save it
        if (syslog != null)
            syslog.logAmoCampaignState(dbc, newState, amoQueueId);

        SQL.execSql(dbc, "UPDATE code_possibili " +
                " SET amo_dlr_state = " + SQL.qq(newState) +
                " WHERE id_coda = " + SQL.qq(amoQueueId));

        return rem;
    }




    /**
     * Load a call by its number id, whatever its state
     *
     * @throws TechException If no call is found
     */
    public ReserveAMOCall.Response lookupAMOCallById(Connection dbc, String numberId) throws TechException {
        var amo = loadAmoCall(dbc, " WHERE N.amo_number_id = " + SQL.qq(numberId));
        if ( amo == null ) {
            logger.error("Trying to load AMO call id {} - none found", numberId);
            throw new TechException("AMO Call  #" + numberId + " not found");
        }

        // A call loaded by id is flagged CANNOT_RESERVE so that callers do not take it for a fresh
        // reservation.
        amo.callMatched = ReservationAttempt.CANNOT_RESERVE; // We have something interesting, but it's not ready yet
        return amo;
    }


    /**
     * Convert a MySQL datetime into a Unix timestamp in seconds;
     * 0 if missing or not parseable.
     */
    public static long dateToUnixTst(String dbSource) {
        // Returns 0 for null, empty or unparseable dates, so callers should treat 0 as "unknown"
        // and not as the epoch.
        if (dbSource!=null && !dbSource.isEmpty()) {
            var d = U.stringToDate(dbSource, TimeFormat.DATA_MYSQL);
            if ( d != null )
                return d.getTime() / 1000;
        }
        return 0;
    }


    /////////////////////////////////////////////////////////////////////////////////
    ///
    /// Loading calls basing on NumberId
    ///
    /////////////////////////////////////////////////////////////////////////////////


    /**
     * Load a call in a known state
     *
     * @param numberId
     * @return The loaded call response
     * @throws TechException If no call is found
     */
    protected ReserveAMOCall.Response loadCallDialedByMe(Connection dbc, int numberId, LUser u) throws TechException {
        return loadCallByMe(dbc, u, numberId, NumberState.DIALED);
    }

    protected ReserveAMOCall.Response loadCallPlacedByMe(Connection dbc, int numberId, LUser u) throws TechException {
        return loadCallByMe(dbc, u, numberId, NumberState.PLACED);
    }

    protected ReserveAMOCall.Response loadCallByMe(Connection dbc, LUser u, int numberId, NumberState ms) throws TechException {
        var amo = loadAmoCall(dbc, " WHERE N.amo_number_id = " + SQL.qq(numberId) +
                " AND N.state = " + SQL.qq(ms) +
                " AND N.sys_user_modifica = " + SQL.qq(u.getNumericUserId()));
        if ( amo == null ) {
            throw new TechException("Call #" + numberId + " not found in state " + ms + " for userId:"+u.getNumericUserId());
        }
        return amo;
    }

    protected ReserveAMOCall.Response loadCallReservedByMe(Connection dbc, int numberId, int optilock) throws TechException {
        var amo = loadAmoCall(dbc, " WHERE N.amo_number_id = " + SQL.qq(numberId) +
                " AND N.sys_optilock = " + SQL.qq(optilock) );
        return amo;
    }


    /**
     * Load a call in a known state
     *
     * @param whereClause
     * @return The loaded call response, or NULL  if no call found
     * @throws TechException If more than one call is found
     */
    protected ReserveAMOCall.Response loadAmoCall(Connection dbc, String whereClause) throws TechException {
        String NL = "\n";
        var sql = " select N.amo_number_id, N.number, N.attributes, N.valid_from, N.state, N.state_valid_through," +
                "          N.retry_no, N.current_uid, N.previous_retries, N.sys_optilock, N.sys_user_modifica," +
                "          L.`amo_list_id`, L.`list_name`, " + NL +
                "         C.`id_coda`, C.`nome_coda`" + NL +
                "  from amo_numbers N" + NL +
                "  join amo_lists L on N.`amo_list_id` = L.`amo_list_id`" + NL +
                "  join code_possibili C on L.`queue_id` = C.`id_coda`" + NL +
                " " + whereClause;

        var ltt = SQL.selectLtt(dbc, sql);
        if ( ltt.isEmpty() )
            return null;
        // Every caller filters on amo_number_id, so more than one row would mean the query is
        // inconsistent. That case is raised as an error rather than picking one row.
        if ( ltt.numRows() > 1 ) {
            logger.error("More than one row found ({} actually) when querying AMO: {}", ltt.numRows(), sql);
            throw new TechException("Cannot have more than one result fetching amo_calls");
        }

        var previousAttempts = AmoAttempt.All.fromUrlencoded( ltt.getS(0, "previous_retries"));

        var amo = new ReserveAMOCall.Response();
        amo.callMatched = ReservationAttempt.NUMBER_RESERVED;
        amo.reserverdUpTo = dateToUnixTst(ltt.getS(0, "state_valid_through"));
        amo.numberId =  ltt.getS(0, "amo_number_id");
        amo.queueName =  ltt.getS(0, "nome_coda");
        amo.queueId =  ltt.getI(0, "id_coda");
        amo.listName =  ltt.getS(0, "list_name");
        amo.listId =  ltt.getI(0, "amo_list_id");
        amo.number =  ltt.getS(0, "number");
        amo.numState = NumberState.buildFromDb(ltt.getS(0, "state"));
        amo.attributes =  Esc.urldecodeMap(ltt.getS(0, "attributes"));
        // currentRecall is 1-based: a number never retried (retry_no 0) is on recall 1.
        amo.currentRecall =  ltt.getI(0, "retry_no") + 1;
        amo.previousAttempts = previousAttempts.toPreviousAMOAttempts(dbc);
        amo.knownUniqueId = ltt.getS(0, "current_uid");
        amo.userIdLastUpdate = ltt.getI(0, "sys_user_modifica");
        amo.optilock = ltt.getS(0, "sys_optilock");

        return amo;
    }

    /**
     * Conditionally update a random TODO record to claim its reservation
     *
     * @return the reserved call, or null if someone else got it first
     */
    protected ReserveAMOCall.Response actuallyReserveOnList(Connection dbc, LTitledTable ltt, String listId, LUser u) throws TechException {

        var n = shuffler.nextInt(ltt.numRows());
        // The new optilock is random instead of old plus one. Two agents racing for the same row
        // will almost never write the same value, so the reload below can tell whose update
        // actually won.
        var newOptilock = shuffler.nextInt(1000000);
        var numberId = ltt.getI(n, "amo_number_id");
        var optilock = ltt.getI(n, "sys_optilock");

        var updateStmt =
                "UPDATE amo_numbers " +
                        " SET state="  + SQL.qq(NumberState.RESERVED) + "," +
                        "      sys_user_modifica = " + SQL.qq(u.getNumericUserId()) + "," +
                        "      sys_dt_modifica =  " + SQL.qq( SQL.timeNow()) + "," +
                        "      state_valid_through = " + SQL.qq(SQL.timeNowPlusOffset( this.timeoutReservedSec)) + "," +
                        "      current_uid = '?' ," +
                        "      sys_optilock = " + SQL.qq(newOptilock) +
                        " WHERE amo_number_id = " + SQL.qq(numberId) +
                        "   AND sys_optilock = " + SQL.qq(optilock) +
                        "   AND state = " + SQL.qq(NumberState.TODO);
        SQL.execSql(dbc , updateStmt);

        // Reload the record: it is ours only if it carries the new optilock
        var amoCall = loadCallReservedByMe(dbc, numberId, newOptilock);
        // The pull counter on the list only grows for reservations we really got, never for lost
        // races.
        if ( amoCall != null )
            updateLastPull(dbc, listId, u); // Cumulate the pull stat on list
        return amoCall;
    }

    /**
     * Lightweight querying of the DB that finds the first n numbers on a list
     */
    protected LTitledTable findNumbersTodoOnList(Connection dbc, String listId) throws TechException {
        // TODO: make it a configurable amount of numbers

        var sql = "SELECT amo_number_id, sys_optilock" +
                "\nfrom amo_numbers" +
                "\nWHERE amo_list_id = " + SQL.qq(listId) +
                " and state = " + SQL.qq(NumberState.TODO) +
                " and valid_from < " + SQL.qq( SQL.timeNow() ) +
                " ORDER BY valid_from DESC, amo_number_id DESC"+
                "\n LIMIT 0,5\n \n";
        return SQL.selectLtt(dbc, sql);
    }


}
