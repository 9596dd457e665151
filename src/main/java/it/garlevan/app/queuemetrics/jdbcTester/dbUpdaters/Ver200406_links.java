/*
 * Schema step from version 78 to 79 that creates the record_links table. The table stores named,
 * typed URLs tied to a recording id, each with an expiry time and audit columns for creation and
 * modification.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Adds the record_links table.
 */
public class Ver200406_links extends BasicUpdater
{
    @Override public int    getUpdatesOn()           { return 78; }
    @Override public int    getDbVersionAfter()      { return getUpdatesOn() + 1; }
              public String getDbVersionAfterUpdate(){ return "1910-SP"; }
    @Override public String getDbVersionNameAfterUpdate(){ return "1910-SP"; }

    @Override
    public void doUpdate()
    {
        // boHasRun is set before the table is created, so it is true even if the CREATE fails. The
        // outcome shows only through dbErrors in isUpdateOk.
        boHasRun = true;

        // The full CREATE statement is passed in along with the table name. The by_recordingId and
        // by_expiry keys support lookups by recording and by expiry date.
        addTableIfMissing("record_links", ""
                + "CREATE TABLE `record_links` (\n"
                + "  `id` int(11) NOT NULL AUTO_INCREMENT,\n"
                + "  `recordingId` varchar(50) NOT NULL DEFAULT '',\n"
                + "  `name` varchar(100) NOT NULL DEFAULT '',\n"
                + "  `url` varchar(200) NOT NULL DEFAULT '',\n"
                + "  `type` varchar(100) NOT NULL DEFAULT '',\n"
                + "  `remoteIp` varchar(50) NOT NULL DEFAULT '',\n"
                + "  `expiresOn` datetime NOT NULL,\n"
                + "  `sys_dt_creazione` datetime NOT NULL,\n"
                + "  `sys_user_creazione` int(11) NOT NULL,\n"
                + "  `sys_dt_modifica` datetime NOT NULL,\n"
                + "  `sys_user_modifica` int(11) NOT NULL,\n"
                + "  `sys_optilock` int(11) NOT NULL,\n"
                + "  PRIMARY KEY (`id`),\n"
                + "  KEY `by_recordingId` (`recordingId`),\n"
                + "  KEY `by_expiry` (`expiresOn`)\n"
                + ") ENGINE=MyISAM DEFAULT CHARSET=utf8;");
    }

    @Override public void checkSanity() {}
    @Override public boolean isUpdateOk() { return !this.dbErrors; }
}
