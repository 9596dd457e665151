/*
 * Schema step from version 75 to 76, named 1810-FB, that adds sent and processed timestamps to
 * fb_actions plus a combined index on the server id prefix and the status.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver180411_fbactions extends BasicUpdater
{
    @Override
    public int getUpdatesOn()
    { return 75; }

    /**
     * The target version is derived from getUpdatesOn, so it always stays one above the source: 75
     * gives 76.
     */
    @Override
    public int getDbVersionAfter()
    { return getUpdatesOn() + 1; }

    public String getDbVersionAfterUpdate()
    { return "1810-FB"; }

    @Override
    public String getDbVersionNameAfterUpdate()
    { return "1810-FB"; }

    @Override
    public void doUpdate()
    {
        addFieldIfMissing("fb_actions", "dt_sent", "DATETIME  NOT NULL");
        addFieldIfMissing("fb_actions", "dt_processed", "DATETIME  NOT NULL");
        addIndexIfMissing("fb_actions", "by_server_and_state", "`serverid` (15), `status`");
    }

    @Override public void checkSanity() {}
    @Override public boolean isUpdateOk() { return !this.dbErrors; }
}
