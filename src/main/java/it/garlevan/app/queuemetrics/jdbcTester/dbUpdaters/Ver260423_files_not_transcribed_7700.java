/*
 * Runs on version 108. It adds a 'skipped' state to leaderboard_channels.state and indexes that
 * table by media_file and state; both statements run on every call with no existence check.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ver260423_files_not_transcribed_7700 extends BasicUpdater {
  static final Logger logger = LoggerFactory.getLogger(Ver260423_files_not_transcribed_7700.class);

  public static final int VERSION=108;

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
    return !dbErrors;
  }

  @Override
  public void doUpdate() {
    // The new list repeats all five states from version 104 and places 'skipped' after 'done', so
    // existing rows keep valid values and the default stays 'reserved'.
    execSQL("Add skipped state", "ALTER TABLE `leaderboard_channels`" +
            " CHANGE `state` `state` ENUM('reserved','busy','done','skipped','failed','timeout')  NOT NULL  DEFAULT 'reserved'");
    execSQL("Create index by file name", "ALTER TABLE leaderboard_channels" +
            "   ADD KEY idx_mediafile_state (media_file, state)");
    boHasRun=true;
  }

}
