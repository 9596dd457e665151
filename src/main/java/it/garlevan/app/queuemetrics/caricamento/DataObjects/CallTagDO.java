/*
 * Builds the call-results-by-tag table. dispatch records the current method before building.
 * callResultsByTag loads the selectable call tags once, has ResultsByTag aggregate taken, lost and
 * IVR calls against the call-status outcomes, and maps the resulting row columns to decorated,
 * sortable table columns.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.ResultsByTag;
import it.garlevan.app.queuemetrics.smartTableDecorators.CallTagDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.FloatDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.GroupingDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.histogramDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.percentDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.avgSecDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rightAlignNumberDecor;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

public class CallTagDO extends BasicDO {
    
    public static final String THIS_DO = "CallTagDO";
    public final static String CALLRESULTS_BY_TAG = "CallResByTag";
    
    /**
     * Dispatcher
     */
    @Override
    public SmartTable dispatch( String methodName, String param ) throws TechException {
        // Recorded before any builder runs; the grouping column added later reads
        // currentMethodFullName.
        setCurrentMethodInfo ( THIS_DO, methodName, param );
        if ( methodName.equals( CALLRESULTS_BY_TAG)) {
            return callResultsByTag();
        } else {
            throw new TechException( "Class " + THIS_DO +": unknown graph '" + methodName + "'");
        }
    }     
    
    
    /************************************************
     * Results by tags
     ************************************************/
    
    private LTable ltSelectableCallTags;
    private SmartTable callResultsByTag() {
        initTags();
        LTable lt = cmpCallsByTags();
        T = new SmartTable( THIS_DO + CALLRESULTS_BY_TAG, lt);
        T.setDecoder( oDec );
        
        T.addColumn(oDec.k("aout_calltag"),      0, "300", 
                new CallTagDecor( ltSelectableCallTags));
        T.addColumn(oDec.k("aout_sum"),          1, "100", 
               new rightAlignNumberDecor());
        T.addColumn(oDec.k("aout_taken"),        2, "100", 
               new rightAlignNumberDecor());
        // avgSecDecor receives column 2 (taken count) for the talk and wait averages in 3 and 4,
        // while the lost wait time in 12 uses 11 and IVR timing in 14 uses 13.
        T.addColumn(oDec.k("aout_avg_talk_time"),3, "100", 
                    new avgSecDecor(2));
        T.addColumn(oDec.k("aout_avg_wait_time"),4, "100", 
                    new avgSecDecor(2));
        
        
        T.addColumn(oDec.k("aout_sales_n"),      7, "100", 
               new rightAlignNumberDecor());
        T.addColumn(oDec.k("aout_contacts_n"),   5, "100", 
               new rightAlignNumberDecor());
        T.addColumn(oDec.k("aout_qcont"),        6, "100", 
               new rightAlignNumberDecor());
        
        T.addColumn(oDec.k("aout_convratio"),    8, "100", 
               new FloatDecor(2));
        T.addColumn(oDec.k("aout_qconvratio"),   9, "100", 
               new FloatDecor(2));
        
        T.addColumn(oDec.k("aout_lost"),         11, "100", 
               new rightAlignNumberDecor(  ));
        
        T.addColumn(oDec.k("aout_avg_wait_time"),12, "100", 
                    new avgSecDecor( 11 ));
        
        T.addColumn(oDec.k("aout_inforec"),      13, "50", 
               new rightAlignNumberDecor());
        
        T.addColumn(oDec.k("aout_ivr_timing"),14, "100", 
                    new avgSecDecor( 13 ));
        
        // Percent and chart both show column 1: percentDecor gets a total taken from the table by
        // getSumLt and histogramDecor gets the column maximum, so both scale to this table's rows.
        T.addColumn(oDec.k("aout_percent"),      1, "70", 
               new percentDecor( logCodeLib.getSumLt(lt, 1, 1) ));
        
        T.addColumn(oDec.k("aout_chart"),        1, "90", 
               new histogramDecor( logCodeLib.getMaxLt( lt, 1)));
        
        T.addSortableColumn(oDec.k("clok_grouping"), 0, "70", 
                new GroupingDecor( currentMethodFullName, 0), "");
        
        // Sort types are set by data index: 0 sorts as text, 1 through 15 sort as numbers.
        T.makeSortableColumn(0, "T"); 
        T.makeSortableColumn(1, "N");
        T.makeSortableColumn(2, "N");
        T.makeSortableColumn(3, "N");
        T.makeSortableColumn(4, "N");
        T.makeSortableColumn(5, "N");
        T.makeSortableColumn(6, "N");
        T.makeSortableColumn(7, "N");
        T.makeSortableColumn(8, "N");
        T.makeSortableColumn(9, "N");
        T.makeSortableColumn(10, "N");
        T.makeSortableColumn(11, "N");
        T.makeSortableColumn(12, "N");
        T.makeSortableColumn(13, "N");
        T.makeSortableColumn(14, "N");
        T.makeSortableColumn(15, "N");
        
        return T;
    }
    
    private boolean boInitCallTag = false;
    private void initTags() {
        // The flag is set first, so initBasicDO and the tag lookup run at most once per instance.
        if ( !boInitCallTag ) {
            boInitCallTag = true;
            initBasicDO();
            ltSelectableCallTags = oC.getLt("DATI_call_tags");
        }
    }
    
    /**
     * Count the calls by tags
     */
    private LTable cmpCallsByTags() {
        ResultsByTag rt = new ResultsByTag();
        // setOutcomes comes after init and before calcReport, so the status list is in place when
        // the report is computed.
        rt.init( FA.takenAsList(ltOK) , FA.lostAsList(ltKO), FA.ivrAsList(ltIR));
        rt.setOutcomes( oC.getLt("DATI_call_status"));
        
       
        
        LTable ltAgg = rt.calcReport();
        return ltAgg;
    }
    
}
