package ch.garlevan.app.queuemetrics.reports.rewriters;

import ch.garlevan.app.queuemetrics.Keys;
import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.reports.QlogResult;
import ch.garlevan.app.queuemetrics.reports.QlogRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Will rewrite a call's CALLER according to a policy.
 *
 * This policy can either be
 * - none: number not rewritten
 * - 3 stars: replace full number with ***
 * - hide last 3: replace last 3 numbers with stars
 * - hide last 5: replace last 5 numbers with stars
 *
 */
public class NumberHidingRewriter extends QlogRewriter {

    private static final Logger logger =
            LoggerFactory.getLogger(NumberHidingRewriter.class);

    public enum Policy implements WithPersistentDatabaseValue {
        NONE( "none"),
        HASH( "hash"),
        THREE_STARS( "stars"),
        HIDE( "hide"),
        HIDE_LAST_3( "hide3"),
        HIDE_LAST_5( "hide5");

        final String dbName;

        Policy(String dbName) {
            this.dbName = dbName;
        }

        @Override
        public String toDatabaseValue() {
            return dbName;
        }

        public static Policy buildFromDb(String dbValue) {
            // Unrecognized database values fall back to NONE, meaning no hiding.
            return WithPersistentDatabaseValue.fromDatabaseValue(dbValue, Policy.values(), Policy.NONE);
        }
    }

    /**
     * This method encodes all the logic about if/what number hiding must be applied. It will check
     * if numbers are hidden for the current user and evaluate the system preference.
     */
    public static Policy selectPolicyIfEnabled(LUser u, LProperties cfg) {
        return Keys.areNumbersHidden(u)
                ? Props.defaultHiddenNumberPolicy(cfg)
                : NumberHidingRewriter.Policy.NONE;
    }

    /**
     * Does the requested rewrite
     */
    public static NumberHidingRewriter build (Policy policy) {
        logger.info("Creating NumberHidingRewriter with policy {}", policy);

        NumberHidingRewriter nhr = new NumberHidingRewriter();
        nhr.policy = policy;

        // Keep cache but with the only purpose of signaling
        // that rewriting should never be applied to any value
        nhr.cache = CachedDbRewriter.Cache.defaultNumbersNotToChange();
        return nhr;
    }

    Policy policy;

    CachedDbRewriter.Cache cache = null;


    @Override
    public void rewrite() {

        // Output shares the input lists only for NONE; every other policy builds new lists.
        if (policy == Policy.NONE) {
            // Pure pass-through
            output.tc = input.tc;
            output.lc = input.lc;
            output.bc = input.bc;
            output.ir = input.ir;
            return;
        }

        // DO NOT MODIFY THE INPUT: rewritten records go into new lists
        final List<TakenCall> tc = new ArrayList<>(input.tc.size());
        final List<LostCall> lc = new ArrayList<>(input.lc.size());
        final List<BasicCall> bc = new ArrayList<>(input.bc.size());
        final List<InfoRecord> ir = new ArrayList<>(input.ir.size());

        output.tc = tc;
        output.lc = lc;
        output.bc = bc;
        output.ir = ir;

        // At this point we can rewrite the numbers
        for (TakenCall r : input.tc) {
            tc.add((TakenCall) rewriteCallingNumber(r));
        }
        for (LostCall r : input.lc) {
            lc.add((LostCall) rewriteCallingNumber(r));
        }
        for (BasicCall r : input.bc) {
            bc.add((BasicCall) rewriteCallingNumber(r));
        }
        for (InfoRecord r : input.ir) {
            ir.add(rewriteCallingNumber(r));
        }

    }


    /**
     * This scans a record and extracts the number to rewrite.
     * If no rewrite is needed we return the record as it is.
     */
    public InfoRecord rewriteCallingNumber(InfoRecord record) {

        // Check if this number must be stars-aged
        String number = Str.s( record.getCaller());
        String replacement = cache.valuesToKeep.get(number);

        // Values computed under an earlier policy are served from the cache, so a cache must not
        // be shared across policies.
        if (replacement == null) {
            switch (policy) {
                case HASH:
                    replacement = Str.hashFnv1a(number);
                    break;
                case THREE_STARS:
                    replacement = "***";
                    break;
                case HIDE:
                    replacement = Str.times("*", number.length());
                    break;
                case HIDE_LAST_3:
                    // For example, "5551234" becomes "5551***"; the digit count is always kept, so
                    // the string gets no shorter.
                    replacement = replaceEndWithStars(number, 3);
                    break;
                case HIDE_LAST_5:
                    replacement = replaceEndWithStars(number, 5);
                    break;
                default:
                    replacement = number;
                    break;
            }
        }

        // Register this value for the next call, so the same number is not
        // computed again.
        this.cache.putIntern(number, replacement);

        // If there is no difference, do nothing
        if (replacement.equals(number)) {
            return record;
        }

        // If there are substantial changes, do the clone and change
        return cloneWithNewCaller( record, replacement);

    }


    /**
     * Check if a number should never be rewritten
     */
    private boolean dontRewriteCaller(InfoRecord ir) {
        String s = Str.s(ir.getCaller());
        return s.isEmpty() || s.equals("none") || s.equals("unknown");
    }

    private InfoRecord cloneWithNewCaller(InfoRecord ir, String knownName) {
        // Duplicate a call to be sure not to change the previous value
        InfoRecord nirt = cloneCall(ir);
        // Change the name
        nirt.setCaller(knownName);
        return nirt;
    }

    /**
     * Change the last digits of a number to *
     */
    public String replaceEndWithStars(String number, int digits) {
        return Str.str(
                Str.sub( number, 0, -1 * digits),
                Str.times("*", digits)
        );
    }


    public static InfoRecord cloneCall(InfoRecord ir) {
        try {
            // A shallow copy, so the record in the input lists is left unchanged while its caller
            // is replaced.
            return (InfoRecord) ir.clone();

        } catch (CloneNotSupportedException x) {
            throw new IllegalArgumentException("Cannot clone call:" + ir.toString());
        }
    }

    // All of the GWT support stuff here
    public static class GwtNumberRewriter {

        // Current policy, slightly redundant, but will do for now
        Policy currentPolicy = Policy.NONE;
        // Our previous instance of NHR
        NumberHidingRewriter nhr = null;

        // One taken call that will be recycled over and over with usual interned strings
        TakenCall myTakenCall = new TakenCall();

        public GwtNumberRewriter(Policy policy) {
            nhr = NumberHidingRewriter.build(policy);
            QlogResult qr = new QlogResult();
            qr.tc = new ArrayList<>();
            qr.lc = Collections.emptyList();
            qr.ir = Collections.emptyList();
            qr.bc = Collections.emptyList();

            qr.tc.add(myTakenCall);
            nhr.input = qr;
        }

        public String rewrittenNumber (String phoneNumber) {

            if (nhr.policy == Policy.NONE) {
                return phoneNumber;
            }

            myTakenCall.setCaller( phoneNumber);
            nhr.rewrite();
            // A new output list is built on each rewrite, so position 0 is always the single
            // record just set.
            return nhr.output.tc.get(0).getCaller();
        }
    }

    // Builds a rewriter using the policy that applies to the given user
    public static GwtNumberRewriter rewriterForGwt(LUser u, LProperties cfg) {
        Policy policy = selectPolicyIfEnabled(u, cfg);
        return new GwtNumberRewriter(policy);
    }

}
