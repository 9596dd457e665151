package it.garlevan.app.queuemetrics.asterisk.logs;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.app.queuemetrics.caricamento.LivelloAgenti;
import it.garlevan.app.queuemetrics.caricamento.RangeFilter;
import it.garlevan.app.queuemetrics.caricamento.SessionIntegrator;
import it.garlevan.app.queuemetrics.caricamento.overlaps.AgentOverlaps;
import it.garlevan.app.queuemetrics.caricamento.overlaps.Overlaps;
import it.garlevan.app.queuemetrics.caricamento.overlaps.Period;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LCounterHash;
import it.garlevan.tpf.common.containers.LHashedTable;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Metodi di runtime, che stabiliscono le regole di conteggio del traffico
 *
 */

public class logCodeLib {

  final static Integer IS_SET = 1;
  private static final Logger logger = LoggerFactory.getLogger(logCodeLib.class);

  /**
   * Ripulisce la struttura dalle chiamate in corso
   *
   * @param lt
   * @return
   */
  public static LTable filtraChiamateNonInCorso(LTable lt) {
    LTable lt1 = new LTable();
    for (int i = 0; i < lt.numRows(); i++) {
      // Only rows whose column 3 is positive are kept.
      if (lt.getI(i, 3) > 0) {
        lt1.addLtRow(lt, i);
      }
    }
    return lt1;
  }

  /**
   * Riceve il lt delle chiamate OK (NON in corso), e costruisce
   * lt riassuntivo per coda.
   * cola | quanti | attesa totale | talk time totale
   *
   * @param lt
   * @return
   */
  public static LTable calcolaSintesiOk(LTable lt) {
    LHashedTable lht = new LHashedTable();
    for (int i = 0; i < lt.numRows(); i++) {
      String cola = lt.getS(i, 8);
      int wait = lt.getI(i, 3);
      int talk = lt.getI(i, 4);
      // verifica se c'e' gia' nel lht
      int riga = lht.getRowFromKey(cola);
      lht.putS(riga, 0, cola);
      // Column 1 is set to -1 as a fixed placeholder value.
      lht.putI(riga, 1, -1);
      lht.putI(riga, 2, lht.getI(riga, 2) + 1);
      lht.putI(riga, 3, lht.getI(riga, 3) + wait);
      lht.putI(riga, 4, lht.getI(riga, 4) + talk);
    }
    return lht;
  }

  /**
   * Stessa cosa per le chiamate ko
   *
   * @param lt
   * @return
   */
  public static LTable calcolaSintesiKo(LTable lt) {
    LHashedTable lht = new LHashedTable();
    for (int i = 0; i < lt.numRows(); i++) {
      String cola = lt.getS(i, 6);
      int wait = lt.getI(i, 5);
      // verifica se c'e' gia' nel lht
      int riga = lht.getRowFromKey(cola);
      lht.putS(riga, 0, cola);
      lht.putI(riga, 1, -1);
      lht.putI(riga, 2, lht.getI(riga, 2) + 1);
      lht.putI(riga, 3, lht.getI(riga, 3) + wait);
      lht.putI(riga, 4, 0);
    }
    return lht;

  }

  /**
   * Riceve tabella con N colonne di conteggio secondi
   *
   * @param lt  tabelle con N colonne con tempo attesa o durata
   * @param col colonna che si riferisce al tempo cercato
   * @param tit label da generare (includendo ##=numero)
   * @param lpar lista di possibili tempi
   * @return tabella con etichetta e valore, per il grafico.
   */
  public static LTable preparaSLA(LTable lt, int col, String tit, List lpar) {

    Iterator it;
    LTable ltRis = new LTable();
    int riga = 0;
    it = lpar.iterator();
    while (it.hasNext()) {
      int contatore = 0;
      int numsec = ((Integer) it.next()).intValue();
      ltRis.putS(riga, 0, U.subst(tit, "##", " " + numsec + ""));
      contatore = contaSLA(lt, col, numsec);
      // reinserisce la riga nel lt risultato
      ltRis.putI(riga, 1, contatore);
      riga++;
    }


    return ltRis;
  }

  /**
   * Riceve parametro secondi da contare (tempo di attesa)
   *
   * @param ltOK
   * @param ltKO
   * @param tit
   * @param lpar
   * @return
   */
  public static LTable preparaSLA_OK_KO(LTable ltOK, LTable ltKO, String tit, List lpar) {

    Iterator it;
    LTable ltRis = new LTable();
    int riga = 0;
    it = lpar.iterator();
    while (it.hasNext()) {
      int numsec = ((Integer) it.next()).intValue();
      ltRis.putS(riga, 0, U.subst(tit, "##", " " + numsec + ""));
      int contatore1 = logCodeLib.contaSLA(ltOK, 3, numsec);
      int contatore2 = logCodeLib.contaSLA(ltKO, 5, numsec);
      // reinserisce la riga nel lt risultato
      ltRis.putI(riga, 1, contatore1 + contatore2);
      riga++;
    }


    return ltRis;
  }

  /**
   * Riceve lt di colonne di tempo attesa o talk time, e conteggi quanti sono
   * minori, o uguali a numsec.
   *
   * @param lt     tabella con colonne di valori numerici
   * @param col    colonna interessata
   * @param numsec secondi per SLA
   * @return
   */
  public static int contaSLA(LTable lt, int col, int numsec) {
    // A null table counts as zero, so callers may pass an absent KO list.
    if (lt == null) return 0;
    int totale = 0;
    for (int i = 0; i < lt.numRows(); i++) {
      int sec = lt.getI(i, col);
      // The limit is inclusive. A call waiting exactly numsec seconds is within the SLA.
      if (sec <= numsec) {
        totale++;
      }

    }

    return totale;
  }

  /**
   * Genera la lista degli intervalli SLA: prima a passi di firstStep fino a firstMax,
   * poi a passi di secondStep fino a secondMax.
   * Restituisce una lista di Integer
   *
   * @param firstStep
   * @param firstMax
   * @param secondStep
   * @param secondMax
   * @return
   */
  public static List generaIntervalliSLA(int firstStep, int firstMax,
                                         int secondStep, int secondMax) {

    List lr = new ArrayList(20);
    Integer vi;
    int ultimo = 0;
    if (firstStep > 0) {
      // A zero or negative step would never advance, so each series is skipped unless its step is
      // positive.
      for (int i = firstStep; i <= firstMax; i += firstStep) {
        vi = new Integer(i);
        lr.add(vi);
        ultimo = i;
      }
    }
    if (secondStep > 0) {
      // Second series restarts at the first multiple of secondStep above the last first-series
      // value. For example, steps 5/20 then 15/60 give 5,10,15,20 then 30,45,60. If firstStep is
      // 0, ultimo stays 0 and this starts at secondStep.
      for (int i = (ultimo / secondStep + 1) * secondStep; i <= secondMax; i += secondStep) {
        vi = new Integer(i);
        lr.add(vi);
      }
    }
    return lr;
  }

  public static LTable agentiAggregati(LTable ltCalls, LivelloAgenti lag,
                                       HashMap hmBillablePauseCodes,
                                       HashMap hmPayablePauseCodes,
                                       AgentOverlaps overlaps) {
    LTable ltResult = new LTable();
    String aName = null;
    for (int i = 0; i < ltCalls.numRows(); i++) {
      // qual e' l'agente
      aName = ltCalls.getS(i, 0);

      int talkTime = ltCalls.getI(i, 3);
      int waitTime = ltCalls.getI(i, 7);
      int callTime = ltCalls.getI(i, 6);

      // i pause devono avere eventuali overlaps
      Pauses allPauses = (Pauses) ltCalls.getObject(i, 9);

      PauseTimes pt = computePauseTimes(allPauses,
          hmBillablePauseCodes, hmPayablePauseCodes, overlaps.byAgent(aName));

      // aggiungo un riepilogo in un altro ltable
      boolean trovato = false;
      for (int j = 0; j < ltResult.numRows(); j++) {
        // Agent names are matched ignoring case. Only the first-seen spelling is stored, and this
        // linear scan makes the method quadratic in the number of calls.
        if (ltResult.getS(j, 0).equalsIgnoreCase(aName)) {
          // agente trovato: accumula
          trovato = true;
          // Column 1 holds talkTime minus callTime, added up per agent. Column 3 is the level
          // followed by the name, and is the sort key.
          ltResult.putI(j, 1,
              (talkTime - callTime) + ltResult.getI(j, 1));
          ltResult.putI(j, 4, waitTime + ltResult.getI(j, 4));
          ltResult.putI(j, 5, callTime + ltResult.getI(j, 5));
          ltResult.putI(j, 6, 1 + ltResult.getI(j, 6));
          // calcola i tempi netti
          ltResult.putI(j, 7, ltResult.getI(j, 7) + pt.getNetBillableTime());
          ltResult.putI(j, 8, ltResult.getI(j, 8) + pt.getNetNonBillableTime());
          ltResult.putI(j, 9, ltResult.getI(j, 9) + pt.getOverlappingTime());
          ltResult.putI(j, 10, ltResult.getI(j, 10) + pt.getNetPayableTime());
          ltResult.putI(j, 11, ltResult.getI(j, 11) + pt.getNetNonPayableTime());
        }
      }
      if (!trovato) {
        // primo inserimento
        int ulRiga = ltResult.numRows();
        int vlevel = lag.getLivello(aName);
        String slevel = vlevel + "";
        String aNameWithLevel = slevel + aName;
        ltResult.putIS(ulRiga, 0, aName);
        ltResult.putI(ulRiga, 1, talkTime - callTime);
        ltResult.putI(ulRiga, 2, vlevel);
        ltResult.putS(ulRiga, 3, aNameWithLevel);
        ltResult.putI(ulRiga, 4, waitTime);
        ltResult.putI(ulRiga, 5, callTime);
        ltResult.putI(ulRiga, 6, 1);
        // put dei netti
        ltResult.putI(ulRiga, 7, pt.getNetBillableTime());
        ltResult.putI(ulRiga, 8, pt.getNetNonBillableTime());
        ltResult.putI(ulRiga, 9, pt.getOverlappingTime());
        ltResult.putI(ulRiga, 10, pt.getNetPayableTime());
        ltResult.putI(ulRiga, 11, pt.getNetNonPayableTime());
      }
    }
    // ordina per livello + nome agente
    ltResult.sort(3, true);

    return ltResult;
  }

  public static class PauseTimes {
    // le pause lette dal calcolo
    public int billablePauseTime = 0;
    public int nonBillablePauseTime = 0;
    public int billableCallOverlapping = 0;
    public int nonBillableCallOverlapping = 0;
    public int payablePauseTime = 0;
    public int payableCallOverlapping = 0;
    public int nonPayablePauseTime = 0;
    public int nonPayableCallOverlapping = 0;

    public int getNetBillableTime() {
      return billablePauseTime - billableCallOverlapping;
    }

    public int getNetNonBillableTime() {
      return nonBillablePauseTime - nonBillableCallOverlapping;
    }

    public int getOverlappingTime() {
      return billableCallOverlapping + nonBillableCallOverlapping;
    }

    public int getNetPayableTime() {
      return payablePauseTime - payableCallOverlapping;
    }

    public int getNetNonPayableTime() {
      return nonPayablePauseTime - nonPayableCallOverlapping;
    }

  }

