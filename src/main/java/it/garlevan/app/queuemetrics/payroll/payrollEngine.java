package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.ServerInfo;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// DA MIGLIORARE PER DISTINGUERE, NEL CASO DI TENANT ED ISTANZE, I RISULTATI (cioe', le sessioni)
// tra di loro per ogni caso possibile
// Le unità di informazione sulle sessioni (pause, sessioni e relative informazioni)
// possono derivare da più tenant e da più istanze.
// Ci servono COPIE LOCALI di queste unità di informazione, SENZA possibilità di modificare
// gli elementi delle liste. E' solo statistica, non va riflessa sui dati originari della coda chiamate!
public class payrollEngine {

	public static final int SESSION_AGENTCODE = 0;
	public static final int SESSION_NUMSESSIONS = 1;
	public static final int SESSION_DURATION = 2;
	public static final int SESSION_START = 3;
	public static final int SESSION_END = 4;

	public static final int SESSION_MINSTART = 5;
	public static final int SESSION_MAXEND = 6;
	public static final int SESSION_NUMPAUSES = 7;
	public static final int SESSION_NETBILLABLE = 8;
	public static final int SESSION_NETPAYABLE = 9;
	public static final int SESSION_PAUSECODE = 10;
	public static final int SESSION_OBJECT_TYPE = 11;
	public static final int SESSION_NOTE_PRESENT = 12;
	public static final int SESSION_SESSION_NUM = 13;
	public static final int SESSION_PAUSE_NUM = 14;
	public static final int SESSION_PARTITION = 15;

	// nota: queste costanti riguardano l'uscita dal metodo aggregateSessionsByAgent e getSessionDetailsForAgent.
	// Le costanti si riferiscono parzialmente alle costanti definiti sopra, per cui per conoscere il significato dei campi
	// guardare le definizioni sopra; i campi aggiunti
	// servono per indicare se una riga della tabella restituita si riferisce ad una sessione od una pausa, quindi
	// SESSION_OBJECT_TYPE serve appunto per questo.
	// SESSION_NUMSESSIONS serve per indicare l'indice della sessione corrente, "contata" nelle tabelle restituite da questo motore
	// NOTA: per mostrare le pause devono iniziare da zero! Perchè due sessioni diverse possono avere istanze di pause con lo stesso
	// indice!
	// SESSION_NOTE_PRESENT serve per mostrare una eventuale icona se la pausa o sessione hanno una nota associata
	public static final int AGG_BY_AGENT_AGENTCODE = 0;
	public static final int AGG_BY_AGENT_NUMSESSIONS = 1;
	public static final int AGG_BY_AGENT_DURATION = 2;
	public static final int AGG_BY_AGENT_SESSIONSTART = 3;
	public static final int AGG_BY_AGENT_SESSIONEND = 4;
	public static final int AGG_BY_AGENT_NUMPAUSES = 7;
	public static final int AGG_BY_AGENT_NETBILLABLE = 8;
	public static final int AGG_BY_AGENT_NETPAYABLE = 9;
	public static final int AGG_BY_AGENT_SESSION_OBJECT_TYPE = 11;
	public static final int AGG_BY_AGENT_SESSION_NOTE_PRESENT = 12;

	// info informazioni riguardanti una sessione di un utente
	private static class agentSessionInfo {
		// informazioni sull'inizio e sulla fine della singola sessione;
		// fondamentalmente contengono inizio e fine sessione

		private String agentCode = "";
		private String partition = "";
		private int duration = 0;
		private int sessionNumber = 0;
		private int sessionPausesNum = 0;
		/**
		 * Start begins at Long.MAX_VALUE and end at 0, so the first updateSessionInfo call always
		 * sets both.
		 */
		private long sessionStart = Long.MAX_VALUE;
		private long sessionEnd = 0;
		private long sessionMinStart = Long.MAX_VALUE;
		private long sessionMaxStart = Long.MAX_VALUE;
		private long sessionMinEnd = 0;
		private long sessionMaxEnd = 0;
		private long sessionPausesDuration = 0; // tutte le pause
		private long sessionBillablePausesDuration = 0; // le pause billabili
		private long sessionPayablePausesDuration = 0; // le pause payabili
		private ArrayList pauseList = new ArrayList(); // lista delle pause, ovviamente di tipo
																	// "agentPauseInfo"

		// ----------------------------------------------------------------------------------
		// costruttore
		// ----------------------------------------------------------------------------------
		public agentSessionInfo(String name) {

			agentCode = name;

		}

		// ----------------------------------------------------------------------------------
		// metodo per agglomerare più sessioni tutte assieme di uno stesso agente
		// ogni agente può avere N sessioni, per cui ogni volta si invoca questo metodo
		// ----------------------------------------------------------------------------------
		public void updateSessionInfo(long sessStart, long sessEnd,
				String partition) {

			// sessStart e sessEnd hanno partition
			this.partition = partition;
			// Durations add up across sessions while start and end only widen, so with sessions
			// 100-200 and 300-350 the totals are duration 150, start 100, end 350.
			duration += (sessEnd - sessStart);
			if (sessStart < sessionStart) {
				sessionStart = sessStart;
			}
			if (sessEnd > sessionEnd) {
				sessionEnd = sessEnd;
			}
			// questa sessione è stata sommata alla lista totale delle sessioni, per cui lo segnamo
			// anche per tener conto delle diverse fototgrafie che bisogna creare per tenere contato
			// di ciascuna sessione partendo dalle totali
			sessionNumber = sessionNumber + 1;

		}

