/*
 * Runs on version 104 and creates two InnoDB utf8mb4 tables, leaderboard_servers and
 * leaderboard_channels. Each is created only when tableExists reports it absent, so rerunning
 * doUpdate leaves existing tables untouched. Server rows carry a channel capacity with counters,
 * and each channel row records a server_id, an agent_id and a lifecycle state.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ver260401_leaderboard_7700 extends BasicUpdater {
  static final Logger logger = LoggerFactory.getLogger(Ver260401_leaderboard_7700.class);
  public static final int VERSION=104;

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
    // A new server row defaults to max_channels 1, active_channels 0, priority 10, server_status
    // 'active' and healthy 1, with last_health NULL. active_channel_optilock is a bigint kept
    // apart from the int sys_optilock column that the audited tables here carry.
    if(! dbt.tableExists("leaderboard_servers")) {
      execSQL("Create new table: leaderboard_servers",
              "CREATE TABLE `leaderboard_servers` (\n" +
                      "  `server_id` int(11) NOT NULL AUTO_INCREMENT,\n" +
                      "  `server_name` varchar(64) NOT NULL,\n" +
                      "  `description` varchar(255) DEFAULT '',\n" +
                      "  `driver` varchar(32) NOT NULL,\n" +
                      "  `driver_parms` text NOT NULL DEFAULT '',\n" +
                      "  `url` varchar(255) NOT NULL,\n" +
                      "  `auth_token` varchar(255) NOT NULL,\n" +
                      "  `max_channels` int(11) NOT NULL DEFAULT 1,\n" +
                      "  `active_channels` int(11) NOT NULL DEFAULT 0,\n" +
                      "  `active_channel_optilock` bigint(20) NOT NULL DEFAULT 0,\n" +
                      "  `priority` int(11) NOT NULL DEFAULT 10,\n" +
                      "  `tags` varchar(255) DEFAULT '',\n" +
                      "  `server_status` enum('active','paused') NOT NULL DEFAULT 'active',\n" +
                      "  `healthy` tinyint(1) DEFAULT 1,\n" +
                      "  `last_health` datetime DEFAULT NULL,\n" +
                      "  `sys_dt_creazione` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n" +
                      "  `sys_user_creazione` int(11) NOT NULL DEFAULT 0,\n" +
                      "  `sys_dt_modifica` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n" +
                      "  `sys_user_modifica` int(11) NOT NULL DEFAULT 0,\n" +
                      "  `sys_optilock` int(11) NOT NULL DEFAULT 0,\n" +
                      "  PRIMARY KEY (`server_id`)\n" +
                      ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci");
    }

    // Channels are tied to a server only through the server_id column. The DDL declares no foreign
    // key, so deleting a server row leaves its channel rows in place.
    if(! dbt.tableExists("leaderboard_channels")) {
      // New channel rows default to state 'reserved', and version 108 later adds 'skipped' to this
      // enum. idx_state_server serves lookups that filter by state first and then by server.
      execSQL("Create new table: leaderboard_channels",
              "CREATE TABLE `leaderboard_channels` (\n" +
              "  `channel_id` bigint(20) NOT NULL AUTO_INCREMENT,\n" +
              "  `server_id` int(11) NOT NULL,\n" +
              "  `agent_id` int(11) NOT NULL,\n" +
              "  `remote_job_id` varchar(128) NOT NULL DEFAULT '',\n" +
              "  `media_file` varchar(512) NOT NULL DEFAULT '',\n" +
              "  `state` enum('reserved','busy','done','failed','timeout') NOT NULL DEFAULT 'reserved',\n" +
              "  `optilock_on_reservation` bigint(20) NOT NULL DEFAULT 0,\n" +
              "  `reserved_at` datetime NOT NULL,\n" +
              "  `last_seen` datetime NOT NULL,\n" +
              "  `completed_at` datetime DEFAULT NULL,\n" +
              "  PRIMARY KEY (`channel_id`),\n" +
              "  KEY `idx_state_server` (`state`,`server_id`)\n" +
              ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci");
    }


    // boHasRun is set even when both tables already existed and no SQL ran.
    boHasRun=true;
  }

}
