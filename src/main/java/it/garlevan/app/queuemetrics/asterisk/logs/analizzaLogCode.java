/*
 * Holds only named int constants, with no state or methods: one set of event codes and, per the
 * comments, groups of slot positions for the storage vectors of answered calls, lost calls,
 * agents, live agents, real-time calls, agent callbacks, call information and agent attempt
 * counts. Each group numbers its slots from 0 with no gaps, so the group's highest constant plus
 * one is the vector length it needs. The fields are static final ints with constant initializers,
 * so they are compile-time constants that Java copies into every class that uses them, and a
 * changed value only takes effect in those classes once they are recompiled.
 */
package it.garlevan.app.queuemetrics.asterisk.logs;

/**
 * The groups differ in size and order, so an index only means something for the vector kind its
 * prefix names: CALLOK_queue is 8 while CALLKO_queue is 6, and mixing them reads the wrong slot
 * without any error.
 */
public class analizzaLogCode {

   // Righe di log che accettiamo
   public static final int EVENTI_callok=   0;
   /**
    * The four event codes run 0 to 3 with distinct values, so they can be compared with == or used
    * as switch labels; a new code needs a value not already taken here.
    */
   public static final int EVENTI_callko=   1;
   public static final int EVENTI_agLogon=  2; 
   public static final int EVENTI_agLogoff= 3;
   
   // Indici nel vettore di memorizzazione callOK
    public static final int CALLOK_callid = 0;
    /**
     * The answered-call group has 34 slots, CALLOK_callid at 0 through CALLOK_events at 33; here
     * stints comes before events, at 32 and 33.
     */
    public static final int CALLOK_from = 1;
    public static final int CALLOK_tstEnd = 2;
    public static final int CALLOK_waitLen = 3;
    public static final int CALLOK_callLen = 4;
    public static final int CALLOK_reason = 5;
    public static final int CALLOK_agent = 6;
    public static final int CALLOK_transfer = 7;
    public static final int CALLOK_queue = 8;
    public static final int CALLOK_tstEnter = 9;
    public static final int CALLOK_attempts = 10;
    public static final int CALLOK_url = 11;
    public static final int CALLOK_stcode = 12;
    public static final int CALLOK_serverId = 13;
    public static final int CALLOK_nStints = 14;
    public static final int CALLOK_oPos = 15;
    public static final int CALLOK_dnis = 16;
    public static final int CALLOK_ivr = 17;
    public static final int CALLOK_lastAtt = 18;
    public static final int CALLOK_haveAtt = 19;
    public static final int CALLOK_attAA = 20;
    public static final int CALLOK_bridged = 21;
    public static final int CALLOK_mohEvts = 22;
    public static final int CALLOK_mohDur = 23;
    public static final int CALLOK_ivrWait = 24;
    public static final int CALLOK_tstStart = 25;
    public static final int CALLOK_ivrTime = 26;
    public static final int CALLOK_outbound = 27;
    public static final int CALLOK_tag = 28;
    public static final int CALLOK_nVars = 29;
    public static final int CALLOK_nFtrs = 30;
    public static final int CALLOK_nSkills = 31;
    public static final int CALLOK_stints = 32;
    public static final int CALLOK_events = 33;

