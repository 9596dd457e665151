/*
 * Reads and writes per-run agent and queue metrics in the agaw_runs and agaw_dati tables over one
 * shared connection, building every statement as a string through the SQL helper. On the writing
 * side a run moves from querying to inserting to complete. createRun_StatusQuerying must be called
 * first, because it stores the new run id and the quoted queue name in fields that
 * updateRun_StatusInserting, updateRun_StatusComplete and closeRunsCreatedByAPreviousExecution
 * later read. Queue totals go into the run row itself through insertMetricsPerQueue, while
 * insertMetricsPerAgent adds one agaw_dati row per agent, with each metric stored next to its
 * alarm. On the reading side, setAgent and the queue list drive fetchDataForAllQueues,
 * fetchDataForQ or fastLoadAllDataForAgent. These flatten complete runs into ltRes, one row per
 * queue, with columns addressed by the AD_ constants.
 */
package it.garlevan.app.queuemetrics.agaw.BO;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;

/**
    This business object knows how to insert the metrics in the database
 */

public class AgentReader {

    Connection conn = null;
    /**
     * Agent name used in the D.agente filter of every read query; it is stored raw and passed
     * through SQL.quoteString at each use.
     */
    String agent = "";
    /**
     * Queue codes to read, kept free of duplicates by addQueue; fetchDataForAllQueues walks it in
     * insertion order.
     */
    ArrayList arQueues = new ArrayList();
    /**
     * Result grid with one row per queue and columns indexed by the AD_ constants;
     * fetchDataForAllQueues replaces it, while fastLoadAllDataForAgent only appends to it.
     */
    LTable ltRes = new LTable();
    /**
     * Every run id created by this instance, stored already wrapped in quotes (for example " '42'
     * "), so closeRunsCreatedByAPreviousExecution can join them straight into a NOT IN list.
     */
    ArrayList arRunCreati = new ArrayList();
    /**
     * Id of the run last created by createRun_StatusQuerying. It is -1 if that insert hit an
     * OptiLockException and 0 before any run is created. Both updateRun methods act on it.
     */
    int runId = 0;
    /**
     * Queue of the current run, stored already passed through SQL.quoteString, so later statements
     * concatenate it without quoting it again.
     */
    String stQueueBeingLoaded = "";

    public static final String STATUS_QUERYING = "Q";
    public static final String STATUS_INSERTING = "I";
    public static final String STATUS_COMPLETE = "C";
    public static final String STATUS_OBSOLETE = "O";

    // Colonne della tabella dei risultati
    public static final int AD_queue = 0;
    public static final int AD_agent = 1;
    public static final int AD_status = 2;
    public static final int AD_pcode = 3;
    public static final int AD_lst_log = 4;
    /**
     * From here on, each metric index is followed by its _A alarm index; AD_q_ values come from
     * agaw_runs at queue level, and AD_a_ values come from agaw_dati for this agent.
     */
    public static final int AD_q_nwait = 5;
    public static final int AD_q_nwait_A = 6;
    public static final int AD_q_max_wait = 7;
    public static final int AD_q_max_wait_A = 8;
    public static final int AD_q_acl = 9;
    public static final int AD_q_acl_A = 10;
    public static final int AD_q_sph = 11;
    public static final int AD_q_sph_A = 12;
    public static final int AD_q_cph = 13;
    public static final int AD_q_cph_A = 14;
    public static final int AD_q_qcph = 15;
    public static final int AD_q_qcph_A = 16;
    public static final int AD_q_qconv_p = 17;
    public static final int AD_q_qconv_p_A = 18;
    public static final int AD_q_conv_p = 19;
    public static final int AD_q_conv_p_A = 20;
    public static final int AD_q_wrap = 21;
    public static final int AD_q_wrap_A = 22;
    public static final int AD_q_avgwait = 23;
    public static final int AD_q_avgwait_A = 24;
    public static final int AD_a_acl = 25;
    public static final int AD_a_acl_A = 26;
    public static final int AD_a_sph = 27;
    public static final int AD_a_sph_A = 28;
    public static final int AD_a_cph = 29;
    public static final int AD_a_cph_A = 30;
    public static final int AD_a_qcph = 31;
    public static final int AD_a_qcph_A = 32;
    public static final int AD_a_ncalls = 33;
    public static final int AD_a_ncalls_A = 34;
    public static final int AD_a_qconv_p = 35;
    public static final int AD_a_qconv_p_A = 36;
    public static final int AD_a_conv_p = 37;
    public static final int AD_a_conv_p_A = 38;
    public static final int AD_a_wrap = 39;
    public static final int AD_a_wrap_A = 40;
    /**
     * Queue info from code_possibili; both read queries fill the sph_cph slot from a literal empty
     * column, so it is always an empty string.
     */
    public static final int AD_qi_fullname = 41;
    public static final int AD_qi_sph_cph = 42;
    public static final int AD_qi_chatgroup = 43;

    /**
     * The connection is only kept here, neither opened nor closed; every method runs its
     * statements on it.
     */
    public AgentReader( Connection conn ) {
        this.conn = conn;
    }

    public void setAgent( String stAgent ) {
        this.agent = stAgent;
    }

    /**
     * ArrayList.contains compares with String.equals, so codes that differ in case or spacing
     * count as different queues.
     */
    public void addQueue( String stQueue ) {
        // aggiunge la coda solo se non e' gia' presente
        if ( ! arQueues.contains( stQueue ) ) {
            arQueues.add( stQueue );
        }
    }

