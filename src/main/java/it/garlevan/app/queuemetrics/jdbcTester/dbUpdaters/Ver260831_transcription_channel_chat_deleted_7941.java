/*
 * Schema step from version 114 to 115 that adds 'chat_deleted' to the state ENUM of
 * transcription_channels, keeping the five existing states and the 'reserved' default.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ver260831_transcription_channel_chat_deleted_7941 extends BasicUpdater {


    static final Logger logger = LoggerFactory.getLogger(Ver260831_transcription_channel_chat_deleted_7941.class);


    public static final int VERSION = 114;


    @Override
    public int getUpdatesOn() {
        return VERSION;
    }

    @Override
    public int getDbVersionAfter() {
        // 114 + 1 = 115, the version recorded once this step is done.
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

    /**
     * CHANGE replaces the whole column definition, so every existing state has to stay in the
     * list; dropping one would leave rows that hold it outside the new list.
     */
    @Override
    public void doUpdate() {
        // Add "chat_deleted" to ENUM transcription_channels.state
        execSQL( "Add 'chat_deleted' to transcription_channels.state",
                "ALTER TABLE `transcription_channels` " +
                        "CHANGE `state` `state` ENUM('reserved','busy','done','failed','timeout','chat_deleted') NOT NULL DEFAULT 'reserved'" );
        // Everything done here..
        boHasRun = true;
    }
}
