/*
 * Fills the popup context for one IVR call. It takes the row chosen by POPUP_row from
 * CODA_infoRecord and copies caller, time, IVR duration, server, IVR and DNIS into POPUP_ keys. It
 * puts "-" into the agent and queue fields that an IVR call lacks, then builds the event list and
 * the Queue Activity Explorer keys. Other processors read these keys later; for example,
 * addRecInfoTags reads POPUP_callId.
 */
package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
* Carica i dati del popup per una chiamata IVR
*/


public class caricaDatiPopupIVR implements TpfProcessorInterface
{
	
	@Override
	public void doRun(HttpServletRequest req, ServletContext oServlet, Connection conn) throws UserException, OptiLockException, TechException
	{
		HttpSession sess = req.getSession();
		LContext oCtx = (LContext)sess.getAttribute("TPF_CONTESTO");
		LDecoder oDec = (LDecoder)sess.getAttribute("TPF_DECODER");
		LUser oU = (LUser)sess.getAttribute("TPF_USER");
		
		int iRow = oCtx.getI("POPUP_row");
		U.log(req, oServlet, "Estraggo dati della riga #"+iRow);
		
		LTable ltCoda = oCtx.getLt("CODA_infoRecord");
		
		// Columns used here: 0 unique id, 1 caller, 2 server, 3 DNIS, 4 timestamp, 5 IVR, 6 IVR
		// time in seconds, 12 IVR events.
		String sUniqId = ltCoda.getS(iRow, 0);
		
		String sServer = ltCoda.getS(iRow, 2);
		
		// Store in popup parm space
		oCtx.putS("POPUP_callId", sUniqId);
		
		oCtx.putS("POPUP_caller", ltCoda.getS(iRow, 1));
		oCtx.putS("POPUP_date", caricaDatiPopupOK.dataOra(ltCoda.getS(iRow, 4), oDec));
		oCtx.putS("POPUP_tstStart", ltCoda.getS(iRow, 4));
		// With no queue wait, column 4 serves alike as start time, entry time and QAE call time.
		oCtx.putS("POPUP_tstEnter", ltCoda.getS(iRow, 4));

		oCtx.putS("POPUP_wait", "-");
		// A value of 45 in column 6 shows as "45 sec.".
		oCtx.putS("POPUP_ivrT", ltCoda.getI(iRow, 6)+" sec.");
		oCtx.putS("POPUP_dur", "-");
		// Fill in dummy fields
		oCtx.putS("POPUP_opos", "-");
		oCtx.putS("POPUP_agent", "-");
		oCtx.putS("POPUP_disc", "-");
		oCtx.putS("POPUP_discCode", "-");
		oCtx.putS("POPUP_trans", "-");
		oCtx.putS("POPUP_url", "-");
		oCtx.putS("POPUP_stcode", "-");

		oCtx.putS("POPUP_server", sServer);
		oCtx.putS("POPUP_ivr", FA.decIVR(oCtx, ltCoda.getS(iRow, 5)));
		oCtx.putS("POPUP_dnis", FA.decDNIS(oCtx, ltCoda.getS(iRow, 3)));

		oCtx.putS("POPUP_queue", "-");
		oCtx.putS("POPUP_attempts", "-");
		
		oCtx.putS("POPUP_stints", "-");
		oCtx.putS("POPUP_bridgedChannel", "-");
		oCtx.putS("POPUP_lastAttempt", "-");
		
		oCtx.putS("POPUP_KO_CALL_DIALOG", "1");
		// With an empty list, isFileAllowed in OrekaHttpStreamer finds no match, so
		// checkUserGrants refuses streaming for these calls unless the recording security check
		// passes first.
		oCtx.putLt("POPUP_FILES_ltList", new LTable()); // We do not support this on IVR calls
		
		// Populate QMAsteriskCallid for javascript popup background actions
		QMUId oUniq = new QMUId(sServer, sUniqId);
		// Server and unique id are combined into one QMUId and saved under QAE_astclid for the
		// popup's background scripts.
		oUniq.save(oCtx, "QAE_astclid");
		
		
		// Info for Queue Activity Explorer
		oCtx.putS("QAE_agent", "-");
		oCtx.putS("QAE_call_tst", ltCoda.getS(iRow, 4));
		oCtx.putS("QAE_queue", "-");
		oCtx.putS("QAE_outbound", "-");
		oCtx.putS("QAE_caller", ltCoda.getS(iRow, 1));
		
		// Genera eventi
		oCtx.putLt("POPUP_ltEvents", caricaDatiPopupOK.generateEventsList(ltCoda.getObject(iRow, 12 /* ivrEvvs */), oDec, oCtx.getLt("DATI_agenti"), conn));
		// Genera struttura popup headers
		oCtx.putLt("CODA_ltStints", caricaDatiPopupOK.generateMultiStintTable(null));

	}

	


}
