/*
 * Holds a list of CronRule objects and reports which of them fire within a time range. addRules
 * turns each table row into a rule through CronRule.build; rows that fail to build are logged and
 * skipped. run asks every rule whether it matches the given range and returns the matching ones in
 * list order.
 */
package ch.garlevan.app.queuemetrics.backend.threads.cron;

import it.garlevan.tpf.common.containers.LTitledTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a minimalist representation of the cron engine. It can be
 * used to add rules and then check if any rule matches a given period
 * of time.
 *
 */
public class Cron {

    private static final Logger logger = LoggerFactory.getLogger(Cron.class);

    /**
     * Collections.emptyList() is immutable, so resetRules must be called before addRule or
     * addRules. Otherwise add throws UnsupportedOperationException.
     */
    List<CronRule>      rules = Collections.emptyList();

    public Cron addRules(LTitledTable ltt) {
        // Decode table
        for ( int n=0; n < ltt.numRows(); n++ ) {
            int id = ltt.getI(n,"cron_id");
            CronRule cr = CronRule.build(
                    id,
                    ltt.getS(n,"job_type"),
                    ltt.getI(n,"job_id"),
                    ltt.getI(n,"is_recurring"),
                    ltt.getS(n,"hour"),
                    ltt.getS(n,"dow"),
                    ltt.getS(n,"dom"),
                    ltt.getS(n,"last_run_end"),
                    ltt.getI(n,"as_user")
            );
            // CronRule.build returns null when validation fails, for example a bad hour string or
            // as_user 0. One bad row skips only that rule.
            if ( cr == null ) {
                logger.error("Cannot create cron rule #"+id+" - skipping");
            } else {
                addRule(cr);
            }
        }
        return this;
    }

    public Cron resetRules() {
        rules = new ArrayList<>();
        return this;
    }

    public Cron addRule(CronRule cr) {
        rules.add(cr);
        return this;
    }

    /**
     * Returns a new list on every call, empty when no rule matches. Rules are not marked as run,
     * so repeated calls with the same range return the same rules.
     */
    public List<CronRule> run(Date rangeStart, Date rangeEnd) {
        List<CronRule> ret = new ArrayList<>(0);

        for ( CronRule cr : rules ) {
            if ( cr.matches(rangeStart, rangeEnd) ) {
                // Found match
                ret.add(cr);
            }
        }

        return ret;
    }

}
