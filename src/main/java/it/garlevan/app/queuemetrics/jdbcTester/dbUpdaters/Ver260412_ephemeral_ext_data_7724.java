/*
 * Runs on version 106 and, when the table is missing, creates ephemeral_ext_data. Each row holds a
 * value and an expiry time, keyed by attribute, queue and agent.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ver260412_ephemeral_ext_data_7724 extends BasicUpdater {
  static final Logger logger = LoggerFactory.getLogger(Ver260412_ephemeral_ext_data_7724.class);
  public static final int VERSION=106;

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
    // queue_id and agent_id are NOT NULL with '' defaults, so a row with no queue or agent stores
    // '' in the key. The primary key then allows one row per combination; for example, ('k','','')
    // and ('k','q1','') are distinct rows.
    if(! dbt.tableExists("ephemeral_ext_data")) {
      // Because the primary key starts with attribute_key, idx_eed_unscoped and idx_eed_agent
      // serve lookups by queue and agent, or by agent alone. expires_at has no default, so every
      // insert must supply it.
      execSQL("Create new table: ephemeral_ext_data",
              "CREATE TABLE `ephemeral_ext_data` (\n" +
                      "  `attribute_key` varchar(255) NOT NULL,\n" +
                      "  `queue_id` varchar(50) NOT NULL DEFAULT '',\n" +
                      "  `agent_id` varchar(50) NOT NULL DEFAULT '',\n" +
                      "  `attr_value` varchar(50) NOT NULL DEFAULT '',\n" +
                      "  `expires_at` datetime NOT NULL,\n" +
                      "  `sys_dt_creazione` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n" +
                      "  `sys_user_creazione` int(11) NOT NULL DEFAULT 0,\n" +
                      "  `sys_dt_modifica` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n" +
                      "  `sys_user_modifica` int(11) NOT NULL DEFAULT 0,\n" +
                      "  `sys_optilock` int(11) NOT NULL DEFAULT 0,\n" +
                      "  PRIMARY KEY (`attribute_key`,`queue_id`,`agent_id`),\n" +
                      "  KEY `idx_eed_unscoped` (`queue_id`,`agent_id`),\n" +
                      "  KEY `idx_eed_agent` (`agent_id`)\n" +
                      ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_unicode_ci");
    }
    boHasRun=true;
  }


}
