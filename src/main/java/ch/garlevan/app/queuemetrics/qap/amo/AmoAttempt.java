/*
 * Holds one attempt to call a number: the agent's user id, the time, a status code, the Asterisk
 * id and a Reason. It round-trips through a string map keyed by the LBL_ constants, and through a
 * url-encoded string built by Esc. The nested All list does the same for many attempts, with one
 * map per attempt. All also converts to ReserveAMOCall.PreviousAMOAttempt, looking up each agent's
 * real name in arch_users. Reason is stored by its short label, and a label it does not know reads
 * back as KO.
 */
package ch.garlevan.app.queuemetrics.qap.amo;

import ch.garlevan.app.queuemetrics.svc.qap.ReserveAMOCall;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.tpf.Esc;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Structure describing an attempt to call an AMO number.
 * It can be converted to and from a url-encoded map, and to the
 * previous-attempt records used by RESERVE.
 * Both user_id and asterisk_id are kept, so the user name can be
 * decoded later and the call can be matched to its events.
 * Reason is useful to distinguish between the call that was actually placed,
 * and error conditions.
 */
public class AmoAttempt implements Serializable {

    /**
     * These are the keys of the maps written by toMap and read by fromMap. Renaming one changes
     * the encoded form, so strings encoded under the old key lose that field when decoded.
     */
    public static final String LBL_USER_ID = "userId";
    public static final String LBL_DATE_TST = "dateMs";
    public static final String LBL_CALL_STATUS = "callStatus";
    public static final String LBL_ASTERISK_ID = "asteriskId";
    public static final String LBL_REASON = "reason";

    /**
     * A freshly constructed attempt has a null date, but toMap and toPreviousAMOAttempts call
     * date.getTime(). Set a date, as build does, before using either of them.
     */
    public Reason reason = Reason.RECYCLED_RESERVED;
    public int userId = 0;
    public Date date = null;
    public String statusCode = "";
    public String asteriskId = "";

    public static AmoAttempt build(String asteriskId, Date date, int agentUserId, Reason reason, String statusCode) {
        AmoAttempt r = new AmoAttempt();

        r.userId = agentUserId;
        r.date = date;
        r.asteriskId = asteriskId;
        r.statusCode = statusCode;
        r.reason = reason;

        return r;
    }

    /**
     * The date is rebuilt from the epoch-millisecond string under dateMs; for example "1000" gives
     * one second after the epoch. A reason label that matches no Reason becomes KO through
     * Reason.fromDatabaseValue.
     */
    public static AmoAttempt fromMap(Map<String,String> values) {
        int agent = U.cint(values.get(LBL_USER_ID));
        long ld = U.clng(values.get(LBL_DATE_TST));
        String cs = values.get(LBL_CALL_STATUS);
        String aid  = values.get(LBL_ASTERISK_ID);
        String rsn = values.get(LBL_REASON);
        return build(aid, new Date(ld), agent ,  Reason.fromDatabaseValue(rsn), cs);
    }

    public static AmoAttempt fromUrlencodedMap(String encoded) {
        return fromMap(Esc.urldecodeMap(encoded));
    }

    public Map<String,String> toMap() {
        Map<String,String> ret = new HashMap<>();
        ret.put(LBL_USER_ID, Str.s(userId));
        // The date is stored as epoch milliseconds so that fromMap restores the same instant.
        ret.put(LBL_DATE_TST, Str.s( date.getTime() ));
        ret.put(LBL_CALL_STATUS, Str.s( statusCode ));
        ret.put(LBL_ASTERISK_ID, Str.s(asteriskId));
        ret.put(LBL_REASON, Str.s(reason));
        return ret;
    }

    public String toUrlencodedMap() {
        return Esc.urlencodeMap(toMap());
    }