    /**
     * Returns the live table, not a copy; a later fetchDataForAllQueues swaps in a new table, but
     * fastLoadAllDataForAgent appends to the one already returned.
     */
    public LTable getResults() {
        return ltRes;
    }

    public int getCurrentRunId() {
        return runId;
    }



    /**
       Fetch data for agent
     */
    public void fetchDataForAllQueues() throws TechException {
        // A fresh table on each call keeps rows from an earlier fetch out; each fetchDataForQ call
        // then adds exactly one row, so rows follow the arQueues order.
        ltRes = new LTable();
        for ( int q=0; q<arQueues.size(); q++ ) {
            fetchDataForQ( (String) arQueues.get( q ) );
        }
    }

    /**
       Fetch data for agent
     */
    public void fetchDataForQ( String stQueue ) throws TechException {
        // Picks the run whose id is the highest complete id_run of the queue, as returned by
        // fetchIdAttivoPerCoda, and this agent's agaw_dati row in it. The select order fixes the
        // numeric positions read below, so adding or moving a column shifts every getS index after
        // it.
        String stSQL = " SELECT R.q_n_wait, R.q_max_wait_sec, R.q_acl, R.q_sph, R.q_cph, " +

                        //Colonne dati
                        "        D.acl, D.acl_alarm, D.sph, D.sph_alarm, D.cph, D.cph_alarm, " +
                        "        D.n_calls, D.n_calls_alarm, D.logon_status, D.last_logon, D.logon_pcode, " +

                        //Colonne per alarms
                        "        R.q_n_wait_alarm, R.q_max_wait_sec_alarm, R.q_acl_alarm, R.q_sph_alarm, R.q_cph_alarm, " +
                        "        C.nome_coda, '' AS sph_cph_switch, C.chat_group, D.qcph, D.qcph_alarm, R.q_qcph, R.q_qcph_alarm, " +

                        "        R.q_qconv_p, R.q_qconv_p_alarm, R.q_conv_p, R.q_conv_p_alarm, " +
                        "        R.q_wrap, R.q_wrap_alarm, R.q_avgwait, R.q_avgwait_alarm, " +

                        "        D.qconv_p, D.qconv_p_alarm, D.conv_p, D.conv_p_alarm, " +
                        "        D.wrap, D.wrap_alarm " +

                        "   FROM agaw_runs as R, agaw_dati as D, code_possibili AS C " +
                        "  WHERE R.id_run = D.id_run " +
                        "    AND R.queue = C.composizione_coda " +
                        "    AND R.id_run = '" + fetchIdAttivoPerCoda( stQueue ) + "' " +
                        "    AND D.agente='" + SQL.quoteString(  agent )+ "' ";
        LTable lt = SQL.selectLt( conn, stSQL );
        // Every outcome adds exactly one row for the queue: NONE when the agent has no data in
        // that run, MULTIPLE when more than one row matches. Only a single match fills the metric
        // columns; for NONE and MULTIPLE they stay unset.
        if ( lt.numRows() == 0 ) {
            addQHeader( stQueue, agent, "NONE" );
        } else if ( lt.numRows() >1 ) {
            addQHeader( stQueue, agent, "MULTIPLE" );
        } else {

            // Position 13 is logon_status, so the agent's status becomes the header status; 15 is
            // logon_pcode and 14 is last_logon.
            int r = addQHeader( stQueue, agent, lt.getS( 0, 13 ) );

            ltRes.putS( r, AD_status, lt.getS( 0, 13 ) );
            ltRes.putS( r, AD_pcode, lt.getS( 0, 15 ) );
            ltRes.putS( r, AD_lst_log, lt.getS( 0, 14 ) );

            ltRes.putS( r, AD_q_nwait, lt.getS( 0, 0 ) );
            ltRes.putS( r, AD_q_nwait_A, lt.getS( 0, 16 ) );
            ltRes.putS( r, AD_q_max_wait, lt.getS( 0, 1 ) );
            ltRes.putS( r, AD_q_max_wait_A, lt.getS( 0, 17 ) );
            ltRes.putS( r, AD_q_acl, lt.getS( 0, 2 ) );
            ltRes.putS( r, AD_q_acl_A, lt.getS( 0, 18 ) );
            ltRes.putS( r, AD_q_sph, lt.getS( 0, 3 ) );
            ltRes.putS( r, AD_q_sph_A, lt.getS( 0, 19 ) );
            ltRes.putS( r, AD_q_cph, lt.getS( 0, 4 ) );
            ltRes.putS( r, AD_q_cph_A, lt.getS( 0, 20 ) );
            // Positions 26 and 27 hold the queue's R.q_qcph pair, while 24 and 25 below hold the
            // agent's D.qcph pair, because the select lists the agent pair first.
            ltRes.putS( r, AD_q_qcph, lt.getS( 0, 26 ) );
            ltRes.putS( r, AD_q_qcph_A, lt.getS( 0, 27 ) );

            ltRes.putS( r, AD_a_acl, lt.getS( 0, 5 ) );
            ltRes.putS( r, AD_a_acl_A, lt.getS( 0, 6 ) );
            ltRes.putS( r, AD_a_sph, lt.getS( 0, 7 ) );
            ltRes.putS( r, AD_a_sph_A, lt.getS( 0, 8 ) );
            ltRes.putS( r, AD_a_cph, lt.getS( 0, 9 ) );
            ltRes.putS( r, AD_a_cph_A, lt.getS( 0, 10 ) );
            ltRes.putS( r, AD_a_qcph, lt.getS( 0, 24 ) );
            ltRes.putS( r, AD_a_qcph_A, lt.getS( 0, 25 ) );
            ltRes.putS( r, AD_a_ncalls, lt.getS( 0, 11 ) );
            ltRes.putS( r, AD_a_ncalls_A, lt.getS( 0, 12 ) );
            ltRes.putS( r, AD_qi_fullname, lt.getS( 0, 21 ) );
            ltRes.putS( r, AD_qi_sph_cph

                    , lt.getS( 0, 22 ) );
            ltRes.putS( r, AD_qi_chatgroup, lt.getS( 0, 23 ) );

            // Positions 28 to 35 hold the queue's qconv, conv, wrap and avgwait pairs, and 36 to
            // 41 hold the agent's qconv, conv and wrap pairs.
            ltRes.putS( r, AD_q_qconv_p, lt.getS( 0, 28 ) );
            ltRes.putS( r, AD_q_qconv_p_A, lt.getS( 0, 29 ) );
            ltRes.putS( r, AD_q_conv_p, lt.getS( 0, 30 ) );
            ltRes.putS( r, AD_q_conv_p_A, lt.getS( 0, 31 ) );
            ltRes.putS( r, AD_q_wrap, lt.getS( 0, 32 ) );
            ltRes.putS( r, AD_q_wrap_A, lt.getS( 0, 33 ) );
            ltRes.putS( r, AD_q_avgwait, lt.getS( 0, 34 ) );
            ltRes.putS( r, AD_q_avgwait_A, lt.getS( 0, 35 ) );

            ltRes.putS( r, AD_a_qconv_p, lt.getS( 0, 36 ) );
            ltRes.putS( r, AD_a_qconv_p_A, lt.getS( 0, 37 ) );
            ltRes.putS( r, AD_a_conv_p, lt.getS( 0, 38 ) );
            ltRes.putS( r, AD_a_conv_p_A, lt.getS( 0, 39 ) );
            ltRes.putS( r, AD_a_wrap, lt.getS( 0, 40 ) );
            ltRes.putS( r, AD_a_wrap_A, lt.getS( 0, 41 ) );


        }
    }