    // Indici nel vettore di memorizzazione callKO
    public static final int CALLKO_callid = 0;
    /**
     * The lost-call group has 31 slots, 0 to 30, and unlike the answered-call group events (29)
     * comes before stints (30). Code that handles both vector kinds must use each group's own
     * constants rather than one shared offset.
     */
    public static final int CALLKO_from = 1;
    public static final int CALLKO_tstEnd = 2;
    public static final int CALLKO_reason = 3;
    public static final int CALLKO_quePos = 4;
    public static final int CALLKO_waitLen = 5;
    public static final int CALLKO_queue = 6;
    public static final int CALLKO_tstEnter = 7;
    public static final int CALLKO_attempts = 8;
    public static final int CALLKO_url = 9;
    public static final int CALLKO_stcode = 10;
    public static final int CALLKO_keyPress = 11;
    public static final int CALLKO_serverId = 12;
    public static final int CALLKO_nStints = 13;
    public static final int CALLKO_oPos = 14;
    public static final int CALLKO_dnis = 15;
    public static final int CALLKO_ivr = 16;
    public static final int CALLKO_agentOut = 17;
    public static final int CALLKO_lastAtt = 18;
    public static final int CALLKO_haveAtt = 19;
    public static final int CALLKO_attAA = 20;
    public static final int CALLKO_ivrWait = 21;
    public static final int CALLKO_tstStart = 22;
    public static final int CALLKO_ivrTime = 23;
    public static final int CALLKO_outbound = 24;
    public static final int CALLKO_tag = 25;
    public static final int CALLKO_nVars = 26;
    public static final int CALLKO_nFtrs = 27;
    public static final int CALLKO_nSkills = 28;
    public static final int CALLKO_events = 29;
    public static final int CALLKO_stints = 30;
    
    
    // Indici nel vettore degli agenti
    public static final int AGENTS_name = 0;
    /**
     * The agents group has 11 slots, AGENTS_name at 0 through AGENTS_serverId at 10.
     */
    public static final int AGENTS_oraInizio = 1;
    public static final int AGENTS_oraFine = 2;
    public static final int AGENTS_presence = 3;
    public static final int AGENTS_extension = 4;
    public static final int AGENTS_reasonOff = 5;
    public static final int AGENTS_pausetime = 6;
    public static final int AGENTS_pausesess = 7;
    public static final int AGENTS_lastPauCode = 8;
    public static final int AGENTS_obPauseList = 9;
    public static final int AGENTS_serverId = 10;
    
    /**
     * The live-agent group has 18 slots, 0 to 17. LIVEAGENT_serverId has the same value, 10, as
     * AGENTS_serverId, but the two constants index different vectors, so the shared value is no
     * link between them.
     */
    public static final int LIVEAGENT_oraIngresso = 0;
    public static final int LIVEAGENT_oraInizio = 1;
    public static final int LIVEAGENT_oraFine = 2;
    public static final int LIVEAGENT_callerId = 3;
    public static final int LIVEAGENT_queue = 4;
    public static final int LIVEAGENT_url = 5;
    public static final int LIVEAGENT_status = 6;
    public static final int LIVEAGENT_transfer = 7;
    public static final int LIVEAGENT_stcode = 8;
    public static final int LIVEAGENT_astCallId = 9;
    public static final int LIVEAGENT_serverId = 10;
    public static final int LIVEAGENT_dnis = 11;
    public static final int LIVEAGENT_ivr = 12;
    public static final int LIVEAGENT_oPos = 13;
    public static final int LIVEAGENT_attempts = 14;
    public static final int LIVEAGENT_outbound = 15;
    public static final int LIVEAGENT_tag = 16;
    public static final int LIVEAGENT_events = 17;
    
    
    /**
     * The real-time group has 31 slots, 0 to 30, the same count as the lost-call group but in a
     * different order; for example REALTIME_queue is 0 where CALLKO_queue is 6.
     */
    public static final int REALTIME_queue = 0;
    public static final int REALTIME_callId = 1;
    public static final int REALTIME_entered = 2;
    public static final int REALTIME_answered = 3;
    public static final int REALTIME_status = 4;
    public static final int REALTIME_agent = 5;
    public static final int REALTIME_caller = 6;
    public static final int REALTIME_attm_term = 7;
    public static final int REALTIME_attm_time = 8;
    public static final int REALTIME_attempts = 9;
    public static final int REALTIME_url = 10;
    public static final int REALTIME_stcode = 11;
    public static final int REALTIME_serverId = 12;
    public static final int REALTIME_lastAtt = 13;
    public static final int REALTIME_haveAtt = 14;
    public static final int REALTIME_attAA = 15;
    public static final int REALTIME_bridged = 16;
    public static final int REALTIME_mohEvts = 17;
    public static final int REALTIME_mohDur = 18;
    public static final int REALTIME_mohSince = 19;
    public static final int REALTIME_dnis = 20;
    public static final int REALTIME_oPos = 21;
    public static final int REALTIME_ivr = 22;
    public static final int REALTIME_tstStart = 23;
    public static final int REALTIME_ivrTime = 24;
    public static final int REALTIME_tag = 25;
    public static final int REALTIME_nVars = 26;
    public static final int REALTIME_nFtrs = 27;
    public static final int REALTIME_outbound = 28;
    public static final int REALTIME_nSkills = 29;
    public static final int REALTIME_events = 30;
    