  /**
   * Avendo i periodi in cui l'agente ha parlato
   * calcola il carico delle pause
   * - Calcola event by event, la durata degli overlap.
   * Torno un valore per quanto riguarda bill e nobill, paid e unpaid
   *
   * @param ap
   * @param billablePauseCodes
   * @param payablePauseCodes
   * @param overlaps
   * @return
   */
  public static PauseTimes computePauseTime(AgentPause ap,
                                            HashMap billablePauseCodes, HashMap payablePauseCodes,
                                            Overlaps overlaps) {
    PauseTimes pt = new PauseTimes();
    String ac = ap.getPauseCode();
    if (ac == null) ac = "-";
    int d = ap.getDuration();
    // Overlap is the time of this pause that fell inside talk periods. Net pause time subtracts
    // it, so a pause spent on a call is not counted twice.
    int co = logCodeLib.computeTotalOverlapping(overlaps, ap);
    // A null pause code is matched as "-", so the maps must key "-" to class uncoded pauses.
    // Billable and payable are decided independently, so each pause adds to one side of each pair.
    if (billablePauseCodes.containsKey(ac)) {
      pt.billablePauseTime += d;
      pt.billableCallOverlapping += co;
    } else {
      pt.nonBillablePauseTime += d;
      pt.nonBillableCallOverlapping += co;
    }
    if (payablePauseCodes.containsKey(ac)) {
      pt.payablePauseTime += d;
      pt.payableCallOverlapping += co;
    } else {
      pt.nonPayablePauseTime += d;
      pt.nonPayableCallOverlapping += co;
    }
    return pt;
  }


  /**
   * Avendo i periodi in cui l'agente ha parlato
   * calcola il carico delle pause
   * - Calcola event by event, la durata degli overlap.
   * Torno un valore per quanto riguarda bill e nobill, paid e unpaid
   *
   * @param ltPauses
   * @param billablePauseCodes
   * @param payablePauseCodes
   * @param overlaps
   * @return
   */
  public static PauseTimes computePauseTimes(Pauses ltPauses,
                                             HashMap billablePauseCodes, HashMap payablePauseCodes,
                                             Overlaps overlaps) {
    PauseTimes pt = new PauseTimes();
    if (ltPauses == null) return pt;
    List pp = ltPauses.getPauseList();
    for (int i = 0; i < pp.size(); i++) {
      // ricava l'elemento
      AgentPause ap = (AgentPause) pp.get(i);
      String ac = ap.getPauseCode();
      if (ac == null) ac = "-";
      int d = ap.getDuration();
      int co = computeTotalOverlapping(overlaps, ap);
      if (billablePauseCodes.containsKey(ac)) {
        pt.billablePauseTime += d;
        pt.billableCallOverlapping += co;
      } else {
        pt.nonBillablePauseTime += d;
        pt.nonBillableCallOverlapping += co;
      }
      if (payablePauseCodes.containsKey(ac)) {
        pt.payablePauseTime += d;
        pt.payableCallOverlapping += co;
      } else {
        pt.nonPayablePauseTime += d;
        pt.nonPayableCallOverlapping += co;
      }
    }

    return pt;
  }

  /**
   * Calcola il talktime sulla sessione analizzata.
   *
   * @return
   */
  public static int computeTalkInSession(Overlaps overlaps, int tstStart, int tstEnd) {
    // 30 and 20 are the period-type codes passed to Period.build for talk and pause structures.
    // The callers depend on these exact values.
    int ret = computeStructureOverlapping(overlaps, tstStart, tstEnd, 30);
    return ret;
  }

  /**
   * Avendo la struttura di periodi overlap,
   * ricava la durata degli overlap nel periodo.
   *
   * @return
   */
  public static int computeStructureOverlapping(Overlaps overlaps, int tstStart, int tstEnd,
                                                int timeStructure) {
    int ret = 0;
    if (overlaps != null) {
      Period per;
      // A start of 0 or below, or an end before the start, gives a zero-length period at tstStart,
      // so bad timestamps never produce a negative length.
      if (tstStart >  0 && tstEnd >= tstStart)
        per = Period.build(timeStructure, tstStart, tstEnd - tstStart, null);
      else
        per = Period.build(timeStructure, tstStart, 0, null);

      List ml = overlaps.matching(per);
      for (int i = 0; i < ml.size(); i++) {
        Period matched = (Period) ml.get(i);
        int talk = matched.overlaps(per);
        ret += talk;
      }
    }
    return ret;
  }

  /**
   * Calcola l'overlap per struttura pause
   *
   * @param overlaps
   * @param ap
   * @return
   */
  public static int computeTotalOverlapping(Overlaps overlaps, AgentPause ap) {
    int ret = computeStructureOverlapping(overlaps, ap.getTstStart(), ap.getTstEnd(), 20);
    return ret;
  }

  public static LTable chiamatePerAgente(LTable ltaList,
                                         LTable ltCalls, LivelloAgenti lag) {
    LTable ltAcalls = new LTable();
    LCounterHash callCounter = new LCounterHash();
    LCounterHash waitCounter = new LCounterHash();
    LCounterHash talkCounter = new LCounterHash();
    // uno per uno le chiamate e vai a caricare counter
    for (int i = 0; i < ltCalls.numRows(); i++) {
      String a = ltCalls.getS(i, 6);
      // incrementa
      callCounter.increment(a);
      waitCounter.add(a, ltCalls.getI(i, 4));
      talkCounter.add(a, ltCalls.getI(i, 3));
    }
    // ora carica sulla tabella finale
    for (int i = 0; i < ltaList.numRows(); i++) {
      String a = ltaList.getS(i, 0);
      String lev = lag.getLivello(a) + "";
      ltAcalls.putS(i, 0, a);	// agente
      ltAcalls.putI(i, 1, callCounter.getVal(a));
      ltAcalls.putI(i, 2, waitCounter.getVal(a));
      ltAcalls.putS(i, 3, lev);
      // Level prefix plus agent name gives the sort key, just as in agentiAggregati.
      ltAcalls.putS(i, 4, lev + a);
      ltAcalls.putI(i, 5, talkCounter.getVal(a));
    }

    // ordina per livello + agente
    ltAcalls.sort(4, true);
    return ltAcalls;
  }

  /**
   * Raggruppa le chiamate per livello (100, 101, 102, 999)
   *
   * @param ltCalls
   * @return tabella con una riga per ciascun elemento di gruppo
   */
  public static LTable chiamateAggregatePerLivello(LTable ltCalls) {

    int chargeUpCalls = 0;
    int chargeUpWaitTime = 0;
    int call102 = 0;
    int wait102 = 0;
    int call101 = 0;
    int wait101 = 0;
    int call939 = 0;
    int wait939 = 0;
    for (int i = 0; i < ltCalls.numRows(); i++) {
      switch (ltCalls.getI(i, 3)) {
        case 100:
          chargeUpCalls = chargeUpCalls + ltCalls.getI(i, 1);
          chargeUpWaitTime += ltCalls.getI(i, 2);
          break;
        case 102:
          call102 = call102 + ltCalls.getI(i, 1);
          wait102 += ltCalls.getI(i, 2);
          break;
        case 101:
          call101 += ltCalls.getI(i, 1);
          wait101 += ltCalls.getI(i, 2);
          break;
        case 999:
          call939 += ltCalls.getI(i, 1);
          wait939 += ltCalls.getI(i, 2);
          break;
      }
    }
    // carica output
    LTable lr = new LTable();
    lr.putI(0, 0, 100);
    lr.putI(0, 1, chargeUpCalls);
    lr.putI(0, 2, chargeUpWaitTime);
    lr.putI(1, 0, 102);
    lr.putI(1, 1, call102);
    lr.putI(1, 2, wait102);
    lr.putI(2, 0, 101);
    lr.putI(2, 1, call101);
    lr.putI(2, 2, wait101);
    lr.putI(3, 0, 999);
    lr.putI(3, 1, call939);
    lr.putI(3, 2, wait939);

    return lr;
  }

  /**
   * Raggruppa le chiamate per agente nei gruppi definiti; gli agenti senza
   * gruppo finiscono nella riga "Undefined".
   *
   * @param lt1
   * @param ltAlevel0
   * @param ltGroups
   * @return
   */
  public static LTable callsGroupedByCustomGroup(LTable lt1, LTable ltAlevel0, LTable ltGroups) {
    LTable lt = new LTable();
    lt.concat(ltGroups);
    int numLt = lt.numRows();
    // Adds an "Undefined" bucket with path -1. Its key is stored as the string "-1", which must
    // match the lookup hmLt.get("-1").
    lt.putI(numLt, 0, -1);
    lt.putS(numLt, 1, "Undefined");
    lt.putS(numLt, 2, " ");
    // serve a mappare ogni path alla sua riga
    HashMap hmLt = new HashMap();
    for (int i = 0; i < lt.numRows(); i++) {
      String pathLt = lt.getS(i, 0);
      // Row indexes are stored as strings and parsed back with U.cint further down.
      hmLt.put(pathLt, i + "");
    }
    // hm associa l'agente alla riga di lt
    HashMap hmAgToRow = new HashMap();
    for (int i = 0; i < ltAlevel0.numRows(); i++) {
      String agent = ltAlevel0.getS(i, 0);
      String path = ltAlevel0.getS(i, 10);

      // se è contenuto usa il puntamento a lt (la riga riferita al path)
      // altrimenti associa al puntamento -1 (che è non classificato)
      if (hmLt.containsKey(path)) {
        hmAgToRow.put(agent, hmLt.get(path));
      } else {
        hmAgToRow.put(agent, hmLt.get("-1"));
      }

    }

    // ora ciclo sulle chiamate
    for (int i = 0; i < lt1.numRows(); i++) {
      // legge l'agente e le chiamate
      String agent = lt1.getS(i, 0);
      int count = lt1.getI(i, 1);
      int wtime = lt1.getI(i, 2);
      int row = -1;
      if (hmAgToRow.containsKey(agent)) {
        row = U.cint((String) hmAgToRow.get(agent));
      } else {
        row = U.cint((String) hmLt.get("-1"));
      }

      // aggiungo il valore alla lt
      lt.putI(row, 4, count + lt.getI(row, 4));
      lt.putI(row, 5, wtime + lt.getI(row, 5));
    }

    return lt;
  }

  /**
   * Passa tabella chiamate e torna stringa con elenco agenti separati da |
   *
   * @param ltCalls
   * @return
   */
  public static String agentiConAlmenoUnaChiamata(LTable ltCalls) {
    // preparo buffer di lettura
    HashMap hmAg = new HashMap();
    String ret = null;
    // leggo tutti gli agenti. Lo faccio con hashing
    for (int i = 0; i < ltCalls.numRows(); i++) {
      String a = ltCalls.getS(i, 6);
      // Calls with an empty agent are skipped. The output ends with a trailing "|" and follows
      // HashMap order.
      if (a.length() > 0) {
        hmAg.put(a, "x");
      }
    }
    // ora ricarico
    StringBuilder sb = new StringBuilder();
    Iterator it;
    it = hmAg.keySet().iterator();
    while (it.hasNext()) {
      String a = (String) it.next();
      sb.append(a).append('|');
    }

    hmAg = null;
    ret = sb.toString();
    return ret;
  }

  /**
   * Tiene solo le sessioni agente che hanno chiamate.
   *
   * @param baseLt
   * @param La0
   * @return
   */
  public static LTable filtraAgentiConsentiti(LTable baseLt, LivelloAgenti La0) {
    assert (baseLt instanceof LtAgents);

    LtAgents lt = new LtAgents();
    for (int i = 0; i < ((LtAgents) baseLt).numRows(); i++) {
      AgentSession as = (AgentSession) ((LtAgents) baseLt)
          .fetchRow(i);

      // Only sessions that contain calls are copied. La0 is not read.
      if (as.callsPresents()) {
        lt.addLtRow(baseLt, i);
      }
    }
    return lt;
  }

