/*
 * Schema step from version 113 to 114: gives chats a unique_id column with an index on it, then
 * widens the qa_data.grader_type ENUM with an 'llm' value.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ver260818_chats_uniqueid_7905 extends BasicUpdater {


    static final Logger logger = LoggerFactory.getLogger(Ver260818_chats_uniqueid_7905.class);


    public static final int VERSION = 113;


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

    /**
     * CHANGE restates the whole ENUM list, keeping the four existing values and the 'unknown'
     * default so existing rows stay within the list while 'llm' is appended.
     */
    @Override
    public void doUpdate() {

        addFieldIfMissing  (  "chats",   "unique_id", "VARCHAR(50) NOT NULL DEFAULT '' AFTER `ext_chat_id`" );
        // Runs after the column is added, because the by_unique_id index covers `unique_id` and
        // cannot be built on a missing column.
        addIndexIfMissing  (  "chats", "by_unique_id", "`unique_id`" );

        // Add "llm" to ENUM qa_data.grader_type
        execSQL( "Add 'llm' to qa_data.grader_type",
                "ALTER TABLE `qa_data` " +
                "CHANGE `grader_type` `grader_type` ENUM('unknown','grader','agent','caller','llm') CHARACTER SET utf8mb4 NOT NULL DEFAULT 'unknown'" );
        // Everything done here..
        boHasRun = true;
    }
}
