/*
 * Holds the outcome of one log analysis, split by record kind: taken, lost and realtime calls,
 * info records, agent sessions and callback sessions, plus the variable decoder and server info.
 * build pulls these lists out of an AnalizzaLog's tables, and the getters wrap them back into
 * typed LTable instances. A null field means the category was never produced, which is different
 * from an empty list; buildFromNonPrevious depends on that difference to overlay one result on
 * another. duplicate and buildFromNonPrevious share list references rather than copying them, so
 * changing a list shows up in every result that holds it.
 */
package ch.garlevan.app.queuemetrics.reports;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.CallTracker;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.BasicLtEmulator;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsKO;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsOK;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsRealtime;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtInfoRecords;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtLiveAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.List;

public class QlogResult {
    /**
     * Every field starts null, and stays null until a builder or empty() sets it, so callers must
     * tell null apart from an empty list.
     */
    public List<BasicCall> bc = null;              // chiamate
    public List<TakenCall> tc = null;              // chiamate ok
    public List<LostCall> lc = null;               // chiamate ko
    public List<InfoRecord> ir = null;
    public List<AgentSession> as = null;           // agenti
    public List<AgentSession> cb = null;           // agenti callback
    public List<String> serverInfo = null;
    public VariableDecoder vars = null;
    public int joinedMultiStintCalls = 0;   // number of joined stint calls

    /**
     * Empty lists and a new decoder are set, but serverInfo stays null and joinedMultiStintCalls
     * stays 0.
     */
    static public QlogResult buildEmpty() {
        return QlogResult.buildNull().empty();
    }

    static public QlogResult buildNull() {
        return new QlogResult();
    }

    /**
     * Shallow copy: the new object points at the same list and decoder objects as this one.
     */
    public QlogResult duplicate() {
        QlogResult r = new QlogResult();
        r.bc = this.bc;
        r.tc = this.tc;
        r.lc = this.lc;
        r.ir = this.ir;
        r.as = this.as;
        r.cb = this.cb;
        r.vars = this.vars;
        r.joinedMultiStintCalls = this.joinedMultiStintCalls;
        r.serverInfo = this.serverInfo;
        return r;
    }

    /**
     * Changes this object in place, replacing every list and the decoder but leaving serverInfo
     * and the counter as they were; it returns this so it can be chained after buildNull.
     */
    public QlogResult empty() {
        bc = new ArrayList<>();
        tc = new ArrayList<>();
        lc = new ArrayList<>();
        ir = new ArrayList<>();
        as = new ArrayList<>();
        cb = new ArrayList<>();
        vars = new VariableDecoder();
        return this;
    }

    /**
     * Each field comes from other unless that field is null, in which case previous supplies it.
     * For example, if other.tc is null and previous.tc holds 5 calls, n.tc is that same list; an
     * empty but non-null other.lc still wins. If both are null the field ends up null, even though
     * buildEmpty set it first. The counter takes the larger value, so 3 and 7 give 7.
     */
    static public QlogResult buildFromNonPrevious(QlogResult previous, QlogResult other) {
        QlogResult n = QlogResult.buildEmpty();
        n.tc = other.tc == null ? previous.tc : other.tc;
        n.bc = other.bc == null ? previous.bc : other.bc;
        n.lc = other.lc == null ? previous.lc : other.lc;
        n.ir = other.ir == null ? previous.ir : other.ir;
        n.as = other.as == null ? previous.as : other.as;
        n.cb = other.cb == null ? previous.cb : other.cb;
        n.vars = other.vars == null ? previous.vars : other.vars;
        n.serverInfo = other.serverInfo == null ? previous.serverInfo : other.serverInfo;
        n.joinedMultiStintCalls = Math.max(previous.joinedMultiStintCalls, other.joinedMultiStintCalls);
        return n;
    }