    public void fetchCompleteQueuesPerAgent() throws TechException {
        // Collects every queue that has at least one complete run containing a row for this agent.
        // Because addQueue skips queues already listed, a repeat call adds nothing and queues
        // added by hand are kept.
        String stSQL = "select distinct queue " +
                        "  from agaw_runs as R, agaw_dati as D " +
                        " where R.id_run = D.id_run " +
                        "   and R.run_status in ( '" + STATUS_COMPLETE + "' ) " +
                        "   and D.agente = '" + SQL.quoteString(  agent )+ "' ";

        LTable lt = SQL.selectLt( conn, stSQL );

        for ( int i=0; i<lt.numRows(); i++ ) {
            addQueue( lt.getS( i, 0 ) );
        }
    }

    // la lista delle queue presenti
    public ArrayList getLoadedQueueList() {
        // Returns the live list, so a caller's changes affect later fetches.
        return arQueues;
    }

    
    // Fast load per i run
    public void fastLoadAllDataForAgent() throws TechException {

    	// Unlike fetchDataForQ, one query covers every complete run of this agent across all
    	// queues. Adding R.queue at 24 and R.id_run at 25 moves the agent's qcph pair to 28 and 29
    	// and pushes every later pair two places right of its fetchDataForQ position.
    	String stSQL = "SELECT R.q_n_wait, R.q_max_wait_sec, R.q_acl, R.q_sph, R.q_cph, " +
        "       D.acl, D.acl_alarm, D.sph, D.sph_alarm, D.cph, D.cph_alarm, " +
        "    D.n_calls, D.n_calls_alarm, D.logon_status, D.last_logon, D.logon_pcode, " +
        "       R.q_n_wait_alarm, R.q_max_wait_sec_alarm, R.q_acl_alarm, R.q_sph_alarm, R.q_cph_alarm, " +
        "        C.nome_coda, '' AS sph_cph_switch, C.chat_group " +
        "    , R.queue, R.id_run, R.q_qcph, R.q_qcph_alarm, D.qcph, D.qcph_alarm " +
        " , R.q_qconv_p, R.q_qconv_p_alarm, R.q_conv_p, R.q_conv_p_alarm " +
        " , R.q_wrap, R.q_wrap_alarm, R.q_avgwait, R.q_avgwait_alarm " +
        " , D.qconv_p, D.qconv_p_alarm, D.conv_p, D.conv_p_alarm " +
        "  , D.wrap, D.wrap_alarm" +   
        " FROM agaw_runs as R, agaw_dati as D, code_possibili AS C " +
        "  WHERE R.id_run = D.id_run " +
        "    AND R.queue = C.composizione_coda " +
        "        AND R.run_status='C' " +
        "       AND D.agente='" + SQL.quoteString(  agent )+ "' ";

        LTable lt = SQL.selectLt( conn, stSQL );

        // ordino per id_run
        int QUEUE_NAME_COLUMN = 24;
        // Sorting on id_run sets the order the loop below walks, and the row kept for each queue
        // is the one that comes last in that order.
        lt.sort( 25, true );

        // per ogni coda tengo una sola riga: l'ultima incontrata
        LTable lt_singleLoad = new LTable();
          // Keeps one row per queue: a repeat deletes the kept row and appends the current one, so
          // the result follows the order of each queue's last appearance. Example: sorted rows
          // (A,10), (B,11), (A,12) give [A10], then [A10,B11], then [B11,A12].
          for( int i=0; i < lt.numRows(); i++ ) {
              final int pos = lt_singleLoad.find( QUEUE_NAME_COLUMN, lt.getS( i, QUEUE_NAME_COLUMN ) );
              if ( pos==-1 ) {
                  // Non ce l'ho ancora: la aggiungo
                  lt_singleLoad.addLtRow( lt, i );
              } else {
                  // Gia' presente: la sostituisco con la riga corrente
                  lt_singleLoad.deleteRow( pos );
                  lt_singleLoad.addLtRow( lt, i );
              }
          }

        
        // The queues found also go into arQueues, so getLoadedQueueList reflects them; queues
        // already listed are not duplicated.
        for( int i=0; i<	lt_singleLoad.numRows(); i++ ) {
            this.addQueue( lt_singleLoad.getS( i, 24 ) );

        }

        
        // Unlike fetchDataForAllQueues, ltRes is not reset, so these rows follow any existing
        // ones. A queue with no complete run for this agent gets no row at all rather than a NONE
        // row.
        for( int q=0; q<	lt_singleLoad.numRows(); q++ ) {
            int r = addQHeader( lt_singleLoad.getS( q, 24 ), agent, lt_singleLoad.getS( q, 13 ) );

                ltRes.putS( r, AD_status, lt_singleLoad.getS( q, 13 ) );
                ltRes.putS( r, AD_pcode, lt_singleLoad.getS( q, 15 ) );
                ltRes.putS( r, AD_lst_log, lt_singleLoad.getS( q, 14 ) );

                ltRes.putS( r, AD_q_nwait, lt_singleLoad.getS( q, 0 ) );
                ltRes.putS( r, AD_q_nwait_A, lt_singleLoad.getS( q, 16 ) );
                ltRes.putS( r, AD_q_max_wait, lt_singleLoad.getS( q, 1 ) );
                ltRes.putS( r, AD_q_max_wait_A, lt_singleLoad.getS( q, 17 ) );
                ltRes.putS( r, AD_q_acl, lt_singleLoad.getS( q, 2 ) );
                ltRes.putS( r, AD_q_acl_A, lt_singleLoad.getS( q, 18 ) );
                ltRes.putS( r, AD_q_sph, lt_singleLoad.getS( q, 3 ) );
                ltRes.putS( r, AD_q_sph_A, lt_singleLoad.getS( q, 19 ) );
                ltRes.putS( r, AD_q_cph, lt_singleLoad.getS( q, 4 ) );
                ltRes.putS( r, AD_q_cph_A, lt_singleLoad.getS( q, 20 ) );
                ltRes.putS( r, AD_q_qcph, lt_singleLoad.getS( q, 26 ) );
                ltRes.putS( r, AD_q_qcph_A, lt_singleLoad.getS( q, 27 ) );

                ltRes.putS( r, AD_a_acl, lt_singleLoad.getS( q, 5 ) );
                ltRes.putS( r, AD_a_acl_A, lt_singleLoad.getS( q, 6 ) );
                ltRes.putS( r, AD_a_sph, lt_singleLoad.getS( q, 7 ) );
                ltRes.putS( r, AD_a_sph_A, lt_singleLoad.getS( q, 8 ) );
                ltRes.putS( r, AD_a_cph, lt_singleLoad.getS( q, 9 ) );
                ltRes.putS( r, AD_a_cph_A, lt_singleLoad.getS( q, 10 ) );
                // Here positions 28 and 29 are the agent's D.qcph pair, not 24 and 25 as in
                // fetchDataForQ.
                ltRes.putS( r, AD_a_qcph, lt_singleLoad.getS( q, 28 ) );
                ltRes.putS( r, AD_a_qcph_A, lt_singleLoad.getS( q, 29 ) );
                ltRes.putS( r, AD_a_ncalls, lt_singleLoad.getS( q, 11 ) );
                ltRes.putS( r, AD_a_ncalls_A, lt_singleLoad.getS( q, 12 ) );
                ltRes.putS( r, AD_qi_fullname, lt_singleLoad.getS( q, 21 ) );
                ltRes.putS( r, AD_qi_sph_cph, lt_singleLoad.getS( q, 22 ) );
                ltRes.putS( r, AD_qi_chatgroup, lt_singleLoad.getS( q, 23 ) );
        
        

                ltRes.putS( r, AD_q_qconv_p, lt_singleLoad.getS( q, 30 ) );
                ltRes.putS( r, AD_q_qconv_p_A, lt_singleLoad.getS( q, 31 ) );
                ltRes.putS( r, AD_q_conv_p, lt_singleLoad.getS( q, 32 ) );
                ltRes.putS( r, AD_q_conv_p_A, lt_singleLoad.getS( q, 33 ) );
                ltRes.putS( r, AD_q_wrap, lt_singleLoad.getS( q, 34 ) );
                ltRes.putS( r, AD_q_wrap_A, lt_singleLoad.getS( q, 35 ) );
                ltRes.putS( r, AD_q_avgwait, lt_singleLoad.getS( q, 36 ) );
                ltRes.putS( r, AD_q_avgwait_A, lt_singleLoad.getS( q, 37 ) );

                ltRes.putS( r, AD_a_qconv_p, lt_singleLoad.getS( q, 38 ) );
                ltRes.putS( r, AD_a_qconv_p_A, lt_singleLoad.getS( q, 39 ) );
                ltRes.putS( r, AD_a_conv_p, lt_singleLoad.getS( q, 40 ) );
                ltRes.putS( r, AD_a_conv_p_A, lt_singleLoad.getS( q, 41 ) );
                ltRes.putS( r, AD_a_wrap, lt_singleLoad.getS( q, 42 ) );
                ltRes.putS( r, AD_a_wrap_A, lt_singleLoad.getS( q, 43 ) );



        }
    }

