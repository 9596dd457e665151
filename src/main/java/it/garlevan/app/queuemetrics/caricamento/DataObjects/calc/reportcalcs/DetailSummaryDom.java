/*
 * Counts calls per calendar date on which they entered, split into taken and lost. setup records
 * each call's date text and whether it is a TakenCall. It writes to a list that only grows, so
 * setup must run before calcReport. calcReport groups those entries through a SingleFMR keyed by
 * the date text, with one counting accumulator per date, and appends one row for each date that
 * has calls. Unlike the hour and weekday summaries, no rows are prefilled, so dates without calls
 * are absent, and row order follows the key-set iteration of the result map.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.Accumulator;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.FMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.SingleFMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * → DOT_Detail_Summary_Dom
 * - Giorno del Mese
 * - # Total calls
 */
public class DetailSummaryDom implements DOItem {

  ArrayList<DomSlotCallInfo> domSlotInfoList = new ArrayList<>();

  public static final int DOW = 0;
  public static final int N_OF_TAKEN_CALLS = 1;
  public static final int N_OF_LOST_CALLS = 2;
  public static final int N_OF_CALLS = 3;

  public void setup(List<BasicCall> callList){
    String s = "0";
    for (BasicCall call : callList){
      // Any call that is not a TakenCall is counted as lost.
      boolean isTakenCall = call instanceof TakenCall;
      // The entry timestamp rendered with pattern yyyy-MM-dd becomes the grouping key, so calls on
      // the same date share one accumulator whatever their time of day.
      String DOM_TIME_SLOT = logCodeLib.getDataDaTstUnix(call.getTstEnter(), "yyyy-MM-dd");
      domSlotInfoList.add(DomSlotCallInfo.build(DOM_TIME_SLOT, isTakenCall));
    }
  }


  @Override
  public LTable calcReport(){

    //Otteniamo una tabella partendo da una mappa di Key, Accumulator
    LTable table = new LTable();

    FMR<DomSlotCallInfo, StringKey, DomSlotCallInfoAccumulator> fmr =
            new SingleFMR<DomSlotCallInfo, StringKey, DomSlotCallInfoAccumulator>() {
      @Override
      protected StringKey getKey(DomSlotCallInfo i) {

        String domSlotCall = i.domSlot;
        // The date text is used as the key unchanged, so equal dates give equal keys.
        StringKey stringKey = new StringKey(domSlotCall);

        return stringKey;
      }

      @Override
      protected DomSlotCallInfoAccumulator getAccumulator(DomSlotCallInfo i) {
       DomSlotCallInfoAccumulator accumulator = new DomSlotCallInfoAccumulator();
        return accumulator;
      }
    };

    fmr.processAll(domSlotInfoList);

    Map<StringKey,DomSlotCallInfoAccumulator> results = fmr.getResults();

    for (StringKey stringKey: results.keySet()) {
      String domStringKey = stringKey.getValue();
      DomSlotCallInfoAccumulator accumulator = results.get(stringKey);

      // Rows are appended, so row i is simply the i-th date taken from the key set.
      int row = table.numRows();
      // Column DOW holds the date text.
      table.putS(row, DOW, domStringKey);
      table.putI(row, N_OF_TAKEN_CALLS, accumulator.numberOfTakenCalls);
      table.putI(row, N_OF_LOST_CALLS, accumulator.numberOfLostCalls);
      table.putI(row, N_OF_CALLS, accumulator.numberOfCalls);

    }

    return table;

  }

  /**
   * numberOfCalls always equals taken plus lost, since each reduce increments it and exactly one
   * of the other two.
   */
  static class DomSlotCallInfoAccumulator implements Accumulator<StringKey, DomSlotCallInfo> {
    int numberOfCalls = 0;
    int numberOfTakenCalls = 0;
    int numberOfLostCalls = 0;


    @Override
    public void reduce(StringKey k, DomSlotCallInfo in){
      numberOfCalls++;

      if (in.isTakenCall) {
        numberOfTakenCalls++;
      } else {
        numberOfLostCalls++;
      }
    }

    /**
     * Every count is already final after each reduce, so nothing is left to do here.
     */
    @Override
    public void consolidate(StringKey k) {}

    public String toString() {
      return "DomSlotCallInfoAccumulator{ "
              + "numberOfCalls= " + numberOfCalls
              + " - numberOfTakenCalls= " + numberOfTakenCalls
              + " - numberOfLostCalls = " + numberOfLostCalls
              + "}";
    }

  }

  static class DomSlotCallInfo {
    String domSlot;
    boolean isTakenCall;

    public static DomSlotCallInfo build(String domSlotCall, boolean isTakenCall) {
      DomSlotCallInfo ret = new DomSlotCallInfo();
      ret.domSlot = domSlotCall;
      ret.isTakenCall = isTakenCall;

      return ret;
    }

    public String toString() {
      return "DomSlotCallInfo{" +
              "domSlot=" + domSlot +
              ", isTakenCall=" + isTakenCall +
              '}';
    }


  }

}
