/*
 * Counts calls per hour of the day in which they entered, split into taken and lost. setup turns
 * each call into an HourSlotCallInfo holding its hour and whether it is a TakenCall. It appends to
 * a list that is never cleared, so setup must run before calcReport, and repeated setups add up.
 * calcReport groups those entries through a SingleFMR keyed by the hour as text, with one counting
 * accumulator per key. It then writes a table with one row per hour, 0 to 23, where hours without
 * calls keep zero counts.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.Accumulator;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.FMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.SingleFMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * → DOT_Detail_Summary
 * - Ora del giorno
 * - # chiamate prese, perse e totali
 *
 */
public class DetailSummary implements DOItem {

  ArrayList<HourSlotCallInfo> hourSlotInfoList = new ArrayList<>();

  /**
   * Column indices of the output table.
   */
  public static final int HOUR = 0;
  public static final int N_OF_TAKEN_CALLS = 1;
  public static final int N_OF_LOST_CALLS = 2;
  public static final int N_OF_CALLS = 3;


  public void setup(List<BasicCall> callList) {
    int i = 0;
    for (BasicCall call : callList) {
      // Any call that is not a TakenCall is counted as lost.
      boolean isTakenCall = call instanceof TakenCall;
      int HOUR_TIME_SLOT = getHourFromTimestamp(call.getTstEnter());
      hourSlotInfoList.add(HourSlotCallInfo.build(HOUR_TIME_SLOT, isTakenCall));

    }
  }

  /**
   * Works in the JVM default time zone, since the formatter has none set; in UTC, tstEnter 3600
   * gives 01:00 and so hour 1.
   */
  private int getHourFromTimestamp(int tstEnter) {

    //Convert UNIX timestamp to Date object
    Date date = new Date(tstEnter * 1000L);

    //Format the Date object to get the desired date format
    SimpleDateFormat sdf = new SimpleDateFormat("HH");
    // HH yields the two-digit hour, 00 to 23, which matches the row range filled in calcReport.
    String formattedHour = sdf.format(date);

    return U.cint(formattedHour);
  }


  @Override
  public LTable calcReport() {

    //Otteniamo una tabella partendo da una mappa di Key, Accumulator
    LTable table = new LTable();

    FMR<HourSlotCallInfo, StringKey, HourSlotCallInfoAccumulator> fmr =
            new SingleFMR<HourSlotCallInfo, StringKey, HourSlotCallInfoAccumulator>() {
      @Override
      protected StringKey getKey(HourSlotCallInfo i) {

        int hourSlot = i.hourSlot;
        // Hour 9 becomes key "9", and the result loop parses it back to pick row 9.
        StringKey stringKey = new StringKey(hourSlot+"");

        return stringKey;
      }

      @Override
      protected HourSlotCallInfoAccumulator getAccumulator(HourSlotCallInfo i) {
        HourSlotCallInfoAccumulator accumulator = new HourSlotCallInfoAccumulator();
        return accumulator;
      }
    };

    fmr.processAll(hourSlotInfoList);

    Map<StringKey, HourSlotCallInfoAccumulator> results = fmr.getResults();

    // Prefilling rows 0 to 23 with zeros gives a fixed 24-row table in hour order, even when some
    // hours, or all of them, have no calls.
    for (int i = 0; i < 24; i++) {
      table.putS(i, HOUR, i+"");
      table.putI(i, N_OF_TAKEN_CALLS, 0);
      table.putI(i, N_OF_LOST_CALLS, 0);
      table.putI(i, N_OF_CALLS, 0);
    }


    for (StringKey stringKey: results.keySet()) {
      String hourStringKey = stringKey.getValue();
      HourSlotCallInfoAccumulator accumulator = results.get(stringKey);

      int hourSlot = U.cint(stringKey.getValue());

      // Rewrites the same hour text that the prefill already put there.
      table.putS(hourSlot, HOUR, hourStringKey);
      table.putI(hourSlot, N_OF_TAKEN_CALLS, accumulator.numberOfTakenCalls);
      table.putI(hourSlot, N_OF_LOST_CALLS, accumulator.numberOfLostCalls);
      table.putI(hourSlot, N_OF_CALLS, accumulator.numberOfCalls);

    }
    return table;

  }

  /**
   * numberOfCalls always equals taken plus lost, since each reduce increments it and exactly one
   * of the other two.
   */
  static class HourSlotCallInfoAccumulator implements Accumulator<StringKey, HourSlotCallInfo> {
    int numberOfCalls = 0;
    int numberOfTakenCalls = 0;
    int numberOfLostCalls = 0;


    @Override
    public void reduce(StringKey k, HourSlotCallInfo in){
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
      return "HourSlotCallInfoAccumulator{ "
              + "numberOfCalls= " + numberOfCalls
              + " - numberOfTakenCalls= " + numberOfTakenCalls
              + " - numberOfLostCalls = " + numberOfLostCalls
              + "}";
    }

 }

  static class HourSlotCallInfo {
    int hourSlot;
    boolean isTakenCall;

    public static HourSlotCallInfo build(int hourSlotCall, boolean isTakenCall) {
      HourSlotCallInfo ret = new HourSlotCallInfo();
      ret.hourSlot = hourSlotCall;
      ret.isTakenCall = isTakenCall;

      return ret;
    }

    public String toString() {
      return "HourSlotCallInfo{" +
              "hourSlot=" + hourSlot +
              ", isTakenCall=" + isTakenCall +
              '}';
    }

  }
}
