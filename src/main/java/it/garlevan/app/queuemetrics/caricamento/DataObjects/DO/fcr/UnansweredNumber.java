/*
 * Works out, per caller number, whether calls that went unanswered were later followed by a proper
 * answered call. compute splits answered calls by length against a timeout into long (successful)
 * and short ones. It groups those and the lost calls by caller, keeping the latest call and a
 * count, and builds one UnansweredNumber per caller that had a short or lost call. getState
 * compares the latest timestamps of the three groups to classify each number. computeUn21Un22
 * lists the numbers of one class and computeUn23 counts the numbers per class, both as LTables.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.fcr;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.tuples.Tuple2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class UnansweredNumber {

    /**
     * Each group holds the call count plus the start time, queue and (for successful calls) agent
     * of its latest call. A timestamp of 0 means the group has no call.
     */
    String number = "";
    /*successful*/
    int successfulN = 0;
    int successfulLastTst = 0;
    String successfulLastAgent = "";
    String successfulLastQueue = "";
    /*unsuccessful-short*/
    int unsuccessfulShortN = 0;
    int unsuccessfulShortLastTst = 0;
    String unsuccessfulShortLastQueue = "";
    /*unsuccessful-lost*/
    int unsuccessfulLostN = 0;
    int unsuccessfulLostLastTst = 0;
    String unsuccessfulLostLastQueue = "";


    /**
     * Each state carries the label that computeUn23 writes as the row type.
     */
    enum RecallState {

        NOT_RECALLED("recallstate_not_recalled"),
        RECALLED("recallstate_recalled"),
        RECALL_FURTHER("recallstate_needs_further");

        RecallState(String oDecLabel) {
            this.oDecLabel=oDecLabel;
        }
        final String oDecLabel;

        /**
         * Classifies by latest start times, where 0 means no call. No long answered call gives
         * NOT_RECALLED. A long answered call later than both the last short and the last lost call
         * gives RECALLED. Anything else, including a tie, gives RECALL_FURTHER. For example,
         * successful 1000 with lost 900 is RECALLED, while lost 1100 makes it RECALL_FURTHER.
         */
        public static RecallState fromTimestamps(int successful, int shortful, int lost) {
            if (successful == 0) {
                return NOT_RECALLED;
            }
            if (successful > shortful && successful > lost) {
                return RECALLED;
            }
            return RECALL_FURTHER;
        }
    }


    public RecallState getState() {
        return RecallState.fromTimestamps(successfulLastTst, unsuccessfulShortLastTst, unsuccessfulLostLastTst);
    }

    /**
     * Latest start across the three groups, used by compute as the sort key.
     */
    public int lastCallStart() {
        return Math.max(this.successfulLastTst,
                Math.max(this.unsuccessfulLostLastTst, this.unsuccessfulShortLastTst));
    }

    public static List<UnansweredNumber> compute(
            List<TakenCall> successfulCalls,
            List<LostCall> lostCalls,
            List<BasicCall> sbalestCalls,
            int sbalestTimeoutInSeconds) {
        /*number -> {lastCall, nOfCalls}*/
        Map<String, Tuple2<BasicCall, Integer>>
                successfulByNumber = new HashMap(),
                shortful = new HashMap(),
                lost = new HashMap();
        // Answered calls shorter than the timeout count as short, and equal or longer ones as
        // successful; with a timeout of 0, no call is short.
        for (var tc : successfulCalls) {
            if (tc.getCallLen() < sbalestTimeoutInSeconds) {
                addToMap(tc, shortful);
            } else {
                addToMap(tc, successfulByNumber);
            }
        }
        for (var lc : lostCalls) {
            addToMap(lc, lost);
        }
        // Only numbers with a short or lost call become entries; numbers with only long answered
        // calls are left out.
        Set<String> all = new HashSet<>(lost.keySet());
        all.addAll(shortful.keySet());
        List<UnansweredNumber> collect = new ArrayList<>(all.size());
        for (String number : all) {
            var longful = successfulByNumber.get(number);
            var lostful = lost.get(number);
            var heDidNotPick = shortful.get(number);
            UnansweredNumber un = new UnansweredNumber();
            un.number = number;
            // Any group may be missing for a number; its fields then keep their defaults of 0 and
            // empty strings.
            if (longful != null) {
                un.successfulN = longful.last;
                un.successfulLastTst = longful.first.getTstStart();
                un.successfulLastAgent = longful.first.getAgent();
                un.successfulLastQueue = longful.first.getQueue();
            }
            if (heDidNotPick != null) {
                un.unsuccessfulShortN = heDidNotPick.last;
                un.unsuccessfulShortLastTst = heDidNotPick.first.getTstStart();
                un.unsuccessfulShortLastQueue = heDidNotPick.first.getQueue();
            }
            if (lostful != null) {
                un.unsuccessfulLostN = lostful.last;
                un.unsuccessfulLostLastTst = lostful.first.getTstStart();
                un.unsuccessfulLostLastQueue = lostful.first.getQueue();
            }
            collect.add(un);
        }
        // Newest first, ordered by lastCallStart descending.
        Collections.sort(collect, (c1, c2) -> c2.lastCallStart() - c1.lastCallStart());
        return collect;
    }

    /**
     * Per caller, keeps the call with the latest start and the total count in a Tuple2 (first is
     * the call, last is the count). On equal start times the call seen earlier is kept, because
     * the comparison is strict.
     */
    private static void addToMap(BasicCall call, Map<String, Tuple2<BasicCall, Integer>> map) {
        var telNum = call.getCaller();
        /*if already there update number of calls and last call*/
        if (map.containsKey(telNum)) {
            Tuple2<BasicCall, Integer> nAndLastC = map.get(telNum);
            /*compare last with this and, in case, substitute*/
            if (startOf(nAndLastC.first) < startOf(call)) {
                map.put(telNum, new Tuple2<>(call, nAndLastC.last + 1));
            } else {
                map.put(telNum, new Tuple2<>(nAndLastC.first, nAndLastC.last + 1));
            }
        } else {
            map.put(telNum, new Tuple2<>(call, 1));
        }
    }

    private static int startOf(BasicCall call) {
        return call.getTstStart();
    }


    public static final int COL_NUMBER = 0,
            COL_SUCC_N = 1,
            COL_SUCC_T = 2,
            COL_SUCC_A = 3,
            COL_SUCC_Q = 4,

    COL_SHO_N = 5,
            COL_SHO_T = 6,
            COL_SHO_Q = 7,

    COL_LST_N = 8,
            COL_LST_T = 9,
            COL_LST_Q = 10;

    public static LTable computeUn21Un22(boolean onlyRecalled,
                                         List<TakenCall> successfulCalls,
                                         List<LostCall> lostCalls,
                                         int sbalestTimeoutInSeconds) {
        List<UnansweredNumber> list = compute(
                successfulCalls,
                lostCalls,
                Collections.emptyList(),
                sbalestTimeoutInSeconds);
        List<UnansweredNumber> coll;
        // With onlyRecalled true it keeps RECALLED numbers; with false it keeps NOT_RECALLED and
        // RECALL_FURTHER. Rows keep compute's newest-first order.
        if (onlyRecalled) {
            coll = list.stream().filter(u -> u.getState() == RecallState.RECALLED).collect(Collectors.toList());
        } else {
            coll = list.stream().filter(u -> u.getState() != RecallState.RECALLED).collect(Collectors.toList());
        }
        LTable table = new LTable();
        // One row per number, with columns placed by the COL_ constants above.
        for (UnansweredNumber un : coll) {
            int currRow = table.numRows();
            table.putS(currRow, COL_NUMBER, un.number);
            /*longful*/
            table.putI(currRow, COL_SUCC_N, un.successfulN);
            table.putI(currRow, COL_SUCC_T, un.successfulLastTst);
            table.putS(currRow, COL_SUCC_A, un.successfulLastAgent);
            table.putS(currRow, COL_SUCC_Q, un.successfulLastQueue);
            /*hangUp*/
            table.putI(currRow, COL_SHO_N, un.unsuccessfulShortN);
            table.putI(currRow, COL_SHO_T, un.unsuccessfulShortLastTst);
            table.putS(currRow, COL_SHO_Q, un.unsuccessfulShortLastQueue);
            /*lost*/
            table.putI(currRow, COL_LST_N, un.unsuccessfulLostN);
            table.putI(currRow, COL_LST_T, un.unsuccessfulLostLastTst);
            table.putS(currRow, COL_LST_Q, un.unsuccessfulLostLastQueue);
        }
        return table;
    }

    public static final int COL_RECAP_TYPE = 0;
    public static final int COL_RECAP_VALUE = 1;

    public static LTable computeUn23(List<TakenCall> successfulCalls,
                                     List<LostCall> lostCalls,
                                     int sbalestTimeoutInSeconds) {
        List<UnansweredNumber> list = compute(successfulCalls,
                lostCalls,
                Collections.emptyList(),
                sbalestTimeoutInSeconds);
        // Counts the numbers in each state. A state with no numbers is absent from the map and
        // asInt reads it as 0. The three rows are always written in the same fixed order.
        Map<RecallState, Long> annotatedMap = list.stream().collect(Collectors.groupingBy(UnansweredNumber::getState, Collectors.counting()));
        LTable table = new LTable();
        table.putS(0, COL_RECAP_TYPE, RecallState.NOT_RECALLED.oDecLabel);
        table.putI(0, COL_RECAP_VALUE, asInt(annotatedMap.get(RecallState.NOT_RECALLED)));
        table.putS(1, COL_RECAP_TYPE, RecallState.RECALLED.oDecLabel);
        table.putI(1, COL_RECAP_VALUE, asInt(annotatedMap.get(RecallState.RECALLED)));
        table.putS(2, COL_RECAP_TYPE, RecallState.RECALL_FURTHER.oDecLabel);
        table.putI(2, COL_RECAP_VALUE, asInt(annotatedMap.get(RecallState.RECALL_FURTHER)));

        return table;
    }

    /**
     * A missing count becomes 0; otherwise the Long is narrowed to int.
     */
    private static int asInt(Long not_recalled) {
        return not_recalled == null ? 0 : not_recalled.intValue();
    }
}