    /**
    Clean up runs which may be incomplete
    @return the number of incomplete runs that have been deleted
     */
    public int killExistingIncompleteRuns() throws TechException {

        // CANCELLO I RUN ZOMBIE, quelli che non ce l'hanno fatta AD ARRIVARE IN FONDO
        LTable lt = SQL.selectLt( conn, "SELECT id_run FROM agaw_runs " +
                " WHERE run_status IN ( '" + STATUS_QUERYING + "', '" + STATUS_INSERTING + "' ) " );

        // Deletes every run still in querying or inserting state, with no filter on the process
        // that created it; for each id the agaw_dati rows go before the run row.
        for ( int i=0; i<lt.numRows(); i++ ) {
            int id_run = lt.getI( i, 0 );
            SQL.execSql( conn, "DELETE FROM agaw_dati WHERE id_run = '" + id_run + "'" );
            SQL.execSql( conn, "DELETE FROM agaw_runs WHERE id_run = '" + id_run + "'" );
        }

        // The count is the number of runs the select found, taken from the same table the loop
        // walked.
        return lt.numRows();
    }



    /**
     * Close the runs created by a previous execution
     */
    public int closeRunsCreatedByAPreviousExecution() throws TechException {
        int t = 0;
        // With no runs created yet, nothing is touched and 0 is returned. Otherwise every complete
        // run not created by this instance becomes obsolete. Example: entries " '7' " and " '9' "
        // join into NOT IN (  '7' , '9' ).
        if ( arRunCreati.size()>0 ) {
            String stWhereCC = "  WHERE run_status = '" + STATUS_COMPLETE + "' " +
                                "    AND id_run NOT IN ( " + U.join( arRunCreati, "," )
                                + ")";

                        //CONTO LE RIGHE DA MARCARE OBSOLETE
            t = U.cint ( SQL.selectScalare( conn, "SELECT COUNT(*) AS C " +
                                     "  FROM agaw_runs "
                                     + stWhereCC ) );

            // The returned count comes from the COUNT query before the update, and the update runs
            // only when that count is positive.
            if ( t>0 ) {
                SQL.execSql( conn, " UPDATE agaw_runs " +
                                    "    SET run_status = '" + STATUS_OBSOLETE + "' " +
                                    stWhereCC  );

            }
        }

        return t;
    }

