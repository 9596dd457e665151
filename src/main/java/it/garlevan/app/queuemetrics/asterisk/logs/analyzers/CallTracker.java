package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import it.garlevan.app.queuemetrics.asterisk.logs.QlogInfoVerb;
import it.garlevan.app.queuemetrics.asterisk.logs.QlogVerb;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.AgentAttempt;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.RecentFinder;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallTagEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.ConnectEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.IvrEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.MohEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtAgentAttempts;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsKO;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsOK;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsRealtime;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtInfoRecords;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Gestore chiamate: mantiene lo stato e genera gli array post-analisi (callsOK, callsKO).
 * 
 * Sulle chiamate in ingresso: fa l'assunzione che i log siano in sequenza
 * ordinata in quanto all'interno di una stessa chiamata (con lo stesso
 * id asterisk) i log sono corretti, considerare una separa l'altra solamente
 * a partire dalla totale chiusura.
 */

public class CallTracker {

	public static final String INCOMPLETE_CALLER_ID="*";
	
	private List<TakenCall> arPrese=null;
	private List<LostCall> arPerse=null;
	private Map<String,BasicCall> hmAperte=null;
	private Map<String,String> hmAperteAgentIndex=null;
	private Map<String,InfoRecord> hmInfoVerb=null;
	private VariableDecoder variableDecoder=null;
	
	private RecentFinder recentCalls = null;

	
	/** Lista di agenti ammessi, filtro completo di agenti, oppure null (=tutti) */
	private StringFilter agentiAmmessi=null;
	/** Considera i nomi in tempo reale riferiti al canale che termina (VS il receiver) */
	private boolean useEndingChannelNames=false;
	/** Limite massimo attesa realtime */
	private int maxRtWaitTime=0;
	/** Limite massimo talk time realtime */
	private int maxRtTalkTime=0;
	/** Anche se sforiamo i limiti o abbiamo sballato l'attesa in realtime, 
	 * consideriamo la chiamata ugualmente */
	private boolean boConsiderAnomalousLimits=false;
	/** Tst corrente */
	private int tstCorrente=0;
	/** Id del server da cui arriva l'analisi (vuoto se single serving) */
	private String serverId="";
	/** How long a trasferred call takes into consideration to determine if it was a succesful teransfer */
	private int callStatusTimeout=1800;
	/** True if DNIS are tags */
	private boolean dnisAreTags=false;
	/** Try to remove double closures */
	private boolean removeDoubleClosures=false;
	
	/* *********************************************************************************************

	METODI CHIAMATA

	********************************************************************************************** */ 
	
	public CallTracker() {
		arPrese=new ArrayList<TakenCall>();
		arPerse=new ArrayList<LostCall>();
		hmAperte=new HashMap<String,BasicCall>();
		hmAperteAgentIndex=new HashMap<String,String>();
		hmInfoVerb = new HashMap<String,InfoRecord>();
		variableDecoder=new VariableDecoder();

		this.recentCalls=new RecentFinder();
	}
	
	/** Set the agents for which the calls must be recorded (null means any agent) */
	public void setAgentiAmmessi(StringFilter filter) {
		if( filter==null )
			filter = StringFilter.emptyWithNone();
		
		this.agentiAmmessi=filter;
	}
	
	public void setUseEndingChannelNames(boolean b) {
		this.useEndingChannelNames=b;
	}
	
	/** Se attesa o talk time eccedono questi limiti la chiamata va scartata */
	public void setAnomalousLimits(int rtWaitTimer,int rtTalkTimer) {
		// Limits are enabled only when at least one is positive; a zero in the other then means no
		// limit on that side.
		this.boConsiderAnomalousLimits=(rtWaitTimer+rtTalkTimer)>0;
		if( this.boConsiderAnomalousLimits ) {
			// Se ci arriva 0, intendiamo "senza limite"
			this.maxRtWaitTime=(rtWaitTimer==0? 9999999 : rtWaitTimer);
			this.maxRtTalkTime=(rtTalkTimer==0? 9999999 : rtTalkTimer);
		}
	}
	
	/** Timer corrente, per filtri e scarti */
	public void setTstNow(int i) {
		this.tstCorrente=i;
	}
	
	public void setServerId(String s) {
		this.serverId=s;
	}
	
	public void setDnisAreTags(boolean b) {
		this.dnisAreTags=b;
	}
	
	public void setRemoveDoubleClosures(boolean b) {
		this.removeDoubleClosures=b;
	}
	
	public void setCallStatusTimeout(int i) {
		this.callStatusTimeout=i;
	}
	
	public VariableDecoder getVariableDecoder() {
		return variableDecoder;
	}
	public void setVariableDecoder(VariableDecoder vd) {
		this.variableDecoder=vd;
	}
	
