/*
 * Schema step from version 110 to 111 that adds two text columns, ai_prompt and ai_for_queues, to
 * qa_forms through the inherited addFieldIfMissing, then marks itself as run.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ver260624_autoqa_qaforms_7831 extends BasicUpdater {


    static final Logger logger = LoggerFactory.getLogger(Ver260624_autoqa_qaforms_7831.class);


    public static final int VERSION = 110;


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
        // True unless the inherited dbErrors flag is set; boHasRun is set at the end of doUpdate
        // whether or not this flag is set.
        return ! dbErrors;
    }

    @Override
    public void doUpdate() {

        addFieldIfMissing( "qa_forms", "ai_prompt",
                "TEXT NOT NULL DEFAULT '' AFTER `is_locked`" );

        // Placed AFTER ai_prompt, so the previous call must run first for this definition to name
        // an existing column.
        addFieldIfMissing( "qa_forms", "ai_for_queues",
                "VARCHAR(250) NOT NULL DEFAULT '' AFTER `ai_prompt`" );

        // Everything done here..
        boHasRun = true;
    }
}