    /**
     * Creates a new run in status querying and remembers its id
     */
    public int createRun_StatusQuerying( String stQueue, int pid, String codice ) throws TechException {

        // Stored quoted because updateRun_StatusComplete concatenates it straight into its
        // obsolete-marking filter, and the insert below uses the same form for the queue column.
        stQueueBeingLoaded = SQL.quoteString( stQueue );

        String stCodice = SQL.quoteString( codice );
        String stSQL =
        "INSERT INTO agaw_runs " +
        " ( run_status, tst_start, queue, pid_runner, cod_runner ) VALUES " +
        " ( '" + STATUS_QUERYING +"', " + SQL.now() + ", " +
        "'" + stQueueBeingLoaded + "', '" + pid + "', '" + stCodice + "'  )";

        // The value SQL.insertSql returns, converted with U.cint, becomes the run id. An
        // OptiLockException sets -1 instead of propagating, and that -1 is still recorded below.
        try {
            runId = U.cint( SQL.insertSql( conn, stSQL, new LUser() ) );
        } catch ( OptiLockException e ) {
            runId = -1;
        }

        // cosi a colpo sicuro quello che ho creato io non viene toccato
        arRunCreati.add( " '" + runId + "' " );

        return runId;
    }

    /**
     * Acts on the runId field, meaning the run from the last createRun_StatusQuerying, and stores
     * dt as query_ms.
     */
    public int updateRun_StatusInserting( int dt ) throws TechException {
        String stSQL = "UPDATE agaw_runs SET run_status = '" + STATUS_INSERTING + "', query_ms = '" + dt + "' " +
                " WHERE id_run = '" + runId + "'";
        SQL.execSql( conn, stSQL );

        return runId;
    }