	/** Handle a specific INFO verb */
	public void callInfo(RigaLog riga) {
		InfoRecord ir=null;
		String astId=riga.getChannel();
		QlogInfoVerb verb=QlogInfoVerb.toVerb(riga.getPar1());
		
		// Non sappiamo se e' in coda, ma comunque non importa: deve stare nella callOpen 
		if( hmAperte.containsKey(astId) ) {
			ir=(InfoRecord)hmAperte.get(riga.getChannel());
		}
		else if( hmInfoVerb.containsKey(astId))
			ir=hmInfoVerb.get(astId);
		else {
			// Per questi verbi cerchiamo anche tra le chiamate appena chiuse
			switch( verb ) {
				case FTR:
				case NOFTR:
				case VAR:
				case TAG:
					ir=this.findCallWithinGracePeriod(riga.getChannel(), null, riga.getOra());
					break;
					
				default:
					break;
			}
		}
		
		// A new record is kept in hmInfoVerb until ENTERCALL or CALLOUTBOUND on the same channel
		// picks it up in setCallInfoIfPresent.
		if( ir==null ) {
			ir=new InfoRecord();
			ir.setAstCallId(riga.getChannel());
			ir.setServerId(this.serverId);
			
			hmInfoVerb.put(riga.getChannel(),ir);
		}
		// The queue name "none" is treated as no queue and never overwrites a known one.
		if( ! riga.getQueue().equals("none") )
			ir.setQueue(riga.getQueue());
		
		switch( verb ) {
			case FTR:
				ir.setFeature(true, riga.getOra(), riga.getPar2(), riga.getPar3());
				break;
			case NOFTR:
				ir.setFeature(false, riga.getOra(), riga.getPar2(), riga.getPar3());
				break;
			case VAR:
				ir.setVariable(true, riga.getOra(), riga.getPar2(), riga.getPar3());
				this.variableDecoder.setIfKnownVar(riga.getPar2(), riga.getPar3());
				break;
			case TAG:
				doInfoTag(ir,riga.getOra(),riga.getPar2());
				break;
			case DID:
				ir.setDnis(riga.getPar2());
				if( this.dnisAreTags )
					doInfoTag(ir,riga.getOra(),riga.getPar2());
				break;
			case IVR:
				ir.queue(
						IvrEvent.build(IvrEvent.Type.IVR_ALLDIGITS, 
								riga.getOra(), riga.getPar2(), 
								riga.getPar3(), 
								0));
				break;

			case IVRWAIT:
				int ora=riga.getOra();
				int durata=U.cintFast(riga.getPar2());
				// IVRWAIT carries the wait length in par2, so the event is moved back in time;
				// e.g. ora 500 with 30 gives a start time of 470.
				int oraPrecedente=ora-durata;
				
				IvrEvent e=ir.getLastIvrEvent();
				// The wait updates the last IVR event if there is one; otherwise a wait-only event
				// is queued so the time is not lost.
				if( e!=null )
					e.updateTimestampDuration(oraPrecedente,durata);
				else
					ir.queue(
							IvrEvent.build(IvrEvent.Type.IVR_WAITONLY, 
									oraPrecedente, 
									"","", 
									durata));
				break;

			case IVRAPPEND:
				durata=this.durationSinceLastIvrEvent(ir, riga);
				ir.queue(
						IvrEvent.build(IvrEvent.Type.IVR_DIGIT, 
								riga.getOra(), riga.getPar2(), 
								riga.getPar3(), 
								durata));
				break;

			case IVRSTART:
				ir.queue(
						IvrEvent.build(IvrEvent.Type.IVR_START, 
								riga.getOra(), 
								"","", 
								0));
				ir.setCaller(riga.getPar2());
				ir.setDnis(riga.getPar3());

				break;
			case IVRHANGUP:
				durata=this.durationSinceLastIvrEvent(ir, riga);
				ir.queue(
						IvrEvent.build(IvrEvent.Type.IVR_HANGUP, 
								riga.getOra(), 
								"",riga.getPar2(), 
								durata));
				break;
				
			case IVRGOAL:
				durata=this.durationSinceLastIvrEvent(ir, riga);
				ir.queue(
						IvrEvent.build(IvrEvent.Type.IVR_GOAL, 
								riga.getOra(), riga.getPar2(), 
								riga.getPar3(), 
								durata));
				break;
				
			case REQSKILL:
				ir.addSkill(riga.getOra(), riga.getPar2(), riga.getPar3());
				break;
				
			default:
				break;
		}
	}
	
	private void doInfoTag(InfoRecord ir, int timestamp, String tag) {
		// Only one tag is kept per call: any earlier tag event is removed before the new one is
		// queued.
		ir.removeType(CallTagEvent.class);
		ir.queue(
				CallTagEvent.build(timestamp, tag));
	}
	
	/** Return the duration since the last IVR event available */
	private int durationSinceLastIvrEvent(InfoRecord ir, RigaLog riga) {
		int durata;
		IvrEvent event = ir.getLastIvrEvent();
		
		if( event!=null )
			durata=riga.getOra()-event.getTimestamp();
		else
			durata=0;

		return durata;
	}
	
	/** Handle a DID record: override what we have by considering
	 * the event which comes after the INFO itself
	 * 
	 * @param riga
	 */
	public void callDid_rewritesRecord(RigaLog riga) {
		// The DID line is rewritten as an INFO "did" line so that all its handling goes through
		// callInfo.
		this.callInfo(RigaLog.build(riga.getOra(),
				riga.getChannel(),
				riga.getQueue(),
				riga.getAgent(), 
				QlogVerb.INFO.toDatabaseValue(), "did", riga.getPar1(), riga.getPar2(), riga.getPar3(), riga.getPar4()));
	}
	
	/** Handle an ENTERCALL event: note the call as available */
	public void enterCall(RigaLog riga) {
		// A second ENTERCALL on a channel already open closes the earlier call as lost with reason
		// Q before opening the new one.
		if( hmAperte.containsKey(riga.getChannel()) )
			// E' parcheggiata, ma in realta' era in overflow	
			this.processExit(riga, "Q", null, null, null, null);
		
		// Any pending INFO data for this channel is copied in and removed from hmInfoVerb before
		// the call is stored.
		BasicCall bc=new BasicCall();
		bc.setAstCallId(riga.getChannel());
		bc.setCaller(riga.getPar2());
		bc.setTstEnter(riga.getOra());
		bc.setQueue(riga.getQueue());
		bc.setUrl(riga.getPar1());
		bc.setServerId(this.serverId);
		
		this.setCallInfoIfPresent(riga.getChannel(), bc);
		
		hmAperte.put(riga.getChannel(),bc);
	}

	/** Handle a CALLOUTBOUND event: note the call as static and mark it as ongoing.
	 * This method closes eventually opened related calls, and returns 
	 * @return the BasicCall representing this oubound call
	 */
	public BasicCall callOutbound(RigaLog riga) {
		if( hmAperte.containsKey(riga.getChannel()) )
			// E' parcheggiata, ma in realta' era in overflow	
			this.processExit(riga, "Q", null, null, null, null);
		
		BasicCall bc=new BasicCall();
		bc.setAstCallId(riga.getChannel());
		bc.setCaller(riga.getPar2());
		bc.setTstEnter(riga.getOra());
		bc.setQueue(riga.getQueue());
		bc.setUrl(riga.getPar1());
		bc.setServerId(this.serverId);
		bc.setAgent(riga.getAgent());
		bc.setOutbound(true);
		
		this.setCallInfoIfPresent(riga.getChannel(), bc);
		
		hmAperte.put(riga.getChannel(),bc);
		
		return bc;
	}
	
	private void setCallInfoIfPresent(String channelDaSetup, BasicCall bc) {
		if( hmInfoVerb.containsKey(channelDaSetup) ) {
			InfoRecord ir=hmInfoVerb.get(channelDaSetup);
			
			hmInfoVerb.remove(channelDaSetup);
			
			bc.copyInfoRecord(ir);
		}
	}
	
	/** Handle an ATTEMPT event */
	public void attempt(RigaLog riga) {
		if( this.hmAperte.containsKey(riga.getChannel()) ) {
			BasicCall bc=hmAperte.get(riga.getChannel());
			
			AttemptEvent.closePrevAttemptAndQueueNewOne(bc, 
					AttemptEvent.Type.RINGING, 
					riga.getAgent(), 
					riga.getOra(), 
					0);
		}
	}