  /**
   * @param ltCdrRT
   * @return
   */
  public static HashMap ricostruisceEventiAgenti(LTable ltCdrRT) {
    HashMap hmRigaCdr = new HashMap();
    for (int i = 0; i < ltCdrRT.numRows(); i++) {
      String tst = ltCdrRT.getS(i, 1);
      GregorianCalendar gcTime = new GregorianCalendar();
      // Timestamps are Unix seconds, turned into milliseconds for the calendar.
      gcTime.setTimeInMillis(U.clng(tst) * 1000L);
      tst = ltCdrRT.getS(i, 2);
      GregorianCalendar gcLastStateChangeTime = new GregorianCalendar();
      gcLastStateChangeTime.setTimeInMillis(U.clng(tst) * 1000L);

      // Somma alle chiavi "G" giorno, "H" ore e giorno settimana "D"
      hashIncr(hmRigaCdr, "G_on_" + FA.getData(gcTime));
      hashIncr(hmRigaCdr, "G_off_" + FA.getData(gcLastStateChangeTime));
      hashIncr(hmRigaCdr, "H_on_" + FA.getOra(gcTime));
      hashIncr(hmRigaCdr, "H_off_" + FA.getOra(gcLastStateChangeTime));
      hashIncr(hmRigaCdr, "D_on_" + FA.getGiornoSettimana(gcTime));
      hashIncr(hmRigaCdr, "D_off_" + FA.getGiornoSettimana(gcLastStateChangeTime));
    }

    return hmRigaCdr;
  }

  public static void hashIncr(HashMap hm, String key) {
    // incrementa il campo , partendo da zero
    Integer obj = (Integer) hm.get(key);
    int lev = 0;
    if (obj != null)
      lev = obj.intValue();
    // A missing key starts from 0, so the first call stores 1.
    hm.put(key, new Integer(lev + 1));
  }

  /**
   * Tabella riassuntiva realtime: una riga per coda, piu' la riga dei totali in testa.
   *
   * @param rawLT            chiamate in corso
   * @param ltAgents         agenti loggati
   * @param qdLtAgents       definizioni delle code
   * @param agFresh          se calcolare i dati degli agenti per coda
   * @param managerTimeTable non usato
   * @param qdqueueNames     code selezionate
   * @param qdPreferredNames code alias a cui attribuire anche le chiamate
   */
  public static LTable tabRiassuntivaRealtime(LTable rawLT, LTable ltAgents, LTable qdLtAgents, boolean agFresh,
                                              String managerTimeTable,
                                              ArrayList qdqueueNames,
                                              HashMap qdPreferredNames) {
    LTable ltR = new LTable();
    ltR.putS(0, 0, "ALL");
    LCounterHash lchAgCoda = new LCounterHash();
    LCounterHash lchAgFree = new LCounterHash();
    LCounterHash lchAgBusy = new LCounterHash();
    // inizialmente prendo tutte le code, CON CHIAVI LOWERCASE
    for (int i = 0; i < qdqueueNames.size(); i++) {
      String qname = ((String) qdqueueNames.get(i)).toLowerCase();
      lchAgCoda.set(qname, 0);
    }
    // cicla sulle chiamate
    for (int i = 0; i < rawLT.numRows(); i++) {
      String cola = rawLT.getS(i, 0);
      // incrementa sempre
      lchAgCoda.increment(cola);
      if (rawLT.getI(i, 3) > 0) {
        // chiamata in conversazione
        lchAgBusy.increment(cola);
        if (qdPreferredNames.containsKey(cola)) {
          String alias = (String) qdPreferredNames.get(cola);
          lchAgBusy.increment(alias);
          // Setting the alias to its own value only makes sure the alias key exists in lchAgCoda,
          // so it gets its own output row. It does not change the count.
          lchAgCoda.set(alias, lchAgCoda.getVal(alias));
        }
      } else {
        // chiamata in attesa
        lchAgFree.increment(cola);
        if (qdPreferredNames.containsKey(cola)) {
          String alias = (String) qdPreferredNames.get(cola);
          lchAgFree.increment(alias);
          lchAgCoda.set(alias, lchAgCoda.getVal(alias));
        }
      }
    }

    LTable tCoda = lchAgCoda.getTable();
    // ordina in base al nome della coda
    tCoda.sort(0, true);

    int totInbOK = 0;
    int totOutOK = 0;
    int totWaiting = 0;
    for (int i = 0; i < tCoda.numRows(); i++) {
      String coda = tCoda.getS(i, 0);
      String dirCoda = trovaTipoCoda(coda, qdLtAgents);
      int totLoggedAgent = 0;
      int totPauseAgent = 0;
      int busy = lchAgBusy.getVal(coda);
      int totAltAgent = 0;
      int totBusyAgent = 0;
      int totAbAgent = 0;
      if (agFresh) {
        ArrayList al = trovaAgentiPerCoda(coda, qdLtAgents, ltAgents);
        ArrayList aLoggati = trovaAgentiLoggatiPerCoda(coda, ltAgents, al);
        ArrayList aOnCall = trovaAgentiOnCallPerCoda(coda, rawLT);
        ArrayList aOnCallAltraCoda = trovaAgentiOnCallAltraCoda(coda, rawLT, al);
        ArrayList aOnPause = trovaAgentiOnPausePerCoda(coda, ltAgents, aLoggati);
        ArrayList aOnCallIgnoti = trovaAgentiOnCallIgnoti(aOnCall, al);
        totLoggedAgent = aLoggati.size();
        totPauseAgent = aOnPause.size();
        totAltAgent = aOnCallAltraCoda.size();
        // Logged agents minus paused, talking and busy-elsewhere agents. This can go negative when
        // the sets overlap, so it is clamped to 0 when written.
        totBusyAgent = totLoggedAgent - (totPauseAgent + busy + totAltAgent);
        // agenti in chiamata non noti per questa coda
        totAbAgent = aOnCallIgnoti.size();
      }
      ltR.putS(i + 1, 0, coda);
      ltR.putI(i + 1, 1, totLoggedAgent);
      ltR.putI(i + 1, 2, totBusyAgent > 0 ? totBusyAgent : 0);
      ltR.putI(i + 1, 3, totPauseAgent);
      ltR.putI(i + 1, 4, lchAgFree.getVal(coda));
      // An empty direction counts as inbound, as does "inbound" itself. Any other value goes to
      // the outbound column.
      if (!dirCoda.equalsIgnoreCase("inbound") && !dirCoda.equalsIgnoreCase("")) {
        // non entrante, popolo la colonna delle uscenti
        ltR.putS(i + 1, 5, "");
        ltR.putI(i + 1, 6, busy);
        totOutOK += qdPreferredNames.containsKey(coda) ? 0 : busy;
      } else {
        // entrante
        ltR.putI(i + 1, 5, busy);
        ltR.putS(i + 1, 6, "");
        totInbOK += qdPreferredNames.containsKey(coda) ? 0 : busy;
      }
      ltR.putS(i + 1, 7, dirCoda);
      ltR.putS(i + 1, 8, trovaNomeCoda(coda, qdLtAgents));
      ltR.putI(i + 1, 9, totAltAgent);
      ltR.putI(i + 1, 10, totAbAgent);
      totWaiting += qdPreferredNames.containsKey(coda) ? 0 : lchAgFree.getVal(coda);
    }
    // totale!
    LCounterHash lchAgents = new LCounterHash();
    for (int i = 0; i < ltAgents.numRows(); i++) {
      lchAgents.increment("agents");
      if (ltAgents.getI(i, 6) > 0) {
        lchAgents.increment("pause");
      }
    }
    int totLogged = lchAgents.getVal("agents");
    int onPau = lchAgents.getVal("pause");
    // Agents that are occupied but neither paused nor on a counted call. Preferred-name queues are
    // left out of totInbOK/totOutOK, so their calls are not counted twice against the aliased
    // queue.
    int occ = totLogged - (onPau + (totInbOK + totOutOK));
    ltR.putS(0, 0, "");
    ltR.putI(0, 1, totLogged > 0 ? totLogged : 0);
    ltR.putI(0, 2, occ > 0 ? occ : 0);
    ltR.putI(0, 3, onPau > 0 ? onPau : 0);
    ltR.putI(0, 4, totWaiting > 0 ? totWaiting : 0);
    ltR.putI(0, 5, totInbOK > 0 ? totInbOK : 0);
    ltR.putI(0, 6, totOutOK > 0 ? totOutOK : 0);
    ltR.putS(0, 7, "");	// non serve il totale
    ltR.putS(0, 8, "All selected");
    ltR.putI(0, 9, 0);
    ltR.putI(0, 10, 0);
    // Two rows means the totals row plus a single queue. The totals row is dropped then, because
    // it would repeat that queue.
    if (ltR.numRows() == 2) ltR.deleteRow(0);	// se solo una riga, non mostrare totali
    return ltR;
  }

  public static String trovaTipoCoda(String sqn, LTable qdLt) {
    LTitledTable lttQDEfs = (LTitledTable) qdLt;
    // trova le code di competenza
    String cp = "";
    for (int q = 0; q < lttQDEfs.numRows(); q++) {
      String qname = lttQDEfs.getS(q, "composizione_coda");
      if (qname.equals(sqn)) {
        cp = lttQDEfs.getS(q, "q_direction");
        break;
      }
    }
    return cp;
  }


  /**
   * Ricava queueName, cioè il nome che un operatore vede.
   * La coda viene portata in lowercase prima del confronto.
   *
   * @param sqn
   * @param lttQDEfs
   * @return
   */
  public static String trovaNomeCoda(String sqn, LTable lttQDEfs) {
    if (sqn == null) return "";
    if (sqn.equals("")) return "";
    sqn = sqn.toLowerCase();
    LTitledTable lttQDEfs1 = (LTitledTable) lttQDEfs;
    // trova le code di competenza. Il case è SENSITIVE!
    String ret = "" + sqn; // ritorna la queue se non trova il nome!
    if (lttQDEfs1 == null) {
      logger.info("trovaNomeCoda: lttQDEfs \u00e8 nulla!!!");
      return sqn;
    }
    for (int q = 0; q < lttQDEfs1.numRows(); q++) {
      String qname = lttQDEfs1.getS(q, "composizione_coda");
      if (qname == null) qname = "";
      if (qname.equals(sqn)) {
        ret = lttQDEfs1.getS(q, "nome_coda");
        break;
      }
    }
    return ret;
  }

  /**
   * Ritorna l'elenco degli agenti per la coda
   */
  private static ArrayList trovaAgentiPerCoda(String s, LTable lttQDEfs, LTable qdLtAgents) {
    LTitledTable lttQDEfs1 = (LTitledTable) lttQDEfs;
    int q;
    ArrayList ag = new ArrayList();
    String qname = "";
    // trova le code di competenza
    for (q = 0; q < lttQDEfs1.numRows(); q++) {
      qname = lttQDEfs1.getS(q, "composizione_coda");
      if (qname.equals(s)) {
        // Members plus both spill-off groups, joined by "|". Empty groups may leave empty entries
        // in the list.
        ag =
            (ArrayList) U.split(lttQDEfs1.getS(q, "agenti_membri") + "|" +
                lttQDEfs1.getS(q, "agenti_spilloff_1") + "|" +
                lttQDEfs1.getS(q, "agenti_spilloff_2"), "|");
        break;
      }
    }
    // aggiunge gli agenti loggati esplicitamente su questa coda
    for (q = 0; q < qdLtAgents.numRows(); q++) {
      String sqname = qdLtAgents.getS(q, 0);
      if (controllaSeCodaPresente(sqname, s, false)) {
        String a = qdLtAgents.getS(q, 1);
        if (!ag.contains(a)) {
          ag.add(a);
        }
      }
    }
    return ag;
  }