		// ----------------------------------------------------------------------------------
		// metodo per sommare le informazioni della singola pausa all'insieme delle
		// informazioni di tutte le altre pause per questa sessione
		// ----------------------------------------------------------------------------------
		public void updateSessionPauseInfo(boolean billable, boolean payable,
				long pauseDuration) {

			sessionPausesNum = sessionPausesNum + 1;
			sessionPausesDuration += pauseDuration;
			if (billable) {
				sessionBillablePausesDuration += pauseDuration;
			}
			if (payable) {
				sessionPayablePausesDuration += pauseDuration;
			}

		}

		// va ad aggiungere una nuova pausa alla sessioen ed aggiorna i suoi totali
		public void updateSessionPauseInfo(String agentCode, String pauseCode,
				int startTime, int endTime, boolean payable, boolean billable, String partition) {
			agentPauseInfo api = new agentPauseInfo(agentCode, pauseCode,
					startTime, endTime, payable, billable, partition);
			pauseList.add(api);
			this.updateSessionPauseInfo(billable, payable, api
					.getDuration());
		}

		// aggiunge una riga alla tabella delle sessioni, aggiungendo tutti i campi di una sessione
		// ma senza prendere le informazioni di livello sessione (cioè aggregato delle diverse sessioni dell'agente)
		public LTable addRowTable(LTable ltRetval, int currSessNumber) {
			int rn = ltRetval.numRows();

			ltRetval.putS(rn, payrollEngine.AGG_BY_AGENT_AGENTCODE, agentCode);
			ltRetval.putI(rn, payrollEngine.AGG_BY_AGENT_DURATION, duration);
			ltRetval.putI(rn, payrollEngine.AGG_BY_AGENT_NUMSESSIONS,
					sessionNumber);
			ltRetval.putS(rn, payrollEngine.AGG_BY_AGENT_SESSIONEND, ""
					+ sessionEnd);
			ltRetval.putS(rn, payrollEngine.AGG_BY_AGENT_SESSIONSTART, ""
					+ sessionStart);
			ltRetval.putI(rn, payrollEngine.AGG_BY_AGENT_NUMPAUSES,
					sessionPausesNum);
			ltRetval.putS(
					rn,
					payrollEngine.AGG_BY_AGENT_NETBILLABLE,
					""
							+ (duration - sessionPausesDuration + sessionBillablePausesDuration));
			ltRetval.putS(
					rn,
					payrollEngine.AGG_BY_AGENT_NETPAYABLE,
					""
							+ (duration - sessionPausesDuration + sessionPayablePausesDuration));
			ltRetval.putS(rn, payrollEngine.AGG_BY_AGENT_SESSION_OBJECT_TYPE,
					"S");
			// The session row writes its own number here, and each of its pause rows is written
			// right after it with the same number, so rows stay grouped by session.
			ltRetval.putI(rn, payrollEngine.SESSION_SESSION_NUM, currSessNumber);

			// aggiunge il partition
			ltRetval.putS(rn, SESSION_PARTITION, partition);

			// e ora i campi relativi alle pause (se vi sono pause)
			for (int x = 0; x < pauseList.size(); x = x + 1) {
				((agentPauseInfo) pauseList.get(x)).addRowTable(ltRetval, currSessNumber, x);
			}

			return (ltRetval);
		}

		// ----------------------------------------------------------------------------------
		// inizializza i dati sulla base di una tabella di dati ricevuta in ingresso
		// ----------------------------------------------------------------------------------
		public void fillFromRawData(LTable sessionList, int sessionIndex,
				long toleranceSecs) {
			agentCode = sessionList.getS(sessionIndex,
					payrollEngine.SESSION_AGENTCODE);
			duration = sessionList.getI(sessionIndex,
					payrollEngine.SESSION_DURATION);
			sessionEnd = U.clng(sessionList.getS(sessionIndex,
					payrollEngine.SESSION_END));
			sessionStart = U.clng(sessionList.getS(sessionIndex,
					payrollEngine.SESSION_START));

			// anche informazioni sul partition
			partition = sessionList.getS(sessionIndex,
					payrollEngine.SESSION_PARTITION);

			sessionNumber = 1;

			// The limits keep at least one second between start and end and let either edge reach
			// up to toleranceSecs-1 past its old value. With start 100, end 200 and tolerance 60,
			// start may run 41..199 and end 101..259.
			sessionMinEnd = sessionStart + 1;
			sessionMaxEnd = sessionEnd + toleranceSecs - 1;
			sessionMinStart = sessionStart - toleranceSecs + 1;
			sessionMaxStart = sessionEnd - 1;
		}

		// va a dire se una data riga di una tabella è da confrontare con questa sessione singola nel voler ottenere da essa
		// gli estremi massimi e minimi entro i quali modificare la sessione singola senza andare ad impattare le altre sessioni
		// la chiave primaria di una sessione è l'inizio di sessione e la fine di sessione
		public boolean matches(long lStart, long lEnd, String partition) {
			// A session is identified by its exact start, end and partition, so two rows with the
			// same times but different partitions never match.
			return	(this.sessionStart == lStart && this.sessionEnd == lEnd && this.partition.compareTo(partition) == 0)?true:false;
		}

		// indica il numero di pause presenti in questa sessione
		public int getPauseNum() {
			return pauseList.size();
		}
	}

	// informoazioni riguardanti una pausa di un utente
	private static class agentPauseInfo {
		// informazioni sull'inizio e sulla fine della singola pausa;
		// fondamentalmente contengono inizio e fine pausa

		private long duration = 0; // durata della pausa
		private long startTime = 0; // la data/ora in cui inizia la pausa
		private long endTime = 0; // la data/ora in cui finisce la pausa
		private String pauseCode = ""; // il codice della pausa
		private String agentCode = ""; // il codice dell'utente che ha tale pausa