	/** Handle a RINGNOANSWER event */
	public int ringNoAnswer(RigaLog riga) {
		int tstResp=-1;
		if( this.hmAperte.containsKey(riga.getChannel()) ) {
			BasicCall bc=hmAperte.get(riga.getChannel());
			
			// par1 is in milliseconds; the ring start is moved back by the whole seconds, e.g.
			// 15500 ms at ora 1000 gives 985 and a 15-second attempt. Returns -1 when the channel
			// is not open.
			int durataInSecondi=U.cintFast(riga.getPar1())/1000;
			tstResp=riga.getOra()-durataInSecondi;
			
			AttemptEvent.closePrevAttemptAndQueueNewOne(bc, 
					AttemptEvent.Type.NOANSWER, 
					riga.getAgent(), 
					tstResp, 
					durataInSecondi);
		}
		return tstResp;
	}

	/** Handle a RINGCANCELED event */
	public int ringCanceled(RigaLog riga) {
		int tstResp=-1;
		if( this.hmAperte.containsKey(riga.getChannel()) ) {
			BasicCall bc=hmAperte.get(riga.getChannel());
			
			int durataInSecondi=U.cintFast(riga.getPar1())/1000;
			tstResp=riga.getOra()-durataInSecondi;
			
			AttemptEvent.closePrevAttemptAndQueueNewOne(bc, 
					AttemptEvent.Type.RINGCANCEL, 
					riga.getAgent(), 
					tstResp, 
					durataInSecondi);
		}
		return tstResp;
	}

	/** Handle an AGENTDUMP event: consider it as a failed attempt */
	public void agentDump(RigaLog riga) {
		this.agentDumpIsFailedAttempt(riga);
	}
	/** Handle a SYSCOMPAT event: consider it as a failed attempt */
	public void sysCompat(RigaLog riga) {
		this.agentDumpIsFailedAttempt(riga);
	}
	/** Handle an AGENTDUMP or SYSCOMPAT: consider it as a failed attempt */
	private void agentDumpIsFailedAttempt(RigaLog riga) {
		if( this.hmAperte.containsKey(riga.getChannel()) ) {
			BasicCall bc=hmAperte.get(riga.getChannel());
			
			// The last ringing attempt is replaced by the dump; its length runs from its end time
			// to now, and is 1 second when no ringing attempt exists.
			AttemptEvent e=AttemptEvent.removeLastRingingAttempt(bc);
			int durataMinienventoInSecondi=1;
			if( e!=null ) {
				int tstResp=riga.getOra();
				int tstInizio=e.getEndingTimestamp();
				
				durataMinienventoInSecondi=tstResp - tstInizio;
			}
			AttemptEvent.closePrevAttemptAndQueueNewOne(bc, 
					AttemptEvent.Type.AGENTDUMP, 
					riga.getAgent(), 
					riga.getOra(), 
					durataMinienventoInSecondi);
		}
	}
	
	
	
	/** Handle a CONNECT event */
	public BasicCall connect(RigaLog riga) 
	{
		BasicCall bc=null;
		
		// Wait time in secondi
		int waitTimeSecondi=U.cintFast(riga.getPar1());
		
		if( this.hmAperte.containsKey(riga.getChannel()) ) {
			bc=this.hmAperte.get(riga.getChannel());
			bc.setAgent(riga.getAgent());
			bc.setWaitLen(waitTimeSecondi);
			bc.setIsConnected(true);
			bc.setBridgedChannel(riga.getPar2());
		}
		else {
			/** Ci arriva un altro canale, dobbiamo andare di deduzione. */
			bc=matchPreviousOpenCall(riga.getQueue(), riga.getAgent(), 
					riga.getOra(), 
					riga.getPar1(), 
					"");
			
			if( bc!=null ) {
				// Sistemiamo l'id asterisk della chiamata e salutiamo
				this.rewriteIdOfOpenCall(bc.getAstCallId(), riga.getChannel());
				// After the rewrite the call must be found under the new id; failing that, an
				// exception is thrown.
				bc=this.hmAperte.get(riga.getChannel());
				if( bc==null )
					// ??? non dovrebbe succedere!
					throw new IllegalArgumentException("Failed replacement for "+riga.toString());
			}
			else {
				bc=buildSynthConnectedCall(riga, waitTimeSecondi);
			}
		}

		// Store connect event
		int agentRing = -1;
		// An empty par3 leaves the ring time at -1.
		if( riga.getPar3().length()>0 )
			agentRing = U.cintFast(riga.getPar3());
		bc.queue(ConnectEvent.build(riga.getOra(),riga.getAgent()));
		// The last attempt is fixed as successful and its ring time stored on the call.
		bc.setAgentRing(AttemptEvent.fixLastAttemptOnSuccessfulCall(bc, riga.getOra(), agentRing));
		return bc;
	}
	
	private BasicCall buildSynthConnectedCall(RigaLog riga, int waitTimeSecondi) {
		/** Chiamata in ingresso senza entercall: salviamo tutti i dati e saliamo */
		BasicCall bc=new BasicCall();
		bc.setAstCallId(riga.getChannel());
		bc.setCaller(CallTracker.INCOMPLETE_CALLER_ID);
		// The synthetic call's enter time is rebuilt from the logged wait, e.g. ora 1000 and wait
		// 40 give 960; caller and url "*" mark it as synthetic.
		bc.setTstEnter(riga.getOra() - waitTimeSecondi);
		bc.setQueue(riga.getQueue());
		bc.setUrl(CallTracker.INCOMPLETE_CALLER_ID); // il fatto che sia * ci indica che si tratta di una sintetica
		bc.setAgent(riga.getAgent());
		bc.setWaitLen(waitTimeSecondi);
		bc.setIsConnected(true);
		bc.setBridgedChannel(riga.getPar2());
		
		/** Questo e' un caso particolare: la chiamata era stata appena transferita, ma il connect
		 * e' l'evento di fine, non dice nulla. Noi cerchiamo quindi un TakenCall appena chiuso, e
		 * recuperiamo le info. */
		BasicCall prev=findCallWithinGracePeriod(riga.getChannel(), null, riga.getOra());
		if( prev instanceof TakenCall ) {
			TakenCall tkPrev=(TakenCall)prev;
			// Only a previous call closed with reason X (attended transfer) lends caller and DNIS
			// to this one, and gets this queue as its transfer target.
			if( tkPrev.getReasonOk().equals("X") ) {				
				tkPrev.setTransfer(riga.getQueue());
				
				bc.setCaller(tkPrev.getCaller());
				bc.setUrl("");
				bc.setDnis(tkPrev.getDnis());
			}
		}
			
		this.hmAperte.put(riga.getChannel(),bc);
		
		return bc;
	}
	