  private static boolean controllaSeCodaPresente(String qdsn, String dqn, boolean strict) {
    // An empty list or "*ALL*" means "every queue". The caller decides through strict whether that
    // counts as a match: true when checking logged agents, false when adding explicit members.
    if (qdsn.length() == 0) return strict; // senza elenco code torna il default
    if (qdsn.equals("*ALL*")) return strict; // tutte le code: torna il default
    // Queue lists are colon-separated and compared exactly, including case.
    return U.split(qdsn, ":").contains(dqn);
  }

  /**
   * Torna elenco agenti on call per questa coda
   */
  public static ArrayList trovaAgentiOnCallPerCoda(String s, LTable ltCrdRT) {
    LCounterHash agCactive = new LCounterHash();
    ArrayList ag = new ArrayList();
    // per le chiamate attive
    for (int g = 0; g < ltCrdRT.numRows(); g++) {
      String sqname = ltCrdRT.getS(g, 0);
      if (sqname.equalsIgnoreCase(s)) {
        String a = ltCrdRT.getS(g, 5);	// agente
        agCactive.increment(a);
      }
    }
    // convertilo in tabella
    LTable ltt = agCactive.getTable();
    for (int i = 0; i < ltt.numRows(); i++) {
      ag.add(ltt.getS(i, 0));
    }

    return ag;
  }

  public static ArrayList trovaAgentiOnCallAltraCoda(String s, LTable ltCrdRT, ArrayList alPerSono) {
    LCounterHash agCactive = new LCounterHash();
    ArrayList ag = new ArrayList();
    // per le chiamate attive
    for (int g = 0; g < ltCrdRT.numRows(); g++) {
      String sqname = ltCrdRT.getS(g, 0);
      if (!sqname.equalsIgnoreCase(s)) {
        String a = ltCrdRT.getS(g, 5);	// agente
        if (alPerSono.contains(a)) {
          agCactive.increment(a);
        }
      }
    }
    // convertilo in tabella
    LTable ltt = agCactive.getTable();
    for (int i = 0; i < ltt.numRows(); i++) {
      ag.add(ltt.getS(i, 0));
    }

    return ag;
  }

  /**
   * Torna elenco agenti in pausa per questa coda.
   * Guarda il singolo agente.
   *
   * @param s
   * @param ltCrdRT
   * @param alPerSono
   * @return
   */
  public static ArrayList trovaAgentiOnPausePerCoda(String s, LTable ltCrdRT, ArrayList alPerSono) {
    ArrayList ag = new ArrayList();
    for (int g = 0; g < ltCrdRT.numRows(); g++) {
      int d = ltCrdRT.getI(g, 6);
      if (d != 0) {
        String a = ltCrdRT.getS(g, 1);	// agente
        if (alPerSono.contains(a)) {
          ag.add(a);
        }
      }
    }
    return ag;
  }

  /**
   * Torna l'elenco degli agenti loggati su coda
   */
  private static ArrayList trovaAgentiLoggatiPerCoda(String s, LTable ltCrdRT, ArrayList alPerSono) {
    ArrayList ag = new ArrayList();
    for (int g = 0; g < ltCrdRT.numRows(); g++) {
      String sqname = ltCrdRT.getS(g, 0);
      if (controllaSeCodaPresente(sqname, s, true)) {
        String a = ltCrdRT.getS(g, 1);	// agente
        // cerca se l'ha in alPerSono
        if (alPerSono.contains(a)) {
          ag.add(a);
        }
      }
    }
    return ag;
  }


  public static ArrayList trovaAgentiOnCallIgnoti(ArrayList ag, ArrayList ag2) {
    // ritorna gli agenti on call che non sono nella coda
    ArrayList rr = new ArrayList();
    for (int i = 0; i < ag.size(); i++) {
      String a = (String) ag.get(i);	// su agenti on call
      if (a.length() > 0) {
        if (!ag2.contains(a)) {
          rr.add(a);
        }
      }
    }
    return rr;
  }

  public static LTable callsOkByQueue(LTable ltCalls, LTable queueSpecs) {
    LTable ltCounted = contaElementi(ltCalls, 8);
    for (int i = 0; i < ltCounted.numRows(); i++) {
      // column -> csvSpec, preferredName
      String sqName = ltCounted.getS(i, 0);
      int r = tableFindRow(queueSpecs, 1, sqName);
      String pqName = sqName;
      String direction = "-";
      if (r > -1) {
        pqName = queueSpecs.getS(r, 0);
        direction = queueSpecs.getS(r, 4);
      }
      ltCounted.putS(i, 2, direction);
      ltCounted.putS(i, 3, pqName);
    }
    return ltCounted;
  }

  public static LTable callsKoByQueue(LTable ltCalls, LTable queueSpecs) {
    LTable ltCounted = contaElementi(ltCalls, 6);
    for (int i = 0; i < ltCounted.numRows(); i++) {
      // column -> csvSpec, preferredName
      String sqName = ltCounted.getS(i, 0);
      int r = tableFindRow(queueSpecs, 1, sqName);
      String pqName = sqName;
      String direction = "-";
      if (r > -1) {
        pqName = queueSpecs.getS(r, 0);
        direction = queueSpecs.getS(r, 4);
      }
      ltCounted.putS(i, 2, direction);
      ltCounted.putS(i, 3, pqName);
    }
    return ltCounted;
  }

  public static int tableFindRow(LTable lt, int col, String sv) {
    for (int g = 0; g < lt.numRows(); g++) {
      if (lt.getS(g, col).equals(sv)) return g;
    }
    return -1;
  }

  public static LTable callsOkByDirection(LTable ltCalls) {
    LCounterHash lch = new LCounterHash();
    LTable ltRis = new LTable();
    for (int i = 0; i < ltCalls.numRows(); i++) {
      // aggiungi alla hash
      lch.add(ltCalls.getS(i, 2), ltCalls.getI(i, 1));
    }
    // pronto il risultato
    ltRis.putS(0, 0, "inbound");
    ltRis.putI(0, 1, lch.getVal("inbound"));
    ltRis.putS(1, 0, "outbound");
    ltRis.putI(1, 1, lch.getVal("outbound"));
    // non impostato
    ltRis.putS(2, 0, "-");
    // Row "-" is read under the key "undefined", so it shows only rows whose direction column
    // holds exactly that string. The "-" default from callsOkByQueue does not reach it.
    ltRis.putI(2, 1, lch.getVal("undefined"));
    return ltRis;
  }

  public static LTable statsPerLocation(LTable ltCalls, LTable queueSpecs) {
    LCounterHash lch = new LCounterHash();
    LCounterHash lch2 = new LCounterHash();
    LCounterHash lch3 = new LCounterHash();
    for (int i = 0; i < ltCalls.numRows(); i++) {
      String sq = ltCalls.getS(i, 0);
      String pqName = "-";
      int r = tableFindRow(queueSpecs, 0, sq);
      if (r > -1) {
        pqName = queueSpecs.getS(r, 3);
        if (pqName.length() == 0) pqName = "-";
      }
      // aggiungi alla hash
      lch.add(pqName, ltCalls.getI(i, 1));
      lch2.add(pqName, ltCalls.getI(i, 2));
      lch3.add(pqName, ltCalls.getI(i, 5));
    }
    LTable ltRis = lch.getTable();
    for (int i = 0; i < ltRis.numRows(); i++) {
      String qName = ltRis.getS(i, 0);
      ltRis.putI(i, 2, lch2.getVal(qName));
      ltRis.putI(i, 3, lch3.getVal(qName));
      // sort key as a string, so that "-" ends up last
      String qNameKB = "0";
      if (qName.equalsIgnoreCase("-")) qNameKB = "1";
      ltRis.putS(i, 4, qNameKB + qName);
    }
    ltRis.sort(4, true);
    return ltRis;
  }

  /**
   * Riceve una tabella di dati, e conta le righe non vuote su una colonna
   *
   * @param lr
   * @param col
   * @return
   */
  public static int getNumLt(LTable lr, int col) {
    int outdata = 0;
    // conta gli elementi
    for (int i = 0; i < lr.numRows(); i++) {
      // A row counts as non-empty when the cell text has length above 0, so a "0" string still
      // counts.
      if (lr.getS(i, col).length() > 0) outdata++;
    }
    return outdata;
  }

  public static int getMaxLt(LTable lr, int col) {
    int outdata = 0;
    for (int i = 0; i < lr.numRows(); i++) {
      int d = lr.getI(i, col);
      if (d > outdata) outdata = d;
    }
    return outdata;
  }

  /**
   * Calculate the MAXIMUN ratio of queue over agents
   *
   * @param lr
   * @param colQueue
   * @param colAgents
   * @return
   */
  public static int getMaxRatioLt(LTable lr, int colQueue, int colAgents) {
    int outdata = 0;
    int h = 0;
    for (int i = 0; i < lr.numRows(); i++) {
      int d1 = lr.getI(i, colQueue);
      int d2 = lr.getI(i, colAgents); // agents
      if (d2 > 0) {
        // Ratio is rounded up by adding 1 after integer division. For example, 5/2 gives 3, and an
        // exact 4/2 also gives 3. Rows with no agents give 0.
        h = (d1 / d2) + 1;
      } else {
        h = 0;
      }
      if (h > outdata) outdata = h;
    }
    return outdata;
  }

  public static int getSumLt(LTable lr, int col) {
    // w. default start=0
    return getSumLt(lr, col, 0);
  }

  public static int getSumLt(LTable lr, int col, int irow) {
    int tot = 0;

    for (int i = irow; i < lr.numRows(); i++) {
      tot += lr.getI(i, col);
    }
    return tot;
  }

  /**
   * Media dei valori non vuoti di una colonna
   *
   * @param lr  tabella
   * @param col colonna caricata
   * @return media come stringa, "-" se non ci sono valori
   */
  public static String getMediaLt(LTable lr, int col) {
    // protezione da divisione per zero
    float divisore = 0;
    float tot = 0;

    String lrrr;
    for (int i = 0; i < lr.numRows(); i++) {
      lrrr = lr.getS(i, col);
      if (lrrr.length() > 0) {
        divisore++;
        tot = tot + FA.cFloat(lrrr);
      }
    }
    if (divisore == 0) return "-";
    return "" + (tot / divisore);
  }

  private static class CountElems {
    int nElems = 0;
    int sumElems = 0;
  }

  /**
   * Conta gli elementi di una colonna di lt e torna un altro lt
   * con etichetta e conteggio.
   *
   * @param lt  tabella source
   * @param col colonna su cui contare elementi
   * @return una tabella con l'etichetta in colonna 0 e il totale
   * di quell'elemento in colonna 1.
   */
  public static LTable contaElementi(LTable lt, int col) {
    LCounterHash lch = new LCounterHash();
    String s = null;
    // conta gli elementi
    for (int i = 0; i < lt.numRows(); i++) {
      s = lt.getS(i, col);
      lch.increment(s);
    }
    LTable lt1 = lch.getTable();
    // Ordinamento
    lt1.sort(0, true);
    return lt1;
  }

