/*
 * Prepares the edit-session page for one row of the payroll session table, following the same flow
 * as the pause editor but without a pause. The row id comes from the context or from an XPAR1
 * override, and a payrollEngineSessionMover takes that row as its pivot. The queue analysis is
 * then rerun for that agent only, over the session widened by the configured margin on each side.
 * From the results the mover finds the time range the session may move within. Its details and the
 * row id are then written back to the context.
 */
package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Date;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Coordinates the scan for sessions
 * <p>
 *  
 *
 */
public class populateEditSessionPage implements TpfProcessorInterface{
    
    public populateEditSessionPage(){
    }

    public void doRun(HttpServletRequest param1, ServletContext param2, java.sql.Connection conn ) throws TechException, UserException {
        HttpSession sess = param1.getSession();
        LContext ctx = (LContext)sess.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder)sess.getAttribute("TPF_DECODER");
        LUser usr = (LUser)sess.getAttribute("TPF_USER");
        LProperties props = FA.props(param2);
        
        
        LTable ltSessions = ctx.getLt( "PAYROLL_AgentSessionDetails" );
        // This is the default row id; the value written back at the end lets a request without
        // XPAR1 reopen the same row.
        int idSessionToEdit = ctx.getI("PAYROLL_EDT_sessionRow");

        String xpar = ctx.getS("TPF_XPAR1");
        if ( xpar.length()!=0 )
        {
            // [Dxxxx] - deals with the case the "edit session" is unambiguous
            if ( !xpar.startsWith("D") )
            {
                // Only a leading D is checked, and the rest is read as the row id, so "D12" edits
                // row 12.
                throw new TechException("Wrong parameter found when editing a session");
            }    
            idSessionToEdit = U.cint(xpar.substring(1));
        }
        
        
        LTable ltValidQueues = ctx.getLt( "PAYROLL_ValidQueues" );
        payrollEngineSessionMover pem = new payrollEngineSessionMover(  );
        // The margin is read in hours from payroll.sessionBoundary, with a default of 24, and
        // turned into seconds, so 24 gives 86400.
        long sessionBoundaries = 3600L*U.cint(props.getS("payroll.sessionBoundary", "24" ));
        pem.setPivotSession(ltSessions, idSessionToEdit, sessionBoundaries);
        
        
        
        // funzioni preliminare per contestualizzare dati dell'agente...
        String dtInizioSessione = U.gtData("yyyy-MM-dd HH:mm:ss", new Date( (pem.getPivotSessionStartTime() - sessionBoundaries)*1000L) );
        // Pivot times are in seconds, hence the factor of 1000 for Date: a session from 200000 to
        // 203600 with an 86400 margin searches from 113600 to 290000 seconds.
        String dtFineSessione = U.gtData("yyyy-MM-dd HH:mm:ss", new Date( (pem.getPivotSessionEndTime() + sessionBoundaries)*1000L) );
        
        // preparo una analisi dati, applicando un cono alla sessione su cui devo operare...
        internalDataAnalysis agx = new internalDataAnalysis( conn, param1, param2 );
        
        // magie per far scattare opportunamente il flusso...
        String queuesIn = agx.generateMacroQueueFromValidQueues(ltValidQueues);
        // The analysis is limited to the pivot session's agent and to the queues in
        // PAYROLL_ValidQueues, which searchSessionDetails stores.
        String agentCode = pem.getPivotSessionAgentCode();
        
        
        agx.addStringValueOnContext(dtInizioSessione, "CODA_dtInizio");
        agx.addStringValueOnContext(dtFineSessione, "CODA_dtFine");
        agx.addStringValueOnContext(agentCode,  "CODA_F_agenteFiltro");
        agx.addStringValueOnContext(queuesIn, "CODA_queuesIn");
        
        
        // stessa roba di prima !!! 
        agx.addStringItemOnContext("PAYROLL_idLocationFiltro", "CODA_F_idLocation");
        // These calls give context item names: the PAYROLL_ filters are handed over under CODA_
        // names and the rest keep their names.
        agx.addStringItemOnContext("PAYROLL_idAgentGroupFilter", "CODA_F_idAgentGroup");
        agx.addStringItemOnContext("CODA_offset_orario", "CODA_offset_orario");
        agx.addStringItemOnContext("CODA_file", "CODA_file");
        agx.addStringItemOnContext("SYS_LIC_appl",  "SYS_LIC_appl" );
        agx.addStringItemOnContext("SYS_LIC_keys",  "SYS_LIC_keys" );
        
        // faccio scattare un raw per il calcolo delle sessioni...
        agx.forceUseAgentRawSessions();
        // calcolo TUTTE le sessioni
        agx.forceLogonAlwaysUnpaused(); 
       
        agx.addLtItemOnContext("DATI_agenti", "DATI_agenti");
        
        // ... et voila' !
        agx.runAnalysis( );

        // These results are read only after runAnalysis has run.
        LTable sessioni = agx.getLtResult( "CODA_ltOK" );
        LTable ltAgenti=agx.getLtResult("CODA_ltAgenti");
        ArrayList arServerInfo = agx.getArResult( "CODA_ServerInfo" );
        // Unlike in the pause editor, no value is taken from this call; the page gets what
        // getDetailsOfSessionToMove returns.
        pem.findMinAndMaxSessionTime(ltAgenti, sessioni, arServerInfo);
        
        // riporto tutte le informazioni gradevoli in giro.
        ctx.putLt("PAYROLL_EDT_ItemToMoveInfo", pem.getDetailsOfSessionToMove(dec) );
        // Saved as a string whatever its source, so later steps read it back with getI.
        ctx.putS("PAYROLL_EDT_sessionRow", ""+idSessionToEdit);
    }
    
}