		private String partition = ""; // il partition di questa pausa -usiamo il campo con partition nelle liste con partition!-

		private boolean payable = false; // il flag sull'essere o meno payable della pausa
		private boolean billable = false; // il flag sull'essere o meno billable della pausa

		// sono le date minime e massime tra le quali possiamo cambiare il tempo di inizio e
		// fine di una pausa senza farla andare a cozzare contro le altre tipologie di pause
		// sono valori transienti che, all'inizio delle operazioni, marcano quanto valgono i
		// confini minimi e massimi, rispettivamente di inizio e fine, all'interno della
		// quale possiamo muovere la pausa.
		private long pauseMinStart = Long.MAX_VALUE;
		private long pauseMaxStart = Long.MAX_VALUE;
		private long pauseMinEnd = 0;
		private long pauseMaxEnd = 0;

		public long getDuration() {
			return this.duration;
		}

		// ----------------------------------------------------------------------------------
		// costruttore
		// ----------------------------------------------------------------------------------
		public agentPauseInfo() {

		}

		public agentPauseInfo(String agentCode, String pauseCode,
				long startTime, long endTime, boolean payable, boolean billable, String partition) {
			this.agentCode = agentCode;
			this.pauseCode = pauseCode;
			this.startTime = startTime;
			this.endTime = endTime;
			this.payable = payable;
			this.billable = billable;
			// The duration is derived from the times, not read from the table as in
			// fillFromRawData.
			this.duration = endTime - startTime;
			this.partition = partition;
		}

		// aggiunge una linea alla tabella col dettaglio sulle pause, incrementando la riga della
		// tabella corrente e riempiendo i due indici relativi alla sessione corrente ed alla
		// pausa corrente nell'attuale sessione. Possiamo usare dentro il motore anche per
		// fare un playback del laoro effettuato.
		// NB: Questo metodo può essere invocato dai metodi delle SESSIONI e non va fatto confusione !!!!
		// di conseguenza va prestata attenzione a non convertire questi int a STRINGA!
		public LTable addRowTable(LTable ltRetval, int currSessNumber, int currPauseNumber) {
			int rn = ltRetval.numRows();

			ltRetval.putS(rn, payrollEngine.AGG_BY_AGENT_AGENTCODE, this.agentCode);
			// Pause rows hold numbers as text, and the count columns are left empty because a
			// pause row is one single item.
			ltRetval.putS(rn, payrollEngine.AGG_BY_AGENT_DURATION, this.duration + "");
			ltRetval.putS(rn, payrollEngine.AGG_BY_AGENT_NUMSESSIONS, ""); // non c'è un numero di sessioni, ne ho solo una questa!
			ltRetval.putS(rn, payrollEngine.AGG_BY_AGENT_SESSIONEND, this.endTime + "");
			ltRetval.putS(rn, payrollEngine.AGG_BY_AGENT_SESSIONSTART, this.startTime + "");
			ltRetval.putS(rn, payrollEngine.AGG_BY_AGENT_NUMPAUSES, ""); // non c'è un numero di pause, le mostriamo una alla volta!
			// A pause adds its full duration to the billable or payable column only when its flag
			// is set; otherwise the column holds 0.
			ltRetval.putS(rn, payrollEngine.AGG_BY_AGENT_NETBILLABLE, this.billable?this.duration+"":"0");
			ltRetval.putS(rn, payrollEngine.AGG_BY_AGENT_NETPAYABLE, this.payable?this.duration+"":"0");
			ltRetval.putS(rn, payrollEngine.AGG_BY_AGENT_SESSION_OBJECT_TYPE, "P");
			ltRetval.putS(rn, payrollEngine.SESSION_PAUSECODE, this.pauseCode);
			ltRetval.putI(rn, payrollEngine.SESSION_SESSION_NUM, currSessNumber);
			ltRetval.putI(rn, payrollEngine.SESSION_PAUSE_NUM, currPauseNumber);
			ltRetval.putS(rn, payrollEngine.SESSION_PARTITION, this.partition);

			return ltRetval;
		}

		// ----------------------------------------------------------------------------------
		// inizializza i dati sulla base di una tabella di dati ricevuta in ingresso
		// ----------------------------------------------------------------------------------
		public void fillFromRawData(LTable sessionList, int sessionIndex,
				long toleranceSecs) {
			agentCode = sessionList.getS(sessionIndex,
					payrollEngine.SESSION_AGENTCODE);
			duration = sessionList.getI(sessionIndex,
					payrollEngine.SESSION_DURATION);
			endTime = U.clng(sessionList.getS(sessionIndex,
					payrollEngine.SESSION_END));
			startTime = U.clng(sessionList.getS(sessionIndex,
					payrollEngine.SESSION_START));
			pauseCode = sessionList.getS(sessionIndex,
					payrollEngine.SESSION_PAUSECODE);

			this.partition =  sessionList.getS(sessionIndex,
					payrollEngine.SESSION_PARTITION);

			pauseMinEnd = startTime + 1;
			pauseMaxEnd = endTime + toleranceSecs - 1;
			pauseMinStart = startTime - toleranceSecs + 1;
			pauseMaxStart = endTime - 1;
		}

		// va a dire se una data riga di una tabella è da confrontare con questa pausa singole singola nel voler ottenere da essa
		// gli estremi massimi e minimi entro i quali modificare la pausa singola senza andare ad impattare le altre pause
		// la chiave primaria di una pausa è (per ora) l'inizio di sessione e la fine di sessione, al pari di una sessione normale.
		public boolean matches(long lStart, long lEnd, String partition) {
			return	(this.startTime == lStart && this.endTime == lEnd && this.partition.compareTo(partition) == 0)?true:false;
		}

	}

