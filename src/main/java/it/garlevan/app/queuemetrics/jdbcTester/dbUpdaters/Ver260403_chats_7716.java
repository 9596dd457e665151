/*
 * Runs on version 105 and creates three InnoDB utf8mb4 tables: chats holds one row per chat or
 * transcription, chat_segments holds its pieces, and chat_segment_relations links pairs of
 * segments within one chat. Each CREATE runs only when tableExists reports the table absent. The
 * tables are joined only by plain integer chat_id and segment id columns, and no foreign keys are
 * declared, so consistency across them depends on the code that writes the rows.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ver260403_chats_7716 extends BasicUpdater {
  static final Logger logger = LoggerFactory.getLogger(Ver260403_chats_7716.class);
  public static final int VERSION=105;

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
    // In chats, ext_chat_id may be NULL, file_name defaults to '' and type defaults to
    // 'Transcription'. status has no default, so every insert must name 'ok', 'error' or 'skip'.
    // speakers is a non-null mediumtext with no default, so it must be supplied too.
    if(! dbt.tableExists("chats")) {
      execSQL("Create new table: chats",
              "CREATE TABLE `chats` (\n" +
                      "  `id` int(11) NOT NULL AUTO_INCREMENT,\n" +
                      "  `driver_id` varchar(255) NOT NULL,\n" +
                      "  `ext_chat_id` varchar(50)  DEFAULT NULL,\n" +
                      "  `started_at` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n" +
                      "  `type` enum('Transcription','Chat','WhatsApp') NOT NULL DEFAULT 'Transcription',\n" +
                      "  `file_name` varchar(255)  NOT NULL DEFAULT '',\n" +
                      "  `lang` varchar(20) NOT NULL DEFAULT '',\n" +
                      "  `status` enum('ok','error','skip') NOT NULL,\n" +
                      "  `speakers` mediumtext  NOT NULL,\n" +
                      "  `is_deleted` tinyint  NOT NULL DEFAULT 0,\n" +
                      "  `sys_dt_creazione` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n" +
                      "  `sys_user_creazione` int(11) NOT NULL DEFAULT 0,\n" +
                      "  `sys_dt_modifica` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n" +
                      "  `sys_user_modifica` int(11) NOT NULL DEFAULT 0,\n" +
                      "  `sys_optilock` int(11) NOT NULL DEFAULT 0,\n" +
                      "  PRIMARY KEY (`id`),\n" +
                      "  KEY `by_file_name` (`file_name`),\n" +
                      "  KEY `by_ext_chat_id` (`ext_chat_id`)\n" +
                      ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci");
    }

    // speaker_id is an unsigned tinyint, so it holds 0 to 255. prob is a signed tinyint defaulting
    // to 100, so it holds -128 to 127. start_ms is a signed int capped at 2147483647, about 24.8
    // days if it holds milliseconds. mime_type starts with three values and is widened by version
    // 107.
    if(! dbt.tableExists("chat_segments")) {
      execSQL("Create new table: chat_segments",
              "CREATE TABLE `chat_segments` (\n" +
                      "  `id` int(11) NOT NULL AUTO_INCREMENT,\n" +
                      "  `ext_segment_id` varchar(50) DEFAULT NULL,\n" +
                      "  `chat_id` int(11) NOT NULL,\n" +
                      "  `speaker_id` tinyint(3) unsigned NOT NULL,\n" +
                      "  `start_ms` int(11) NOT NULL,\n" +
                      "  `mime_type` enum('text/plain','image/jpeg','reaction')  NOT NULL DEFAULT 'text/plain',\n" +
                      "  `body` text  NOT NULL,\n" +
                      "  `prob` tinyint(4) NOT NULL DEFAULT 100,\n" +
                      "  PRIMARY KEY (`id`),\n" +
                      "  KEY `by_segment_id` (`ext_segment_id`),\n" +
                      "  KEY `by_chat_id` (`chat_id`)\n" +
                      ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci");
    }

    // Relation rows carry only creation audit columns. from_segment_id and to_segment_id are plain
    // ints with no index of their own, so lookups go through by_chat_id.
    if(! dbt.tableExists("chat_segment_relations")) {
      execSQL("Create new table: chat_segment_relations",
              "CREATE TABLE `chat_segment_relations` (\n" +
                      "  `id` int(11) NOT NULL AUTO_INCREMENT,\n" +
                      "  `chat_id` int(11) NOT NULL,\n" +
                      "  `from_segment_id` int(11) NOT NULL,\n" +
                      "  `to_segment_id` int(11) NOT NULL,\n" +
                      "  `relation` enum('replaced_by','deleted','refers_to','reaction') NOT NULL,\n" +
                      "  `sys_dt_creazione` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n" +
                      "  `sys_user_creazione` int(11) NOT NULL DEFAULT 0,\n" +
                      "  PRIMARY KEY (`id`),\n" +
                      "  KEY `by_chat_id` (`chat_id`)\n" +
                      ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci");
    }

    boHasRun=true;
  }
}