  /**
   * Conta gli elementi della colonna col1 di lt come contaElementi,
   * aggiungendo una terza colonna (col. 2) con il totale della colonna col2 (di tipo INT)
   *
   * @param lt   tabella source
   * @param col1 colonna su cui contare elementi
   * @param col2 colonna da sommare
   * @return una tabella con l'etichetta, il conteggio e il totale
   * di quell'elemento.
   */
  public static LTable countElementsAndCumulateValue(LTable lt, int col1, int col2) {
    LCounterHash lch = new LCounterHash();
    LCounterHash lch2 = new LCounterHash();// per col2
    String s = null;
    int v;

    // conta gli elementi
    for (int i = 0; i < lt.numRows(); i++) {
      s = lt.getS(i, col1);
      v = lt.getI(i, col2);
      lch.increment(s);
      lch2.add(s, v);
    }
    LTable lt1 = lch.getTable();
    // carica il valore sommato
    for (int k = 0; k < lt1.numRows(); k++) {
      s = lt1.getS(k, 0);
      lt1.putI(k, 2, lch2.getVal(s));
    }
    // Ordinamento
    lt1.sort(0, true);
    return lt1;
  }

  public static LTable addCumulatedValues(LTable mainLt, LTable fedLt, int col1, int col2) {
    LTable lt = countElementsAndCumulateValue(fedLt, col1, col2);
    // A questo punto lo aggiungo al lt principale
    int cx = mainLt.nCols();
    // attacca l'altro in modo piatto, riga per riga
    for (int k = 0; k < mainLt.numRows(); k++) {
      // Copies column 2 of the counted table row by row with no key matching. Both tables must
      // have the same keys in the same order.
      mainLt.putS(k, cx, lt.getS(k, 2));    // questo valore e' il 2
    }
    return mainLt;
  }

  public static LTable addAveragedIntValues(LTable mainLt, int col1, int col2) {
    // aggiunge il rapporto di col2 su col1 come nuova colonna
    int cx = mainLt.nCols();
    for (int k = 0; k < mainLt.numRows(); k++) {
      int d1, d2, d3 = 0;
      d1 = mainLt.getI(k, col1);
      d2 = mainLt.getI(k, col2);
      // Integer division truncates. For example, 7/2 gives 3, and a zero divisor gives 0.
      if (d1 != 0) d3 = d2 / d1;
      mainLt.putI(k, cx, d3);
    }
    return mainLt;
  }


  public static LTable addAveragedDoubleValues(LTable mainLt, int col1, int col2) {
    // aggiunge il rapporto di col2 su col1 come nuova colonna
    int cx = mainLt.nCols();
    for (int k = 0; k < mainLt.numRows(); k++) {
      int d1, d2 = 0;
      d1 = mainLt.getI(k, col1);
      d2 = mainLt.getI(k, col2);
      double dd = 0;
      if (d1 != 0) dd = (double) d2 / (double) d1;
      mainLt.putS(k, cx, "" + dd);
    }
    return mainLt;
  }


  /**
   * Raggruppa i tentativi per agente (colonna col)
   *
   * @param lt1
   * @param col
   * @return
   */
  public static LTable groupAgentAttempt(LTable lt1, int col) {
    LTable lt = new LTable();
    int nr;
    LCounterHash lch = new LCounterHash();
    for (int i = 0; i < lt1.numRows(); i++) {
      String yagent;
      yagent = lt1.getS(i, col);
      // LCounterHash here maps each agent to its output row index, not to a count.
      if (lch.defined(yagent)) {
        nr = lch.getVal(yagent);
      } else {
        nr = lt.numRows();
        lch.set(yagent, nr);
        // per questo agente ZERO
        lt.putIS(nr, 0, yagent);
        lt.putIS(nr, 1, "");
        lt.putI(nr, 4, 0);
        lt.putI(nr, 6, 0);
      }
      int cts = lt1.getI(i, 5);
      int wts = lt1.getI(i, 4);
      int tks = lt1.getI(i, 6);
      lt.putI(nr, 4, lt.getI(nr, 4) + wts);
      lt.putI(nr, 6, lt.getI(nr, 6) + tks);
      lt.putI(nr, 7, lt.getI(nr, 7) + wts + tks);
      lt.putI(nr, 5, lt.getI(nr, 5) + cts);
      lt.putI(nr, 2, lt.getI(nr, 2) + lt1.getI(i, 2));
      lt.putI(nr, 3, lt.getI(nr, 3) + lt1.getI(i, 3));
    }
    lt.sort(0, true);
    return lt;
  }

  /**
   * Genera i dati del grafico delle risposte raggruppati per data
   * (o per intervallo di minuti se aType inizia per "H*").
   * Colonne: chiave, numero, somma, minimo, massimo, flag riga inizializzata.
   *
   * @param lt1       tabella sorgente
   * @param aType     formato della data
   * @param indexTime colonna del timestamp
   * @param indexAbs  colonna del valore
   */
  public static LTable creaGraficoAnswered(LTable lt1, String aType,
                                           int indexTime, int indexAbs) {
    LHashedTable lht = new LHashedTable();
    // determinare se a intervalli o no
    boolean f1 = false;
    int secData = 0;
    // A format such as "H*15" means 15-minute buckets: the digits after "H*" are minutes, and are
    // turned into seconds here.
    if (aType.startsWith("H*")) {
      // hour fix
      secData = U.cint(aType.substring(2)) * 60;
      f1 = true;
    }
    // ciclo
    for (int g = 0; g < lt1.numRows(); g++) {
      // trova la data.
      String stb = null;
      if (f1) {
        stb = getDataDaTstUnixConIntervallo(lt1.getI(g, indexTime), secData);
      } else
        stb = getDataDaTstUnix(lt1.getI(g, indexTime), aType);
      // la carica
      int kp = lht.getRowFromKey(stb);
      int nowdata = lt1.getI(g, indexAbs);
      // inizializza solo se è zero
      if (lht.getI(kp, 5) == 0) {
        lht.putS(kp, 0, stb);
        // contemporaneamente mark alive
        lht.putI(kp, 5, 1);
        lht.putI(kp, 1, 0);
        lht.putI(kp, 2, 0);
        lht.putI(kp, 3, -1); //min
        lht.putI(kp, 4, 0); // max
      }
      int previ1 = lht.getI(kp, 1);
      int previ2 = lht.getI(kp, 2);
      int w1 = lht.getI(kp, 3);	// min
      int w2 = lht.getI(kp, 4);	// max

      previ1++;
      previ2 = previ2 + nowdata;
      // These writes address the row by key, not by kp; the key maps to the same row as kp.
      lht.putI(stb, 1, previ1);
      lht.putI(stb, 2, previ2);
      if (nowdata > w2) {
        lht.putI(kp, 4, nowdata);	// max time
      }	// se non esiste il minimo, o nowdata e' minore di esso cambialo
      // -1 in the min column means no sample yet, so the first value always becomes the minimum.
      if (w1 == -1 || nowdata < w1) {
        lht.putI(kp, 3, nowdata);	// min time
      }
    }
    LTable lt = lht;
    // ordina per orario
    lt.sort(0, true);

    return lt;
  }

  /**
   * Definisce riga per minuti
   *
   * @param orig
   * @param tst
   * @param dim
   * @return
   */
  private static int calcolaRigaLTable(int orig, int tst, int dim) {
    if (orig < tst)
      return -1;
    // Logged at info on every call.
    logger.info("Etich riga: " + orig + ", " + tst + ", " + dim);
    logger.info("Uguale:" + (orig - tst) / dim);
    return (orig - tst) / dim;
  }

  /**
   * Converte un timestamp unix in stringa usando il formato dato.
   * Con "F*" torna il giorno della settimana (0 = lunedi', 6 = domenica).
   *
   * @param tst
   * @param aType
   * @return
   */
  public static String getDataDaTstUnix(int tst, String aType) {
    long l = tst;
    GregorianCalendar gc = new GregorianCalendar();
    gc.setTimeInMillis(l * 1000L);
    String bin = null;
    if (aType.equals("F*"))
      switch (gc.get(Calendar.DAY_OF_WEEK)) {
        case 1:
          bin = "6";
          break;
        case 2:
          bin = "0";
          break;
        case 3:
          bin = "1";
          break;
        case 4:
          bin = "2";
          break;
        case 5:
          bin = "3";
          break;
        case 6:
          bin = "4";
          break;
        case 7:
          bin = "5";
          break;
      }
    else
      bin = U.gtData(aType, gc.getTime());
    return bin;
  }

  /**
   * Arrotonda il timestamp all'intervallo e lo torna nel formato HH:mm
   *
   * @param tst
   * @param secIntervallo
   * @return
   */
  static public String getDataDaTstUnixConIntervallo(int tst, int secIntervallo) {
    // Integer division truncates the timestamp down to the interval start. For example, tst=1000
    // with 300s gives 900. secIntervallo must be non-zero or this throws.
    tst = (tst / secIntervallo) * secIntervallo;
    return getDataDaTstUnix(tst, "HH:mm");
  }

  /**
   * funzione non utilizzata
   *
   * @param orig
   * @param tst
   * @param dim
   * @return
   */
  private static int calcolaEtichettaRigaLTable(int orig, int tst, int dim) {
    int quantita = calcolaRigaLTable(orig, tst, dim);
    return quantita * dim + tst;
  }

  /**
   * Aggiunge a lt una riga per ogni chiave richiesta non ancora presente
   * in colonna 0, poi ordina.
   *
   * @param lt
   * @param sHT
   * @return
   */
  public static LTable integraValoriNecessari(LTable lt, String[] sHT) {
    // Required keys minus the keys already in column 0 gives the rows to append with only a key.
    HashSet hs1 = new HashSet(Arrays.asList(sHT));
    HashSet hs2 = new HashSet();
    // trasferisci possibili chiavi
    for (int mh = 0; mh < lt.numRows(); mh++) {
      String ordine = lt.getS(mh, 0);
      hs2.add(ordine);
    }
    // calcola i necessari non contenuti
    hs1.removeAll(hs2);
    String s;
    for (Iterator iterator = hs1.iterator(); iterator.hasNext();) {
      s = (String) iterator.next();
      lt.putS(lt.numRows(), 0, s);
    }
    lt.sort(0, true);

    return lt;
  }

  /**
   * @param ltCalls      tabella delle chiamate
   * @param ltDataVoluta tabella date presenti, a cui aggiungere i giorni mancanti
   * @param fformato     formato della data
   * @param ltAlTst      colonna del timestamp in ltCalls
   * @return
   */
  public static LTable fillWithEmpyDays(LTable ltCalls, LTable ltDataVoluta,
                                        String fformato, int ltAlTst) {
    // caso tabella vuota
    if (ltCalls.numRows() == 0)
      return ltDataVoluta;
    int tst_min = ltCalls.getI(0, ltAlTst);
    int tst_max = ltCalls.getI(0, ltAlTst);

    for (int i = 0; i < ltCalls.numRows(); i++) {
      int timestart = ltCalls.getI(i, ltAlTst);
      if (timestart < tst_min) tst_min = timestart;
      if (tst_max < timestart) tst_max = timestart;
    }
    // A single timestamp, or identical ones, needs no filling.
    if (tst_min == tst_max)
      return ltDataVoluta;
    GregorianCalendar gcDataStart = new GregorianCalendar();
    gcDataStart.setTimeInMillis(tst_min * 1000L);
    // tengo ref. alla DATA_FINE
    GregorianCalendar gcDataFine = new GregorianCalendar();
    gcDataFine.setTimeInMillis(tst_max * 1000L);
    String data_str;
    LTable ltMancanti = new LTable();
    boolean giornoDaInserire;
    GregorianCalendar gc = new GregorianCalendar();

    // gc refers to gcDataStart itself, so the start calendar is advanced in place. Days step from
    // the first call time, with the last day excluded when before the end time.
    for ( gc=gcDataStart ;
        gc.getTimeInMillis() < gcDataFine.getTimeInMillis() ;
        gc.add(Calendar.DATE, 1)) {
      // converte il timestamp unix in data, dato il formato prescelto
      data_str = getDataDaTstUnix((int) (gc.getTimeInMillis() / 1000L), fformato);
      giornoDaInserire = true;

      for (int k = 0;
           k < ltDataVoluta.numRows() && giornoDaInserire; k++
          ) {
        // A linear check against the dates already present, ignoring case. A day is added only
        // when missing.
        if (ltDataVoluta.getS(k, 0).compareToIgnoreCase(data_str) == 0) giornoDaInserire = false;
      }
      if (giornoDaInserire)
        ltMancanti.putS(ltMancanti.numRows(), 0, data_str);
    }
    // reinserisce i giorni mancanti
    for (int j = 0; j < ltMancanti.numRows(); j++) {
      ltDataVoluta.putS(ltDataVoluta.numRows(),
          0,
          ltMancanti.getS(j, 0));
    }
    // ordina lt in base alla data
    if (ltMancanti.numRows() != 0)
      ltDataVoluta.sort(0, true);
    return ltDataVoluta;
  }