	// indici interni nelle tabelle delle liste delle pause, per sole filtrazioni all'interno delle pause
	// condivisibili con le tabelle delle liste di sessione di agenti
	private static final int LIST_ITEM_STARTTIME = 0;
	private static final int LIST_ITEM_ENDTIME = 1;
	private static final int LIST_ITEM_PARTITION = 2;

	// Dati della sessione relativa alla pausa creata dall'utente (o modificata!), in fase di move
	// per sapere se una nuova pausa o modificata pausa sono tenute a sconfinare
	// all'interno di altre pause o no.
	private agentSessionInfo pivotAgentSession = new agentSessionInfo("");
	// Dati della pausa da muovere
	private agentPauseInfo pivotAgentPause = new agentPauseInfo();

	// aggregateSessionsByAgent
	// sessions : le sessioni espanse da ripartire tra agenti (colonne: 0 agente, 1 inizio, 2 fine,
	//            9 oggetto Pauses, 10 serverId)
	// pauseList : la lista dei codici di pausa, per sapere se una pausa è billable (col. 2) o payable (col. 3)
	//
	// restituisce una LTable con le sessioni aggregate con estremi comuni tra un agente e l'altro
	//
	// nota importante: per fare in modo di avere anche le pause, e, se presenti, le note su una cella
	//                  specifica, questa tabella contiene i campi predisposti per visualizzare le note
	//					di una pausa o di una sessione - vedi campi SESSION_OBJECT_TYPE e
	//					SESSION_NOTE_PRESENT
	// Nota: questo metodo restituisce UNA RIGA PER OGNI AGENTE
	//
	//
	public LTable aggregateSessionsByAgent(LTable sessions, LTable pauseList, ArrayList alServerInfos) {
		LTable ltRetval = new LTable();

		// questa tabella conterrà coppie con
		// > nome utente
		// > struttura di "agentSessionInfo" o equivalente che tiene il conteggio delle
		//   pause e sessioni per un singolo utente
		HashMap userNames = new HashMap();

		// =========================================================================================
		// costruzione aggregati delle sessioni SENZA pause
		// =========================================================================================
		//
		// prima tutte le sessioni
		for (int x = 0; x < sessions.numRows(); x = x + 1) {
			// la raccolta dati si basa sul mettere la chiave che scelgo come oggetto nella struttura dati, e fare una
			// get chiedendo se questo oggetto è presente
			agentSessionInfo ui = null;
			// A new agentSessionInfo is built for every row but kept only when the agent is not
			// yet in the map; for a known agent the stored one is used.
			String curruser = sessions.getS(x, payrollEngine.SESSION_AGENTCODE);
			ui = new agentSessionInfo(curruser);
			if (userNames.containsKey(curruser)) {
				ui = (agentSessionInfo) userNames.get(curruser);
			} else {
				userNames.put(curruser, ui);
			}

			// somma i dati della sessione a quelli delle altre sessioni relative allo stesso agente
			// agentSessionInfo contiene la somma di più sessioni relative ad un singolo agente
			ui.updateSessionInfo(
					U.clng(sessions.getS(x, 1)), // inizio della sessione da sommare
					U.clng(sessions.getS(x, 2)), // fine della sessione da sommare
					this.extractPartitionInfo(sessions.getS(x, 10),alServerInfos) // informazioni sul partitionId
			);

			// =========================================================================================
			// somma dati dalle pause
			// =========================================================================================
			// I dati sulle pause da sommare alla sessione, per i dati statisitici scalati all'agente
			Pauses pauses = (Pauses) sessions.getObject(x, 9);
			if (pauses != null) {
				List l = pauses.getPauseList();

				// il codice prcessa le pause trovate per la sessione con lo stesso identificato di operatore, ad un tempo.
				for (int x1 = 0; x1 < l.size(); x1 = x1 + 1) {
					AgentPause ap = (AgentPause) l.get(x1);
					String pauseCode = ap.getPauseCode();
					// A pause with no code is looked up as code "0" in the pause-code table.
					if (pauseCode == null) {// sentinel
						pauseCode = "0";
					}
					// Columns 2 and 3 of the pause-code table hold the billable and payable flags;
					// a code missing from the table decodes as not billable and not payable.
					boolean lBillable = U.cint(FA.decodificaDaLTable(pauseCode,pauseList, 0, 2, false)) != 0;
					boolean lPayable = U.cint(FA.decodificaDaLTable(pauseCode,pauseList, 0, 3, false)) != 0;
					// The cast happens before the subtraction, so the difference is worked out in
					// long.
					long diffEndStart = (long) ap.getTstEnd() - ap.getTstStart();
					ui.updateSessionPauseInfo(lBillable, lPayable, diffEndStart);
				}
			}

		}

		// =========================================================================================
		// ora costruiamo i dati da riga sessione
		// =========================================================================================
		int currSessNumber = 0;
		for (Iterator i = userNames.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry)i.next();
			agentSessionInfo asi = (agentSessionInfo) e.getValue();
			ltRetval = asi.addRowTable(ltRetval, currSessNumber);
			// Each session row is followed by its pause rows, so the next session number skips one
			// row for the session and one per pause.
			currSessNumber += asi.getPauseNum() + 1;
		}

		// ora riordiniamolo
		ltRetval.sort(payrollEngine.AGG_BY_AGENT_AGENTCODE, true);

