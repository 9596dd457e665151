/*
 * Schema step from version 111 to 112 that adds the integer counters tokensIn and tokensOut, both
 * defaulting to 0, to transcription_channels, the table renamed into place by the version 109
 * step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ver260625_transcription_tokens_7841 extends BasicUpdater {


    static final Logger logger = LoggerFactory.getLogger(Ver260625_transcription_tokens_7841.class);


    public static final int VERSION = 111;


    @Override
    public int getUpdatesOn() {
        return VERSION;
    }

    @Override
    public int getDbVersionAfter() {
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

        // Positioned after completed_at, so that column must already exist in
        // transcription_channels.
        addFieldIfMissing( "transcription_channels", "tokensIn",
                "INT(11) NOT NULL DEFAULT 0 AFTER `completed_at`" );

        // Its AFTER clause refers to tokensIn, so these two calls must stay in this order.
        addFieldIfMissing( "transcription_channels", "tokensOut",
                "INT(11) NOT NULL DEFAULT 0 AFTER `tokensIn`" );  // Everything done here..
        boHasRun = true;
    }
}
