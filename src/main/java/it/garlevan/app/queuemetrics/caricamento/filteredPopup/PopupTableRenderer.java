/*
 * Builds the HTML SmartTable for a call-list popup from a data table. It picks one of three column
 * layouts, for answered calls (OK), unanswered calls (KO) or IVR-only calls, according to the
 * popup definition in the cached entry. init must run first: it stores the request context,
 * decoder, user and properties, and precomputes the queue-name map, the call-closing flag and the
 * two screen-pop URLs that the decorators receive. Each layout walks the entry's column list in
 * order and adds one sortable column per visible, recognised name, with a fixed source index,
 * width, decorator and sort code. It then appends a detail column and the table CSS classes.
 */
package it.garlevan.app.queuemetrics.caricamento.filteredPopup;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.app.queuemetrics.smartTableDecorators.CallTagDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.DNISDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.FeatureDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.IVRDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.MultiOutcomeDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.NStintsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.SafeHtmlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.ScreenpopUrlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.VariableDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.disconnectionDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.nomeCodaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.popupOkKoDetailDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.Map;

public class PopupTableRenderer {
    /**
     * The OK_ constants are the column names that renderOK matches against entry.columns. The
     * match uses the string value and ignores case, so OK_tstStart matches "OK_tstEnter" and
     * OK_featsNum matches "OK_featuresNum", not the field names. Changing a value stops any stored
     * column list that uses the old name from showing that column.
     */
    public static final String OK_tstStart = "OK_tstEnter";
    public static final String OK_from = "OK_from";
    public static final String OK_queue = "OK_queue";
    public static final String OK_waitLen = "OK_waitLen";
    public static final String OK_callLen = "OK_callLen";
    public static final String OK_oPos = "OK_oPos";
    public static final String OK_reason = "OK_reason";
    public static final String OK_agent = "OK_agent";
    public static final String OK_attempts = "OK_attempts";
    public static final String OK_stcode = "OK_stcode";
    public static final String OK_nStints = "OK_nStints";
    public static final String OK_serverId = "OK_serverId";
    public static final String OK_callid = "OK_callid";
    public static final String OK_mohEvts = "OK_mohEvts";
    public static final String OK_mohDur = "OK_mohDur";
    public static final String OK_ivrWait = "OK_ivrWait";
    public static final String OK_dnis = "OK_dnis";
    public static final String OK_ivr = "OK_ivr";
    public static final String OK_url = "OK_url";
    public static final String OK_ivrTime = "OK_ivrTime";
    public static final String OK_callTag = "OK_callTag";
    public static final String OK_featsNum = "OK_featuresNum";
    public static final String OK_varsNum = "OK_varsNum";
    public static final String OK_transfer = "OK_transfer";
    public static final String OK_features = "OK_features";
    public static final String OK_variables = "OK_variables";
    
    
    /**
     * The KO_ names feed renderKO. Unlike the OK set, they include agentOut, quePos and keyPress,
     * and they have no callLen, agent, transfer, mohEvts or mohDur.
     */
    public static final String KO_tstStart = "KO_tstEnter";
    public static final String KO_agentOut = "KO_agentOut";
    public static final String KO_from = "KO_from";
    public static final String KO_queue = "KO_queue";
    public static final String KO_reason = "KO_reason";
    public static final String KO_quePos = "KO_quePos";
    public static final String KO_waitLen = "KO_waitLen";
    public static final String KO_oPos = "KO_oPos";
    public static final String KO_attempts = "KO_attempts";
    public static final String KO_stcode = "KO_stcode";
    public static final String KO_keyPress = "KO_keyPress";
    public static final String KO_nStints = "KO_nStints";
    public static final String KO_serverId = "KO_serverId";
    public static final String KO_callid = "KO_callid";
    public static final String KO_ivrWait = "KO_ivrWait";
    public static final String KO_dnis = "KO_dnis";
    public static final String KO_ivr = "KO_ivr";
    public static final String KO_url = "KO_url";
    public static final String KO_ivrTime = "KO_ivrTime";
    public static final String KO_callTag = "KO_callTag";
    public static final String KO_featsNum = "KO_featuresNum";
    public static final String KO_varsNum = "KO_varsNum";
    public static final String KO_features = "KO_features";
    public static final String KO_variables = "KO_variables";
        
    
    