	/** Handle a COMPLETEAGENT event */
	public TakenCall completeAgent(RigaLog riga) {
		return this.processComplete(riga, "A",riga.getPar1(), riga.getPar2(),null,riga.getPar3(), true);
	}

	/** Handle a COMPLETECALLER event */
	public TakenCall completeCaller(RigaLog riga) {
		return this.processComplete(riga, "C",riga.getPar1(), riga.getPar2(),null,riga.getPar3(), true);
	}

	/** Handle a COMPLETETRANSFER event.
	 * 
	 * EVENT COMPLETETRANSFER 1208256203.13 default 1208255897.11 200 97 dahdi/1&dahdi/r2-1 local/104@vb_phones-00000034;2 0
	 * 
	 */
	public TakenCall completeTransfer(RigaLog r) {
		// Here wait and talk sit in par3 and par4, while par1 carries the transfer target.
		return this.processComplete(r,"T",r.getPar3(), r.getPar4(),r.getPar1(),r.getPar5(), true);
	}
	
	/** Handle a COMPLETEATXFR event  
	 * 
	 * EVENT COMPLETEATXFR 1208341247.63 200 45 0 app 217.0 0 
	 * EVENT COMPLETEATXFR 1208339361.56 200 32 11 dahdi/1-1 1 0
	 * EVENT COMPLETEATXFR 1208339357.51 200 37 15 link SIP/111-00000009
	 * EVENT COMPLETEATXFR 1208330894.4 200 25 55 Local/103@vb_phones-00000001 SIP/103-00000002
	 * 
	 * */
	public TakenCall completeAtXfr(RigaLog r) {
		TakenCall tk;
		if( r.getPar1().equals("app") ) {
			// non cerchiamo il canale, cerchiamo la corrispondenza logica
			BasicCall previousSetup = this.matchPreviousOpenCall(r.getQueue(), r.getAgent(), r.getOra(),  r.getPar3(), r.getPar4());
			
			String oldChannelId = r.getChannel();
			
			if( previousSetup!=null )
				// Sistemiamo l'id con cui la declareremo in ingresso
				r=r.rewriteChannel(previousSetup.getAstCallId());
			
			// The closure must be written under the id of the matched open call, otherwise
			// processComplete would not find it in hmAperte and would drop it as a non-synthetic
			// closure.
			tk = this.processComplete(r,"X",r.getPar3(), r.getPar4(),r.getPar2(),r.getPar5(),false);
			
			// After closing, the id is rewritten back so later events on the current channel find
			// the entry; this runs only when a match was made.
			if( previousSetup!=null )
				// Sistemi l'id per cercare nelle prossime chiuse
				this.rewriteIdOfOpenCall(previousSetup.getAstCallId(),oldChannelId);
		}
		else if( r.getPar1().equals("link") ) {
			// For "link" the fields shift by one, and the transfer party is the link channel name
			// stripped by linkName; the position is fixed to 0.
			tk = this.processComplete(r,"X",r.getPar4(), r.getPar5(),this.linkName(r.getPar2()),"0",false);
		}
		else {
			// Trasferita ad un canale
			tk = this.processComplete(r,"X",r.getPar3(), r.getPar4(),r.getPar1(),r.getPar5(),false);
		}
		
		return tk;
	}
	
	/** Handle a COMPLETEBLINDXFR event  
	 * 
	 * EVENT COMPLETEBLINDXFR 1210402207.823 default 1210402168.821 32 7 6002 0
	 * */
	public TakenCall completeBlindXfr(RigaLog r) {
		TakenCall tk;
		tk = this.processComplete(r,"B",r.getPar3(), r.getPar4(),r.getPar1(),r.getPar5(),false);		
		return tk;
	}
	
	
	/* *********************************************************************************************

	METODI CHIAMATA CHIUSURE DA PARTE DEL CENTRALINO

	********************************************************************************************** */ 
	/** Exit for keypress */
	public LostCall exitKey(RigaLog riga) {
		return this.processExit(riga, "K", null, riga.getPar1(), riga.getPar2(), null);
	}

	/** Exit for timeout */
	public LostCall exitTimeout(RigaLog riga) {
		return this.processExit(riga, "T", riga.getPar1(), null, null, null);
	}

	/** Exit for abandon */
	public LostCall exitAbandon(RigaLog riga) {
		return this.processExit(riga, "A", riga.getPar1(), null, riga.getPar3(), riga.getPar2());
	}

	/** Exit for empty queue */
	public LostCall exitEmpty(RigaLog riga) {
		return this.processExit(riga, "E", null,null, null, riga.getPar2());
	}

	/** Caller on hold */
	public void callerOnHold(RigaLog r) {
		if( hmAperte.containsKey(r.getChannel()) ) {
			BasicCall bc=hmAperte.get(r.getChannel());
			this.handleMoh(bc, false, r.getOra(),r.getPar1());
		}		
	}

	/** Caller off hold */
	public void callerOffHold(RigaLog r) {
		if( hmAperte.containsKey(r.getChannel()) ) {
			BasicCall bc=hmAperte.get(r.getChannel());
			this.handleMoh(bc, true, r.getOra(),"");
		}		
	}
	
	/** Actually handle the MOH */
	private void handleMoh(BasicCall bc, boolean onOff, int oraAttuale, String moh) {
		if( bc==null )
			return;
			
		// Reperisci l'ultimo moh event
		MohEvent e=(MohEvent)bc.getLastEventOfType(MohEvent.class);

		if( onOff==false ) {
			// On-hold
			if( e==null || ! e.isOpen() )
				// Inizia un nuovo moh
				bc.queue((MohEvent.build(moh, oraAttuale)));
		} else {
			// Off-hold
			if( e!=null && e.isOpen() )
				// Chiudi il moh precedente
				e.setMohEnd(oraAttuale);
		}		
	}
	
	/** SysCompat handling */
	public void exitSysCompat(RigaLog r) {
		// Nuovo evento
		this.agentDumpIsFailedAttempt(r);
		

		this.processExit(r, "S", null, null, null, null);
	}
	/** AgentDump handling */
	public void exitAgentDump(RigaLog r) {
		// Nuovo evento
		this.agentDumpIsFailedAttempt(r);
				
		this.processExit(r, "D", null, null, null, null);
	}

