/*
 * Runs on version 107 and redefines chat_segments.mime_type, which version 105 created with three
 * values, as a fifteen-value enum covering image, video, audio, PDF and office document types. It
 * stays non-null with 'text/plain' as the default, and the statement runs on every call.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ver260412b_wapp_mime_types_7736 extends BasicUpdater {
  static final Logger logger = LoggerFactory.getLogger(Ver260412b_wapp_mime_types_7736.class);
  public static final int VERSION=107;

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

  /**
   * MODIFY COLUMN names the column once, unlike the CHANGE form used by the other updaters. The
   * listed order sets the enum order, and 'text/plain' and 'image/jpeg' keep the first two
   * positions they had in version 105.
   */
  @Override
  public void doUpdate() {
    // 'reaction' from version 106 is kept in this list, so any row holding it still
    // matches an allowed value after this change; '?' is the catch-all entry.
    execSQL("Wapp mime types", "ALTER TABLE `chat_segments`\n" +
            "  MODIFY COLUMN `mime_type` enum(\n" +
            "    'text/plain',\n" +
            "    'image/jpeg',\n" +
            "    'image/png',\n" +
            "    'image/webp',\n" +
            "    'video/mp4',\n" +
            "    'audio/ogg',\n" +
            "    'audio/mpeg',\n" +
            "    'application/pdf',\n" +
            "    'application/msword',\n" +
            "    'application/vnd.openxmlformats-officedocument.wordprocessingml.document',\n" +
            "    'application/vnd.openxmlformats-officedocument.spreadsheetml.sheet',\n" +
            "    'application/vnd.ms-excel',\n" +
            "    'qm/reaction',\n" +
            "    'reaction',\n" +
            "    '?'\n" +
            "  ) NOT NULL DEFAULT 'text/plain';");

    // boHasRun does not depend on the ALTER's outcome; dbErrors carries that.
    boHasRun=true;
  }

}