  /**
   * Ricava una mappa string -> string dove la chiave e' la coda semplice (colonna 1)
   * ed il valore il suo nome (colonna 0)
   *
   * @param ltCalls
   * @return
   */
  static public Map<String, String> ottieneNomiCodeSemplici(LTable ltCalls) {
    String p, q;
    List l;
    Map<String, String> hm = new HashMap<String, String>();
    for (int i = 0; i < ltCalls.numRows(); i++) {
      p = ltCalls.getS(i, 0);
      q = ltCalls.getS(i, 1);
      l = U.split(q, "|");
      // Only single-queue specs are kept, those with no "|". The first name seen for a queue wins.
      if (l.size() == 1) {
        // solo elementi unici
        if (!hm.containsKey(q)) hm.put(q, p);
      }
    }
    return hm;
  }

  /**
   * Copia i valori di ltFrom (chiave col 0, valore col 1) nella colonna icol
   * di mainltThis, aggiungendo le chiavi mancanti.
   *
   * @param mainltThis lt principale
   * @param ltFrom sorgente
   * @param icol colonna dove scrivere il valore
   */
  public static LTable setTableRows(LTable mainltThis, LTable ltFrom, int icol) {
    for (int in = 0; in < ltFrom.numRows(); in++) {
      logCodeLib.setTableRow(mainltThis,
          ltFrom.getS(in, 0), // skey
          ltFrom.getI(in, 1), // ivalueFocus
          icol);
    }
    return mainltThis;
  }

  /**
   * assicura che la riga con chiave sKey ci sia e vi scrive il valore.
   *
   * @param lt
   * @param sKey
   * @param iFocus
   * @param col colonna dove scrivi (x values)
   */
  private static void setTableRow(LTable lt, String sKey, int iFocus, int col) {
    // A missing key is appended as a new row. Existing rows are overwritten in column col.
    int k = lt.find(0, sKey);
    if (k == -1) {
      k = lt.numRows();
      lt.putS(k, 0, sKey);
    }
    lt.putI(k, col, iFocus);
  }

  /**
   * Prepara il grafico dei tasti premuti
   *
   * @param ltCalls
   * @return
   */
  public static LTable preparaGraficoKeyPress(LTable ltCalls) {
    LCounterHash lch = new LCounterHash();
    for (int i = 0; i < ltCalls.numRows(); i++) {
      if (ltCalls.getS(i, 3).equals("K")) {
        lch.increment(ltCalls.getS(i, 11));
      }
    }
    LTable ltCounted = lch.getTable();
    ltCounted.sort(0, true);
    return ltCounted;
  }

  public static LTable preparaGraficoMultiStint(LTable ltCallsI, LTable ltCallsO) {
    LCounterHash lch = new LCounterHash();
    if (ltCallsI != null)
      for (int i = 0; i < ltCallsI.numRows(); i++) {
        lch.increment(ltCallsI.getS(i, 14));
      }
    if (ltCallsO != null)
      for (int i = 0; i < ltCallsO.numRows(); i++) {
        lch.increment(ltCallsO.getS(i, 13));
      }
    LTable ltCounted = lch.getTable();
    // Sorted numerically, unlike the string sort used in the key-press chart.
    ltCounted.sortI(0, true);
    return ltCounted;
  }

  /**
   * Prepara il grafico delle posizioni in coda; garantisce una riga per la posizione 0
   *
   * @param ltCallsI
   * @param ltCallsO
   * @return
   */
  public static LTable preparaQPos(LTable ltCallsI, LTable ltCallsO) {
    LTable ltCounted = graficoDistribuzioneOkKo(ltCallsI, 15,
        ltCallsO, 14);
    // Makes sure a position-0 row exists. It assumes the table is non-empty and already sorted
    // numerically, so row 0 holds the smallest key.
    if (ltCounted.getI(0, 0) != 0) {
      int riga = ltCounted.numRows();
      ltCounted.putI(riga, 0, 0);
      ltCounted.putI(riga, 1, 0);
      ltCounted.sortI(0, true);
    }
    return ltCounted;
  }

  /**
   * Crea due tabelline e poi le combina
   * IVR: OK colonne 17 e 24, KO colonne 16 e 21
   *
   * @param ltCallsI
   * @param ltCallsO
   * @param ltNodi
   * @return
   */
  public static LTable preparaIVR(LTable ltCallsI, LTable ltCallsO, LTable ltNodi) {
    LTable ltFinal = new LTable();
    HashMap hmIvrRows = new HashMap();
    countAndCumulateIVRInfo(ltCallsI, ltFinal, hmIvrRows, 17, 24);
    countAndCumulateIVRInfo(ltCallsO, ltFinal, hmIvrRows, 16, 21);
    ltFinal.sort(0, true);
    FA.decodeResultForIvrDnis(ltNodi, ltFinal, 0, true);
    ltFinal = elementoVuoto(ltFinal, "");
    return ltFinal;
  }


  private static void countAndCumulateIVRInfo(LTable ltCallsI, LTable ltFinal, HashMap hmToLt,
                                              int iCol, int iCol2) {

    if (ltCallsI != null)
      for (int i = 0; i < ltCallsI.numRows(); i++) {
        String sCall = ltCallsI.getS(i, iCol);
        int iRow = ltFinal.numRows(); // by default
        if (hmToLt.containsKey(sCall)) {
          iRow = U.cint((String) hmToLt.get(sCall));
        } else {
          hmToLt.put(sCall, iRow + "");
          ltFinal.putS(iRow, 0, sCall);
          // Min starts at MAX_VALUE, so the first valid time replaces it. Rows where every time is
          // -1 keep MAX_VALUE as their minimum.
          ltFinal.putI(iRow, 3, Integer.MAX_VALUE);
          ltFinal.putI(iRow, 4, 0);
        }
        ltFinal.putI(iRow, 1, ltFinal.getI(iRow, 1) + 1);
        // somma, min e max dei tempi, IGNORE IF -1
        int abSec = ltCallsI.getI(i, iCol2);
        // -1 marks a call with no time. It is counted in column 1 but left out of the sum, min and
        // max.
        if (abSec != -1) {
          ltFinal.putI(iRow, 2, ltFinal.getI(iRow, 2) + abSec);
          if (ltFinal.getI(iRow, 3) > abSec) ltFinal.putI(iRow, 3, abSec);  // par column 3 min
          if (ltFinal.getI(iRow, 4) < abSec) ltFinal.putI(iRow, 4, abSec);  // par column 4 max
        }
      }
  }

  /**
   * Prepara il grafico dei DNIS
   *
   * @param ltCallsI
   * @param ltCallsO
   * @param ltNodi
   * @return
   */
  public static LTable preparaDnis(LTable ltCallsI, LTable ltCallsO,
                                   LTable ltNodi) {
    LTable ltCounted = graficoDistribuzioneOkKo(ltCallsI, 16,
        ltCallsO, 15);
    FA.decodeResultForIvrDnis(ltNodi, ltCounted, 0, true);
    // elemento vuoto only in DNIS
    ltCounted = elementoVuoto(ltCounted, "");

    return ltCounted;
  }

  /**
   * Conta le occorrenze dei valori di una colonna delle chiamate OK e di una delle KO
   *
   * @param ltCallsI
   * @param iCol
   * @param ltCallsO
   * @param iCol2
   * @return
   */
  private static LTable graficoDistribuzioneOkKo(LTable ltCallsI, int iCol,
                                                 LTable ltCallsO, int iCol2) {
    LCounterHash lch = new LCounterHash();

    if (ltCallsI != null)
      for (int i = 0; i < ltCallsI.numRows(); i++) {
        lch.increment(ltCallsI.getS(i, iCol));
      }
    if (ltCallsO != null)
      for (int i = 0; i < ltCallsO.numRows(); i++) {
        lch.increment(ltCallsO.getS(i, iCol2));
      }
    LTable ltCounted = lch.getTable();
    ltCounted.sortI(0, true);
    return ltCounted;
  }

  /**
   * Importante: la chiave di chiamata senza nodo e' parametrizzata in wK
   *
   * @param ltCounted
   * @param wK
   * @return
   */
  private static LTable elementoVuoto(LTable ltCounted, String wK) {
    // aggiungi possibile valore nullo in prima posizione
    LTable llt = null;
    // Puts a zero-count row for the empty key first unless row 0 already has it. This assumes the
    // sorted table puts the empty key first.
    if (!ltCounted.getS(0, 0).equalsIgnoreCase(wK)) {
      llt = new LTable();
      llt.putS(0, 0, wK);
      llt.putI(0, 1, 0);
      llt.concat(ltCounted);
    } else llt = ltCounted;
    return llt;
  }

  /**
   * produce tabella con key, qposAvg, qposMax, qposMin, percentuale con posizione, stepAvg
   * (valori float salvati come int x100)
   *
   * @param ltCalls tabella delle chiamate
   * @param ltA tabella delle chiamate KO
   * @param dateType tipo di data usato per codificarla
   * @return tabella con una riga per data
   */
  public static LTable creaGraficoQueuePosition(LTable ltCalls, LTable ltA, String dateType) {
    HashMap hmRis = new HashMap();

    // calcola intervallo suddivisione grafico, espresso in minuti
    boolean f1 = false;
    int secData = 0;
    if (dateType.startsWith("H*")) {
      // hour fix
      secData = U.cint(dateType.substring(2)) * 60;
      f1 = true;
    }
    // importa calls
    for (int i = 0; i < ltCalls.numRows(); i++) {
      logCodeLib.QPos_aggiungiElemento(hmRis,
          ltCalls.getI(i, 9), 		// timestamp
          ltCalls.getI(i, 15), // posI
          0,
          ltCalls.getI(i, 3),
          dateType,
          secData, f1);
    }
    // importa KO
    for (int i = 0; i < ltA.numRows(); i++) {
      logCodeLib.QPos_aggiungiElemento(hmRis,
          ltA.getI(i, 7), // timestamp
          ltA.getI(i, 14),          // posI
          ltA.getI(i, 4),
          ltA.getI(i, 5),
          dateType,
          secData, f1);
    }

    // costruisce tabella finale
    LTable lres = new LTable();
    for (Iterator iterator = hmRis.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry grub = (Map.Entry) iterator.next();
      String dt_key = (String) grub.getKey();
      QPosDati cd = (QPosDati) grub.getValue();
      int riga = lres.numRows();
      lres.putS(riga, 0, dt_key);
      // media, max, min
      if (cd.posI_cnt > 0) {
        lres.putI(riga, 1, logCodeLib.storeFloatAsInt(((float) cd.posI_sum / (float) cd.posI_cnt)));  // media
        lres.putI(riga, 2, cd.posI_max);  // qposmax
        lres.putI(riga, 3, cd.posI_min);  // qposmin
      }
      // percentuale di chiamate con posizione
      if (cd.posI_cnt + cd.posI_zero > 0) {
        // Share of calls that had a position, times 100. For example, 3 with a position and 1
        // without gives 75.
        lres.putI(riga, 4, logCodeLib.storeFloatAsInt(((float) cd.posI_cnt / ((float) cd.posI_cnt + (float) cd.posI_zero))));
      }
      // media degli step
      if (cd.steps_tot_steps > 0) {
        lres.putI(riga, 5, logCodeLib.storeFloatAsInt(((float) cd.steps_tot_time / (float) cd.steps_tot_steps))); // avg
      }
    }
    // ordina per data
    lres.sort(0, true);
    return lres;
  }