    /**
     * The IR_ names feed renderIVR. This set has no queue, wait, agent, outcome or URL columns;
     * goal is the only name that appears in no other set.
     */
    public static final String IR_tstStart = "IR_tstEnter";
    public static final String IR_from = "IR_from";
    public static final String IR_serverId = "IR_serverId";
    public static final String IR_callid = "IR_callid";
    public static final String IR_dnis = "IR_dnis";
    public static final String IR_ivr = "IR_ivr";
    public static final String IR_ivrTime = "IR_ivrTime";
    public static final String IR_goal = "IR_goal";
    public static final String IR_callTag = "IR_callTag";
    public static final String IR_featsNum = "IR_featuresNum";
    public static final String IR_varsNum = "IR_varsNum";
    public static final String IR_features = "IR_features";
    public static final String IR_variables = "IR_variables";
    
    
    
    
    /**
     * popupDef chooses the layout in render, and columns gives the order and visibility of each
     * column. The field stays null until init, so calling render earlier fails with a
     * NullPointerException on entry.popupDef.
     */
    public PopupCache.PopupCacheEntry entry = null;
    
    public LDecoder oDec = null;
    public LContext oC = null;
    public LUser oU = null;
    public LProperties lProps = null;
    /**
     * Built once in init from the DATI_code table and handed to every nomeCodaDecor that renders a
     * queue column.
     */
    Map<String,String> hmNomiCode = null;
    /**
     * Stays false until init sets it; it is passed into disconnectionDecor for the OK and KO
     * reason columns.
     */
    boolean boChiudiChiamata = false;
    
    /**
     * queueURL and defaultURL are both given to ScreenpopUrlDecor. queueURL is empty unless
     * exactly one queue is being reported and a matching row exists in the queue table.
     */
    String queueURL;
    String defaultURL;
    
    /**
     * All fields are assigned before initUrlForReportingQueue runs, because that method reads oC.
     * The context must provide the DATI_code table, which is used twice, and the CODA_composizione
     * string.
     */
    public void init (LContext oC, LDecoder oDec, LUser oU, LProperties lProps, PopupCache.PopupCacheEntry entry){
        this.oC = oC;
        this.oDec = oDec;
        this.oU = oU;
        this.lProps = lProps;
        this.entry=entry;
        this.hmNomiCode = logCodeLib.ottieneNomiCodeSemplici(this.oC.getLt("DATI_code"));
        this.boChiudiChiamata = BasicDO.possoChiudereChiamate( this.oU, this.oC);
        this.defaultURL = Props.defaultCrmApp(lProps);
        initUrlForReportingQueue();
    }
    private void initUrlForReportingQueue(){
    // Reset first, so that when the branch below is skipped or no row matches, queueURL is the
    // empty string rather than a value left by an earlier init on the same instance.
    this.queueURL="";
    LTable codes = oC.getLt("DATI_code");
    String queueName = oC.getS("CODA_composizione");
     // only a single reported queue has its own URL
     if(!queueName.contains("|")){
            // A composition such as "q1|q2" never gets here. A single entry is first resolved by
            // FA.trovaNomeCoda against the queue table, and the result is then compared with
            // column 0 of each row.
            queueName = FA.trovaNomeCoda( queueName, codes);
            // The loop does not stop at the first match. If several rows carry the same name in
            // column 0, the column 7 value of the last such row wins; with no match, queueURL
            // stays empty.
            for (int i=0; i<codes.numRows(); i++){
                if (queueName.compareTo(codes.getS(i, 0))==0){
                queueURL = codes.getS(i, 7);
                }
            }
        }
    
    
    }
    /**
     * Renders a table accordingly to what is in the entry
     */
    public SmartTable render(LTable lt){
        SmartTable st = null;
        // The flags are tested in order OK, KO, IVR, so a definition that reports true for more
        // than one gets the first matching layout.
        if (entry.popupDef.isForCallsOk()){
            st = renderOK(lt);
        }else if (entry.popupDef.isForCallsKo()){
            st = renderKO(lt);
        }else if (entry.popupDef.isForCallsIvr()){
            st = renderIVR(lt);
        }else{
            // Any definition with none of the three flags set produces no table and ends the
            // render with this exception.
            throw new IllegalArgumentException("Unknown table for render???");
        }
        return st;
    }

