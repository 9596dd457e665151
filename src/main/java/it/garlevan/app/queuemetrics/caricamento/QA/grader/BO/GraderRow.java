/*
 * Holds one call that is a candidate for quality grading. loadFromCallsOk fills it from a
 * TakenCall and uses two lookup maps to turn the agent into a group and the completion code into
 * an outcome type. Targets then raise nTargets, which GraderRows uses as the row's weight in
 * random selection, and rowStatus records whether the row may still be picked. asMap, buildFromMap
 * and buildFromRequest carry the same sixteen fields as strings under fixed keys, so a row can
 * pass through a request and be rebuilt. cloneToResultRow copies the row into a GraderResultRow
 * for output.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A row of the grading process
 *
 */
public class GraderRow
{
    public enum Status {
        OK                            // the row is currently fine for inclusion
        ,DELETED                      // the row has been deleted, and should not be considered anymore
        ,USED                         // the row has been deleted as already used in this grading run
    }
    /**
     * Built by loadFromCallsOk through QMUId from the server id and the Asterisk call id;
     * GraderRows.getRow(String) finds rows by this value.
     */
    private String callId                 = "";
    private int tstEnter                  = 0;
    private String stAgent                = "";
    private String stQueue                = "";
    private boolean boOutgoing            = false;
    private String stCallOutcomeType      = "";
    private String stAgentGroup           = "";
    /**
     * Set from the index passed to loadFromCallsOk, and copied unchanged into maps and result
     * rows.
     */
    private int idRigaTabellaCallsOK      = 0;
    private int nTargets                  = 0; // The number of targets which were hit by this row
    /**
     * Start offset of this row in the weighted list. Only GraderRows.reindex writes it, as the
     * running sum of nTargets of the rows kept before this one.
     */
    private int minValue                  = 0;
    /**
     * Rows start as OK. GraderRows marks a row USED when it is picked and DELETED on request, and
     * a reindex keeps only OK rows that have targets.
     */
    private Status rowStatus              = Status.OK;
    /**
     * When true, QATarget counts the row as measured and adds no hits to it.
     */
    private boolean boFormCompleted       = false;
    private int formId                    = 0;
    private String caller                 = "";
    private String statusCode             = "";
    private int callLen                   = 0;

    public String getCallID() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public boolean getFormCompleted() {
        return boFormCompleted;
    }

    public void setFormCompleted(boolean boFormCompleted) {
        this.boFormCompleted = boFormCompleted;
    }


    public void setNTargets(int nTargets) {
        this.nTargets = nTargets;
    }

    /**
     * QATarget.addTargetHits calls this once per target with 0, 1 or 2, so the total is summed
     * over all targets fed the row.
     */
    public void addNTargets(int qty) {
        this.nTargets += qty;
    }

    public String getAgent() {
        return stAgent;
    }

    public void setAgent(String stAgent) {
        this.stAgent = stAgent;
    }

    public String getCallOutcomeType() {
        return stCallOutcomeType;
    }

    public void setCallOutcomeType(String stCallOutcomeType) {
        // findInHash returns a dash when the completion code is missing from the map; a dash or an
        // empty value is stored as KN, so all unknown outcomes share one code.
        if (stCallOutcomeType.equalsIgnoreCase("-") || stCallOutcomeType.length() == 0) {
            stCallOutcomeType = "KN";
        }
        this.stCallOutcomeType = stCallOutcomeType;
    }

    public String getAgentGroup() {
        return stAgentGroup;
    }

    public void setAgentGroup(String stAgentGroup) {
        this.stAgentGroup = stAgentGroup;
    }

    public int getIdRigaTabellaCallsOk() {
        return idRigaTabellaCallsOK;
    }

    public void setIdRigaTabellaCallsOk(int idRigaTabellaCallsOK) {
        this.idRigaTabellaCallsOK = idRigaTabellaCallsOK;
    }

    public int getNTargets() {
        return nTargets;
    }


    public String getQueue() {
        return stQueue;
    }

    public void setQueue(String stQueue) {
        this.stQueue = stQueue;
    }

    public boolean isOutgoing() {
        return boOutgoing;
    }

    public void setOutgoing(boolean boOutgoing) {
        this.boOutgoing = boOutgoing;
    }

    public int getTstEnter() {
        return tstEnter;
    }

    public void setTstEnter(int tstEnter) {
        this.tstEnter = tstEnter;
    }