  private static int storeFloatAsInt(float val) {
    // Floats are kept as hundredths. For example, an average position of 2.345 is stored as 234,
    // truncated and not rounded.
    return (int) (val * 100.00);
  }

  private static class QPosDati {

    int posI_sum = 0;
    int posI_min = Integer.MAX_VALUE;
    int posI_max = 0;
    int posI_cnt = 0;
    int posI_zero = 0;   // numero di elementi con posI = 0
    int steps_tot_steps = 0;
    int steps_tot_time = 0;
  }

  private static void QPos_aggiungiElemento(HashMap hmRet, int tst_start, int posI, int curr_step,
                                            int durateTempi, String dateType,
                                            int secData, boolean f1) {
    String dt_key = null;
    QPosDati cl = null;
    // calcola la chiave data
    if (f1) {
      dt_key = getDataDaTstUnixConIntervallo(tst_start, secData);
    } else
      dt_key = getDataDaTstUnix(tst_start, dateType);
    if (hmRet.containsKey(dt_key)) {
      cl = (QPosDati) hmRet.get(dt_key);
    } else {
      cl = new QPosDati();
      hmRet.put(dt_key, cl);
    }
    // Position 0 or below counts only towards posI_zero, the calls without a queue position.
    if (posI > 0) {
      cl.posI_cnt++;
      cl.posI_sum += posI;
      if (posI < cl.posI_min) cl.posI_min = posI;
      if (posI > cl.posI_max) cl.posI_max = posI;
      // aggiunge anche step_time/step_num
      int wsteps = posI - curr_step;
      if (wsteps > 0 && durateTempi > 0) {
        cl.steps_tot_steps += wsteps;
        cl.steps_tot_time += durateTempi;
      }
    } else {
      cl.posI_zero++;
    }
  }

  /**
   * Conta gli agenti distinti per data. Ordinato per data
   *
   * @param ltCalls
   * @param dateType
   * @return
   */
  public static LTable creaGraficoScheduleAdherence(LTable ltCalls, String dateType) {
    HashMap hmRis = new HashMap();
    HashMap hm = null;
    String agent;
    String dt_key = null;
    Integer DmyInt = IS_SET;

    // calcola intervallo suddivisione grafico, espresso in minuti
    boolean f1 = false;
    int secData = 0;
    if (dateType.startsWith("H*")) {
      // hour fix
      secData = U.cint(dateType.substring(2)) * 60;
      f1 = true;
    }
    // per ogni chiamata estrai data e l'agente
    for (int i = 0; i < ltCalls.numRows(); i++) {
      agent = ltCalls.getS(i, 6);
      // estrai data
      if (f1) {
        dt_key = getDataDaTstUnixConIntervallo(ltCalls.getI(i, 9), secData);
      } else
        dt_key = getDataDaTstUnix(ltCalls.getI(i, 9), dateType);
      // ricava o crea l'insieme degli agenti di quella data
      if (hmRis.containsKey(dt_key))
        hm = (HashMap) hmRis.get(dt_key);
      else {
        hm = new HashMap();
        hmRis.put(dt_key, hm);
      }
      // ora su quell'hashmap verifica se esiste l'agente. Se non esiste, lo aggiunge.
      if (!hm.containsKey(agent)) {
        hm.put(agent, DmyInt);
      }

    }
    // costruisce tabella finale
    LTable lres = new LTable();
    for (Iterator iterator = hmRis.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry grub = (Map.Entry) iterator.next();
      dt_key = (String) grub.getKey();
      hm = (HashMap) grub.getValue();
      int riga = lres.numRows();
      lres.putS(riga, 0, dt_key);
      lres.putI(riga, 1, hm.size());
    }
    // ordina per data
    lres.sort(0, true);
    return lres;
  }

  /**
   * Per ogni periodo: risposte, non risposte, totale e numero di chiamate
   * entro ogni soglia SLA (a passi di SLatomin fino a SLtomax).
   *
   * @param ltCalls
   * @param ltAgents
   * @param dateType
   * @param SLatomin
   * @param SLtomax
   * @return
   */
  public static LTable creaGraficoInclusiveSLA(LTable ltCalls, LTable ltAgents,
                                               String dateType, int SLatomin, int SLtomax) {
    HashMap hmRis = new HashMap();
    // hashmap aggiuntivo per le risposte
    HashMap hmRis_Ok = new HashMap();
    ArrayList al;
    String stKeyData = "";
    boolean f1 = false;
    int secData = 0;
    if (dateType.startsWith("H*")) {
      // hour fix
      secData = U.cint(dateType.substring(2)) * 60;
      f1 = true;
    }
    // chiamate risposte
    for (int i = 0; i < ltCalls.numRows(); i++) {
      if (f1) {
        stKeyData = getDataDaTstUnixConIntervallo(ltCalls.getI(i, 9), secData);
      } else
        stKeyData = getDataDaTstUnix(ltCalls.getI(i, 9), dateType);
      if (hmRis.containsKey(stKeyData)) {
        al = (ArrayList) hmRis.get(stKeyData);
      } else {
        al = new ArrayList();
        hmRis.put(stKeyData, al);
      }

      al.add(new Integer(ltCalls.getI(i, 3)));
      int quante = 0;
      if (hmRis_Ok.containsKey(stKeyData)) {
        quante = ((Integer) hmRis_Ok.get(stKeyData)).intValue();
      }
      hmRis_Ok.put(stKeyData, new Integer(quante + 1));

    }

    // chiamate non risposte
    for (int i = 0; i < ltAgents.numRows(); i++) {
      if (f1) {
        stKeyData = getDataDaTstUnixConIntervallo(ltAgents.getI(i, 7), secData);
      } else
        stKeyData = getDataDaTstUnix(ltAgents.getI(i, 7), dateType);
      if (hmRis.containsKey(stKeyData)) {
        al = (ArrayList) hmRis.get(stKeyData);
      } else {
        al = new ArrayList();
        hmRis.put(stKeyData, al);
      }

      al.add(new Integer(ltAgents.getI(i, 5)));
    }

    LTable lres = new LTable();
    for (Iterator iterator = hmRis.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry grub = (Map.Entry) iterator.next();
      stKeyData = (String) grub.getKey();
      al = (ArrayList) grub.getValue();
      // getHowmany stops at the first value above the threshold, so the list must be sorted first.
      Collections.sort(al);
      int risposte = 0;
      if (hmRis_Ok.containsKey(stKeyData)) {
        risposte = ((Integer) hmRis_Ok.get(stKeyData)).intValue();
      }
      int riga = lres.numRows();
      lres.putS(riga, 0, stKeyData);
      lres.putI(riga, 1, risposte);
      // Not answered is everything collected minus the answered calls. The KO wait times are added
      // to the same list, so the SLA counts include both.
      lres.putI(riga, 2, al.size() - risposte);
      lres.putI(riga, 3, al.size());
      // una colonna per ogni soglia SLA
      for (int k = 0; (k + 1) * SLatomin <= SLtomax; k++) {
        lres.putI(riga, 4 + k, getHowmany(al, (k + 1) * SLatomin));
      }
    }
    lres.sort(0, true);
    return lres;
  }

  /**
   * Conta quanti elementi della lista ordinata sono minori o uguali a isec
   */
  private static int getHowmany(ArrayList al, int isec) {
    Integer elap;
    int riga = al.size();
    for (int i = 0; i < al.size(); i++) {
      elap = (Integer) al.get(i);
      // Returns the index of the first value above isec, which in a sorted list is the count of
      // values at or below it. If none is above, all are counted.
      if (elap.intValue() > isec) {
        riga = i;
        break;
      }
    }
    return riga;
  }

  /**
   * controlla se la coda è di tipo inbound o outbound
   *
   * @param coda
   * @param hm
   * @return
   */
  public static boolean isInbound(String coda, HashMap hm) {
    if (hm.containsKey(coda)) {
      // Queues missing from the map count as inbound. determinaCodeOutbound only stores outbound
      // queues, so it can serve as this map.
      return "inbound".equals((String) hm.get(coda));
    } else
      return true;
  }

  /**
   * Restituisce una hashmap con le code di tipo outbound.
   *
   * @param ltCoeffs
   * @return
   */
  public static HashMap determinaCodeOutbound(LTable ltCoeffs) {
    HashMap hm = new HashMap();
    for (int i = 0; i < ltCoeffs.numRows(); i++) {
      String sa = ltCoeffs.getS(i, 1);
      if (ltCoeffs.getS(i, 4).equalsIgnoreCase("outbound")) {
        hm.put(sa, "outbound");
      }
    }
    return hm;
  }

  /**
   * Aggrega i parametri di traffico per periodo secondo la scala indicata
   *
   * @param lrpgCalls
   * @param scala     etichetta, definisce la scala
   * @return
   */
  public static LTable getTrafficAnalysisAggregate(LTable lrpgCalls, String scala) {
    HashMap hmRis = new HashMap();

    ArrayList al;
    String stKeyData = "";
    boolean f1 = false;
    int secData = 0;
    if (scala.startsWith("H*")) {
      // hour fix
      secData = U.cint(scala.substring(2)) * 60;
      f1 = true;
    }
    for (int i = 0; i < lrpgCalls.numRows(); i++) {
      if (f1) {
        stKeyData = getDataDaTstUnixConIntervallo(lrpgCalls.getI(i, 0), secData);
      } else
        stKeyData = getDataDaTstUnix(lrpgCalls.getI(i, 0), scala);
      if (hmRis.containsKey(stKeyData)) {
        al = (ArrayList) hmRis.get(stKeyData);
      } else {
        al = new ArrayList();
        hmRis.put(stKeyData, al);
      }
      al.add(new Integer(i));
    }

    // costruisce tabella finale
    LTable lres = new LTable();
    for (Iterator iterator = hmRis.keySet().iterator(); iterator.hasNext();) {
      stKeyData = (String) iterator.next();
      // righe di lrpgCalls che ricadono in questo periodo
      al = (ArrayList) hmRis.get(stKeyData);
      int riga = lres.numRows();
      lres.putS(riga, 0, stKeyData);

      lres.putI(riga, 1, sumVals(lrpgCalls, al, 1));
      lres.putI(riga, 2, sumVals(lrpgCalls, al, 2));
      lres.putI(riga, 3, maxVals(lrpgCalls, al, 3));
      lres.putI(riga, 4, maxVals(lrpgCalls, al, 4));
      lres.putI(riga, 5, sumVals(lrpgCalls, al, 5));
      lres.putI(riga, 6, sumVals(lrpgCalls, al, 6));
      lres.putI(riga, 7, sumVals(lrpgCalls, al, 7));
      lres.putI(riga, 8, sumVals(lrpgCalls, al, 8));
      lres.putI(riga, 9, maxVals(lrpgCalls, al, 9));
      lres.putI(riga, 10, maxVals(lrpgCalls, al, 10));

      lres.putI(riga, 11, sumVals(lrpgCalls, al, 11));
      lres.putI(riga, 12, sumVals(lrpgCalls, al, 12));
      // KO INBOUND
      lres.putI(riga, 13, sumVals(lrpgCalls, al, 13));
      lres.putI(riga, 14, sumVals(lrpgCalls, al, 14));
      lres.putI(riga, 15, maxVals(lrpgCalls, al, 15));
      lres.putI(riga, 16, sumVals(lrpgCalls, al, 16));
      // KO OUTBOUND
      lres.putI(riga, 17, sumVals(lrpgCalls, al, 17));
      lres.putI(riga, 18, sumVals(lrpgCalls, al, 18));
      lres.putI(riga, 19, maxVals(lrpgCalls, al, 19));
      lres.putI(riga, 20, sumVals(lrpgCalls, al, 20));

      // sessioni: durata, somma, min, max
      lres.putI(riga, 21, sumVals(lrpgCalls, al, 21));
      lres.putI(riga, 22, sumVals(lrpgCalls, al, 22));
      lres.putI(riga, 23, minVals(lrpgCalls, al, 23));
      lres.putI(riga, 24, maxVals(lrpgCalls, al, 24));
    }
    return lres;
  }