    private SmartTable renderOK(LTable lt) {
        String sTID = "T_callsOk";
        // The table id differs per layout ("T_callsOk", "T_callsKO", "T_callsIVR"). Setting the
        // decoder lets the table resolve text through the same decoder that supplies the headers.
        SmartTable st = new SmartTable(sTID,lt);
        st.setDecoder(oDec);

        // These lookup tables are read from the context once per render call and shared by every
        // decorator of that kind built below.
        LTable ltIVR = oC.getLt("DATI_decode_ivr");
        LTable ltDNIS = oC.getLt("DATI_decode_dnis");
        LTable ltFeats = oC.getLt("DATI_call_features");

        
        // Iterating in list order means the table's columns appear in the order of entry.columns.
        // Hidden entries, and names that match no constant, are skipped silently with no error.
        for (int i=0; i<entry.columns.size(); i++){
            CallListPopup.ColumnInfo ci = (CallListPopup.ColumnInfo)entry.columns.get(i);
            if (ci.visible){
                String k = ci.colName;

                // Each branch passes a header text from the decoder, the source column index in
                // lt, a width string, a decorator and a sort code, the last passed through
                // unchanged. For example, a visible "ok_tstenter" matches here and adds a date
                // column that reads index 25 through timestampUnixDecor.
                if (k.equalsIgnoreCase(OK_tstStart)){
                    st.addSortableColumn(oDec.k("cld_date"),25,"150",new timestampUnixDecor(),"Ds");
                }else if (k.equalsIgnoreCase(OK_from)){
                    st.addSortableColumn(oDec.k("cld_caller"),1,"150",new SafeHtmlDecor(),"T");
                }else if (k.equalsIgnoreCase(OK_queue)){
                    st.addSortableColumn(oDec.k("cld_queue"),8,"100",new nomeCodaDecor(hmNomiCode),"T");
                }else if (k.equalsIgnoreCase(OK_waitLen)){
                    st.addSortableColumn(oDec.k("cld_wait"),3,"50",new secondDecor(),"Nt");
                }else if (k.equalsIgnoreCase(OK_callLen)){
                    st.addSortableColumn(oDec.k("cld_duration"),4,"50",new secondDecor(),"Nt");
                }else if (k.equalsIgnoreCase(OK_oPos)){
                    st.addSortableColumn(oDec.k("cld_opos"),15,"30",new DangerouslySetHTMLDecor(),"Nt");
                }else if (k.equalsIgnoreCase(OK_reason)){
                    // The first argument is true here and false in renderKO. The third argument,
                    // 13, equals the index this layout gives the server column; renderKO uses 12
                    // for both.
                    st.addSortableColumn(oDec.k("cld_disconnection"),5,"100",new disconnectionDecor(true, boChiudiChiamata,13,0),"T");
                }else if (k.equalsIgnoreCase(OK_transfer)){
                    st.addSortableColumn(oDec.k("cld_transfer_to"),7,"100",new SafeHtmlDecor(),"T");                    
                }else if (k.equalsIgnoreCase(OK_agent)){
                    // The agent table is fetched from the context each time this branch matches;
                    // it is not one of the tables cached above.
                    st.addSortableColumn(oDec.k("cld_handled_by"),6,"150",new agentiDecor(oC.getLt("DATI_agenti")),"T");
                }else if (k.equalsIgnoreCase(OK_attempts)){
                    st.addSortableColumn(oDec.k("cld_attempts"),10,"50",new DangerouslySetHTMLDecor(),"N");
                }else if (k.equalsIgnoreCase(OK_stcode)){
                    st.addSortableColumn(oDec.k("cld_status_code"),12,"50",new MultiOutcomeDecor(2,oC.getLt("DATI_call_status")),"T");
                }else if (k.equalsIgnoreCase(OK_nStints)){
                    st.addSortableColumn(oDec.k("cld_stints"),14,"50",new NStintsDecor(),"N");
                }else if (k.equalsIgnoreCase(OK_serverId)){
                    st.addSortableColumn(oDec.k("cld_server"),13,"50",new DangerouslySetHTMLDecor(),"T");
                }else if (k.equalsIgnoreCase(OK_callid)){
                    st.addSortableColumn(oDec.k("cld_asterisk_call_id"),0,"50",new DangerouslySetHTMLDecor(),"T");
                }else if (k.equalsIgnoreCase(OK_mohEvts)){
                    st.addSortableColumn(oDec.k("cld_asterisk_mohevts"),22,"50",new DangerouslySetHTMLDecor(),"N");
                }else if (k.equalsIgnoreCase(OK_mohDur)){
                    st.addSortableColumn(oDec.k("cld_asterisk_mohdur"),23,"50",new secondDecor(),"Nt");
                }else if (k.equalsIgnoreCase(OK_ivrWait)){
                    // Unlike the other second-formatted columns, the IVR-wait column registers -1
                    // with an empty string through setInvalidValue.
                    st.addSortableColumn(oDec.k("cld_asterisk_ivrwait"),24,"50",new secondDecor().setInvalidValue(-1, ""),"Nt");
                }else if (k.equalsIgnoreCase(OK_ivr)){
                    st.addSortableColumn(oDec.k("cld_asterisk_ivr"),17,"100",new IVRDecor(ltIVR),"T");
                }else if (k.equalsIgnoreCase(OK_dnis)){
                    st.addSortableColumn(oDec.k("cld_asterisk_dnis"),16,"100",new DNISDecor(ltDNIS),"T");
                }else if (k.equalsIgnoreCase(OK_url)){
                    // The screen-pop column reads index 0, the same index as the call-id column.
                    // Its last argument is 0 here and 1 in renderKO, and both URLs come from init.
                    st.addSortableColumn(oDec.k("cld_nbsp"),0,"18",new ScreenpopUrlDecor(this.queueURL, this.defaultURL,0),"T");
                }else if (k.equalsIgnoreCase(OK_ivrTime)){
                    st.addSortableColumn(oDec.k("cld_ivr_time"),26,"50",new secondDecor(),"Nt");
                }else if (k.equalsIgnoreCase(OK_callTag)){
                    st.addSortableColumn(oDec.k("cld_calltag"),28,"100",new CallTagDecor(oC.getLt("DATI_call_tags")),"T");
                }else if (k.equalsIgnoreCase(OK_featsNum)){
                    st.addSortableColumn(oDec.k("cld_featuresnum"),30,"50",new DangerouslySetHTMLDecor(),"N");
                }else if (k.equalsIgnoreCase(OK_varsNum)){
                    st.addSortableColumn(oDec.k("cld_variablesnum"),29,"50",new DangerouslySetHTMLDecor(),"N");
                }else if (k.equalsIgnoreCase(OK_features)){
                    // The features column passes the features lookup table into FeatureDecor;
                    // VariableDecor below takes no table.
                    st.addSortableColumn(oDec.k("cld_features"),33,"50",new FeatureDecor(ltFeats),"T");
                }else if (k.equalsIgnoreCase(OK_variables)){
                    st.addSortableColumn(oDec.k("cld_variables"),33,"50",new VariableDecor(),"T");
                }
                
            }
        }
        
        // The detail column is added with addColumn rather than addSortableColumn, after the loop,
        // so it is present and last even when no configured column is visible.
        st.addColumn(oDec.k("cld_nbsp"),0,"18", popupOkKoDetailDecor.buildOK());        

        // All three layouts set the same CSS class string; a style change must be repeated in
        // each.
        st.withTableClass( "qm-table Q-table Q-table-divider qm-table-striped L-width-100" );
        return st;
    }

