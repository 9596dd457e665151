/*
 * Moves schema 22 to 23, named 1.6.1S2, by adding a single column, broadcast_msg.for_agentid,
 * through addFieldIfMissing.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver161S2 extends BasicUpdater {

    @Override
    public int getUpdatesOn() {
        return 22;
    }

    @Override
    public int getDbVersionAfter() {
        return 23;
    }

    public String getDbVersionAfterUpdate() {
        return "1.6.1";
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "1.6.1S2";
    }

    @Override
    public void doUpdate() {
        this.boHasRun = true;

        // The column is INT(11) NOT NULL with no default. The AFTER clause places it right after
        // for_everyone.
        addFieldIfMissing("broadcast_msg", "for_agentid", " INT( 11 ) NOT NULL AFTER `for_everyone` ");

    }


    public void checkSanity() {
        // no tests here
    }

    public boolean isUpdateOk() {
        return !dbErrors;
    }
}
