/*
 * Schema step from version 73 to 74, named 1801-EP, that prepares arch_users for a new password
 * scheme. It widens PASSWORD to 200 characters, adds the pversion and psalt columns, and swaps the
 * do_logon index for prefix indexes on login and email.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * <b>Obiettivi</b><br>
 * Aggiusta i flag nella tabella predisponendo per il prossimo upgrade
 * dell'autenticazione.
 */
public class Ver180113_encrpwd extends BasicUpdater
{
    public Ver180113_encrpwd()
    {
    }

    public int getUpdatesOn()
    { return 73; }

    public int getDbVersionAfter()
    { return 74; }

    public String getDbVersionAfterUpdate()
    { return "1801-EP"; }

    @Override
    public String getDbVersionNameAfterUpdate()
    { return "1801-EP"; }

    public void doUpdate ()
    {
        execSQL ("Updating size of Password",
                "ALTER TABLE `arch_users` CHANGE `PASSWORD` `PASSWORD` VARCHAR(200) NOT NULL  DEFAULT ''");

        // Existing rows and new rows both get pversion 1 from the default. psalt is placed right
        // after pversion, so it must be added second.
        addFieldIfMissing("arch_users", "pversion", "INT  NOT NULL  DEFAULT '1'  AFTER `PASSWORD`");
        addFieldIfMissing("arch_users", "psalt", "VARCHAR(100)  NOT NULL  DEFAULT ''  AFTER `pversion`");

        dropIndexIfPresent("arch_users", "do_logon");
        // Both new indexes cover only the first 10 characters of each column.
        addIndexIfMissing("arch_users", "by_login", "`login`(10)");
        addIndexIfMissing("arch_users", "by_email", "`email`(10)");

        boHasRun = true;
    }

    @Override public void checkSanity() {}
    @Override public boolean isUpdateOk() { return !this.dbErrors; }
}
