/*
 * Runs on version 101. It creates the arch_properties table and fills it from the properties file
 * that PropsCache loads, committing each key through PropsCache and then resetting the shared
 * PropsCache instance. The whole body sits behind a tableExists check, so a database that already
 * has the table gets neither the CREATE nor the load. A failure while loading is logged and sets
 * dbErrors, which makes isUpdateOk return false.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;
import it.garlevan.tpf.common.containers.LProperties;

import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ver240820_arch_props_5192 extends BasicUpdater {
  static final Logger logger = LoggerFactory.getLogger(Ver240820_arch_props_5192.class);

  public static final int VERSION=101;

  @Override
  public int getUpdatesOn() {
    return VERSION;
  }

  @Override
  public int getDbVersionAfter() {
    return getUpdatesOn()+1;
  }

  public String getDbVersionAfterUpdate() {
    return "24.09";
  }

  @Override
  public String getDbVersionNameAfterUpdate() {
    return "24.09";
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
    // The guard keeps a rerun from recreating the table or committing the file's values a second
    // time.
    if(! dbt.tableExists("arch_properties")) {
      execSQL("Create new table: arch_properties",
              "CREATE TABLE `arch_properties` (\n" +
                      "  `prop_id` int(11) unsigned NOT NULL AUTO_INCREMENT,\n" +
                      "  `is_active` tinyint(3) unsigned NOT NULL DEFAULT 0,\n" +
                      "  `prop_name` varchar(100) NOT NULL default '',\n" +
                      "  `prop_value` varchar(250) NOT NULL default '',\n" +
                      "  `prop_comment` varchar(250) NOT NULL default '',\n" +
                      "  `sys_dt_creazione` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n" +
                      "  `sys_user_creazione` int(11) NOT NULL DEFAULT 0,\n" +
                      "  `sys_dt_modifica` datetime NOT NULL DEFAULT '0000-00-00 00:00:00',\n" +
                      "  `sys_user_modifica` int(11) NOT NULL DEFAULT 0,\n" +
                      "  `sys_optilock` int(11) NOT NULL DEFAULT 0,\n" +
                      "  PRIMARY KEY (`prop_id`),\n" +
                      "  KEY `byName` (`is_active`, `prop_name`)\n" +
                      ") ENGINE=MyISAM DEFAULT CHARSET=utf8  ;\n");

      try {
        LProperties properties = PropsCache.loadFileByJarPath();
        // Keys starting with "00_version" are left out, and the rest are committed one by one in
        // sorted key order.
        for(String sProp : properties.keySet().stream().
                filter(k->! k.startsWith("00_version")).
                sorted().collect(Collectors.toList())) {
          PropsCache.commitProperty(getConnection(), sProp, properties.getS(sProp), "", null);
        }
        // The reset happens only after every key has been committed, so an exception partway
        // through skips it.
        PropsCache.getInstance().reset();
      }
      catch(Exception e) {
        logger.error("Failed props:", e);
        dbErrors=true;
      }
      // The step is recorded with the negation of dbErrors at this point, so an exception caught
      // above shows as a failed step.
      addUpdate("Loaded LProperties", ! dbErrors);
    }
    boHasRun=true;
  }

}