	private TakenCall processComplete(RigaLog riga,
			String coloreClosure,
			String parTenito,
			String parParlato,
			String party, 
			String oPosString,
			boolean boConsiderSynthetic) {
		TakenCall tk=new TakenCall();
		BasicCall bc=null;
		int waitDeterminato=0, talkTimeDeterminato=0;
		
		// A known open call is removed from the open map first, so a repeated closure on the same
		// channel cannot close it twice.
		if( hmAperte.containsKey(riga.getChannel()) ) {
			// Chiamata registrata	
			bc=hmAperte.get(riga.getChannel());	
			hmAperte.remove(riga.getChannel());
			// Chiudi l'eventuale MOH aperto
			this.handleMoh(bc, true, riga.getOra(), "");
		
			tk.init(bc);
			// Agent and wait come from this line only when the call never saw a CONNECT.
			if( tk.getAgent()==null ) {
				tk.setAgent(riga.getAgent());
				tk.setWaitLen(U.cintFast(parTenito));
			}
			
			if( this.useEndingChannelNames )
				// In questo caso l'ID cambia, dobbiamo assegnare a mano
				tk.setAgent(riga.getAgent());
			
			tk.setEnd(riga.getOra());
			tk.setReasonOk(coloreClosure);
			
			if( oPosString!=null )
				tk.setoPos(U.cintFast(oPosString));
		}
		else {
			// Senza entercall non accettiamo la chiusura come fosse "sintetica", specialmente
			// sui trasferimenti completati X e B risulterebbe un fastidio. Cerchiamo pero'
			// se avevamo registrato un transfer, per evitare le doppie chiusure.
			TakenCall tkPrec=(TakenCall)this.findPreviousClosedCallById(riga.getChannel(), 
					riga.getOra(), riga.getOra()-30, TakenCall.class);
			if( tkPrec!=null ) {
				// For a transfer verb the earlier call gets this end, reason and target; either
				// way no new call is recorded.
				if(  (riga.getVerb()==QlogVerb.TRANSFER) || 
					 (riga.getVerb()==QlogVerb.ATTENDEDTRANSFER) || 
					 (riga.getVerb()==QlogVerb.BLINDTRANSFER) ) {
					// E' quindi un annuncio a conversazione divisa (corrispondendza nome + 30 sec),
					// setta a mano la chiusura e il transfer
					tkPrec.setEnd(riga.getOra());
					tkPrec.setReasonOk(coloreClosure);
					tkPrec.setTransfer(party);
				}
				else {
					// Si tratta quindi di un COMPLETECALLER/COMPLETEAGENT.
					// Se le queue transfer sono on, non va considerato un completo
					// come chiamata separata se abbiamo avuto una completatransfer,
					// in quanto questa e' l'evento relativo ad una chiamata diversa.
				}
				return null;
			}
			else if( boConsiderSynthetic ) {
				waitDeterminato=U.cintFast(parTenito);
				talkTimeDeterminato= U.cintFast(parParlato); 
				
				// Scarta i timer non plausibili
				if( this.isNotCredible(waitDeterminato) || this.isNotCredible(talkTimeDeterminato) )
					return null;
				
				/** Chiamata in ingresso senza entercall: salviamo tutti i dati e saliamo */
				tk.setAstCallId(riga.getChannel());
				tk.setCaller(CallTracker.INCOMPLETE_CALLER_ID);
				// Enter time is end minus wait and talk, e.g. end 2000, wait 30, talk 120 give
				// 1850.
				tk.setTstEnter(riga.getOra() - 
						(waitDeterminato
								+
						 talkTimeDeterminato));
				tk.setTstEnd(riga.getOra());
				tk.setQueue(riga.getQueue());
				tk.setUrl(CallTracker.INCOMPLETE_CALLER_ID); // il fatto che sia * ci indica che si tratta di una sintetica
				tk.setAgent(riga.getAgent());						
				tk.setWaitLen(waitDeterminato);
				tk.setCallLen(talkTimeDeterminato);
				tk.setReasonOk(coloreClosure);
				tk.setServerId(this.serverId);
				
				if( oPosString!=null )
					tk.setoPos(U.cintFast(oPosString));
			}
			else
				// Estremo scarto - in pratica sra il caso delle transfered lanciate a vuoto
				return null;
		}

		tk.setTransfer(party);
		
		// Perspective translation
		tk.forceIntern();
		
		// With limits on, a call is kept only when both wait and talk are strictly under them;
		// otherwise null is returned and nothing is recorded.
		if( this.boConsiderAnomalousLimits ) {
			// Aggiunge secondo i limiti aggregazione
			if( tk.getWaitLen()<this.maxRtWaitTime && tk.getCallLen()<this.maxRtTalkTime ) {
				this.arPrese.add(tk);
				return tk;
			}
			else
				return null;
		} else {
			// Aggiunge direttamente
			this.arPrese.add(tk);
			return tk;
		}
	}
	
	/** Non accettiamo chiamate con attesa o parlato superiori a 100k secondi netti
	 * (più di 24 ore ciascuna)
	 *  
	 * @param secondi
	 * @return vero se il timer non e' plausibile
	 */
	private boolean isNotCredible(int secondi) {
		return (secondi>100*1000 || secondi<-100*1000);
	}
	