    /**
     * The agent-callback group has 15 slots, AGENTCALLBACK_queue at 0 through
     * AGENTCALLBACK_lastColumn at 14.
     */
    public static final int AGENTCALLBACK_queue = 0;
    public static final int AGENTCALLBACK_agent = 1;
    public static final int AGENTCALLBACK_logon = 2;
    public static final int AGENTCALLBACK_extension = 3;
    public static final int AGENTCALLBACK_onPause = 4;
    public static final int AGENTCALLBACK_curPauseCode = 5;
    public static final int AGENTCALLBACK_curPauseTst = 6;
    public static final int AGENTCALLBACK_pausedFor = 7;
    public static final int AGENTCALLBACK_pausetime = 8;
    public static final int AGENTCALLBACK_pausesess = 9;
    public static final int AGENTCALLBACK_obPauseList = 10;
    public static final int AGENTCALLBACK_serverId = 11;
    public static final int AGENTCALLBACK_lstCallTst = 12;
    public static final int AGENTCALLBACK_lstCallQueue = 13;
    /**
     * Equals the highest index of its group, so a vector sized lastColumn + 1, that is 15, holds
     * every column. A column added with a higher index would no longer be covered by that size, so
     * lastColumn has to move with it.
     */
    public static final int AGENTCALLBACK_lastColumn = 14;
    
    // informazione su tutte le chiamate.
    public static final int INFOREC_callid = 0;
    /**
     * The call-information group has 13 slots, INFOREC_callid at 0 through INFOREC_events at 12;
     * its queue slot is 8, the same value as CALLOK_queue but in a different vector.
     */
    public static final int INFOREC_from = 1;
    public static final int INFOREC_serverId = 2;
    public static final int INFOREC_dnis = 3;
    public static final int INFOREC_tstStart = 4;
    public static final int INFOREC_ivr = 5;
    public static final int INFOREC_ivrTime = 6;
    public static final int INFOREC_goal = 7;
    public static final int INFOREC_queue = 8;
    public static final int INFOREC_tag = 9;
    public static final int INFOREC_nVars = 10;
    public static final int INFOREC_nFtrs = 11;
    public static final int INFOREC_events = 12;

     // Marcatore di tutte le code
    public static final String PAUSE_ALL_QUEUES = "ALL";
    
    /**
     * The attempt-count group has 8 slots, 0 to 7. The trailing comments give the value type of
     * each slot: String for coda and agente, int for the counters that follow.
     */
    public static final int AGATT_coda = 0; // String
    public static final int AGATT_agente = 1; // String
    public static final int AGATT_ok_num = 2; // int
    public static final int AGATT_ok_sec = 3; // int
    public static final int AGATT_ko_num = 4; // int
    public static final int AGATT_ko_sec = 5; // int   
    public static final int AGATT_ko_zero_num = 6; // int   
    /**
     * As the highest index in its group, ko_total_num at 7 sets the size at 8 elements; a new
     * counter would go at 8 and enlarge every vector of this kind.
     */
    public static final int AGATT_ko_total_num = 7; // int   
    
}// analizzaLogCode
