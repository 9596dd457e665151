/*
 * Counts calls per slot of their entry time, split into taken and lost, where the slot is the text
 * logCodeLib returns for pattern F*. setup records each call's slot and whether it is a TakenCall.
 * It writes to a list that only grows, so setup must run before calcReport. calcReport groups
 * those entries through a SingleFMR keyed by the slot text, with one counting accumulator per key.
 * It then prefills rows 0 to 6 with zero counts and overwrites the row whose index is the key
 * parsed as an integer.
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
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * → DOT_Detail_Summary_Dow
 * - Giorno della settimana
 * - # Total calls
 */
public class DetailSummaryDow implements DOItem {

  ArrayList<DowSlotCallInfo> dowSlotInfoList = new ArrayList<>();

  public static final int DOW = 0;
  public static final int N_OF_TAKEN_CALLS = 1;
  public static final int N_OF_LOST_CALLS = 2;
  public static final int N_OF_CALLS = 3;

  public void setup(List<BasicCall> callList){
    String s = "0";
    for (BasicCall call : callList){
      // Any call that is not a TakenCall is counted as lost.
      boolean isTakenCall = call instanceof TakenCall;
      // This text is both the grouping key and, after U.cint in calcReport, the row index; only
      // rows 0 to 6 are prefilled there.
      String DOW_TIME_SLOT = logCodeLib.getDataDaTstUnix(call.getTstEnter(), "F*");
      dowSlotInfoList.add(DowSlotCallInfo.build(DOW_TIME_SLOT, isTakenCall));
    }
  }


  @Override
  public LTable calcReport(){

    //Otteniamo una tabella partendo da una mappa di Key, Accumulator
    LTable table = new LTable();

    FMR<DowSlotCallInfo, StringKey, DowSlotCallInfoAccumulator> fmr = new SingleFMR<DowSlotCallInfo, StringKey, DowSlotCallInfoAccumulator>() {
      @Override
      protected StringKey getKey(DowSlotCallInfo i) {

        String dowSlotCall = i.dowSlot;
        // The slot text is used as the key unchanged, so equal slots share one accumulator.
        StringKey stringKey = new StringKey(dowSlotCall);

        return stringKey;
      }

      @Override
      protected DowSlotCallInfoAccumulator getAccumulator(DowSlotCallInfo i) {
        DowSlotCallInfoAccumulator accumulator = new DowSlotCallInfoAccumulator();
        return accumulator;
      }
    };

    fmr.processAll(dowSlotInfoList);

    Map<StringKey,DowSlotCallInfoAccumulator> results = fmr.getResults();

    // Prefilling rows 0 to 6 with zeros keeps a seven-row table in slot order, even when a slot,
    // or all of them, has no calls.
    for (int i = 0; i < 7; i++) {
      table.putS(i, DOW, i+"");
      table.putI(i, N_OF_TAKEN_CALLS, 0);
      table.putI(i, N_OF_LOST_CALLS, 0);
      table.putI(i, N_OF_CALLS, 0);
    }

    for (StringKey stringKey: results.keySet()) {
      String dowStringKey = stringKey.getValue();
      DowSlotCallInfoAccumulator accumulator = results.get(stringKey);

      // A key of "3" lands on row 3 and replaces the zeros written by the prefill.
      int dowSlot = U.cint(stringKey.getValue());

      // For a key such as "3" this rewrites the same text the prefill already put in column DOW.
      table.putS(dowSlot, DOW, dowStringKey);
      table.putI(dowSlot, N_OF_TAKEN_CALLS, accumulator.numberOfTakenCalls);
      table.putI(dowSlot, N_OF_LOST_CALLS, accumulator.numberOfLostCalls);
      table.putI(dowSlot, N_OF_CALLS, accumulator.numberOfCalls);

    }

    return table;

  }

  /**
   * numberOfCalls always equals taken plus lost, since each reduce increments it and exactly one
   * of the other two.
   */
  static class DowSlotCallInfoAccumulator implements Accumulator<StringKey, DowSlotCallInfo> {
    int numberOfCalls = 0;
    int numberOfTakenCalls = 0;
    int numberOfLostCalls = 0;


    @Override
    public void reduce(StringKey k, DowSlotCallInfo in){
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
      return "DowSlotCallInfoAccumulator{ "
              + "numberOfCalls= " + numberOfCalls
              + " - numberOfTakenCalls= " + numberOfTakenCalls
              + " - numberOfLostCalls = " + numberOfLostCalls
              + "}";
    }

  }

  static class DowSlotCallInfo {
    String dowSlot;
    boolean isTakenCall;

    public static DowSlotCallInfo build(String dowSlotCall, boolean isTakenCall) {
      DowSlotCallInfo ret = new DowSlotCallInfo();
      ret.dowSlot = dowSlotCall;
      ret.isTakenCall = isTakenCall;

      return ret;
    }

    public String toString() {
      return "DowSlotCallInfo{" +
              "dowSlot=" + dowSlot +
              ", isTakenCall=" + isTakenCall +
              '}';
    }


    }

}