	/** Chiude una chiamata come persa.
	 * @param riga
	 */
	private LostCall processExit(RigaLog riga, String resonsoKo, String posizioneInCoda, String sKey, String sWaitTime, String oPosString) {
		LostCall lc=new LostCall();
		BasicCall bc=null;
		
		if( hmAperte.containsKey(riga.getChannel()) ) {
			// Chiamata non entrata
			bc=hmAperte.get(riga.getChannel());
			
			hmAperte.remove(riga.getChannel());
			// Chiudi eventuali attempt aperti
			AttemptEvent.closeAttempt(bc, riga.getOra());
			
			lc.init(bc);
			
			if( posizioneInCoda!=null )
				lc.setQueuePos(U.cintFast(posizioneInCoda));
			lc.setReasonKo(resonsoKo);
			// Lost wait is always recomputed as exit time minus enter time; talk is 0.
			lc.setWaitLen(riga.getOra()-lc.getTstEnter());
			lc.setTstEnd(riga.getOra());
			lc.setCallLen(0);
			lc.setKeyPressed(sKey);
			
			if( oPosString!=null )
				lc.setoPos(U.cintFast(oPosString));
		}
		else {
			// Controlla prima se e' una chiusura precedente con lo stesso canale
			LostCall lcAnt=(LostCall)this.findPreviousClosedCallById(riga.getChannel(), 
					riga.getOra(), riga.getOra()-30, LostCall.class);
			// Non consideriamo due volte la stessa abbandonata, ne' le chiamate fantasma
			if( lcAnt==null && sWaitTime!=null && !resonsoKo.equalsIgnoreCase("A") ) {
				int waitDeterminato=U.cintFast(sWaitTime);
				
				/** Chiamata in ingresso senza entercall: salviamo tutti i dati e saliamo */
				lc.setAstCallId(riga.getChannel());
				lc.setCaller("*");
				lc.setTstEnter(riga.getOra() - waitDeterminato);
				lc.setTstEnd(riga.getOra());
				lc.setQueue(riga.getQueue());
				lc.setUrl(CallTracker.INCOMPLETE_CALLER_ID); // il fatto che sia * ci indica che si tratta di una sintetica
				lc.setAgent(riga.getAgent());						
				lc.setWaitLen(waitDeterminato);
				lc.setCallLen(0);
				lc.setReasonKo(resonsoKo);
				lc.setKeyPressed(sKey);
				lc.setServerId(this.serverId);
				
				if( oPosString!=null )
					lc.setoPos(U.cintFast(oPosString));
			}
		}
		
		// Ritorna solamente se c'e' stato il tempo di entercall
		if( lc.getTstEnter()>0) {
			// Poi valuta se mandarla in analisi o meno
			if( this.boConsiderAnomalousLimits ) {
				if( lc.getWaitLen()<this.maxRtWaitTime && lc.getCallLen()<this.maxRtTalkTime ) {
					// Perspective translation
					lc.forceIntern();
					this.arPerse.add(lc);
				}
			}
			else {
				// Perspective translation
				lc.forceIntern();
				// Consideriamola
				this.arPerse.add(lc);
			}
		}
		
		return lc;
	}
		
	/** Mapping eventi CallStatus su alcuni che restano in coda */
	public void callStatus(RigaLog r) {
		// An empty or space-led par2 means the status refers to this channel; otherwise par2 names
		// the channel the call was moved to.
		if( r.getPar2().length()==0 || r.getPar2().startsWith(" ") ) {
			// Si riferisce alla chiamata su cui sta lavorando
			this.doCallStatus(
					r.getChannel(), 
					r.getPar1(), 
					r.getOra(),
					r.getAgent());
		}
		else {
			// Altrimenti e' la cui stiamo trasferendo la chiamata
			this.doCallStatus(
					r.getPar2(), 
					r.getPar1(), 
					r.getOra(),
					r.getAgent());
		}
	}
	
	private void doCallStatus(String channel, String panpcode, int oraStatus,String agent) {
		BasicCall bc=this.findCallWithinGracePeriod(channel, agent, oraStatus);
		if( bc!=null )
			bc.setComplCode(panpcode);
	}
	
	/** Retrivies the call currently on course or the last call that just ended,
	 * and optionally looks even for the call matching that agent, otherwise retrieving
	 * the first one.
	 * @param channel the id of the call to find
	 * @param agent the preferred agent
	 * @param oraStatus the time to use as base 
	 * @return
	 */
	private BasicCall findCallWithinGracePeriod(String channel, String agent, int oraStatus) {
		BasicCall bc=null;
		/** Non tutti i nodi ripetono il calllegg sull'agente, per cui andiamo cosci per canale */
		int limiteTempo=findCurrentStatusTimeout(oraStatus);
		
		// Clean up
		this.recentCalls.updateAll(limiteTempo, arPrese, arPerse);
				
		// Find current call
		bc=hmAperte.get(channel);
		// An open call on the channel always wins over closed ones.
		if( bc!=null )
			return bc;
	
			
		List<BasicCall> listaChiamatePassate = this.recentCalls.fetch(channel,limiteTempo); 


		// Filter by agent
		if( listaChiamatePassate.isEmpty() )
			return null;
		
		else if( agent!=null ) {
		
			List<BasicCall> listaAgent=listaChiamatePassate
				.stream()
				.filter(c -> agent.equals(c.getAgent()) )
				.collect(Collectors.toList());
			
			// Among recent calls the first one of the given agent is chosen; without one, the
			// first call of the list.
			if( !listaAgent.isEmpty() )
				return listaAgent.get(0);
			else
				return listaChiamatePassate.get(0);
			
		}
		else {
			// Return latest matching call
			return listaChiamatePassate.get(0);
		}
		
	}
	
	/** Find a previous call with the same id fulfilling a time criterion
	 * and of a given type (TakenCall, LostCall)
	 * 
	 * @param channel the channel of the call to find
	 * @param oraStatus the time to use as base 
	 * @param tmin the times to consider
	 * @param type the type of call to consider
	 * @return
	 */
	public BasicCall findPreviousClosedCallById(String channel, int oraStatus, int tmin, Class<?> type) {
		// With double-closure removal off, nothing is ever found, so every closure is taken as
		// new.
		if( !this.removeDoubleClosures )
			return null;
		
		BasicCall bc=null;
		
		/** Non tutti i nodi ripetono il calllegg sull'agente, per cui andiamo cosci per canale */
		int limiteTempo=findCurrentStatusTimeout(oraStatus);
		
		// Clean up
		this.recentCalls.updateAll(limiteTempo, arPrese, arPerse);
				
		// Only calls closed after tmin are searched, and only those of exactly the given class;
		// subclasses do not match.
		List<BasicCall> listaChiamatePassate = this.recentCalls.fetch(channel,tmin); 
		
		Optional<BasicCall> oBasicCall = listaChiamatePassate.stream()
		.filter(c -> c.getClass().equals(type) )
		.findFirst();

		if( oBasicCall.isPresent() )
			bc=oBasicCall.get();
				
		return bc;
	}
	
	
	
	private int findCurrentStatusTimeout(int timeNow) {
		return timeNow-this.callStatusTimeout;
	}

	/** Chiude tutte le chiamate all'ora indicata in argomento: quelle in corso con O, 
	 * le altre con Q (QUEUEEXIT)
	 */
	public void closeAllCalls(RigaLog riga) {
		BasicCall bc;
		
		// Simulate closure events
		Object[] array = hmAperte.entrySet().toArray();
		for(int i=0; i<array.length; i++) {
			bc=((Map.Entry<String, BasicCall>) array[i]).getValue();
			// Calls in progress close as taken with reason O; those still queued close as lost
			// with reason Q.
			if( bc.isOngoing() ) {
				// Sarebbe EXIT
				RigaLog rigaLogClosure=RigaLog.build(riga.getOra(), bc.getAstCallId(), "", bc.getAgent(), "", "", "", "", "", "");
				this.processComplete(rigaLogClosure,"O",
						null,
						null,
						null,
						null, true);
			}
			else {
				// Caller exit
				RigaLog rigaLogClosure=RigaLog.build(riga.getOra(), bc.getAstCallId(), "", "", "", "", "", "", "", "");
				this.processExit(rigaLogClosure,"Q",
						null,
						null,
						null,
						null);
			}
		}
	}