    /**
     * Completes the run from the last createRun_StatusQuerying, storing dt as insert_ms and the
     * current time as tst_complete, then retires the other complete runs of the same queue.
     */
    public int updateRun_StatusComplete( int dt ) throws TechException {
        //Marco il run
        String stSQL = "UPDATE agaw_runs SET run_status = '" + STATUS_COMPLETE + "', insert_ms = '" + dt + "', tst_complete = " + SQL.now()
        + " WHERE id_run = '" + runId + "'";
        SQL.execSql( conn, stSQL );

        //Marco obsoleti i run precedenti di quella coda meno questo effettuato
        stSQL = "UPDATE agaw_runs SET run_status = '" + STATUS_OBSOLETE + "' " +
                " WHERE run_status = '" + STATUS_COMPLETE + "' and queue = '" + stQueueBeingLoaded + "' and id_run <> '" + runId + "'";
        // After this update, this run is the only complete run of its queue, so
        // fetchIdAttivoPerCoda finds it as the highest id.
        SQL.execSql( conn, stSQL );

        return runId;
    }

    /**
     * Inserts the metrics of an agent for the given run.
     */
    public void insertMetricsPerAgent( int runId, String agent,
            int inCalls, AgawAlarm alarmInCalls,
            int acl, AgawAlarm alarmACL,
            double flCPH, AgawAlarm alarmCPH,
            double flSPH, AgawAlarm alarmSPH,
            double flQCPH, AgawAlarm alarmQCPH,
            double flCONV_P, AgawAlarm alarmCONV_P,
            double flQCONV_P, AgawAlarm alarmQCONV_P,
            int flAvgWrap, AgawAlarm alarmWrap,

            String loginStatus, int lastInfo, String pauseCode ) throws TechException {

        // Each qv call with an alarm yields the value and the alarm text, filling two columns. The
        // 21 listed columns therefore line up with 2 plain values, 8 pairs and 3 single values,
        // and a null alarm drops its half and breaks that count. Numbers become quoted strings, so
        // acl 45 gives  '45' . lastInfo goes through from_unixtime as seconds since the epoch.
        String stSQL = "INSERT INTO agaw_dati " +
        " ( id_run, agente, " +
        "   acl, acl_alarm, sph, sph_alarm, cph, cph_alarm, qcph, qcph_alarm, n_calls, n_calls_alarm, " +
        "   logon_status, last_logon, logon_pcode, " +
        "   conv_p, conv_p_alarm, " +
        " qconv_p, qconv_p_alarm, wrap, wrap_alarm ) VALUES " +
        " ( '" + runId + "', '" + SQL.quoteString( agent ) + "', " +
        " " + qv( acl, alarmACL ) + ", " + qv( flSPH, alarmSPH ) + ", " +
        " " + qv( flCPH, alarmCPH ) + ", " + qv( flQCPH, alarmQCPH ) + ", " + qv( inCalls, alarmInCalls ) + ", " +
        "  " + qv( loginStatus ) + ", from_unixtime(" + lastInfo + "), " +
        "  " + qv( pauseCode )  + "," + qv( flCONV_P, alarmCONV_P )
        + "," + qv( flQCONV_P, alarmQCONV_P )
        + "," + qv( flAvgWrap, alarmWrap )
        + ") ";


        SQL.execSql( conn, stSQL );

    }

    /**
     * Asks the queue's alarm manager for each metric's alarm and takes status, last info and pause
     * code from the record's logon status, then delegates to the full insert.
     */
    public void insertMetricsPerAgent( AgawAgentDataRecord r, AgawAlarmManager alarm ) throws TechException {
        AgawAgentLoggedOn them = r.logonStatus;
        insertMetricsPerAgent( r.inRunId, r.stAgent,
                    r.inCalls, alarm.getAl_ag_n_calls( r.inCalls ),
                    r.acl, alarm.getAl_ag_ACL( r.acl ),
                    r.CPH, alarm.getAl_ag_CPH( r.CPH ),
                    r.SPH, alarm.getAl_ag_SPH( r.SPH ),
                    r.QCPH, alarm.getAl_ag_QCPH( r.QCPH ),
                    r.CONV_P, alarm.getAl_ag_ConvP( r.CONV_P ),
                    r.QCONV_P, alarm.getAl_ag_QConvP( r.QCONV_P ),
                    r.avgWrap, alarm.getAl_ag_AvgWrap( r.avgWrap ),

                    them.status, them.lastInfo, them.pauseCode );

    }

    // PER CODA
     public void insertMetricsPerQueue( int runId,

            int callsTaken, //n calls taken
            int nAgents, // agents
            int nCallsLost, //n calls lost (abbandonata)
            int n_calls_ongoing,

            int nWait,  AgawAlarm alarmNWait, //n calls waiting
            int maxWaitSec,  AgawAlarm alarmMaxWaitSec,
            int acl,    AgawAlarm alarmACL,
            float fSPH, AgawAlarm alarmSPH,
            float fCPH, AgawAlarm alarmCPH,
            float fQCPH, AgawAlarm alarmQCPH,

            float flCONV_P, AgawAlarm alarmCONV_P,
            float flQCONV_P, AgawAlarm alarmQCONV_P,
            int flAvgWrap, AgawAlarm alarmWrap,
            int flAvgWait, AgawAlarm alarmAvgWait ) throws TechException {


        // Writes the queue totals into the run row itself; each qv(column, value, alarm) expands
        // to column = 'v' plus column_alarm = 'a'. Example: qv("q_acl", 45, a) gives  q_acl = '45'
        // , q_acl_alarm = 'a-text' . A null alarm only leaves that alarm column unchanged. Float
        // metrics widen to double first, so 0.1f is written as 0.10000000149011612.
        String stSQL = "UPDATE agaw_runs " +
        "   SET " +
        qv( "q_n_wait", nWait, alarmNWait ) + ", " +
        qv( "q_max_wait_sec", maxWaitSec, alarmMaxWaitSec ) + ", " +
        qv( "q_acl", acl, alarmACL ) + ", " +
        qv( "q_sph", fSPH, alarmSPH ) + ", " +
        qv( "q_cph", fCPH, alarmCPH ) + ", " +
        qv( "q_qcph", fQCPH, alarmQCPH ) + ", " +
        qv( "q_conv_p", flCONV_P, alarmCONV_P ) + ", " +
        qv( "q_qconv_p", flQCONV_P, alarmQCONV_P ) + ", " +
        qv( "q_wrap", flAvgWrap, alarmWrap ) + ", " +
        qv( "q_avgwait", flAvgWait, alarmAvgWait ) + ", " +
        "       n_calls_taken = '" + callsTaken +"', " +
        "       n_calls_lost  = '" + nCallsLost +"', " +
        "       n_calls_ongoing  = '" + n_calls_ongoing +"', " +
        "       n_agents      = '" + nAgents +"' " +
        " WHERE id_run = '" + runId + "'";

        SQL.execSql( conn, stSQL );

    }