    /**
     * Follows the same steps as renderOK, but the indices refer to the KO row layout. The date is
     * at 22 instead of 25, while the caller (1) and the call id (0) keep the same positions.
     */
    private SmartTable renderKO(LTable lt) {
        String sTID = "T_callsKO";
        SmartTable st = new SmartTable(sTID,lt);
        st.setDecoder(oDec);

        LTable ltIVR = oC.getLt("DATI_decode_ivr");
        LTable ltDNIS = oC.getLt("DATI_decode_dnis");
        LTable ltFeats = oC.getLt("DATI_call_features");

        
        for (int i=0; i<entry.columns.size(); i++){
            CallListPopup.ColumnInfo ci = (CallListPopup.ColumnInfo)entry.columns.get(i);
            if (ci.visible){
                String k = ci.colName;

                if (k.equalsIgnoreCase(KO_tstStart)){
                    st.addSortableColumn(oDec.k("cld_date"),22,"150",new timestampUnixDecor(),"Ds");
                }else if (k.equalsIgnoreCase(KO_agentOut)){
                    // The agent column here reads index 17 through the same agentiDecor that
                    // renderOK uses for its handled-by column.
                    st.addSortableColumn(oDec.k("cld_agent"),17,"150",new agentiDecor(oC.getLt("DATI_agenti")),"T");
                }else if (k.equalsIgnoreCase(KO_from)){
                    st.addSortableColumn(oDec.k("cld_caller"),1,"150",new SafeHtmlDecor(),"T");
                }else if (k.equalsIgnoreCase(KO_queue)){
                    st.addSortableColumn(oDec.k("cld_queue"),6,"100",new nomeCodaDecor(hmNomiCode),"T");
                }else if (k.equalsIgnoreCase(KO_reason)){
                    // This differs from the OK reason column in its width, its first argument
                    // (false) and its third argument (12).
                    st.addSortableColumn(oDec.k("cld_disconnection"),3,"150",new disconnectionDecor(false, boChiudiChiamata,12,0),"T");
                }else if (k.equalsIgnoreCase(KO_quePos)){
                    // Queue position exists only in this layout, at index 4.
                    st.addSortableColumn(oDec.k("cld_position"),4,"90",new DangerouslySetHTMLDecor(),"Nt");
                }else if (k.equalsIgnoreCase(KO_waitLen)){
                    st.addSortableColumn(oDec.k("cld_wait"),5,"80",new secondDecor(),"Nt");
                }else if (k.equalsIgnoreCase(KO_oPos)){
                    st.addSortableColumn(oDec.k("cld_opos"),14,"30",new DangerouslySetHTMLDecor(),"Nt");
                }else if (k.equalsIgnoreCase(KO_attempts)){
                    st.addSortableColumn(oDec.k("cld_attempts"),8,"50",new DangerouslySetHTMLDecor(),"N");
                }else if (k.equalsIgnoreCase(KO_stcode)){
                    st.addSortableColumn(oDec.k("cld_status_code"),10,"50",new MultiOutcomeDecor(2,oC.getLt("DATI_call_status")),"T");
                }else if (k.equalsIgnoreCase(KO_keyPress)){
                    // The key-press column is shown through SafeHtmlDecor, like the caller column,
                    // not through the decorator used for most numeric fields.
                    st.addSortableColumn(oDec.k("cld_key"),11,"50",new SafeHtmlDecor(),"T");
                }else if (k.equalsIgnoreCase(KO_nStints)){
                    st.addSortableColumn(oDec.k("cld_stints"),13,"50",new NStintsDecor(),"N");
                }else if (k.equalsIgnoreCase(KO_serverId)){
                    st.addSortableColumn(oDec.k("cld_server"),12,"50",new DangerouslySetHTMLDecor(),"T");
                }else if (k.equalsIgnoreCase(KO_callid)){
                    // Compared with renderOK, the call-id column here is wider ("150") and uses
                    // sort code "Nt" instead of "T".
                    st.addSortableColumn(oDec.k("cld_asterisk_call_id"),0,"150",new DangerouslySetHTMLDecor(),"Nt");
                }else if (k.equalsIgnoreCase(KO_ivrWait)){
                    st.addSortableColumn(oDec.k("cld_asterisk_ivrwait"),21,"50",new secondDecor().setInvalidValue(-1, ""),"Nt");
                }else if (k.equalsIgnoreCase(KO_ivr)){
                    st.addSortableColumn(oDec.k("cld_asterisk_ivr"),16,"100",new IVRDecor(ltIVR),"T");
                }else if (k.equalsIgnoreCase(KO_dnis)){
                    st.addSortableColumn(oDec.k("cld_asterisk_dnis"),15,"100",new DNISDecor(ltDNIS),"T");
                }else if (k.equalsIgnoreCase(KO_url)){
                    // Same decorator as the OK URL column, but with last argument 1.
                    st.addSortableColumn(oDec.k("cld_nbsp"),0,"18",new ScreenpopUrlDecor(this.queueURL, this.defaultURL, 1),"T");
                }else if (k.equalsIgnoreCase(KO_ivrTime)){
                    st.addSortableColumn(oDec.k("cld_ivr_time"),23,"50",new secondDecor(),"Nt");
                }else if (k.equalsIgnoreCase(KO_callTag)){
                    st.addSortableColumn(oDec.k("cld_calltag"),25,"100",new CallTagDecor(oC.getLt("DATI_call_tags")),"T");
                }else if (k.equalsIgnoreCase(KO_featsNum)){
                    st.addSortableColumn(oDec.k("cld_featuresnum"),27,"50",new DangerouslySetHTMLDecor(),"N");
                }else if (k.equalsIgnoreCase(KO_varsNum)){
                    st.addSortableColumn(oDec.k("cld_variablesnum"),26,"50",new DangerouslySetHTMLDecor(),"N");
                }else if (k.equalsIgnoreCase(KO_features)){
                    st.addSortableColumn(oDec.k("cld_features"),29,"50",new FeatureDecor(ltFeats),"T");
                }else if (k.equalsIgnoreCase(KO_variables)){
                    st.addSortableColumn(oDec.k("cld_variables"),29,"50",new VariableDecor(),"T");
                }
            }
        }
        
        // The detail decorator is built by buildKO, the KO counterpart of the OK and IVR builders.
        st.addColumn(oDec.k("cld_nbsp"),0,"18", popupOkKoDetailDecor.buildKO());        

        st.withTableClass( "qm-table Q-table Q-table-divider qm-table-striped L-width-100" );
        return st;
    }