    /**
     * Each table is cast to BasicLtEmulator to reach its list, so a table of any other type throws
     * ClassCastException here. The realtime table fills bc, and joinedMultiStintCalls keeps its
     * default of 0.
     */
    static public QlogResult build(AnalizzaLog analizzatore) {
        QlogResult qr = QlogResult.buildNull();

        LTable chiamateOK = analizzatore.getChiamateOK();
        LTable chiamateKO = analizzatore.getChiamateKO();
        LTable agenti = analizzatore.getAgenti();
        LTable ir = analizzatore.getInfoRecords();
        LTable agentiCallBack = analizzatore.getAgentiLoggatiViaCallback();
        LTable realTime = analizzatore.getRealTime();
        VariableDecoder vars = analizzatore.getVariableDecoder();
        qr.serverInfo = analizzatore.getServerInfo();

        List<TakenCall> chiamateOK_l = null;
        List<LostCall> chiamateKO_l = null;
        List<AgentSession> agentiOK_l = null;
        List<InfoRecord> ir_l = null;
        List<AgentSession> agentiCallBack_l = null;
        List<BasicCall> realTime_l = null;

        // These casts are unchecked: a wrong element type is only noticed later, when an element
        // is read.
        chiamateOK_l = (List<TakenCall>) ((BasicLtEmulator) chiamateOK).getArrayList();
        chiamateKO_l = (List<LostCall>) ((BasicLtEmulator) chiamateKO).getArrayList();
        agentiOK_l = (List<AgentSession>) ((BasicLtEmulator) agenti).getArrayList();
        ir_l = (List<InfoRecord>) ((BasicLtEmulator) ir).getArrayList();
        realTime_l = (List<BasicCall>) ((BasicLtEmulator) realTime).getArrayList();
        agentiCallBack_l = (List<AgentSession>) ((BasicLtEmulator) agentiCallBack).getArrayList();

        qr.tc = chiamateOK_l;
        qr.lc = chiamateKO_l;
        qr.as = agentiOK_l;
        qr.ir = ir_l;
        qr.bc = realTime_l;
        qr.cb = agentiCallBack_l;
        qr.vars = vars;

        return qr;
    }

    /**
     * The attempt table is computed from the taken and lost lists only.
     */
    public LTable getAgentAttempts() {
        return CallTracker.getAgentAttempts(tc, lc);
    }

    /**
     * Each call builds a new table object that is handed the field's list itself, not a copy of
     * it.
     */
    public LTable getTakenCalls() {
        LtCallsOK res = new LtCallsOK();
        res.setList(tc);
        return res;
    }

    public LTable getLostCalls() {
        LtCallsKO res = new LtCallsKO();
        res.setList(lc);
        return res;
    }

    public LTable getInfoRecords() {
        LtInfoRecords res = new LtInfoRecords();
        res.setList(ir);
        return res;
    }

    public LTable getAgentSessions() {
        LtAgents res = new LtAgents();
        res.setList(as);
        return res;
    }

    public LTable getAgentsCallBack() {
        LtLiveAgents res = new LtLiveAgents();
        res.setList(cb);
        return res;
    }

    public LTable getRealtime() {
        LtCallsRealtime res = new LtCallsRealtime();
        res.setList(bc);
        return res;
    }

    /**
     * Returns "-" for null so that toString can show an unset list differently from a list of size
     * 0.
     */
    private String listSize(List l) {
        if (l == null) return "-";
        else return Integer.toString(l.size());
    }

    private String varStats(VariableDecoder x) {
        if (x == null) return "-";
        else return x.quickStats();
    }

    @Override
    public String toString() {
        return "QlogResult{" +
                "bc=" + listSize(bc) +
                ", tc=" + listSize(tc) +
                ", lc=" + listSize(lc) +
                ", ir=" + listSize(ir) +
                ", as=" + listSize(as) +
                ", cb=" + listSize(cb) +
                ", serverInfo=" + listSize(serverInfo) +
                ", vars='" + varStats(vars) + '\'' +
                ", joinedMultiStintCalls=" + joinedMultiStintCalls +
                '}';
    }
}