    /**
     * Two attempts are equal when all five fields match. Dates must match to the millisecond.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AmoAttempt that = (AmoAttempt) o;
        if (userId != that.userId) return false;
        if (reason != that.reason) return false;
        if (date != null ? !date.equals(that.date) : that.date != null) return false;
        if (statusCode != null ? !statusCode.equals(that.statusCode) : that.statusCode != null) return false;
        return asteriskId != null ? asteriskId.equals(that.asteriskId) : that.asteriskId == null;
    }

    /**
     * This uses the same five fields as equals, so equal attempts get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = reason != null ? reason.hashCode() : 0;
        result = 31 * result + userId;
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (statusCode != null ? statusCode.hashCode() : 0);
        result = 31 * result + (asteriskId != null ? asteriskId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AmoAttempt{");
        sb.append("reason=").append(reason);
        sb.append(", userId=").append(userId);
        sb.append(", date=").append(date);
        sb.append(", statusCode='").append(statusCode).append('\'');
        sb.append(", asteriskId='").append(asteriskId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Holds a list of attempts that is encoded as a list of maps, one map per attempt, built with
     * toMap and read back with fromMap.
     */
    static public class All extends ArrayList<AmoAttempt> {

        private static final Logger logger = LoggerFactory.getLogger(All.class);

        public static All fromUrlencoded(String from) {
            All a = new All();
            // Each decoded map becomes one attempt, and the list order is kept.
            Esc.urldecodeMapList(from).stream().forEach(m -> a.add(AmoAttempt.fromMap(m)));
            return a;
        }

        public String urlEncode() {
            return Esc.urlencodeMapList(stream().map(aa->aa.toMap()).collect(Collectors.toList()));
        }

        /**
         * Returns one record per entry, in list order. Each entry makes its own name lookup
         * through decodeName, so a long list means many lookups; these go through SqlCache.
         */
        public List<ReserveAMOCall.PreviousAMOAttempt> toPreviousAMOAttempts(Connection myC) throws TechException {
            return stream().map(a -> {
                ReserveAMOCall.PreviousAMOAttempt paa = new ReserveAMOCall.PreviousAMOAttempt();
                // timeHappened holds the same instant as date, as epoch milliseconds.
                paa.timeHappened = a.date.getTime();
                paa.date = a.date;
                paa.userName = decodeName(myC, a.userId);
                paa.userId = a.userId;
                paa.asteriskId = a.asteriskId;
                paa.reason = a.reason;
                paa.statusCode = a.statusCode;
                return paa;
            }).collect(Collectors.toList());
        }

        /**
         * The records are added as they are, without copying. This compiles because a
         * PreviousAMOAttempt is an AmoAttempt, so the list holds those subclass objects.
         */
        public static All fromPreviousAMOAttempts(List<ReserveAMOCall.PreviousAMOAttempt> prev) {
            All a = new All();
            prev.stream().forEach(aa -> a.add(aa));
            return a;
        }

        /**
         * A missing or empty name gives "User #" plus the id, for example "User #42". A
         * TechException is logged and gives "#42". A failed lookup therefore never stops the
         * conversion.
         */
        private String decodeName(Connection c, int userId) {
            try {
                String ret = SqlCache.selectScalare_30s(c, "SELECT real_name FROM arch_users WHERE user_id = " + SQL.qq(userId));
                if (Str.isEmpty(ret))
                    ret = "User #" + userId;
                return ret;
            } catch (TechException e) {
                logger.error("Error decoding user id: {}", userId, e);
                return "#" + userId;
            }
        }
    }

    /**
     * Outcome of an attempt: whether a call was given to the agent,
     * recycled, or failed.
     */
    public enum Reason implements WithPersistentDatabaseValue {

        // Non-problematic cases.
        // - Call was not really placed
        RECYCLED_RESERVED("rcReserved"),
        // - Call was placed but not given to the agent
        RECYCLED_DIALED("rcDialed"),

        // Good case, a call was given to the agent.
        OK("ok"),

        // Error case; also the fallback for unknown values
        KO("ko");


        /**
         * This short label is the value stored and matched by toDatabaseValue and
         * fromDatabaseValue.
         */
        final String databaseLabel;
        Reason(String lbl) {
            databaseLabel = lbl;
        }

        @Override
        public String toDatabaseValue() {
            return databaseLabel;
        }

        /**
         * Any label that matches no constant returns KO.
         */
        public static Reason fromDatabaseValue(String s) {
            return WithPersistentDatabaseValue.fromDatabaseValue(s, Reason.values(), Reason.KO);
        }
    }


}
