/*
 * Schema step that moves the database from version 109 to 110 by renaming the leaderboard_channels
 * and leaderboard_servers tables to transcription_channels and transcription_servers through the
 * inherited execSQL, then marks itself as run.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ver260618_rename_leaderboard_7845 extends BasicUpdater {


    static final Logger logger = LoggerFactory.getLogger(Ver260618_rename_leaderboard_7845.class);


    public static final int VERSION = 109;


    @Override
    public int getUpdatesOn() {
        return VERSION;
    }

    @Override
    public int getDbVersionAfter() {
        // One past the version it updates, so 109 gives 110, which is the VERSION of the qa_forms
        // updater that follows in the chain.
        return getUpdatesOn()+1;
    }

    public String getDbVersionAfterUpdate() {
        return "25.06";
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "25.06";
    }



    @Override
    public void checkSanity() {


    }

    @Override
    public boolean isUpdateOk() {
        return ! dbErrors;
    }

    @Override
    public void doUpdate() {
        // Later updaters add columns to transcription_channels and alter it, so this rename has to
        // run before them.
        execSQL( "Rename leaderboard_channels",
                "RENAME TABLE `leaderboard_channels` TO `transcription_channels`" );

        execSQL( "Rename leaderboard_servers",
                "RENAME TABLE `leaderboard_servers` TO `transcription_servers`" );

        // Everything done here..
        boHasRun = true;
    }
}