	/** Close all the calls still open, closing them at a given time
	 * @param timeNow the time for the closure
	 */
	public void closeAllCalls(int timeNow) {
		// The blank line carries only the time; the channel and agent of each call are set inside
		// the overload.
		this.closeAllCalls(RigaLog.build(timeNow, "", "", "", "", "", "", "", "", ""));
	}

	/* *********************************************************************************************

	GETTING DATA

	********************************************************************************************** */ 
	public LTable getCallsOk() {
		LtCallsOK md=new LtCallsOK();
		md.setArrayListIf(arPrese,new EFTakenCalls());
		return md;
	}

	public LTable getCallsKo() {
		LtCallsKO md=new LtCallsKO();
		md.setArrayListIf(arPerse,new EFLostCalls());
		return md;
	}

	/** Fornisce tutte le chiamate perse, senza il filtro sugli agenti
	 * @return
	 */
	public LTable getAllCallsKo() {
		LtCallsKO md=new LtCallsKO();
		// No agent filter is applied here, unlike getCallsKo.
		md.setList(arPerse);
		return md;
	}

	public LTable getCallsRealtime() {
		LtCallsRealtime md=new LtCallsRealtime();
		// This test reads the stored limits, which stay 0 unless setAnomalousLimits enabled them.
		if( (maxRtTalkTime>0) || (maxRtWaitTime>0) )
			md.setHashMapIf(this.realtimeFilteredByMaxDur(),new EFBasicCalls());
		else
			// Le inviamo ''tal quali''
			md.setHashMapIf(hmAperte,new EFBasicCalls());
		
		md.sort(2, true);
		
		return md;
	}
	
	public static LTable getAgentAttempts(
			List<TakenCall> callsOk,
			List<LostCall> callsKo
	) {
		LtAgentAttempts md=new LtAgentAttempts();
		// Create HashMap
		Map<AgentAttempt.AgentAttemptIndex,AgentAttempt> hmAttempts=new HashMap<AgentAttempt.AgentAttemptIndex,AgentAttempt>();
		
		// Parses taken calls first
		for(int i=0; i<callsOk.size(); i++) {
			TakenCall call=callsOk.get(i);
			// Considera eventuali tentativi
			CallTracker.updateLostAttemptsMap(hmAttempts,call);
			// Confronta con il tentativo preso
			CallTracker.updateTakenAttempt(hmAttempts,call);
		}
	
		for(int i=0; i<callsKo.size(); i++) {
			LostCall call=callsKo.get(i);
			// Considera eventuali tentativi
			CallTracker.updateLostAttemptsMap(hmAttempts,call);
		}
		
		md.setHashMap(hmAttempts);
		md.sort(1, true);

		return md;
	}

	public LTable getAgentAttempts() {
		return CallTracker.getAgentAttempts(this.arPrese,this.arPerse);
	}
	
	/** Returns the current info records */
	public LTable getInfoRecords() {
		LtInfoRecords md=new LtInfoRecords();
		md.setHashMap(this.hmInfoVerb);
		return md;
	}
	
	/* *********************************************************************************************

	Private static helpers

	********************************************************************************************** */ 

	private static void updateLostAttemptsMap(Map<AgentAttempt.AgentAttemptIndex,AgentAttempt> aap, BasicCall call) {
		// A call with no event list adds no failed attempts.
		List<CallEvent> ar=call.getCallEvents();
		if( ar==null )
			// Abbiamo la chiamata originale,non ha eventi associati
			return;

		for(CallEvent e:ar) {
			if (e instanceof AttemptEvent) {
				AttemptEvent attempt = (AttemptEvent)e;
				// Attempts whose type does not concern an agent are not counted.
				if( !attempt.getType().concernsAgent )
					// Attempt does not concern the agent
					continue;
				// Add attempt
				CallTracker.updateAttemptsMap(aap, call.getQueue(), attempt.getAgent(), false, attempt.getDuration());
			}
		}
	}

	private static void updateTakenAttempt(Map<AgentAttempt.AgentAttemptIndex,AgentAttempt> aap, TakenCall call) {
		CallTracker.updateAttemptsMap(aap, call.getQueue(), call.getAgent(), true, call.getAgentRing());
	}
	
	private static void updateAttemptsMap(Map<AgentAttempt.AgentAttemptIndex,AgentAttempt> aap, String queuename, String agent, boolean presa, int durataInSecondi) {
		AgentAttempt.AgentAttemptIndex aai=new AgentAttempt.AgentAttemptIndex(queuename,agent);
		AgentAttempt at=null;
		
		if( aap.containsKey(aai) )
			at=aap.get(aai);
		else {
			at=new AgentAttempt();
			at.agent=agent;
			at.queue=queuename;
			
			aap.put(aai, at);
		}
		
		// Update counts
		if( presa ) {
			at.okNum++;
			at.okSec+=durataInSecondi;
		}
		else if ( durataInSecondi>0 ) {
			at.koNum++;
			at.koSec+=durataInSecondi;
		}
		else {
			// Ignore time
			at.koZeroNum++;
		}
	}


