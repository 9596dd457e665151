/*
 * Schema step from version 112 to 113 that adds a TEXT column item_explanation, defaulting to an
 * empty string, to qa_forms_items right after item_desc.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ver260722_qaitem_explanation_7897 extends BasicUpdater {


    static final Logger logger = LoggerFactory.getLogger(Ver260722_qaitem_explanation_7897.class);


    public static final int VERSION = 112;


    @Override
    public int getUpdatesOn() {
        return VERSION;
    }

    @Override
    public int getDbVersionAfter() {
        // 112 + 1 = 113, matching the VERSION of the chats updater that follows, so the steps form
        // one unbroken chain.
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
        addFieldIfMissing( "qa_forms_items", "item_explanation",
                "TEXT NOT NULL DEFAULT '' AFTER `item_desc`" );
  // Everything done here..
        boHasRun = true;
    }
}