		// e lo restituiamo cosi com'è
		return (ltRetval);
	}

	// dato un elenco di sessioni ed un elenco delle pause, restituiscine un elenco delle sole
	// parti di sessione non coperte da pause non payable
	// la lista ServerInfo serve per il calcolo di partitionId da icProvider
	public LTable calculatePayableSessions(LTable sessions, LTable pauseList, ArrayList alServerInfos) {
		// ALGORITMO WITH LISTS
		//
		// Dati n sessioni possiamo happare con un algoritmo O(n)
		// => per ciascuna sessione marchiamo con carattere 'r' le riga
		// => per ciascuna pausa all'interno di una sessione:
		// ===> se la pausa non è payable
		//		===> apriamo una nuova riga alla fine della sessione
		//		===> marchiamo con carattere 'r' una nuova riga per segnare la continuazione della sessione
		//		     all'interno della nuova tabella "sessions" dove vi sono tutte le parti di sessione non
		//			 overlappate dalle pause
		// ===> se la pausa è payable, non facciamo alcunché
		// => archiviamo le righe marcate con 'r' in un'altra lista aggiuntiva
		// => e finiamo con la lista contenente le tabelle

		// in uscita avremo una lista di sessioni, ma con le pause che mancano come vero dettaglio
		ArrayList renderedSessions = new ArrayList();

		// da qui in poi è algoritmo di scansione lineare cioè fatto una tantum
		for (int SI=0; SI < sessions.numRows(); SI = SI + 1) {
			String agentCode = sessions.getS(SI, payrollEngine.SESSION_AGENTCODE);
			long startTime = U.clng(sessions.getS(SI, 1));
			long endTime = U.clng(sessions.getS(SI, 2));

			// informazioni sul partitionId
			String partitionId = this.extractPartitionInfo(sessions.getS(SI, 10),alServerInfos);

			// I dati sulle pause da togliere alla sessione, per i dati statisitici scalati all'agente
			Pauses pp = (Pauses) sessions.getObject(SI, 9);
			if (pp != null) {
				List l = pp.getPauseList();
				for (int x1 = 0; x1 < l.size(); x1 = x1 + 1) {
					AgentPause ap = (AgentPause) l.get(x1);
					String pauseCode = ap.getPauseCode();
					if (pauseCode == null) {// sentinel
						pauseCode = "0";
					}
					boolean lPayable = U.cint(FA.decodificaDaLTable(pauseCode,pauseList, 0, 3, false)) != 0;
					// ====
					// === se la pausa non è payable
					// ====
					if (!lPayable) {
						// ===> apriamo una nuova riga alla fine della sessione
						//		===> marchiamo con carattere 'r' una nuova riga per segnare la continuazione della sessione
						//		     all'interno della nuova tabella "sessions" dove vi sono tutte le parti di sessione non
						//			 overlappate dalle pause
						// QUINDI: FACCIAMO QUI LA PAUSA E LA FINE DELLA SESSIONE ATTUALE
						// ==> La sessione, sino all'inizio della pausa
						agentSessionInfo asi = new agentSessionInfo(agentCode); // la nuova sessione
						// Every non-payable pause cuts the session: the part before the pause
						// becomes a new row, and the session goes on from the pause end. Session
						// 0-100 with an unpaid pause 30-40 yields 0-30 and then 40-100.
						asi.updateSessionInfo(startTime, ap.getTstStart(), partitionId);
						// ==> La nuova sessione post-pausa
						startTime = ap.getTstEnd();
						renderedSessions.add(asi);
					}
				}
			}

			// arrivati a questo punto, per arrivati alla fine della tabella, dobbiamo archiviare l'ultima sessione
			// parziale appesa alla catena di sessioni generate :)
			if(startTime < endTime) {
				agentSessionInfo asi = new agentSessionInfo(agentCode); // la nuova sessione
				asi.updateSessionInfo(startTime, endTime, partitionId);
				renderedSessions.add(asi);
			}

		}

		// ora dobbiamo convertire l'array
		LTable ltRetval = new LTable();
		int currSessNumber = 0;
		for (int x = 0; x < renderedSessions.size(); x = x + 1) {
			agentSessionInfo asi = (agentSessionInfo) renderedSessions.get(x);
			asi.addRowTable(ltRetval, currSessNumber);
			currSessNumber += asi.getPauseNum() + 1;
		}

		return ltRetval;
	}

	// dato un codice agente ed una lista di sessioni costruite, estrae le sole info per l'agente richiesto
	// la lista ServerInfo serve per il calcolo di partitionId da icProvider
	public LTable getSessionDetailsForAgent(String agentCode, LTable sessions,
			LTable pauseList, ArrayList alServerInfos) {
		// ALGORITMO WITH LISTS
		//

		// in uscita avremo una lista di sessioni, ma con le pause che mancano come vero dettaglio
		ArrayList renderedSessions = new ArrayList();

		// da qui in poi è algoritmo di scansione lineare cioè fatto una tantum
		// generazione agenti e sessioni
		for (int SI=0; SI < sessions.numRows(); SI = SI + 1) {
			String curragent = sessions.getS(SI, payrollEngine.SESSION_AGENTCODE);
			// Agent codes are compared without regard to case.
			if (curragent.compareToIgnoreCase(agentCode) == 0) {
				agentSessionInfo asi = new agentSessionInfo(curragent);
				renderedSessions.add(asi);
				long startTime = U.clng(sessions.getS(SI, 1));
				long endTime = U.clng(sessions.getS(SI, 2));

				// estrazione delle info su partitionId
				String partitionId = this.extractPartitionInfo(sessions.getS(SI, 10),alServerInfos);

				asi.updateSessionInfo(startTime, endTime, partitionId);
				// I dati sulle pause da aggiungere alla sessione
				Pauses pp = (Pauses) sessions.getObject(SI, 9);
				if (pp != null) {
					List l = pp.getPauseList();
					for (int x1 = 0; x1 < l.size(); x1 = x1 + 1) {
						AgentPause ap = (AgentPause) l.get(x1);
						String pauseCode = ap.getPauseCode();
						if (pauseCode == null) {// sentinel
							// In this method a pause with no code is looked up as an empty code,
							// not as "0" as in the other methods.
							pauseCode = "";
						}
						// calcolo se la pausa è billabile
						boolean curBillable = U.cint(FA.decodificaDaLTable(pauseCode,pauseList, 0, 2, false)) != 0;
						// calcolo se la pausa è payable
						boolean curPayable = U.cint(FA.decodificaDaLTable(pauseCode,pauseList, 0, 3, false)) != 0;
						// il codice prcessa le pause trovate per la sessione
						asi.updateSessionPauseInfo(curragent,
								pauseCode,
								ap.getTstStart(),
								ap.getTstEnd(),
								curPayable,
								curBillable, partitionId);
					}
				}
			}
		}

		// ora costruiamo la lista dall'array
		LTable ltRetval = new LTable();
		int currSessNumber = 0;
		for (int x = 0; x < renderedSessions.size(); x = x + 1) {
			agentSessionInfo asi = (agentSessionInfo) renderedSessions.get(x);
			asi.addRowTable(ltRetval, currSessNumber);
			currSessNumber += asi.getPauseNum() + 1;
		}

		return ltRetval;
	}

	// ************************************************************************
	// setPivotSession / setPivotPause
	//
	// impostano la sessione e la pausa pivotali, a partire da una riga della
	// tabella di dettaglio, sulle quali calcolare i limiti di spostamento
	//
	// ************************************************************************
	public void setPivotSession(LTable orologioGraficoPause, int pauseSelectedIndex, long maxDurationSecs) {
		pivotAgentSession.fillFromRawData(orologioGraficoPause, pauseSelectedIndex, maxDurationSecs);
	}

	public void setPivotPause(LTable orologioGraficoPause, int pauseSelectedIndex, long maxDurationSecs) {
		pivotAgentPause.fillFromRawData(orologioGraficoPause, pauseSelectedIndex, maxDurationSecs);
	}

	public String getPivotSessionAgentCode() {
		return pivotAgentSession.agentCode;
	}

	public long getPivotSessionStartTime() {
		return pivotAgentSession.sessionStart;
	}

	public long getPivotSessionEndTime() {
		return pivotAgentSession.sessionEnd;
	}


	protected String getPivotSessionPartition() {
		return pivotAgentSession.partition;
	}

	protected long getPivotSessionMinStartTime() {
		return pivotAgentSession.sessionMinStart;
	}

	protected long getPivotSessionMaxStartTime() {
		return pivotAgentSession.sessionMaxStart;
	}

	protected long getPivotSessionMinEndTime() {
		return pivotAgentSession.sessionMinEnd;
	}

	protected long getPivotSessionMaxEndTime() {
		return pivotAgentSession.sessionMaxEnd;
	}

	protected long getPivotPauseStartTime() {
		return pivotAgentPause.startTime;
	}
	protected long getPivotPauseEndTime() {
		return pivotAgentPause.endTime;
	}
	protected String getPivotPausePartition() {
		return pivotAgentPause.partition;
	}
	protected long getPivotPauseMinStartTime() {
		return pivotAgentPause.pauseMinStart;
	}

	protected long getPivotPauseMaxStartTime() {
		return pivotAgentPause.pauseMaxStart;
	}

	protected long getPivotPauseMinEndTime() {
		return pivotAgentPause.pauseMinEnd;
	}

	protected long getPivotPauseMaxEndTime() {
		return pivotAgentPause.pauseMaxEnd;
	}

	protected String getPivotPausePauseCode() {
		return pivotAgentPause.pauseCode;
	}

	protected String getPivotPauseAgentCode() {
		return pivotAgentPause.agentCode;
	}


	// calcola gli estremi entro i quali possono muoversi inizio e fine della sessione pivotale
	public void findMinAndMaxSessionTime(LTable sessions, LTable pauseList, ArrayList alServerInfos) {
		LTable actualPauses = fillListWithCallSessionPausesInfo(sessions, pauseList, alServerInfos);

		// ora troviamola
		boolean found = false;
		for (int x = 0; x < actualPauses.numRows() && !found; x = x + 1) {
			// estragliamo quelli che sono i bordi minimi della pausa
			long lStart = actualPauses.getI(x, LIST_ITEM_STARTTIME);
			long lEnd = actualPauses.getI(x, LIST_ITEM_ENDTIME);

			// Session edges go into the list as zero-length rows (start equals end), so this finds
			// the row of the pivot session start among the sorted pauses and sessions.
			if (pivotAgentSession.sessionStart == lStart && lStart == lEnd) {
				// troviamo che e dove si trova la pausa lista in questione
				found = true;
				if (x != 0) {
					// NON SIAMO AL PRIMO RECORD, Quindi qualcosa c'è prima
					pivotAgentSession.sessionMinStart = actualPauses.getI(x - 1, LIST_ITEM_ENDTIME) + 1L;
					if (pivotAgentSession.sessionMinStart > pivotAgentSession.sessionStart) {
						pivotAgentSession.sessionMinStart = pivotAgentSession.sessionStart;
					}
				}
				if (x != actualPauses.numRows()) {
					// NON SIAMO ALL'ULTIMO RECORD, Quindi qualcosa c'è dopo
					pivotAgentSession.sessionMaxStart = actualPauses.getI(x + 1, LIST_ITEM_STARTTIME) - 1L;
					if (pivotAgentSession.sessionMaxStart < pivotAgentSession.sessionStart) {
						pivotAgentSession.sessionMaxStart = pivotAgentSession.sessionStart;
					}
				}
			}
		}

		// ora lo stesso con la fine
		found = false;
		for (int x = 0; x < actualPauses.numRows() && !found; x = x + 1) {
			// estragliamo quelli che sono i bordi minimi della pausa
			long lStart = actualPauses.getI(x, LIST_ITEM_STARTTIME);
			long lEnd = actualPauses.getI(x, LIST_ITEM_ENDTIME);

			if (pivotAgentSession.sessionEnd == lStart && lStart == lEnd) {
				// troviamo che e dove si trova la pausa lista in questione
				found = true;
				// Across both scans, each bound is taken from the next or the previous row, again
				// clamped so the current edge stays within range.
				if (x != actualPauses.numRows() - 1) {
					// NON SIAMO ALL'ULTIMO RECORD, Quindi qualcosa c'è dopo
					pivotAgentSession.sessionMaxEnd = actualPauses.getI(x + 1, LIST_ITEM_STARTTIME) - 1L;
					if (pivotAgentSession.sessionMaxEnd < pivotAgentSession.sessionEnd) {
						pivotAgentSession.sessionMaxEnd = pivotAgentSession.sessionEnd;
					}
				}
				if (x != 0) {
					// NON SIAMO AL PRIMO RECORD, Quindi qualcosa c'è prima
					pivotAgentSession.sessionMinEnd = actualPauses.getI(x - 1, LIST_ITEM_ENDTIME) + 1L;
					if (pivotAgentSession.sessionMinEnd > pivotAgentSession.sessionEnd) {
						pivotAgentSession.sessionMinEnd = pivotAgentSession.sessionEnd;
					}
				}
			}
		}

	}

	// <<<<<<
	// findMinAndMaxPauseTime
	// dato un certo DETTAGLIO DI PAUSA, ne cerco i suoi limiti minimi e massimi upsidedown
	// considerando
	// = il fatto che le pause creane attorno a se una zona di negatività e basta
	//
	// otteniamo dall'intorno il valore minimo di inizio pausa, il massimo di fine pausa
	// il massimo dell'inizio, il minimo della fine con inizio > fine
	// restituisce TRUE se trovato, FALSE se non trovato
	public boolean findMinAndMaxPauseTime(LTable sessions, LTable pauseList, ArrayList alServerInfos) {

		// una volta riempita una lista di sessioni senza pause, di entrambi gli agenti
		// la scandiamo all'inizio ed alla fine cercando pause che si sovrappongono all'estremo minimo
		// ed all'estremo massimo di PAUSA
		// restituiamo tali estremi
		LTable actualPauses = fillListWithCallSessionPausesInfo(sessions, pauseList, alServerInfos);

		// ora troviamola
		boolean found = false;
		for (int x = 0; x < actualPauses.numRows() && !found; x = x + 1) {
			// estragliamo quelli che sono i bordi minimi della pausa
			long lStart = actualPauses.getI(x, LIST_ITEM_STARTTIME);
			long lEnd = actualPauses.getI(x, LIST_ITEM_ENDTIME);
			String partition = actualPauses.getS(x, LIST_ITEM_PARTITION);

			// The pivot pause is found by exact start, end and partition, as in
			// agentPauseInfo.matches.
			if (pivotAgentPause.matches(lStart, lEnd, partition)) {
				// troviamo che e dove si trova la pausa lista in questione
				found = true;
				if (x != 0) {
					// SE NON SIAMO ALL'INIZIO TABELLA,
					// QUINDI qualcosa c'è prima
					pivotAgentPause.pauseMinStart = actualPauses.getI(x - 1, LIST_ITEM_ENDTIME) + 1L;
					if (pivotAgentPause.pauseMinStart > pivotAgentPause.startTime) {
						pivotAgentPause.pauseMinStart = pivotAgentPause.startTime;
					}
				}
				if (x != actualPauses.numRows()) {
					// SE NON SIAMO ALLA FINE TABELLA,
					// QUINDI qualcosa c'è dopo
					pivotAgentPause.pauseMaxEnd = actualPauses.getI(x + 1, LIST_ITEM_STARTTIME) - 1L;
					if (pivotAgentPause.pauseMaxEnd < pivotAgentPause.endTime) {
						pivotAgentPause.pauseMaxEnd = pivotAgentPause.endTime;
					}
				}
				// calcoliamo i massimi minimi per inizio e fine assieme, sulla base del fatto che inizio < e < fine
				long _pauseMaxStart = pivotAgentPause.endTime - 1;
				if (_pauseMaxStart < pivotAgentPause.startTime) {
					// bho potevamo fare con max ma facciamolo in modo esplicito
					_pauseMaxStart = pivotAgentPause.startTime;
				}
				long _pauseMinEnd = pivotAgentPause.startTime + 1;
				if (_pauseMinEnd > pivotAgentPause.endTime) {
					// bho potevamo fare con min ma facciamolo in modo esplicito
					_pauseMinEnd = pivotAgentPause.endTime;
				}
				pivotAgentPause.pauseMaxStart = _pauseMaxStart;
				pivotAgentPause.pauseMinEnd = _pauseMinEnd;
			}
		}

		// When the pause is not in the list, every bound is pinned to the current times, so the
		// pause can neither grow nor shrink.
		if (!found) {
			// impostiamo a tutti i valori coincidente quello del valore del record,
			// per impedirne il downsize
			// il bordo massimo non c'è pertanto il bordo è la minima durata
			pivotAgentPause.pauseMinStart = pivotAgentPause.startTime;
			pivotAgentPause.pauseMaxStart = pivotAgentPause.startTime;
			pivotAgentPause.pauseMinEnd = pivotAgentPause.endTime;
			pivotAgentPause.pauseMaxEnd = pivotAgentPause.endTime;
		}

		return (found);
	}

	// *************************************************************************
	//
	// fillListWithCallSessionPausesInfo
	//
	// riempie una lista con un dump della tabella delle sessioni
	// in modo che ogni riga sia sempre fatta:
	// inizio - fine
	//
	// usiamo per andare a filtrare dinamicamente la lista delle pause
	// e toglierne alcune.
	//
	// *************************************************************************
	// ritorna la tabella delle pause con le colonne :
	// [0] => timeStart
	// [1] => timeEnd
	// [2] => partitionId
	private LTable fillListWithCallSessionPausesInfo(LTable sessions, LTable pauseList, ArrayList alServerInfos) {
		LTable ltRetval = new LTable();
		int currentRow = 0;

		// inseriamo la sessione in esame, per fare i projection data del precedente/successivo a
		// seconda della posizione
		ltRetval.putS(currentRow, LIST_ITEM_STARTTIME, pivotAgentSession.sessionStart+"");
		// Pivot session start and end are written as zero-length markers; findMinAndMaxSessionTime
		// looks for rows where start equals end.
		ltRetval.putS(currentRow, LIST_ITEM_ENDTIME, pivotAgentSession.sessionStart+"");
		ltRetval.putS(currentRow, LIST_ITEM_PARTITION, pivotAgentSession.partition);
		currentRow = currentRow + 1;
		ltRetval.putS(currentRow, LIST_ITEM_STARTTIME, pivotAgentSession.sessionEnd+"");
		ltRetval.putS(currentRow, LIST_ITEM_ENDTIME, pivotAgentSession.sessionEnd+"");
		ltRetval.putS(currentRow, LIST_ITEM_PARTITION, pivotAgentSession.partition);
		currentRow = currentRow + 1;

		// le posizioni delle pause sono inviolabili qualunque fosse il loro genere
		for (int y = 0; y < pauseList.numRows(); y = y + 1) {
			// inizio = data (col. 9) + ora di inizio (col. 3)
			long lStart =
				U.clng(pauseList.getS(y, 9)) +
				U.clng(pauseList.getS(y, 3));
			String lEnd = pauseList.getS(y, 2);
			// prendi anche informazioni sul partitionId
			String partition = this.extractPartitionInfo(pauseList.getS(y,
			13),// indice contenente partition
			alServerInfos);

			// Aggiungi la nuova riga, nella lista della sessioni normali, senza le pause
			ltRetval.putS(currentRow, LIST_ITEM_STARTTIME, ""+lStart);
			ltRetval.putS(currentRow, LIST_ITEM_ENDTIME, lEnd);
			ltRetval.putS(currentRow, LIST_ITEM_PARTITION, partition);
			currentRow = currentRow + 1;
		}
		for (int y = 0; y < sessions.numRows(); y = y + 1) {
			long lSessStart = U.clng(sessions.getS(y, 1));
			long lSessEnd = U.clng(sessions.getS(y, 2));

			// prendi anche informazioni sul partitionId
			String partition = this.extractPartitionInfo(sessions.getS(y, 10), alServerInfos);

			// Aggiungiamo sessione - Aggiungi la nuova riga, nella lista della sessioni normali, senza le pause
			// Non aggiungerla se la stessa ora è quella della stessa sessione !!!!!
			if (!pivotAgentSession.matches(lSessStart, lSessEnd, partition)) {
				ltRetval.putS(currentRow, LIST_ITEM_STARTTIME, ""+lSessStart);
				ltRetval.putS(currentRow, LIST_ITEM_ENDTIME, ""+lSessEnd);
				ltRetval.putS(currentRow, LIST_ITEM_PARTITION, partition);
				currentRow = currentRow + 1;
			}


			// Ora scorriamo le eventuali pause e espandiamo
			// Lo proiettiamo come se fosse una sessione
			Pauses pp = (Pauses) sessions.getObject(y, 9);
			if (pp != null) {
				List l = pp.getPauseList();
				for (int x = 0; x < l.size(); x = x + 1) {
					AgentPause ap = (AgentPause) l.get(x);

					// Aggiungi la nuova riga, per comodità la catalogo anch'essa come una
					// vera e propria sessione. Facciamo così per rendere la tabella subito
					// adatta ad essere iterata da codici per vere sessioni.
					// OVVIAMENTE COME PARTITIONID PER TUTTE LE RIGHE DELLA SESSIONE ATTUALE
					ltRetval.putI(currentRow, payrollEngine.LIST_ITEM_STARTTIME, ap
							.getTstStart());

					ltRetval.putI(currentRow, payrollEngine.LIST_ITEM_ENDTIME, ap.getTstEnd());
					ltRetval.putS(currentRow, payrollEngine.LIST_ITEM_PARTITION, partition);
					currentRow = currentRow + 1;
				}
			}
		}

		// Ordiniamo per inizio di sessione e pausa
		ltRetval.sort(LIST_ITEM_STARTTIME, true);

		return (ltRetval);
	}

	// estrazione PartitionId da icProvider per un certo serverId
	private String extractPartitionInfo(String servername, ArrayList alServerInfos) {
		// Lookup by server id ignores case and stops at the first entry with a non-empty detail;
		// an unknown server gives an empty partition.
		String ret = "";
		Iterator ci = alServerInfos.iterator();
		while (ci.hasNext() && ret.length() == 0) {
			ServerInfo si = (ServerInfo) ci.next();
			if (si.serverId.compareToIgnoreCase(servername) == 0) {
				ret = si.detail;
			}
		}
		return ret;
	}


}
