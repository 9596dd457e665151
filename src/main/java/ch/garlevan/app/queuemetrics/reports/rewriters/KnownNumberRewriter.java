/*
 * Replaces each caller number with a display name from the known_numbers table, within
 * CachedDbRewriter's scan, solve and rewrite cycle. extractValue supplies the raw caller as the
 * cache key, normalizeValue gives the lookup key, solveValues queries one batch and maps each
 * normalized number to a formatted name, and modifyRecord clones the record and sets that name as
 * caller. Instances come from build, which calls setup with the connection and a cache before any
 * rewrite.
 */
package ch.garlevan.app.queuemetrics.reports.rewriters;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.xmlrpc.json.lookup.NumberNormalizer;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Will rewrite a call's CALLER adding a nice name when this has
 * been defined
 */
public class KnownNumberRewriter extends CachedDbRewriter implements Serializable {

    private static final Logger logger =
            LoggerFactory.getLogger(KnownNumberRewriter.class);

    public final static String VIP_SIGIL = " " + new String(Character.toChars(0x1F451));

    public final static String BLK_SIGIL = " " + new String(Character.toChars(0xFE0E)) + new String(Character.toChars(0x1F6AB));

    /**
     * Factory method
     */
    public static KnownNumberRewriter build(Connection conn, Cache cache) {

        KnownNumberRewriter knr = new KnownNumberRewriter();

        // This is a cold start: start from the default values
        if (cache == null) {
            // Seeds "", "none" and "unknown" as mapped to themselves, so those callers are never
            // queried or rewritten.
            cache = Cache.defaultNumbersNotToChange();
            logger.info("Cold start: cache has no elements");
        } else {
            logger.info("Warm start: cache has {} elements", cache.valuesToKeep.size());

        }

        // setup throws IllegalArgumentException when conn is null.
        knr.setup(conn,cache);
        return knr;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public String extractValue(InfoRecord ir) {
        // The raw caller is the cache key; a later cache hit on it skips normalization and the
        // query.
        String caller = Str.s(ir.getCaller());
        return caller;
    }

    @Override
    public String normalizeValue(String valueToNormalize) {
        return NumberNormalizer.normalize(valueToNormalize);
    }

    @Override
    public Map<String, String> solveValues(Connection conn, List<String> uniqueValuesToQuery) throws TechException {

        Map<String, String> m = new HashMap<>();

        // Rows are keyed by normalized_number, which matches the normalized value the base class
        // uses to find each result.
        LTitledTable ll = SQL.selectLtt(conn,
                "SELECT `normalized_number`, `number`,  `name`, `action`" +
                        "   FROM `known_numbers` " +
                        " WHERE  " + SQL.clauseIn("normalized_number", uniqueValuesToQuery)
        );

        logger.warn("Out of {} numbers queried I got {} responses", uniqueValuesToQuery.size(), ll.numRows());

        for (int i=0; i<ll.numRows(); i++) {
            String knownName = knownName(ll.getS(i, "name"), ll.getS(i, "number"), ll.getS(i, "action"));
            // If two rows share a normalized number, the later row's name replaces the earlier
            // one.
            m.put(ll.getS(i, "normalized_number"), knownName);

        }

        return m;
    }

    /**
     * For example, name "Sales", number "0123" and action "vip" give "Sales ‹0123›" followed by
     * VIP_SIGIL. Any action other than VIP or BLACKLIST adds no suffix, and a null action throws.
     */
    public static String knownName(String name, String number, String action) {

        String e = "";
        if (action.equalsIgnoreCase("VIP")) {
            e = VIP_SIGIL;
        } else if (action.equalsIgnoreCase("BLACKLIST")) {
            e = BLK_SIGIL;
        }

        return Str.str(name, " ‹", number, "›", e);
    }


    /**
     * Works on a clone, so the input record is never changed.
     */
    @Override
    public InfoRecord modifyRecord(InfoRecord ir, String knownName) {
        // Duplicate a call to be sure not to change the previous value
        InfoRecord nirt = NumberHidingRewriter.cloneCall(ir);
        // Change the name
        nirt.setCaller(knownName);
        return nirt;
    }
}