  /**
   *
   * @param lrpgCalls
   * @param al
   * @param icolonna
   * @return
   */
  private static int sumVals(LTable lrpgCalls, ArrayList al, int icolonna) {
    int tot = 0;
    int yi;
    Integer kp = null;
    for (Iterator iterator = al.iterator(); iterator.hasNext();) {
      kp = (Integer) iterator.next();
      yi = kp.intValue();
      tot = tot + lrpgCalls.getI(yi, icolonna);
    }
    return tot;
  }

  /**
   *
   * @param lrpgCalls
   * @param al
   * @param icolonna
   * @return
   */
  private static int maxVals(LTable lrpgCalls, ArrayList al, int icolonna) {
    int tot = 0;
    int yi;
    for (Iterator iterator = al.iterator(); iterator.hasNext();) {
      yi = ((Integer) iterator.next()).intValue();
      int kk = lrpgCalls.getI(yi, icolonna);
      if (kk > tot) tot = kk;
    }
    return tot;
  }

  /**
   *
   * @param lrpgCalls
   * @param al
   * @param icolonna
   * @return
   */
  private static int minVals(LTable lrpgCalls, ArrayList al, int icolonna) {
    int tot = Integer.MAX_VALUE;
    int yi;
    for (Iterator iterator = al.iterator(); iterator.hasNext();) {
      yi = ((Integer) iterator.next()).intValue();
      int kk = lrpgCalls.getI(yi, icolonna);
      if (kk < tot) tot = kk;
    }
    // An empty group gives 0 instead of MAX_VALUE.
    if (tot == Integer.MAX_VALUE) tot = 0;
    return tot;
  }

  /**
   * Calcola i parametri di traffico per ogni periodo da tstart a tend a passi di step.
   *
   * @param tstart
   * @param tend
   * @param step
   * @param lrCalls
   * @param lrCallsOK
   * @param lrCallsKO
   * @param hmInbIndexer
   * @param SL_CALLS
   * @param SL_KOSAB
   */
  public static LTable getTrafficAnalysisByPeriod(int tstart, int tend,
                                                 int step,
                                                 LTable lrCalls,
                                                 LTable lrCallsOK,
                                                 LTable lrCallsKO,
                                                 HashMap hmInbIndexer,
                                                 int SL_CALLS,
                                                 int SL_KOSAB) {
    int riga_out = 0;
    TrafficAnalysis_IO_fromOK sooe1 = null;
    TrafficAnalysis_IO_fromKO sooe2 = null;
    LTable lrRis = new LTable();
    SessionIntegrator si = new SessionIntegrator();
    // Columns 1 and 2 of lrCalls are handed to SessionIntegrator, which must be computed before
    // getResults is asked per period.
    si.load(lrCalls, 1, 2);
    si.compute();

    RangeFilter rfOK = new RangeFilter(lrCallsOK, 9);
    RangeFilter rfKO = new RangeFilter(lrCallsKO, 7);

    int yt = tstart;
    // Periods are half-open [yt, yt+step). The last period may run past tend. step must be
    // positive, or the loop never ends.
    while (yt < tend) {
      sooe1 = getCallStatsOK(yt, step, lrCallsOK, rfOK,
          hmInbIndexer,
          SL_CALLS);
      sooe2 = getCallStatsKO(yt, step, lrCallsKO, rfKO,
          hmInbIndexer,
          SL_KOSAB);
      SessionIntegrator.SIResult sires = si.getResults(yt, step);
      riga_out = lrRis.numRows();
      lrRis.putI(riga_out, 0, yt);
      lrRis.putI(riga_out, 1, sooe1.callsIn.numCalls);
      lrRis.putI(riga_out, 2, sooe1.callsIn.numAnsweredWithinSL);
      lrRis.putI(riga_out, 3, sooe1.callsIn.maxWait);
      lrRis.putI(riga_out, 4, sooe1.callsIn.maxDuration);
      lrRis.putI(riga_out, 5, sooe1.callsIn.totWaitSec);
      lrRis.putI(riga_out, 6, sooe1.callsIn.totTalkSec);
      lrRis.putI(riga_out, 7, sooe1.callsOut.numCalls);
      lrRis.putI(riga_out, 8, sooe1.callsOut.numAnsweredWithinSL);
      lrRis.putI(riga_out, 9, sooe1.callsOut.maxWait);
      lrRis.putI(riga_out, 10, sooe1.callsOut.maxDuration);
      lrRis.putI(riga_out, 11, sooe1.callsOut.totWaitSec);
      lrRis.putI(riga_out, 12, sooe1.callsOut.totTalkSec);
      lrRis.putI(riga_out, 13, sooe2.callsIn.numCallsUn);
      lrRis.putI(riga_out, 14, sooe2.callsIn.numShort);
      lrRis.putI(riga_out, 15, sooe2.callsIn.maxWait);
      lrRis.putI(riga_out, 16, sooe2.callsIn.totWaitSec);
      lrRis.putI(riga_out, 17, sooe2.callsOut.numCallsUn);
      lrRis.putI(riga_out, 18, sooe2.callsOut.numShort);
      lrRis.putI(riga_out, 19, sooe2.callsOut.maxWait);
      lrRis.putI(riga_out, 20, sooe2.callsOut.totWaitSec);
      // sessioni
      lrRis.putI(riga_out, 21, sires.getDurata());
      lrRis.putI(riga_out, 22, sires.getSum());
      lrRis.putI(riga_out, 23, sires.getMin());
      lrRis.putI(riga_out, 24, sires.getMax());
      // aggiorna tempo
      yt += step;
    }
    return lrRis;
  }


  private static class TrafficAnalysis_IO_fromOK {

    TrafficAnalysis_stuffFromOK callsIn = null;
    TrafficAnalysis_stuffFromOK callsOut = null;

  }

  private static class TrafficAnalysis_stuffFromOK {

    int numCalls = 0;
    int totWaitSec = 0;
    int totTalkSec = 0;
    int maxWait = 0;
    int maxDuration = 0;
    int numAnsweredWithinSL = 0;

  }


  /**
   * Legge la tabella risposte nel periodo, e calcola le statistiche entranti e uscenti.
   * @param tstart
   * @param step
   * @param lrCallsOK
   * @param rfOK
   * @param hmInbIndexer
   * @param SL_CALLS
   * @return 
   */
  private static TrafficAnalysis_IO_fromOK getCallStatsOK(int tstart, int step,
                                                          LTable lrCallsOK, RangeFilter rfOK,
                                                          HashMap hmInbIndexer, int SL_CALLS) {
    int tend = tstart + step; // il time frame
    TrafficAnalysis_IO_fromOK sooe = new TrafficAnalysis_IO_fromOK();
    TrafficAnalysis_stuffFromOK sooe1 = new TrafficAnalysis_stuffFromOK();
    TrafficAnalysis_stuffFromOK sooe2 = new TrafficAnalysis_stuffFromOK();

    int g;
    // findRows resets the filter to the rows whose time falls in this frame. The filters are
    // shared across periods, so calls must not interleave.
    for ( rfOK.findRows(tstart,tend) ; rfOK.hasNext(); ) {
      g = rfOK.nextRowValue();
      if (isInbound(lrCallsOK.getS(g, 8), hmInbIndexer)) {
        updateTrafficAnalysisOK(sooe1, lrCallsOK, g, SL_CALLS);
      } else {
        updateTrafficAnalysisOK(sooe2, lrCallsOK, g, SL_CALLS);
      }
    }

    // ritorna oggetto
    sooe.callsIn = sooe1;
    sooe.callsOut = sooe2;
    return sooe;
  }

  private static void updateTrafficAnalysisOK(TrafficAnalysis_stuffFromOK stuff, LTable lrCallsOK,
                                              int g, int SL_CALLS) {
    int wait = lrCallsOK.getI(g, 3);
    int talk = lrCallsOK.getI(g, 4);
    // numero chiamate
    stuff.numCalls++;
    stuff.totWaitSec += wait;
    stuff.totTalkSec += talk;
    if (wait > stuff.maxWait) stuff.maxWait = wait;
    if (talk > stuff.maxDuration) stuff.maxDuration = talk;
    // Answered within SL includes waits equal to the threshold.
    if (wait <= SL_CALLS) stuff.numAnsweredWithinSL++;
  }

  private static class TrafficAnalysis_IO_fromKO {

    TrafficAnalysis_stuffFromKO callsIn = null;
    TrafficAnalysis_stuffFromKO callsOut = null;

  }

  private static class TrafficAnalysis_stuffFromKO {

    int numCallsUn = 0;
    int numShort = 0;
    int maxWait = 0;
    int totWaitSec = 0;

  }

  /**
   *
   * @param tstart
   * @param step
   * @param lrCallsKO
   * @param rfKO
   * @param hmInbIndexer
   * @param SL_KO_CALLS
   * @return
   */
  private static TrafficAnalysis_IO_fromKO getCallStatsKO(int tstart, int step,
                                                          LTable lrCallsKO, RangeFilter rfKO,
                                                          HashMap hmInbIndexer, int SL_KO_CALLS) {
    int tend = tstart + step; // il time frame
    TrafficAnalysis_IO_fromKO sooe = new TrafficAnalysis_IO_fromKO();
    TrafficAnalysis_stuffFromKO sooe1 = new TrafficAnalysis_stuffFromKO();
    TrafficAnalysis_stuffFromKO sooe2 = new TrafficAnalysis_stuffFromKO();

    for ( rfKO.findRows(tstart,tend) ; rfKO.hasNext(); ) {
      int g = rfKO.nextRowValue();
      if (isInbound(lrCallsKO.getS(g, 6), hmInbIndexer)) {
        updateTrafficAnalysisKO(sooe1, lrCallsKO, g, SL_KO_CALLS);
      } else {
        updateTrafficAnalysisKO(sooe2, lrCallsKO, g, SL_KO_CALLS);
      }
    }

    // ritorna tabella
    sooe.callsIn = sooe1;
    sooe.callsOut = sooe2;

    return sooe;
  }

  private static void updateTrafficAnalysisKO(TrafficAnalysis_stuffFromKO stuff, LTable lrCallsKO,
                                              int g, int SL_KO_CALLS) {
    int wait = lrCallsKO.getI(g, 5);
    stuff.numCallsUn++;
    stuff.totWaitSec += wait;
    if (wait > stuff.maxWait) stuff.maxWait = wait;
    // chiamate perse con attesa sotto la soglia
    if (wait < SL_KO_CALLS) stuff.numShort++;
  }


}