    /**
     *
     * Elenco di tutte le queue di cui complilare il metrics runs...
     *
     */
    public LTable fetchQueuesToProcess() throws TechException {
        // Returns only enabled queues whose code is non-empty and contains none of the characters
        // |, ? or *, sorted by code. The columns are composizione_coda, nome_coda, the three agent
        // lists and agaw_lookback_min.
        LTable lt = SQL.selectLt( conn,
                    "  SELECT composizione_coda, nome_coda, agenti_membri, agenti_spilloff_1, agenti_spilloff_2, agaw_lookback_min " +
                    "    FROM code_possibili " +
                    "   WHERE ( composizione_coda NOT LIKE '%|%' " +
                    "     AND   composizione_coda NOT LIKE '%?%' " +
                    "     AND   composizione_coda NOT LIKE '%*%' " +
                    "     AND   LENGTH( composizione_coda ) >0 " +
                    " ) " +
                    "     AND   agaw_enabled  = 1" +
                    "    ORDER BY composizione_coda ASC "
                    );

        return lt;
    }


    /**
       Given a queue name, get the list of the agents
       using the agents from: members, spilloff 1 and spilloff 2
     */
    public ArrayList getMinimalListOfAgents( String stQueue ) throws TechException {
        ArrayList arAgents = new ArrayList();
        String stSQL ="SELECT `agenti_membri` , `agenti_spilloff_1` , `agenti_spilloff_2` " +
                "  FROM `code_possibili` " +
                " WHERE `composizione_coda` = '" + SQL.quoteString( stQueue ) + "' " ;


        LTable lt = SQL.selectLt( conn, stSQL );

        // The three agent lists are joined with | and split once, so members, spill-off 1 and
        // spill-off 2 come back in that order. An agent listed in more than one of them is not
        // removed here. The code reads row 0, so it expects the queue to exist.
        return U.split( lt.getS( 0, 0 ) + "|" + lt.getS( 0, 1 ) + "|" + lt.getS( 0, 2 ), "|" );
    }