	/* *********************************************************************************************

	Private helpers

	********************************************************************************************** */ 
	
		
	/** Return the list of calls that matches the realtime filter for max thresholds */
	private HashMap realtimeFilteredByMaxDur() {
		HashMap aCorretti=new HashMap();
		
		Iterator it=hmAperte.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry couple=(Map.Entry)it.next();
			
			String key=(String)couple.getKey();
			BasicCall bc=(BasicCall)couple.getValue();
			
			int limiteTst=0;
			boolean passa=true;
			// A zero wait means the call is still queued, so its wait is measured from enter to
			// now; otherwise talk is measured from enter plus wait to now. E.g. enter 100, wait
			// 20, now 400 gives 280 seconds of talk.
			if( bc.getWaitLen()==0 ) {
				// In attesa, il wait va calcolato a parte
				limiteTst=this.maxRtWaitTime;
				if( (tstCorrente - bc.getTstEnter())>limiteTst ) 
					passa=false;
			}
			else {
				// Parlato: il campo WAIT e' gia' completo
				limiteTst=this.maxRtTalkTime;
				if( (tstCorrente - (bc.getTstEnter()+bc.getWaitLen()))>limiteTst ) 
					passa=false;
			}
			
			// If it passes limits
			if( passa==true )
				aCorretti.put(key,bc);
		}		
		return aCorretti;
	}
	
	protected String linkName(String nomeChannelLink) {
		// Example: "local/104@vb_phones-00000034" becomes "104@vb_phones"; only the last dash is
		// cut, so names with several dashes keep the earlier ones.
		if( nomeChannelLink.startsWith("local/") ) {
			nomeChannelLink=nomeChannelLink.substring("local/".length());
		}
		int posOfDash=nomeChannelLink.lastIndexOf('-');
		if( posOfDash>-1 ) {
			nomeChannelLink=nomeChannelLink.substring(0, posOfDash);
		}
		return nomeChannelLink;
	}

	/** Returns the previous open call thas matches the given criteria.
	 * If there are more than a call, it tries to choose the call to the same
	 * agent which is specified for this comparison.
	 * @param queue the queue name
	 * @param agent the agen for which we want to fetch
	 * 
	 * @param tst the timestamp
	 * @param wait the wait
	 * @param call the call time
	 * @return the loaded call, or null
	 */
	protected BasicCall matchPreviousOpenCall(String queue, String agent, int tst, String wait, String call) {
		// The open call must have entered about wait+call seconds before this event; e.g. tst
		// 1000, wait 20, call 5 gives an expected enter time of 975, matched within one second
		// either way.
		int expectedTstEnter = tst - (U.cintFast(wait) + U.cintFast(call));
		
		// Build predicate
		Comparator<String> ca = this.buildPreferredAgentComparator(agent);
		
		// Build list
		List<BasicCall> result = 
		this.hmAperte
			.values()
			.stream()
			.filter(p -> 
				p.getQueue().equals(queue) && (
					aroundTst(p.getTstStart(),expectedTstEnter)
				)
			)
			.sorted((b1,b2) -> ca.compare(b1.getAgent(),b2.getAgent())) // order by the best fitting agent
			.collect(Collectors.toList());
		
		// Return found item (if any)
		if( result.isEmpty() )	
			return null;
		else
			return result.get(0);
	}
	
	public boolean isAgentInConversation(String agent) {
		if( Str.isEmpty(agent) || agent.equals("none") )
			return false;
		else {
			Optional<BasicCall> oc = 
				this.hmAperte
					.values()
					.stream()
					.filter(c -> Str.s(c.getAgent()).equals(agent))
					.findFirst();
			if( oc.isPresent() ) {
				BasicCall c = oc.get();
				return c.isIsConnected() || c.isOutbound();
			}
			else
				return false;
		}
	}
	
	/** Ritardi lever con una sola incertezza di 1 secondi */
	private boolean aroundTst(int tst1, int tst2) {
		int delay = Math.abs(tst1-tst2);
		// A one-second tolerance absorbs rounding between the logged wait and the real enter time;
		// a wider window would start matching unrelated calls in busy queues.
		return delay<=1;
		
	}
	
	/** Returns a comparator that stores first the agent we want */
	protected Comparator<String> buildPreferredAgentComparator(String agent) {
		return new Comparator<String>() {
				
				@Override
				public int compare(String a1, String a2) {
					String agent1 = Str.s(a1);
					String agent2 = Str.s(a2);
					
					// The wanted agent always sorts before any other; two non-matching agents fall
					// back to plain string order so the result stays deterministic. Null agents
					// are read through Str.s before comparing.
					return agent1.equals(agent) ? -1 : 
							agent2.equals(agent) ? 1 : agent1.compareTo(agent2);
				}
			};
	}

	/** Rewrite the id of an open call.
	 * 
	 * This happens when a different id is presented with respect to the id that 
	 * was used for the open call.
	 * @param oldId
	 * @param newId
	 */
	protected boolean rewriteIdOfOpenCall(String oldId, String newId) {
		// Equal ids need no rewrite and count as success.
		if( oldId.equals(newId) )
			// L'id non va cambiato!
			return true;
		
		// Ci può essere il caso che tornino due chiavi differenti...
		// supportiamolo
		if( hmAperte.containsKey(oldId) ) {
		 	BasicCall bc = this.hmAperte.remove(oldId);
		 	bc.setAstCallId(newId);
		 	this.hmAperte.put(newId, bc);
		 	return true;
		}
		
		if( this.hmInfoVerb.containsKey(oldId) ) {
			InfoRecord ir = this.hmInfoVerb.remove(oldId);
			ir.setAstCallId(newId);
			this.hmInfoVerb.put(newId, ir);
		 	return true;
		}
		
		return false;
	}
	
	/* *********************************************************************************************

	ENTRYFILTER classes private

	********************************************************************************************** */
	class EFTakenCalls extends EntryFilter {
		public boolean accept(Object c) {
			TakenCall tk=(TakenCall)c;
			// agentiAmmessi is only set through setAgentiAmmessi, which turns null into an empty
			// filter; if it was never called the field is null here.
			return agentiAmmessi.isIncluded(tk.getAgent());
		}
		public boolean isPassThrough() {
			if( agentiAmmessi!=null )
				return agentiAmmessi.isPassThrough();
			else
				return true;
		}
	}

	class EFLostCalls extends EntryFilter {
		public boolean accept(Object c) {
			LostCall l=(LostCall)c;
			String sAgente=l.getAgent();
			return agentiAmmessi.isIncluded(sAgente);
		}
		public boolean isPassThrough() {
			if( agentiAmmessi!=null )
				return agentiAmmessi.isPassThrough();
			else
				return true;
		}
	}


	class EFBasicCalls extends EntryFilter {
		public boolean accept(Object c) {
			BasicCall bc=(BasicCall)c;
			// A null or empty agent means the call has no agent yet and is always shown in
			// realtime.
			if( bc.getAgent()==null )
				// Non abbiamo l'agente => abbiamo NONE, lo lasciamo passare
				return true;
			
			if( bc.getAgent().length()==0 )
				// Non abbiamo ancora l'agente, ma passa  ("" sono le asincrone non assegnate)
				return true;
			else
				return agentiAmmessi.isIncluded(bc.getAgent());
		}
		public boolean isPassThrough() {
			if( agentiAmmessi!=null )
				return agentiAmmessi.isPassThrough();
			else
				return true;
		}
	}
	

	

}