    /**
     * The IVR layout builds no queue-name, disconnection or screen-pop decorator, so hmNomiCode,
     * boChiudiChiamata and the URLs set in init are not used here. ltIVR, ltDNIS and ltFeats are
     * still fetched for the matching columns.
     */
    private SmartTable renderIVR(LTable lt) {
        String sTID = "T_callsIVR";
        SmartTable st = new SmartTable(sTID,lt);
        st.setDecoder(oDec);

        LTable ltIVR = oC.getLt("DATI_decode_ivr");
        LTable ltDNIS = oC.getLt("DATI_decode_dnis");
        LTable ltFeats = oC.getLt("DATI_call_features");

        
        for (int i=0; i<entry.columns.size(); i++){
            CallListPopup.ColumnInfo ci = (CallListPopup.ColumnInfo)entry.columns.get(i);
            if (ci.visible){
                String k = ci.colName;

                if (k.equalsIgnoreCase(IR_tstStart)){
                    // The indices are small because the IVR row layout is short. The date is at 4,
                    // the server at 2 and the DNIS at 3.
                    st.addSortableColumn(oDec.k("cld_date"),4,"150",new timestampUnixDecor(),"Ds");
                }else if (k.equalsIgnoreCase(IR_from)){
                    st.addSortableColumn(oDec.k("cld_caller"),1,"150",new SafeHtmlDecor(),"T");
                }else if (k.equalsIgnoreCase(IR_serverId)){
                    st.addSortableColumn(oDec.k("cld_server"),2,"50",new DangerouslySetHTMLDecor(),"T");
                }else if (k.equalsIgnoreCase(IR_callid)){
                    st.addSortableColumn(oDec.k("cld_asterisk_call_id"),0,"150",new DangerouslySetHTMLDecor(),"Nt");
                }else if (k.equalsIgnoreCase(IR_ivr)){
                    st.addSortableColumn(oDec.k("cld_asterisk_ivr"),5,"100",new IVRDecor(ltIVR),"T");
                }else if (k.equalsIgnoreCase(IR_dnis)){
                    st.addSortableColumn(oDec.k("cld_asterisk_dnis"),3,"100",new DNISDecor(ltDNIS),"T");
                }else if (k.equalsIgnoreCase(IR_ivrTime)){
                    st.addSortableColumn(oDec.k("cld_ivr_time"),6,"50",new secondDecor(),"Nt");
                }else if (k.equalsIgnoreCase(IR_goal)){
                    // The goal column, at index 7, is rendered with the same decorator as the
                    // other plain numeric fields and sorts with "Nt".
                    st.addSortableColumn(oDec.k("cld_goal"),7,"50",new DangerouslySetHTMLDecor(),"Nt");
                }else if (k.equalsIgnoreCase(IR_callTag)){
                    st.addSortableColumn(oDec.k("cld_calltag"),9,"100",new CallTagDecor(oC.getLt("DATI_call_tags")),"T");
                }else if (k.equalsIgnoreCase(IR_featsNum)){
                    st.addSortableColumn(oDec.k("cld_featuresnum"),11,"50",new DangerouslySetHTMLDecor(),"N");
                }else if (k.equalsIgnoreCase(IR_varsNum)){
                    st.addSortableColumn(oDec.k("cld_variablesnum"),10,"50",new DangerouslySetHTMLDecor(),"N");
                }else if (k.equalsIgnoreCase(IR_features)){
                    st.addSortableColumn(oDec.k("cld_features"),12,"50",new FeatureDecor(ltFeats),"T");
                }else if (k.equalsIgnoreCase(IR_variables)){
                    st.addSortableColumn(oDec.k("cld_variables"),12,"50",new VariableDecor(),"T");
                }
            }
        }

        // Appended after the loop like the OK and KO detail columns, using the IVR-specific
        // builder.
        st.addColumn(oDec.k("cld_nbsp"),0,"18", popupOkKoDetailDecor.buildIVR());        

        st.withTableClass( "qm-table Q-table Q-table-divider qm-table-striped L-width-100" );
        return st;
    }
    
}
