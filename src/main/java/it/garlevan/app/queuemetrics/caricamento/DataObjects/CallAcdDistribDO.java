/*
 * Builds the ACD-attempt reports: tables grouped by terminal and by queue, a summary of attempts
 * for taken and lost calls, and the last failed attempts by agent and queue. dispatch picks a
 * builder by name, and each builder first calls initAcd. initAcd runs initBasicDO once and fills
 * two ColumnStats from the taken (ltOK) and lost (ltKO) tables. The grouped tables are built from
 * ltAgentAttempt, the summary from the two ColumnStats, and the last-attempts table from
 * At04_AttAQ over the taken and lost lists.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells.AgentCP;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells.QueueCP;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.ColumnStats;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.At04_AttAQ;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.queueNameDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rapportoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rightAlignDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;

public class CallAcdDistribDO extends BasicDO {
    
    
    /************************************************
     * Constants 
     ************************************************/
    public static final String THIS_DO = "DistrDO";
    /**
     * Method names that dispatch accepts; ACD_BY_TERMINALS and ACD_BY_QUEUE also become part of
     * the table identifiers.
     */
    public static final String ACD_BY_TERMINALS = "AcdByTerminals";
    public static final String ACD_BY_QUEUE = "AcdByQueue";
    public static final String REPORT_ACD = "ReportAcd";
    public static final String LAST_ACD_ATTEMPTS = "LastAcdAttempts";
    
    /************************************************
     * Dispatcher 
     ************************************************/
    @Override
    public SmartTable dispatch( String methodName, String param ) throws TechException {
        // Uses equals on methodName, so a null name throws NullPointerException, and any name not
        // listed ends in TechException; param is not read here.
        if ( methodName.equals( ACD_BY_TERMINALS )) {
            return computeAcdByTerminals();
        } else if ( methodName.equals( ACD_BY_QUEUE )) {
            return computeAcdByQueue();
        } else if ( methodName.equals( REPORT_ACD ) ) {
            return computeReportAcd();
        } else if ( methodName.equals( LAST_ACD_ATTEMPTS )) {
            return computeReportLastAcdAttempts();
        } else {
            throw new TechException("Class DistrDO: unknown graph '" + methodName + "'");
        }
    }     
    
    /************************************************
     * Data 
     ************************************************/
    ColumnStats csAttOK = null;
    /**
     * Attempt statistics for taken calls (csAttOK) and lost calls (csAttKO); both stay null until
     * initAcd runs, so every reader calls initAcd first.
     */
    ColumnStats csAttKO = null;
    
    boolean boInitAcd = false;
    
    /************************************************
     * Method implementations 
     ************************************************/
    public void initAcd() {
        // The guard makes the setup run once per instance, because the flag is set after the
        // block. setSkipZeroes is applied before process so the setting is in place while the data
        // is read; column 10 of ltOK and column 8 of ltKO are processed.
        if ( !boInitAcd ) {
            initBasicDO();
            csAttOK = new ColumnStats();
            csAttKO = new ColumnStats();
            csAttOK.setSkipZeroes(true);
            csAttKO.setSkipZeroes(true);
            csAttOK.process(ltOK, 10);
            csAttKO.process(ltKO, 8);
        }
        boInitAcd = true;
    }

    /**
     * Return the stats grouped by agent (index=1)
     */
    private SmartTable computeAcdByTerminals() {
        initAcd();
        // Index 1 groups the attempt rows by agent; computeAcdByQueue passes 0 to group by queue
        // and keeps the same column layout.
        LTable ltTot = logCodeLib.groupAgentAttempt( ltAgentAttempt, 1 );
        T = new SmartTable( "DistrDO" + ACD_BY_TERMINALS , ltTot);
        T.setDecoder(oDec);
        
        T.addSortableColumn( oDec.k("clacd_agent"), 0, "250", 
                new agentiDecor( oC.getLt("DATI_agenti") ), "T" );
        // Lost-call block: columns 6, 4 and 7 of the grouped table, then an average ring built by
        // rapportoDecor from columns 5 and 4, which are also shown as lost ring seconds and lost
        // count.
        T.addSortableColumn( oDec.k("clacd_n_zero"), 6, "90", 
               new rightAlignDecor(), "!i" );
        T.addSortableColumn( oDec.k("clacd_n_lost"), 4, "90", 
               new rightAlignDecor(), "!i" );
        T.addSortableColumn( oDec.k("clacd_n_all_lost"), 7, "90", 
               new rightAlignDecor(), "!i" );
        
        T.addSortableColumn( oDec.k("clacd_avg_ring"), 0, "90", 
                new rapportoDecor( 5, 4, 0), "N" );
        T.addSortableColumn( oDec.k("clacd_ring_s"), 5, "90",
                new secondDecor(), "!i");
        
        // The taken-call block mirrors the lost one: the count is in column 2, the average ring is
        // built from columns 3 and 2, and the ring seconds are in column 3.
        T.addSortableColumn( oDec.k("clacd_n_taken"), 2, "90", 
               new rightAlignDecor(), "!i" );
        T.addSortableColumn( oDec.k("clacd_avg_ring"), 0, "90", 
                new rapportoDecor( 3, 2, 0), "T" );
        T.addSortableColumn( oDec.k("clacd_ring_s"), 3, "90", 
                new secondDecor(), "!i" );
        
        return T;
    }
    
    /**
     * Return the stats grouped by queue (index=0)
     */
    private SmartTable computeAcdByQueue() {
        initAcd();
        // Same columns as the terminal table, but index 0 groups by queue, and the first column is
        // decoded as a queue name from DATI_code.
        LTable ltTot = logCodeLib.groupAgentAttempt( ltAgentAttempt, 0 );
        T = new SmartTable( "DistrDO" + ACD_BY_QUEUE , ltTot);
        T.setDecoder(oDec);
        T.addSortableColumn( oDec.k("clacd_queue"), 0, "250", 
                new queueNameDecor( oC.getLt("DATI_code")), "T" );
        T.addSortableColumn( oDec.k("clacd_n_zero"), 6, "90", 
               new rightAlignDecor(), "!i" );
        T.addSortableColumn( oDec.k("clacd_n_lost"), 4, "90", 
               new rightAlignDecor(), "!i" );
        T.addSortableColumn( oDec.k("clacd_n_all_lost"), 7, "90", 
               new rightAlignDecor(), "!i" );
        
        T.addSortableColumn( oDec.k("clacd_avg_ring"), 0, "90", 
                new rapportoDecor( 5, 4, 0), "N" );
        T.addSortableColumn( oDec.k("clacd_ring_s"), 5, "90", 
                new secondDecor(), "!i");
        
        T.addSortableColumn( oDec.k("clacd_n_taken"), 2, "90", 
               new rightAlignDecor(), "!i" );
        T.addSortableColumn( oDec.k("clacd_avg_ring"), 0, "90", 
                new rapportoDecor( 3, 2, 0), "N" );
        T.addSortableColumn( oDec.k("clacd_ring_s"), 3, "90",
                new secondDecor(), "!i");
        
        return T;
    }
    
    
    /**
     * Return the summary of ACD attempts for taken and lost calls
     */
    private SmartTable computeReportAcd() {
        initAcd();
        // Starts from a fresh ltRepDett so rows from an earlier call are not carried into this
        // report.
        ltRepDett = new LTable();
        
        // The grand total adds both sums; for example, 120 attempts on taken calls and 30 on lost
        // calls give 150.
        addToTable( "ST_TR1", "clacd_total_acd_attempts_sent_to_operators", 
                getUsNum(csAttOK.getSum()+csAttKO.getSum()) );
        
        // Each ST_TR0 row is a section header with an empty value. It is followed by ST_TR0S rows
        // giving the average, min, max and total of that section's ColumnStats.
        addToTable( "ST_TR0", "clacd_taken_calls", "" );
            addToTable( "ST_TR0S", "clacd_average_attempts", getFloatUsNum( csAttOK.getAvg()));
            addToTable( "ST_TR0S", "clacd_min_attempts", getFloatUsNum( csAttOK.getMin()));
            addToTable( "ST_TR0S", "clacd_max_attempts", getFloatUsNum( csAttOK.getMax()));
            addToTable( "ST_TR0S", "clacd_total_attempts", getFloatUsNum( csAttOK.getSum()));
        
        addToTable( "ST_TR0", "clacd_lost_calls", "" );
            addToTable( "ST_TR0S", "clacd_average_attempts", getFloatUsNum( csAttKO.getAvg()));
            addToTable( "ST_TR0S", "clacd_min_attempts", getFloatUsNum( csAttKO.getMin()));
            addToTable( "ST_TR0S", "clacd_max_attempts", getFloatUsNum( csAttKO.getMax()));
            addToTable( "ST_TR0S", "clacd_total_attempts", getFloatUsNum( csAttKO.getSum()));
        
        return generateHeaderSmartTable(" ", "250", "70");
    }
    
    /**
     * Return the last failed ACD attempts by agent and queue
     */
    private SmartTable computeReportLastAcdAttempts() {
        initAcd();
        // Columns below are addressed by the ordinal of At04_AttAQ.C, so their data positions
        // follow the declaration order of that enum.
        LTable ltResult = At04_AttAQ.init( FA.takenAsList(ltOK), FA.lostAsList(ltKO)).calcReport();
        SmartTable stat = new SmartTable( THIS_DO + LAST_ACD_ATTEMPTS, ltResult);
        stat.setDecoder(oDec);
        
        stat.withCol("clok_agent",  oDec.k("clok_agent"), At04_AttAQ.C.AGENT.ordinal(), "150", 
                AgentCP.init( oC.getLt("DATI_agenti")), null);
        
        stat.withCol("clok_queue",  oDec.k("clok_queue"), At04_AttAQ.C.QUEUE.ordinal(), "150", 
                QueueCP.init( oC.getLt("DATI_code")), null);
        
        stat.withCol("cld_pop_lastattempt",  oDec.k("cld_pop_lastattempt"), At04_AttAQ.C.LAST_FAILED_ATTEMPT.ordinal(), "150", 
                DataColumn.as( Cell.Contents.DATE_TIME_SHORT ), null)    ;
        
        stat.withCol("clok_lost_attempts",  oDec.k("clok_lost_attempts"), At04_AttAQ.C.FAILED_ATTEMPTS_N.ordinal(), "150", 
                DataColumn.as( Cell.Contents.NUMBER ), null)    ;
       
        
        
        return stat;
    }
    
    
}