    public int getFormId() {
        return formId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public int getCallLen() {
        return callLen;
    }

    public void setCallLen(int callLen) {
        this.callLen = callLen;
    }

    /**
     * Fills only the call data; nTargets, minValue, formId, form completion and status keep their
     * current values. The agent group and outcome type come from the lookup maps, while statusCode
     * keeps the raw completion code. Example: a code absent from complCodes makes findInHash
     * return -, and setCallOutcomeType stores it as KN.
     */
    public void loadFromCallsOk(TakenCall cr, int idRigaTabellaCallsOk, Map<String,String>agentGroups, Map<String,String>complCodes) {
        String astAgent = Str.s(cr.getAgent());
        String astComplCode = Str.s(cr.getComplCode());
        String astCallId = Str.s(cr.getAstCallId());
        String serverId = Str.s(cr.getServerId());
        String stQueue = Str.s(cr.getQueue());
        String stCaller = Str.s(cr.getCaller());
        boolean boOutgoing = cr.isOutbound();
        int tstEnter = cr.getTstEnter();
        int callLen = cr.getCallLen();

        String qmuId = new QMUId(serverId,astCallId).getQMUId();

        this.setAgent(astAgent);
        this.setAgentGroup(findInHash(astAgent,agentGroups));
        this.setCallOutcomeType(findInHash(astComplCode,complCodes));
        this.setIdRigaTabellaCallsOk(idRigaTabellaCallsOk);
        this.setCallId(qmuId);
        this.setQueue(stQueue);
        this.setCaller(stCaller);
        this.setStatusCode(astComplCode);
        this.setOutgoing(boOutgoing);
        this.setTstEnter(tstEnter);
        this.setCallLen(callLen);

    }

    /**
     * Returns the mapped value, or - when the key is absent.
     */
    private String findInHash(String s, Map<String,String>hash) {
        if (hash.containsKey(s)) {
            return hash.get(s);
        }
        return "-";
    }

    private static final String K_CALL_ID = "callId";
    private static final String K_TST_ENTER = "tstEnter";
    private static final String K_AGENT = "agent";
    private static final String K_QUEUE = "queue";
    private static final String K_OUTGOING = "outgoing";
    private static final String K_OUTCOME_TYPE = "callOutcomeType";
    private static final String K_AGENT_GROUP = "agentGroup";
    private static final String K_ID_RIGA_CALLS_OK = "idRigaTabellaCallsOk";
    private static final String K_N_TARGETS = "nTargets";
    private static final String K_MIN_VALUE = "minValue";
    private static final String K_ROW_STATUS = "rowStatus";
    private static final String K_FORM_COMPLETED = "formCompleted";
    private static final String K_FORM_ID = "formId";
    private static final String K_CALLER = "caller";
    private static final String K_STATUS_CODE = "statusCode";
    private static final String K_CALL_LEN = "callLen";

    /**
     * buildFromRequest reads one request parameter per key listed here, so a new field needs its
     * key here as well as in asMap and buildFromMap.
     */
    private static final String[] ALL_KEYS = new String[] { K_CALL_ID, K_TST_ENTER, K_AGENT, K_QUEUE, K_OUTGOING, K_OUTCOME_TYPE,
            K_AGENT_GROUP, K_ID_RIGA_CALLS_OK, K_N_TARGETS, K_MIN_VALUE, K_ROW_STATUS, K_FORM_COMPLETED, K_FORM_ID, K_CALLER,
            K_STATUS_CODE, K_CALL_LEN };

    /**
     * Numbers and booleans are written through String.valueOf and the status by its enum name,
     * which are the forms buildFromMap parses back.
     */
    public Map<String, String> asMap() {
        Map<String,String> m = new HashMap<String, String>();
        m.put(K_CALL_ID, callId);
        m.put(K_TST_ENTER, String.valueOf(tstEnter));
        m.put(K_AGENT, stAgent);
        m.put(K_QUEUE, stQueue);
        m.put(K_OUTGOING, String.valueOf(boOutgoing));
        m.put(K_OUTCOME_TYPE, stCallOutcomeType);
        m.put(K_AGENT_GROUP, stAgentGroup);
        m.put(K_ID_RIGA_CALLS_OK, String.valueOf(idRigaTabellaCallsOK));
        m.put(K_N_TARGETS, String.valueOf(nTargets));
        m.put(K_MIN_VALUE, String.valueOf(minValue));
        m.put(K_ROW_STATUS, rowStatus.name());
        m.put(K_FORM_COMPLETED, String.valueOf(boFormCompleted));
        m.put(K_FORM_ID, String.valueOf(formId));
        m.put(K_CALLER, caller);
        m.put(K_STATUS_CODE, statusCode);
        m.put(K_CALL_LEN, String.valueOf(callLen));

        return m;
    }

    /**
     * Assigns fields directly and bypasses setCallOutcomeType, so an outcome type of - is kept and
     * not turned into KN. Boolean.parseBoolean returns true only for true, ignoring case, so a
     * missing or different value gives false; the status goes through parseStatus.
     */
    public static GraderRow buildFromMap(Map<String,String> m) {
        GraderRow c = new GraderRow();

        c.callId = Str.s(m.get(K_CALL_ID));
        c.tstEnter = U.cint(Str.s(m.get(K_TST_ENTER)));
        c.stAgent = Str.s(m.get(K_AGENT));
        c.stQueue = Str.s(m.get(K_QUEUE));
        c.boOutgoing = Boolean.parseBoolean(m.get(K_OUTGOING));
        c.stCallOutcomeType = Str.s(m.get(K_OUTCOME_TYPE));
        c.stAgentGroup = Str.s(m.get(K_AGENT_GROUP));
        c.idRigaTabellaCallsOK = U.cint(Str.s(m.get(K_ID_RIGA_CALLS_OK)));
        c.nTargets = U.cint(Str.s(m.get(K_N_TARGETS)));
        c.minValue = U.cint(Str.s(m.get(K_MIN_VALUE)));
        c.rowStatus = parseStatus(m.get(K_ROW_STATUS));
        c.boFormCompleted = Boolean.parseBoolean(m.get(K_FORM_COMPLETED));
        c.formId = U.cint(Str.s(m.get(K_FORM_ID)));
        c.caller = Str.s(m.get(K_CALLER));
        c.statusCode = Str.s(m.get(K_STATUS_CODE));
        c.callLen = U.cint(Str.s(m.get(K_CALL_LEN)));

        return c;
    }

    /**
     * Extract a value of this class from the request by decoding the respective fields; missing fields default to empty.
     */
    public static GraderRow buildFromRequest(HttpServletRequest r) {
        Map<String,String> mp = new HashMap<String, String>();
        for (String key : ALL_KEYS) {
            mp.put(key, Web.get(r, key, ""));
        }
        // Every key is present, with an empty string for each missing parameter, so the two
        // booleans become false and the status becomes OK.
        return buildFromMap(mp);

    }

    /**
     * A null value, or any name that is not a Status constant, falls back to OK.
     */
    private static Status parseStatus(String s) {
        if (s == null) return Status.OK;
        try {
            return  Status.valueOf(s);
        } catch (IllegalArgumentException e) {
            return Status.OK;
        }
    }

    @Override
    public String toString() {
        return "GraderRow{" +
                "callId='" + callId + '\'' +
                ", tstEnter=" + tstEnter +
                ", stAgent='" + stAgent + '\'' +
                ", stQueue='" + stQueue + '\'' +
                ", boOutgoing=" + boOutgoing +
                ", stCallOutcomeType='" + stCallOutcomeType + '\'' +
                ", stAgentGroup='" + stAgentGroup + '\'' +
                ", idRigaTabellaCallsOK=" + idRigaTabellaCallsOK +
                ", nTargets=" + nTargets +
                ", minValue=" + minValue +
                ", rowStatus=" + rowStatus +
                ", boFormCompleted=" + boFormCompleted +
                ", formId=" + formId +
                ", caller='" + caller + '\'' +
                ", statusCode='" + statusCode + '\'' +
                ", callLen=" + callLen +
                '}';
    }

    /**
     * Copies the call and form fields, but sets minValue to 0 and resets the status through
     * setStatusNormal, whatever this row holds.
     */
    public GraderResultRow cloneToResultRow() {
        GraderResultRow r = new GraderResultRow();

        r.setCallId(this.getCallID());
        r.setAgent(this.getAgent());
        r.setQueue(this.getQueue());
        r.setOutgoing(this.isOutgoing());
        r.setAgentGroup(this.getAgentGroup());
        r.setCallOutcomeType(this.getCallOutcomeType());
        r.setFormCompleted(this.getFormCompleted());
        r.setIdRigaTabellaCallsOk(this.getIdRigaTabellaCallsOk());
        r.setMinValue(0);
        r.setNTargets(this.getNTargets());
        r.setTstEnter(this.getTstEnter());
        r.setCaller(this.getCaller());
        r.setStatusCode(this.getStatusCode());
        r.setFormId(this.getFormId());
        r.setCallLen(this.getCallLen());
        r.setStatusNormal();

        return r;
    }

    /**
     * Determines if this row can be used for calculating the random selection of the other rows.
     */
    public boolean isNotDeletable() {
        if (nTargets == 0) return false;  // this row can't be used, as noone will be hit with it....
        // USED and DELETED rows return false here, which is how reindex drops them and how a
        // repeated random pick is rejected.
        return this.rowStatus == Status.OK;
    }

    /**
     * GraderRows calls this when it picks the row, so a later pick that lands on the same row is
     * refused and retried.
     */
    public void setStatusUsed() {
        this.rowStatus = Status.USED;
    }

    public void setStatusDeleted() {
        this.rowStatus = Status.DELETED;
    }

    public void setStatusNormal() {
        this.rowStatus = Status.OK;
    }
}
