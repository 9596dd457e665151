/*
 * Prepares the edit-pause page for one pause inside one agent session of the payroll session
 * table. It takes the session and pause rows from the context or from an XPAR1 override and hands
 * them to a payrollEnginePauseMover. It then reruns the queue analysis for that agent only, over a
 * time window widened around that session. From the results the mover works out the range the
 * pause may move within and whether it may move. The pause details, its readable name, the enabled
 * flag and both row ids are then written back into the context for the page.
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
 * Coordinates the scan for pauses
 * <p>
 *  
 *
 */
public class populateEditPausePage implements TpfProcessorInterface{
    
    public populateEditPausePage(){
    }

    public void doRun(HttpServletRequest param1, ServletContext param2, java.sql.Connection conn ) throws TechException, UserException {
        HttpSession sess = param1.getSession();
        LContext ctx = (LContext)sess.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder)sess.getAttribute("TPF_DECODER");
        LUser usr = (LUser)sess.getAttribute("TPF_USER");
        LProperties props = FA.props(param2);
        
        
        LTable ltSessions = ctx.getLt( "PAYROLL_AgentSessionDetails" );
        // These context values are the defaults; the ids written back at the end let a later
        // request without XPAR1 reopen the same session and pause.
        int idSessionToEdit = ctx.getI("PAYROLL_EDT_sessionRow");
        int idPauseToEdit = ctx.getI("PAYROLL_EDT_pauseRow");

        String xpar = ctx.getS("TPF_XPAR1");
        if ( xpar.length()!=0 )
        {
            // [DxxxxSyyyy] - deals with the case the "edit pause" is unambiguous
            int pauseSeparator=xpar.indexOf("D");
            int sessionSeparator=xpar.indexOf("S");
            // A value missing either letter is rejected before any substring is taken.
            if ( pauseSeparator==-1 || sessionSeparator==-1 )
            {
                throw new TechException("Wrong parameter found when editing a pause");
            }    
            // The session id is the text after S and the pause id the text between D and S, so
            // "D3S17" gives pause row 3 and session row 17.
            idSessionToEdit = U.cint(xpar.substring(sessionSeparator+1));
            idPauseToEdit = U.cint(xpar.substring(pauseSeparator+1, sessionSeparator));         
        }
        
        
        LTable ltValidQueues = ctx.getLt( "PAYROLL_ValidQueues" );
        payrollEnginePauseMover pem = new payrollEnginePauseMover(  );
        // payroll.sessionBoundary is read in hours, with a default of 24, and turned into seconds
        // here, so 24 gives 86400; the same margin goes to the mover and widens the analysis
        // window below.
        long sessionBoundaries = 3600L*U.cint(props.getS("payroll.sessionBoundary", "24" ));
        // The pivot start and end times and the agent code are read from pem only after these two
        // calls.
        pem.setPivotSession(ltSessions, idSessionToEdit, sessionBoundaries);
        pem.setPivotPause( ltSessions, idPauseToEdit, sessionBoundaries);
        
        // funzioni preliminare per contestualizzare dati dell'agente...
        String dtInizioPausa = U.gtData("yyyy-MM-dd HH:mm:ss", new Date( (pem.getPivotSessionStartTime() - sessionBoundaries)*1000L) );
        // Pivot times are in seconds, so the margin is applied in seconds and the result
        // multiplied by 1000 for Date: a session from 100000 to 103600 with an 86400 margin
        // searches from 13600 to 190000 seconds.
        String dtFinePausa = U.gtData("yyyy-MM-dd HH:mm:ss", new Date( (pem.getPivotSessionEndTime() + sessionBoundaries)*1000L) );
        
        // preparo una analisi dati, applicando un cono alla sessione su cui devo operare...
        internalDataAnalysis agx = new internalDataAnalysis( conn, param1, param2 );
        
        // magie per far scattare opportunamente il flusso...
        String queuesIn = agx.generateMacroQueueFromValidQueues(ltValidQueues);
        // The analysis is narrowed to this agent, and its queue list is built from
        // PAYROLL_ValidQueues, which searchSessionDetails stores.
        String agentCode = pem.getPivotSessionAgentCode();
        
        // Values computed in this method are passed under the CODA_ names.
        agx.addStringValueOnContext(dtInizioPausa, "CODA_dtInizio");
        agx.addStringValueOnContext(dtFinePausa, "CODA_dtFine");
        agx.addStringValueOnContext(agentCode,  "CODA_F_agenteFiltro");
        agx.addStringValueOnContext(queuesIn, "CODA_queuesIn");
        
        
        // stessa roba di prima !!! 
        agx.addStringItemOnContext("PAYROLL_idLocationFiltro", "CODA_F_idLocation");
        // From here the calls give context item names rather than values: the PAYROLL_ location
        // and agent group filters are handed over under CODA_ names, and the other items keep
        // their names.
        agx.addStringItemOnContext("PAYROLL_idAgentGroupFilter", "CODA_F_idAgentGroup");
        agx.addStringItemOnContext("CODA_offset_orario", "CODA_offset_orario");
        agx.addStringItemOnContext("CODA_file", "CODA_file");
        agx.addStringItemOnContext("SYS_LIC_appl",  "SYS_LIC_appl" );
        agx.addStringItemOnContext("SYS_LIC_keys",  "SYS_LIC_keys" );
        
        // faccio scattare un raw per il calcolo delle sessioni...
        agx.forceUseAgentRawSessions();
        // calcolo TUTTE le sessioni
        agx.forceLogonAlwaysUnpaused(); 
        // DATI_agenti is passed under its own name as a table rather than as a string.
        agx.addLtItemOnContext("DATI_agenti", "DATI_agenti");
        
        // ... et voila' !
        agx.runAnalysis( );
        
        // These three results are read only after runAnalysis has run.
        LTable sessioni = agx.getLtResult( "CODA_ltOK" );
        LTable ltAgenti=agx.getLtResult("CODA_ltAgenti");
        ArrayList arServerInfo = agx.getArResult( "CODA_ServerInfo" );
        
        // The mover combines the agent sessions, the OK rows and the server info to set the range
        // the pause may move in; the boolean it returns becomes the enabled flag stored below.
        boolean isPauseEnabled = pem.findMinAndMaxPauseTime(ltAgenti, sessioni, arServerInfo);
        
        LTable ltPauseCodes = ctx.getLt("DATI_pause_codes");
        String strCodPausa = pem.getPivotPausePauseCode();
        // The pivot pause code is looked up in DATI_pause_codes using its columns 0 and 1 to get
        // the name shown on the page.
        String strDescPausa = FA.decodificaDaLTable( strCodPausa, ltPauseCodes, 0, 1, true );
        
        // riporto tutte le informazioni gradevoli in giro.
        ctx.putLt("PAYROLL_EDT_ItemToMoveInfo", pem.getDetailsOfPauseToMove(dec) );
        // Both row ids are saved as strings, whichever source they came from, so the next step
        // reads them back with getI.
        ctx.putS("PAYROLL_EDT_sessionRow", ""+idSessionToEdit);
        ctx.putS("PAYROLL_EDT_pauseRow", ""+idPauseToEdit);
        
        ctx.putS("PAYROLL_EDT_PauseName",  strDescPausa );
        // Stored as the text "true" or "false" rather than as a boolean.
        ctx.putS("PAYROLL_EDT_pauseEnabled",  isPauseEnabled ? "true" : "false" );
    }
    
}