    /**
       Via codice queue load the complete row with the alarm ruleset
     */
    public AgawAlarmManager loadAlarmRuleset( String stQC ) throws TechException {
        // The queue's numeric id links to agaw_alarms. That table has a visible, red and yellow
        // column for each metric, all sharing a prefix, and each prefix passed to
        // AlarmRuleset.factory below matches its triple's column names exactly.
        int id = SQL.selectInt( conn, "SELECT id_coda FROM code_possibili WHERE composizione_coda = '" + SQL.quoteString( stQC ) + "'" );

        LTitledTable ltAlarms = SQL.selectLtt( conn,
                    " SELECT " +
                    "     q_qconv_p_visible, q_qconv_p_red, q_qconv_p_yellow, " +

                    "     q_conv_p_visible, q_conv_p_red, q_conv_p_yellow, " +
                    "     q_acl_visible, q_acl_red, q_acl_yellow, " +
                    "     q_wrap_visible, q_wrap_red, q_wrap_yellow, " +

                    "     q_avgwait_visible, q_avgwait_red, q_avgwait_yellow, " +

                    "     q_maxwait_visible, q_maxwait_red, q_maxwait_yellow, " +
                    "     q_n_calls_visible, q_n_calls_red, q_n_calls_yellow, " +

                    "     q_cph_visible, q_cph_red, q_cph_yellow, " +
                    "     q_qcph_visible, q_qcph_red, q_qcph_yellow, " +
                    "     q_sph_visible, q_sph_red, q_sph_yellow, " +

                    "     qconv_p_visible, qconv_p_red, qconv_p_yellow, " +
                    "     conv_p_visible, conv_p_red, conv_p_yellow, " +
                    "     acl_visible, acl_red, acl_yellow, " +
                    "     wrap_visible, wrap_red, wrap_yellow, " +
                    "     n_calls_visible, n_calls_red, n_calls_yellow, " +
                    "     cph_visible, cph_red, cph_yellow, " +
                    "     qcph_visible, qcph_red, qcph_yellow, " +
                    "     sph_visible, sph_red, sph_yellow " +


                    "   FROM agaw_alarms " +
                    "  WHERE queue_id = " + id );
        //Siccome metto i nomi corretti nelle colonne, li possiamo usare proprio cosi come sono

        AgawAlarmManager am = new AgawAlarmManager( stQC );

        // Queue-level rules use the q_ prefixes and agent-level rules below use the bare prefixes;
        // the agent level has no avgwait or maxwait rule.
        am.setQAlarmRule_q_qconv_p( AlarmRuleset.factory( ltAlarms, "q_qconv_p" ) );
        am.setQAlarmRule_q_conv_p( AlarmRuleset.factory( ltAlarms, "q_conv_p" ) );

        am.setQAlarmRule_q_acl( AlarmRuleset.factory( ltAlarms, "q_acl" ) );
        am.setQAlarmRule_q_wrap( AlarmRuleset.factory( ltAlarms, "q_wrap" ) );
        am.setQAlarmRule_q_avgwait( AlarmRuleset.factory( ltAlarms, "q_avgwait" ) );
        am.setQAlarmRule_q_maxwait( AlarmRuleset.factory( ltAlarms, "q_maxwait" ) );
        am.setQAlarmRule_q_n_calls( AlarmRuleset.factory( ltAlarms, "q_n_calls" ) );
        am.setQAlarmRule_q_cph( AlarmRuleset.factory( ltAlarms, "q_cph" ) );
        am.setQAlarmRule_q_qcph( AlarmRuleset.factory( ltAlarms, "q_qcph" ) );
        am.setQAlarmRule_q_sph( AlarmRuleset.factory( ltAlarms, "q_sph" ) );

        am.setQAlarmRule_qconv_p( AlarmRuleset.factory( ltAlarms, "qconv_p" ) );
        am.setQAlarmRule_conv_p( AlarmRuleset.factory( ltAlarms, "conv_p" ) );
        am.setQAlarmRule_acl( AlarmRuleset.factory( ltAlarms, "acl" ) );
        am.setQAlarmRule_wrap( AlarmRuleset.factory( ltAlarms, "wrap" ) );
        am.setQAlarmRule_n_calls( AlarmRuleset.factory( ltAlarms, "n_calls" ) );
        am.setQAlarmRule_cph( AlarmRuleset.factory( ltAlarms, "cph" ) );
        am.setQAlarmRule_qcph( AlarmRuleset.factory( ltAlarms, "qcph" ) );
        am.setQAlarmRule_sph( AlarmRuleset.factory( ltAlarms, "sph" ) );

        return am;
    }



    //================================================================================================//

    /*
    * Id dell'ultimo run avvenuto per una coda specifica
    */
    private int fetchIdAttivoPerCoda( String stCodaCorrente ) throws TechException {
        // Highest id_run among the queue's complete runs. updateRun_StatusComplete leaves a single
        // complete run per queue, so this is normally the current one.
        String stQDBRunTrovato = "SELECT MAX(id_run) as active " +
                    "   FROM agaw_runs " +
                    "  WHERE run_status = '" + STATUS_COMPLETE + "' and queue='" + SQL.quoteString( stCodaCorrente ) + "'";
        return U.cint ( SQL.selectScalare( conn, stQDBRunTrovato ) );
    }

    /**
     * Appends a row at the current end of ltRes and fills queue, agent and status; callers write
     * the metric columns at the returned index.
     */
    private int addQHeader( String stQueue, String stAgent, String stAgentStatus ) {
        int rowNumber = ltRes.numRows();
        ltRes.putS( rowNumber, AD_queue, stQueue );
        ltRes.putS( rowNumber, AD_agent, stAgent );
        ltRes.putS( rowNumber, AD_status, stAgentStatus );
        return rowNumber;
    }

    /**
     * Builds a VALUES fragment: the quoted value, followed by the alarm text as a second value
     * only when the alarm is non-null.
     */
    private String qv( String v, AgawAlarm aa ) {
        String stQ = " '" + SQL.quoteString( v ) + "' ";
        if ( aa!=null ) {
            stQ+= ", '" + aa.toString()  + "' ";
        }
        return stQ;
    }

    /**
     * Builds a SET fragment column = 'value', adding column_alarm = 'alarm' only for a non-null
     * alarm; the alarm column name is always the value column plus _alarm.
     */
    private String qv( String v1, String vCol, AgawAlarm aa ) {
        String stQ = " " + v1 + " = '" + SQL.quoteString( vCol ) + "' ";
        if ( aa!=null ) {
            stQ+= ", " + v1 + "_alarm = '" + aa.toString()  + "' ";
        }
        return stQ;
    }

    /**
     * Converts with string concatenation, so 7 becomes '7'.
     */
    private String qv( int v, AgawAlarm aa ) {
        return qv( "" + v, aa );
    }

    /**
     * Formatting follows Double.toString, so 3.0 is written 3.0 and values from ten million up use
     * exponent form, such as 1.0E7.
     */
    private String qv( double v, AgawAlarm aa ) {
        return qv( "" + v, aa );

    }

    /**
     * A single value with no alarm column, used for login status and pause code.
     */
    private String qv( String v ) {
        return qv( v, null );
    }

    private String qv( String v1, int vCol, AgawAlarm aa ) {
        return qv( v1, "" + vCol, aa );
    }

    /**
     * Float metrics from insertMetricsPerQueue land in this double overload and follow
     * Double.toString formatting.
     */
    private String qv( String v1, double vCol, AgawAlarm aa ) {
        return qv( v1, "" + vCol, aa );
    }


}
