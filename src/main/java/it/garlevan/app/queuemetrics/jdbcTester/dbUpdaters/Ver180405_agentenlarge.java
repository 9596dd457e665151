/*
 * Schema step from version 74 to 75, named 1804-AG, that widens the agent column of queue_log to
 * 50 characters and keeps it NOT NULL.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver180405_agentenlarge extends BasicUpdater
{
    public int getUpdatesOn()
    { return 74; }

    public int getDbVersionAfter()
    { return 75; }

    public String getDbVersionAfterUpdate()
    { return "1804-AG"; }

    @Override
    public String getDbVersionNameAfterUpdate()
    { return "1804-AG"; }

    public void doUpdate ()
    {
        execSQL ("Increase agent name in queue_log" ,
                " ALTER TABLE `queue_log` CHANGE `agent` `agent` VARCHAR( 50 ) NOT NULL ");
    }

    @Override public void checkSanity() {}
    /**
     * Success is read from the inherited dbErrors flag alone.
     */
    @Override public boolean isUpdateOk() { return !this.dbErrors; }
}
