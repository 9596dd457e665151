/*
 * Merges call records that share an Asterisk call id into single calls. The answered and lost
 * lists are set first; process then groups every record by getAstCallId. A group of one passes
 * through unchanged, while a larger group is sorted by entry time and rebuilt into one call whose
 * kind follows the last record, with waits and call lengths summed and one stint per record. The
 * results are read through the getters, which sort by entry time and only work after process has
 * run. lastRunMs reports the latest run, while the counters add up over every run.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.Stints;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsKO;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsOK;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class MultiStintLib
{
	public long lastRunMs		= 0;
	/**
	 * Incremented by process and never reset, so they sum over every run on this instance.
	 */
	public int nCallsPassThruOK = 0;
	public int nCallsPassThruKO = 0;
	public int nCallsCreatedOK  = 0;
	public int nCallsCreatedKO  = 0;
	
	
	/**
	 * Both input lists are read by process, so both must be set before it runs.
	 */
	List<TakenCall> iOK =null;
	List<LostCall> iKO = null;

	/**
	 * Output lists, recreated by each process call; they are null until the first one.
	 */
	List<TakenCall> oOK = null;
	List<LostCall>  oKO = null;
	private static final Logger logger = LoggerFactory.getLogger( MultiStintLib.class );
	
	
	
	public void setCallsOK( LTable lt ) throws ClassCastException {
		if ( lt instanceof LtCallsOK ) {
			// ottima collezione
			LtCallsOK ok = (LtCallsOK) lt;
			iOK = (List<TakenCall>) ok.getArrayList();
		} else {
			// Any other LTable type is refused rather than converted.
			throw new ClassCastException("La classe passata non e' in realta' una LTCallsOK");	
		}	
	}
	
	public void setCallsOK( List<TakenCall> best ) {
		this.iOK = best;	
	}
	
	
	public void setCallsKO( LTable lt ) throws ClassCastException {
		if ( lt instanceof LtCallsKO ) {
			// ottima collezione
			LtCallsKO ok = (LtCallsKO) lt;
			iKO = (List<LostCall>) ok.getArrayList();
		} else {
			throw new ClassCastException("La classe passata non e' in realta' una LTCallsKO");	
		}		
	}
	
	public void setCallsKO( List<LostCall> best ) {
		this.iKO = best;
	}
	
	public List<TakenCall> getNewCallsOKasList() {
		// Sorts the output list in place on each call and returns that same list.
		Collections.sort( oOK, new TstInizioSorter() );
		return oOK;
	}

	public List<LostCall>  getNewCallsKOasList() {
		Collections.sort( oKO, new TstInizioSorter() );
		return oKO;
	}
	
	
	
	public LTable getNewCallsOK() {
		LtCallsOK oCls = new LtCallsOK();
		oCls.setList( getNewCallsOKasList() );
		return oCls;
	}
	
	public LTable getNewCallsKO() {
		LtCallsKO x = new LtCallsKO();
		x.setList( getNewCallsKOasList() );
		return x;
	}

	
	
	/**
	 * Here is where the magic happens.
	 */
	public void process() 
	{
		
		// Raggruppa le chiamate OK e KO per call-id
		long l = System.currentTimeMillis();
		
		SparseArrayHash hash = new SparseArrayHash();
		BasicCall cg = null;
		BasicCall cl = null;
		BasicCall cal 	= null;
		
		oOK = new ArrayList<TakenCall>();
		oKO = new ArrayList<LostCall>();
		
		for( int a=0; a<iKO.size(); a++) {
			cal = iKO.get(a);
			hash.addObject( cal.getAstCallId() , cal );
		}
		
		for( int a=0; a<iOK.size(); a++) {
			cal = iOK.get(a);
			hash.addObject( cal.getAstCallId() , cal );
		}
		
		// Each key is one call id, and its group holds every OK and KO record with that id.
		Set<String> s = (Set<String>) hash.keySet();
		Iterator it = s.iterator();
		while( it.hasNext() ) {
			String k = (String) it.next();
			int nObj = hash.nElements( k );
			// A group of one is copied through unchanged and counted as pass-through.
			if ( nObj == 1 ) {
			
				// un solo elemento, quindi passa tal quale...
				Object oTot = null;
				oTot = hash.getObject( k, 0 );
				if ( oTot instanceof TakenCall ) {
					oOK.add(  (TakenCall)  oTot );
					nCallsPassThruOK++;
				} else if ( oTot instanceof LostCall ) {
					oKO.add(  (LostCall)  oTot );
					nCallsPassThruKO++;
				} else
					throw new UnsupportedOperationException("Oggetto sconosciuto: chiave '" + k + "'");
				
				continue;
			}			
			
			// Ricostruisco le chiamate create dai multistint
			// trattate come un gruppo.
			ArrayList<BasicCall> l1 = (ArrayList<BasicCall>) hash.get(k);
			// Larger groups are merged; rebuildCall sorts this list in place.
			BasicCall c = rebuildCall( l1 );
			
			if (c==null) {
				logger.info("Nessun oggetto ritornato dopo rebuild: chiave '" + k + "'");
				continue;
			}
			
			if ( c instanceof TakenCall ) {
				TakenCall ct = (TakenCall) c ;
				oOK.add(  ct );
				nCallsCreatedOK++;
			}
			else if ( c instanceof LostCall )
			{
				LostCall cl2 = (LostCall) c;
				oKO.add(  cl2 );
				nCallsCreatedKO++;
			}
			else			
			throw new UnsupportedOperationException("Oggetto sconosciuto dopo rebuild: chiave '" + k + "'");
		}		
	
		lastRunMs = System.currentTimeMillis() - l;
		
	}

	
	/**
	 * The first record by entry time supplies the start details and the last one the outcome. For
	 * example, a lost record entering at 100 with wait 20 and an answered record entering at 130
	 * with wait 35 and call length 120 give a TakenCall entering at 100, with waitLen 55, callLen
	 * 120, two stints, and the agent and end taken from the answered record.
	 */
	private BasicCall rebuildCall( List<BasicCall> cg ) {
		
		// E` l'unico metodo che fa il vero lavoro
		Collections.sort( cg, new TstInizioSorter() );
		
		BasicCall cPartenza = cg.get(0);
		BasicCall cFine     = cg.get( cg.size() - 1);
		
		StintTracker spLoca = new StintTracker();		
		spLoca.processAll( cg); // Comincia ad aggiungere...
		
	
		if ( cFine instanceof TakenCall ) {
			
			TakenCall newCall = new TakenCall();
			
			newCall.setAstCallId( cPartenza.getAstCallId()   );
			newCall.setCaller(    cPartenza.getCaller() );
			newCall.setQueue(     cPartenza.getQueue() );
			newCall.setUrl(       cPartenza.getUrl() );
			
			// Settaggio dell'agente che chiude la sessione...
			newCall.setAgent(     cFine.getAgent() );
			newCall.setTstEnter(  cPartenza.getTstEnter() );
			newCall.setTstEnd(    cFine.getTstEnd() );
			newCall.setWaitLen(   spLoca.waitLen );
			newCall.setCallLen(   spLoca.callLen);
			// Events are concatenated in the sorted record order.
			newCall.setCallEvents( queueEvents( cg ) );
			newCall.setStints( spLoca.stints );
			
			newCall.setServerId(  cPartenza.getServerId() );						
			newCall.setTransfer(  ((TakenCall) cFine ).getTransfer() );
			newCall.setReasonOk(  ((TakenCall) cFine ).getReasonOk() );
			newCall.setComplCode( cFine.getComplCode() );
			
			newCall.setDnis(      cPartenza.getDnis() ); // tecnicamente andrebbe presa col cumulo
			newCall.setTstStart(  cPartenza.getTstStart() );
						
			return newCall;
			

		} else if ( cFine instanceof LostCall ) {

			// Faccio esattamente lo stesso
			LostCall newCall = new LostCall();
			newCall.setAstCallId( cPartenza.getAstCallId()   );
			newCall.setCaller(    cPartenza.getCaller() );
			newCall.setQueue(     cPartenza.getQueue() );
			newCall.setUrl(       cPartenza.getUrl() );			
			// A lost call keeps the agent of the first record, whereas an answered call takes the
			// agent of the last.
			newCall.setAgent(     cPartenza.getAgent() );			
			newCall.setTstEnter(  cPartenza.getTstEnter() );
			newCall.setTstEnd(    cFine.getTstEnd() );
			newCall.setWaitLen(   spLoca.waitLen );
			newCall.setCallLen(   spLoca.callLen);
			newCall.setCallEvents( queueEvents( cg ) );
			newCall.setStints( spLoca.stints );
			
			newCall.setServerId(  cPartenza.getServerId() );
			// The queue position comes from the first record only when that record is itself lost;
			// otherwise it is 0.
			newCall.setQueuePos(  getQueuePos(  cPartenza) );
			newCall.setReasonKo( ((LostCall) cFine).getReasonKo());
			newCall.setKeyPressed( ((LostCall) cFine).getKeyPressed() );
			
			newCall.setDnis(      cPartenza.getDnis() );
			newCall.setTstStart(  cPartenza.getTstStart() );
			
			return newCall;
			
		} else
			throw new UnsupportedOperationException("Oggetto sconosciuto: per BC ultima ");
	}
	
	
	private int getQueuePos( BasicCall c )
	{
		if ( c instanceof LostCall ) {
			LostCall cl2 = (LostCall) c;
			return cl2.getQueuePos();
		}
		return 0;
	}
	
	
	
	/**
	 * Dice semplicemente chi viene prima ordinando per .getTstEnter();
	 */
	public static class TstInizioSorter implements Comparator<BasicCall>, Serializable
	{
		public int compare( BasicCall cl, BasicCall cl1 )
		{
			// The difference is an int, so a gap wider than the int range would give the
			// wrong sign.
			return cl.getTstEnter() - cl1.getTstEnter();
		}
	}

	
	
	/**
	 * Questa classe fa in pratica tutto il lavoro della costruzione
	 * della struttura "stints", sommando attese e durate delle
	 * singole parti della chiamata.
	 */
	public static class StintTracker {
		
		/**
		 * Running totals over every processed record; waitLen and callLen feed the rebuilt call.
		 */
		public int waitLen = 0;
		public int callLen = 0;
		public int attempts = 0;
		public int lastAtt  = 0;
		public String agentAtt = null;
		public Stints stints = new Stints();	
		
		public StintTracker() {}

		
		public void process( BasicCall b )
		{
			// Adds this record's lengths and appends one stint: result 1 for answered, 2 for lost,
			// 0 for any other BasicCall, along with its disconnect reason.
			waitLen += b.getWaitLen();
			callLen += b.getCallLen();	
			
			// 0 = neutro, 1 = OK, 2 = KO
			int nResult = 0;
			if (b instanceof TakenCall)
				nResult = 1;
			else if ( b instanceof LostCall )
				nResult = 2;
			
			stints.addStint( b.getTstEnter(),
							 b.getQueue(),
							 b.getWaitLen(),
							 nResult,
							 getDisconn( b ) );
			
		}
		
		
		
		 
		public void processAll( List<BasicCall> l ) 
		{
			// Records are handled in list order, so stints come out in entry-time order when the
			// list has been sorted, as rebuildCall does.
			for( int a=0;a<l .size(); a++ ) {
				BasicCall b = l.get(a);
				process( b );	
			}			
		}
		
		
				
		/**
		 * Torna il disconnect code
		 */
		private String getDisconn( BasicCall b )
		{
			// Null, or a record of neither kind, gives an empty reason; otherwise the reason is
			// passed through Str.s.
			if ( b == null ) return "";
			if ( b instanceof TakenCall ) {
				return Str.s(  ((TakenCall) b ).getReasonOk());
			} else if ( b instanceof LostCall ) {
				return Str.s ( ((LostCall) b ).getReasonKo());
			}
			
			return "";			
		}
		
	}


	/**
	 * Crea l'elenco degli eventi che appartengono alle varie
	 * catene di chiamate
	 */
	private List<CallEvent> queueEvents( List<BasicCall> vst )
	{
		// Records without an event list are skipped, and events keep record order without being
		// re-sorted by time.
		ArrayList<CallEvent> all = new ArrayList<CallEvent>();
		for( BasicCall b : vst ) {			
			List<CallEvent> ce = b.getCallEvents();
			if (ce != null) {
				all.addAll( ce );
			}			
		}
		
		return all;
	}
	
	
	
	
}
