/*
 * Runs on version 100 and leaves it at 101 by redefining agenti_noti.nome_agente as VARCHAR(60),
 * non-null with an empty-string default; the ALTER is issued on every call with no existence
 * check.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver240618_dimensioni_campo_agente_6772 extends BasicUpdater {
  public static final int VERSION=100;

  @Override
  public int getUpdatesOn() {
    return VERSION;
  }

  @Override
  public int getDbVersionAfter() {
    return getUpdatesOn()+1;
  }

  public String getDbVersionAfterUpdate() {
    return "24.06";
  }

  @Override
  public String getDbVersionNameAfterUpdate() {
    return "24.06";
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
    execSQL("Size of agent id", "ALTER TABLE `agenti_noti` CHANGE `nome_agente` `nome_agente` VARCHAR(60)  NOT NULL  DEFAULT ''");
    boHasRun=true;
  }
}
