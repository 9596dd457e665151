package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import ch.garlevan.app.queuemetrics.misc.StringCache;
import ch.garlevan.app.queuemetrics.reports.live.ALIndex;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.asterisk.logs.QlogVerb;
import it.garlevan.app.queuemetrics.asterisk.logs.ServerInfo;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.rewriters.AgentRowRewriter;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.rewriters.AliasTracker;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.rewriters.HotdeskTracker;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.presentation.templates.LSplitter;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Superclasse per gestire il parsing e l'estrazione della infomazioni dal log.
 * Deve contenere i metodi + significativi per i dati in uscita. 
 * (comprese estrazioni per Server-ID etc)
 */
public class AnalizzaLog {

	
	/** Numero di righe elaborate da tutto il giro, per statistica */
	public int nRigheElaborate = 0;
	
        /// Statistica del numero di righe fetchate da mysql
        public int spd_MysqlRows = 0;
        public int spd_MysqlMs   = 0;
        
        /// Statistica del numero di righe fetchate da file
        public int spd_FileRows = 0;
        public int spd_FileRowsOk = 0;
        public int spd_FileMs    = 0;

	
        public QlogParserSettings parserSettings = null;
        
	/** Timestamp relativo alla data iniziale dell'analisi, valore numerico */
	int tstInizio = 0;

	/** Timestamp relativo alla data finale dell'analisi, valore numerico */
	int tstFine = 0;
	
	/** Offset impostato per la time-zone del server delle code */
	int tzOffset = 0;
	
	int tstCorrente = 0;
        
        /// Nome del file da elaborare.
        String stFileLog = "";
        
        // offset a partire dal quale deve leggere il file
        int skipOffset = 0;
        
        /** Stringa rappresentante il ServerID */
        String serverId = "";
        
	boolean boCachingAllowed = false;
	
	boolean boRewriteLocal = false;
	boolean boRewriteLocalWithQueueName = false;
	boolean boChiudiCallbackOnQueueStart = false;
	boolean boIgnoreQueueStarts = false;
        boolean boUseEndingChannelNames = false;
        
        int minAnomalousWait = 9999999;
        int minAnomalousTalk = 9999999;
        
        // Includi gli unpause in caso di logon
        boolean boAlwaysUnpausedOnLogons = false;
        
        // Se e' vero, AgentDump/SysCompat provocano la chiusura forzata di eventuali agenti
        // rimasti appesi su chiamate vecchie...
        boolean boExitOnAgentdumpSyscompat = true;
	
        // Ignora eventi di RingNoAnswer e RingCanceled, che altrimenti
        // forzano il login in caso di mancato logon
        boolean boIgnoreRingNoAnswer = false;
        
        // Rimuovi il channel name dalle sessioni
        boolean boStripChannelNames = true;
        
        // Il campo DNIS e' un TAG di chiamata
        boolean boDnisAreTags = false;
        
        // Rinomina canali SIP/hotdesking
        boolean boRewriteHotdeskingChannels = true;
        
        // rimuovi double closure, ritarda inserimento chiamate
        boolean removeDoubleClosures = false;
        
        // numero di secondi da considerare per un refresh degli stati
        int callStatusTimeout = 1800;
        
	/** Oggetto gestore del tracciamento di ogni singola chiamata */
	CallTracker ct = new CallTracker();
	
	/** Oggetto gestore delle sessioni del singolo agente */
	SessionTracker st = new SessionTracker();
	
	/** Oggetto gestore della riscrittura dei canali in hotdesking */
	AgentRowRewriter hotdesk = new HotdeskTracker();
	
	/** Oggetto gestore alias tra nomi di agente */
	AgentRowRewriter aliases = new AliasTracker();
	
	/** Lista delle code ammesse ad entrare [valore esempio: "112"] */
	StringFilter codeAmmesse = StringFilter.emptyWithNone();
	
	/** Lista degli agenti ammessi */
	StringFilter agentiAmmessi = StringFilter.emptyWithNone();
	
	/** Lista delle code da escludere */
	StringFilter codeEscluse = StringFilter.emptyFilter();
	
	/** Lista degli agenti da escludere */
	StringFilter agentiDaSkippare = StringFilter.emptyFilter();
	
	Map<String, List<RigaLog>> deferredAtCallEnd = new HashMap<>();
	
        StringCache agentNamesCache = new StringCache();
	
	private static final Logger logger = LoggerFactory.getLogger(AnalizzaLog.class);
	
	public void init(String stServer, String stPasswd, Connection conn, QlogParserSettings settings) throws UserException {
	
                // init parameters
                this.stFileLog  = stServer;
                this.parserSettings = settings;
	}

        protected void setFileLog(String s) { this.stFileLog = s; }
        
	/** Attribuisce il timestamp del momento attuale */
	public void setTstCorrente(Date now) {
		tstCorrente = (int)(now.getTime()/1000);
	}

	public void setTstCorrente(int now) {
		tstCorrente = now;
	}
	
	/** Imposta il timestamp di inizio dati */
	public void setDataIniziale(Date when) {
		tstInizio = (int)(when.getTime()/1000);
	}
	
	public void setDataIniziale(int tstsec) {
		tstInizio = tstsec;
	}

	/** Imposta il timestamp finale dell'analisi */
	public void setDataFinale(Date when) {
		// One second is subtracted so the range is half-open: a date at 00:00 excludes rows from
		// that second onward, because the end check is inclusive.
		tstFine = ((int)(when.getTime()/1000))-1;
	}
	
	public void setDataFinale(int datasec) {
		tstFine = datasec;
	}

	/** imposta l'offset della TimeZone mentre le code erano in funzione */
	public void setTimeZoneOffset(int delta) {
		// The offset is given in hours and stored in seconds: 2 becomes 7200. Reading it back
		// truncates to whole hours.
		tzOffset = delta * 3600;
	}
	
	/** Torna l'offset con il quale si lavora sulle TimeZone per far coincidere l'orario */
	public int getTimeZoneOffset( ) {
		return tzOffset / 3600;
	}
	
	/** imposta l'agente da controllare */
	public void setAgenteFiltro(String stAgente) {
		agentiAmmessi.addFilter(stAgente);
	}

	/** imposta una coda che e' ammessa */
	public void addCodaInclusa(String stCoda) {
		codeAmmesse.addFilter(stCoda);
	}

	/** imposta una coda da escludere */
	public void addCodaEsclusa(String stCoda) {
		codeEscluse.addFilter(stCoda);
	}
	
	/** Aggiungi una lista di code escluse */
	public void addCodeEscluse(Collection<String> stCode) {
		for (String c : stCode) {
			addCodaEsclusa(c);
		}
	}
	
	/** Assegna un filtro completo sugli agenti */
	protected void setAgentiFiltro(StringFilter filtro) {
		agentiAmmessi = filtro;
	}
	
	/** Assegna un filtro sulle code da considerare */
	protected void addCodeIncluse(StringFilter filtro) {
		codeAmmesse = filtro;
	}
	
	/** Assegna un filtro sugli agenti che si vuole scartare */
	public void setAgentiSkippati(StringFilter filtro) {
		agentiDaSkippare = filtro;
	}
	
	/** Imposta se e' possibile fare caching delle query al database */
	public void setCachingAllowed(boolean bSet) {
		boCachingAllowed = bSet;
	}
	
	/** Torna il nome della partizione da usare su mysql o "" se non presente */
	public String getPartition() {
		return "";
	}
	
	/** Torna il nome del preset da usare o "" se non presente */
	public String getPreset() {
		return "";
	}
	
	/** Non ha effetto */
	public void setDebug(boolean bSet) {
	}
	
	/** Se vero, riscrive gli agenti di tipo "local" e se non vuoti li
	 *  converte in "agent/" rimuovendo il prefisso "local/" e togliendo
	 *  il context finale
	 */
	public void setRewriteLocal(boolean bSet) {
            boRewriteLocal = bSet;            
	}
        
        /** Se vero, prepende il nome della coda al nome dell'agente 
         * se e' un local; attiva anche boRewriteLocal
         */
        public void setRewriteLocalWithQueueName(boolean bSet) {
            // Turning this on also turns on local rewriting, but turning it off leaves local
            // rewriting as it was.
            boRewriteLocalWithQueueName = bSet;
            if (bSet) {
                setRewriteLocal(true);
            }
        }
	
	/** Se e' vero, al QUEUESTART vengono chiuse anche le sessioni in callback */
	public void setChiudiCallBackOnQueueStart(boolean bSet) {
		boChiudiCallbackOnQueueStart = bSet;
	}
	
	/** Se lo stato e' vero, i QUEUESTART vengono ignorati del tutto */
	public void setIgnoreQueueStarts(boolean bSet) {
		boIgnoreQueueStarts = bSet;
	}
	
	/** Se lo stato e' vero, usa i nomi di canale finali delle chiamate */
	public void setUseEndingChannelNames(boolean bSet) {
		boUseEndingChannelNames = bSet;
	}
	
	/** Se vero, assegna un agente come non in pausa ogni volta che si logga */
	public void isAlwaysUnpausedOnLogon(boolean bSet) {
		boAlwaysUnpausedOnLogons = bSet;
	}
        
        /** Se vero, intreprete i After in AgentDump/SysCompat come vere uscite */
        public void setExitOnAgentDumpSyscompat(boolean bSet) {
            boExitOnAgentdumpSyscompat = bSet;
        }
	
	/** Se vero, gli eventi di ringno o ringcan vengono ignorati e non causano
	 *  l'assegnazione implicita della sessione
	 */
	public void setIgnoreRingNoAnswer(boolean bSet) {
		boIgnoreRingNoAnswer = bSet;
	}
	
	public void setAnomalousLimits(int minNotServ, int minServ) {
		minAnomalousWait = minNotServ;
		minAnomalousTalk = minServ;
	}
	
	/** Assegna l'identificativo del server */
	public void setServerId(String s) {
		// Interning the id lets the same server id string be shared with other interned strings; a
		// null argument throws here.
		serverId = s.intern();
	}
	
	/** Se vero, rimuove tutto quando c'e' dopo il - nei nomi di canale in cronaca */
	public void setStripChannelNames(boolean bSet) {
		boStripChannelNames = bSet;
	}
	
	/** Imposta il massimo numero di secondi che possono passare tra due CallStatus */
	public void setCallStatusTimeout(int newValue) {
		callStatusTimeout = newValue;
	}
	
	/** Imposta il DNIS come TAG, piuttosto che come DNIS */
	public void setDnisAreTags(boolean bSet) {
		boDnisAreTags = bSet;
	}
	
	/** Imposta se si vogliono convertire i canali sip/hotdesk-xx in suffissi */
	public void setRewriteHotdeskingChannels(boolean bSet) {
		boRewriteHotdeskingChannels = bSet;
	}
	
	/** Imposta la rimozione delle double closure */
	public void setRemoveDoubleClosure(boolean bSet) {
		removeDoubleClosures = bSet;
	}
	
        
        /** Imposta la tabella per gestire gli alias */
        public void setAliases(LTable tabAlias) {
            int nRow = tabAlias.numRows();
            for (int n=0; n<nRow; n++) {
                // Column 1 holds the channel and column 0 its alias.
                String channel = tabAlias.getS(n, 1);
                String alias   = tabAlias.getS(n, 0);
                ((AliasTracker)aliases).addFriendlyName(channel, alias);
            }
        }
        
	/** Formatta il timestamp di unix per la stampa */
	private String tst(int a) {
		Date d = new Date((long)a*(long)1000);
		return Str.str(Integer.toString(a), " = ", d.toString());
	}
	
	/** Stringona di debug sull'attuale condizione della classe e le variabili interne */
	public String dumpSetup() {
		StringBuilder sb = new StringBuilder();
		sb.append("===== Configurazione oggetto Analizzalog ===========\n")
			.append(" File        : ").append(stFileLog).append('\n')
			.append(" Tst Iniziale: ").append(tst(tstInizio)).append('\n')
			.append(" Tst Finale  : ").append(tst(tstFine)).append('\n')
			.append(" Tst corrente: ").append(tst(tstCorrente)).append('\n')
			.append(" Agenti amm. : ").append(agentiAmmessi.getElements()).append('\n')
			.append(" Code amm.   : ").append(codeAmmesse.getElements()).append('\n')
			.append(" Code escluse: ").append(codeEscluse.getElements()).append('\n')
			.append(" TZ Offset   : ").append(tzOffset).append('\n')
			.append(" RewrLocal   : ").append(boRewriteLocal).append('\n')
                        .append(" RewrLocalQN : ").append(boRewriteLocalWithQueueName).append('\n')
			.append(" ChiudiCB/QSt: ").append(boChiudiCallbackOnQueueStart).append('\n')
			.append(" Ign QStart  : ").append(boIgnoreQueueStarts).append('\n')
			.append(" Ending ch.na: ").append(boUseEndingChannelNames).append('\n')
			.append(" UnpauseLogon: ").append(boAlwaysUnpausedOnLogons).append('\n')
			.append(" Min Anom Wai: ").append(minAnomalousWait).append('\n')
			.append(" Min Anom Tal: ").append(minAnomalousTalk).append('\n')
			.append(" Server ID   : ").append(serverId).append('\n')
			.append(" Exit AD / SC: ").append(boExitOnAgentdumpSyscompat).append('\n')
			.append(" Ign RingNoAn: ").append(boIgnoreRingNoAnswer).append('\n')
			.append(" Strip ch.nam: ").append(boStripChannelNames).append('\n')
			.append(" Dnis as Tags: ").append(boDnisAreTags).append('\n')
			.append(" CStatusT/out: ").append(callStatusTimeout).append('\n')
			.append(" RewriteHDChn: ").append(boRewriteHotdeskingChannels).append('\n')
			.append(" RemDblClosur: ").append(removeDoubleClosures).append('\n')
			.append("====================================================\n");
		return sb.toString();
	}
	
        
	/** Ritorna un LTable con tutte le chiamate evase e le relative statistiche */
	public LTable getChiamateOK() {
		return ct.getCallsOk();
	}
	
        /** Ritorna un LTable con tutte le chiamate perse e le relative statistiche */
	public LTable getChiamateKO() {
		return ct.getCallsKo();
	}
        
        public LTable getCallsKOUnfiltered() {
            return ct.getAllCallsKo();
        }
	
	/** Ritorna un LTable con tutte le chiamate in corso */
	public LTable getRealTime() {
		ct.setAnomalousLimits(minAnomalousWait, minAnomalousTalk);
		ct.setTstNow(tstCorrente);
		return ct.getCallsRealtime();
	}
	
	/** Ritorna un Ltable con tutti i tentativi di chiamata verso agenti */
	public LTable getAgentAttemptData() {
		return ct.getAgentAttempts();
	}
	
	/** Torna una LTable con gli stati di tutti gli agenti presenti */
	public LTable getAgenti() {
		return st.getAgenti();
	}
	
	/** Restituisce una tabella con gli stati relativi all'utilizzo in callback
	 *  degli agenti. Necessaria per la gestione degli allocati in callback.
	 */
	public LTable getAgentiLoggatiViaCallback() {
		return st.getAgentiLoggatiViaCallback();
	}
	
	/** ritorna la lista delle code incluse */
	public Set<String> getCodeIncluse() {
		return codeAmmesse.getElements();
	}
	
	public ArrayList getServerInfo() {
		ArrayList<ServerInfo> lInfo = new ArrayList<ServerInfo>();
		/* Riempi con le informazioni sul file di log */
		lInfo.add(ServerInfo.build("", 1, stFileLog));
		return lInfo;
	}
	
	/** Ritorna una LTable con tutti i dati sulle chiamate d'appoggio */
	public LTable getInfoRecords() {
		return ct.getInfoRecords();
	}
	
	/** Torna l'oggetto di decodifica delle variabili */
	public VariableDecoder getVariableDecoder() {
		return ct.getVariableDecoder();
	}
	
	public void loadLogInfo(int tstQueueEnd) throws TechException {
                loadLogInfo_fromFile(tstQueueEnd);
	}
	
	public void loadLogInfo() throws TechException {
		loadLogInfo(0);
	}
        
	
        private void loadLogInfo_fromFile(int tstQueueEnd) throws TechException {
                
                String tmp = "";
                long tstart = System.currentTimeMillis();
                
                // Imposta i parametri del parser
                setupParser();
                
                FileInputStream fis = null;
                InputStreamReader isr = null;
                BufferedReader br = null;
                
                LSplitter splitter = new LSplitter();
                
                try {
                    
                    fis = new FileInputStream(this.stFileLog);
                    // With an offset set, reading starts in the middle of the file, so the first
                    // line read is usually partial; if fewer bytes were skipped than asked for,
                    // only a log message is written and reading goes on.
                    if (skipOffset > 0) {
                        long xd = fis.skip(skipOffset);
                        if (xd != skipOffset) {
                            logger.info("SKIPPING: req: " + skipOffset + " bug got " +xd+ " bytes.");
                        }
                    }
                    
                    // In this way we read file assuming UTF-8 coding
                    isr = new InputStreamReader(fis, "UTF-8");
                    
                    br  = new BufferedReader(isr);
                    
                    while ( (tmp=br.readLine()) != null) {
                        
                        // spediscile per il confronto
                        splitter.split(tmp, '|');
                        
                        // Leggi il timestamp
                        if ( !splitter.getNext() ) { 
                            // Lines whose first field cannot be read are skipped and not counted
                            // in spd_FileRows.
                            continue;
                        }
                        // The timezone offset is added before the range check, so tstInizio and
                        // tstFine are compared with times already shifted to the queue server's
                        // zone.
                        int ora = splitter.retrieveInt() + tzOffset;
                        
                        // Se e' oltre il range, continua a cercare...
                        if ( ora<tstInizio || ora>tstFine ) {
                            spd_FileRows++;
                            continue;
                        }
                        
                        splitter.getNext(); 
                        String cid  = splitter.retrieveLowerCase();
                        
                        splitter.getNext(); 
                        String coda = splitter.retrieveLowerCase();
                        
                        splitter.getNext(); 
                        String agt  = splitter.retrieveLowerCase();
                        
                        // codeAmmesse e' un filtro: scarta le righe
                        // delle code non incluse
                        if (codeAmmesse.isIncluded(coda)) {
                        
                            splitter.getNext(); 
                            String cmd  = splitter.retrieveLowerCase();

                            splitter.getNext(); 
                            String p1   = splitter.retrieveLowerCase();

                            splitter.getNext(); 
                            String p2   = splitter.retrieveLowerCase();

                            splitter.getNext(); 
                            String p3   = splitter.retrieveLowerCase();

                            splitter.getNext(); 
                            String p4   = splitter.retrieveLowerCase();

                            splitter.getNext(); 
                            String p5   = splitter.retrieveLowerCase();
                            
                            RigaLog rl = RigaLog.build(ora, cid, coda, agt, cmd, p1, p2, p3, p4, p5);

                            // Invia alla conversione
                            feedRow(rl);                        
                        }

                        // contatore
                        spd_FileRows++;
                    } // while
                }
                catch (EOFException eof) {
                    logger.error("", eof);
                    throw new TechException("EOF: " + eof.toString());
                }
                catch (IOException ioe) {
                    logger.error("", ioe);
                    throw new TechException("Eccezione di I/O: " + ioe.toString());
                }
                finally {
                    try {
                        if (br != null) br.close();
                    }
                    catch (Exception ee) {
                        logger.error("", ee);
                        logger.error("err Chiuso br"); 
                    }
                    try {
                        if (isr != null) isr.close();
                    }
                    catch (Exception ee) {
                        logger.error("", ee);
                        logger.error("err Chiuso isr"); 
                    }
                    try {
                        if (fis != null) fis.close();
                    }
                    catch (Exception ee) {
                        logger.error("", ee);
                        logger.error("err Chiuso fis"); 
                    }
                    br = null;
                    isr = null;
                    fis = null;
                }
                
                // termina il parser
                endParser(tstQueueEnd);
                
                // Statistiche di lettura dati
                spd_FileMs = (int)(System.currentTimeMillis() - tstart);

        }        
        
        private void endParser(int tstQueueEnd) {
                // Fai un queuestart per chiudere tutte le sessioni
                if (tstQueueEnd > 0) {
                        // A value of 0 or less skips the final close, so calls and sessions still
                        // open at the end of the data stay open, which is what realtime views
                        // need.
                        doQueueStart(tstQueueEnd, true);
                }
        }
        
        /** Setta tutti i parametri interni prima del parsing */
        private void setupParser() {
                // The filters are prepared before every load, and the trackers share the same
                // agentiAmmessi object.
                codeAmmesse.initPassThrough();
                agentiAmmessi.initPassThrough();

                // imposta gli agentiAmmessi
                ct.setUseEndingChannelNames(boUseEndingChannelNames);
                st.setAgentiAmmessi(agentiAmmessi);

                ct.setAgentiAmmessi(agentiAmmessi);
                ct.setServerId(serverId);
                ct.setDnisAreTags(boDnisAreTags);
                ct.setCallStatusTimeout(callStatusTimeout);
                ct.setRemoveDoubleClosures(removeDoubleClosures);

                st.setServerId(serverId);
                st.setAlwaysUnpausedOnLogon(boAlwaysUnpausedOnLogons);
        }
        
        /** Questo metodo legge le righe passate direttamente come object - utile
         *  per cf. portabili
         */
        public void loadLogInfo_fromRows(List<RigaLog> lista, int tstQueueEnd) throws TechException {

                long tstart = System.currentTimeMillis();
                
                // Imposta i parametri del parser
                setupParser();
                
                for (RigaLog rl : lista) {
                    feedUncheckedRow(rl);
                }
                
                // termina il parser
                endParser(tstQueueEnd);
                
                // Statistiche di lettura dati
                spd_FileMs = (int)(System.currentTimeMillis() - tstart);
        }
        
        /** Analizza la riga senza ordinarla - concede un po' di checking sulla
         *  riga, utile per il caricamento di sessioni da db
         */
        public void feedUncheckedRow( RigaLog rl) {
            
            // Filtro temporale e di code
            if (rl.getOra() >= tstInizio && rl.getOra() <= tstFine) {
                if (codeAmmesse.isIncluded(rl.getQueue())) {
                    feedRow(rl);
                }
            }
        }
        
        /** La riga passa di qua e viene validata e eventualmente riscritta */
        private void feedRow( RigaLog rl) {
                
                // Filters run in this order: excluded queues, agent name normalisation, skipped
                // agents, aliases, hotdesk rewriting. The skip filter sees normalised names but
                // not alias or hotdesk results. A null from a rewriter drops the row.
                if (!codeEscluse.isNotIncluded(rl.getQueue())) return;
                
                // riscrivi in forma "estesa" tutti gli agenti presenti,
                // in modo da non avere problemi di mancati match
                rl = formatAgentNames(rl);
                
                if (!agentiDaSkippare.isNotIncluded(rl.getAgent())) return;
                
                // Qui devo sostituire l'agente
                rl = aliases.rewriteThisRow(rl);
                
                if (rl == null) return;
                
                // Fai il rewriting della riga, se necessario
                rl = hotdesk.rewriteThisRow(rl);
                
                if (rl == null) return;

                // Applica il processo di switch su cose, a questo punto
                processRow(rl);
        
        }
        
        /** Processa una riga */
        private void processRow(RigaLog rl) {

            // Verb del comando
            QlogVerb verb = rl.getVerb();

            switch (verb) {

                case INFO:          ct.callInfo(rl);                        break;
                case DID:           ct.callDid_rewritesRecord(rl);          break;
                case ENTERQUEUE:    ct.enterCall(rl);                       break;
                case CALLOUTBOUND:
                    BasicCall co = ct.callOutbound(rl);
                    st.updateLastCallForAgent(co);
                    break;
                case AGENTATTEMPT:  ct.attempt(rl);                         break;

                case CONNECT:
                    BasicCall bc = ct.connect(rl);
                    st.updateLastCallForAgent(bc);
                    // A CONNECT for an agent with no open session creates one implicitly, starting
                    // at the time the caller entered the queue.
                    if (bc.needsImplicitLogin()) {
                        st.loginImplicit(rl, bc.getTstEnter());
                    }
                    break;

                case COMPLETEAGENT:
                    TakenCall completec = ct.completeAgent(rl);
                    st.updateLastCallForAgent(completec);
                    // Closing verbs replay any session events deferred for this agent; ABANDON
                    // does not, so rows queued then stay pending until the next closing event.
                    processDeferredActions(rl);
                    break;
                    
                case COMPLETECALLER:
                    TakenCall completea = ct.completeCaller(rl);
                    st.updateLastCallForAgent(completea);
                    processDeferredActions(rl);
                    break;
                    
                case TRANSFER:
                    TakenCall t = ct.completeTransfer(rl);
                    st.updateLastCallForAgent(t);
                    processDeferredActions(rl);
                    break;
                    
                case ATTENDEDTRANSFER:
                    t = ct.completeAtXfr(rl);
                    st.updateLastCallForAgent(t);
                    processDeferredActions(rl);
                    break;
                    
                case BLINDTRANSFER:
                    t = ct.completeBlindXfr(rl);
                    st.updateLastCallForAgent(t);
                    processDeferredActions(rl);
                    break;
                
                case EXITTIMEOUT:   ct.exitTimeout(rl);                     break;
                case EXITKEY:       ct.exitKey(rl);                         break;
                
                case AGENTDUMP:   
                    // With the flag on, AgentDump and SysCompat end the call and replay deferred
                    // actions; with it off the call is not closed here.
                    if (boExitOnAgentdumpSyscompat) {
                        ct.exitAgentDump(rl);
                        processDeferredActions(rl);
                    } else {
                        ct.agentDump(rl);
                    }
                    break;
                
                // Versione + vecchia di AgentDump
                case EXITEMPTY:     ct.exitEmpty(rl);                       break;
                
                case SYSCOMPAT:     
                    if (boExitOnAgentdumpSyscompat) {
                        ct.exitSysCompat(rl);
                        processDeferredActions(rl);
                    } else {
                        ct.sysCompat(rl);
                    }
                    break;
                    
                case ABANDON:       
                    LostCall lc =  ct.exitAbandon(rl);                   
                    st.updateLastCallForAgent(lc);
                    break;
                
                // Quando riceve la callstatus tutte le chiamate !in coda vengono
                // rese consistenti e chiuse in base a tstCallStatus
                case CALLSTATUS:    ct.callStatus(rl);                      break;
                     
                
                // Ringno o RingCan creano sessioni se non ne ho
                case RINGNOANSWER:
                    if (!boIgnoreRingNoAnswer) {
                        // The call tracker returns the timestamp used to open an implicit session
                        // for the agent; this whole branch is skipped when ring events are
                        // ignored.
                        int tstLoginImp = ct.ringNoAnswer(rl);
                        st.loginImplicitRingNoAnswer(rl, tstLoginImp);
                    }
                    break;
                
                case RINGCANCELED:
                    if (!boIgnoreRingNoAnswer) {
                        int tstLoginImp = ct.ringCanceled(rl);
                        st.loginImplicitRingNoAnswer(rl, tstLoginImp);
                    }
                    break;
                    
                case MOH_START:     ct.callerOnHold(rl);                    break;
                case MOH_END:       ct.callerOffHold(rl);                   break;
                // AGENTLOGIN and the other session events below are held back while the agent is
                // on a call and replayed by processDeferredActions when a closing verb for that
                // agent arrives.
                case AGENTLOGIN:
                    if (noDeferringForOpenCall(rl)) st.loginSimple(rl);     break;
                case AGENTCBLOGIN:
                    // Riscrive il parametro 1 togliendo il context
                    rl = rl.rewriteParm1(toglieContext(rl.getPar1()));
                    if (noDeferringForOpenCall(rl)) st.loginCallBack(rl);   break;
                        
                case ADDMEMBER:     
                    if (noDeferringForOpenCall(rl)) st.loginMember(rl);     break;
                case ADDMEMBER2:    
                    if (noDeferringForOpenCall(rl)) st.loginMember2(rl);    break;
                case AGENTLOGOFF:   
                    if (noDeferringForOpenCall(rl)) st.logoffSimple(rl);    break;
                case AGENTCBLOGOFF:
                    // Riscrive il parametro 1 togliendo il context
                    rl = rl.rewriteParm1(toglieContext(rl.getPar1()));
                    if (noDeferringForOpenCall(rl)) st.logoffCallBack(rl);  break;
                case REMMEMBER:     
                    if (noDeferringForOpenCall(rl)) st.logoffMember(rl);    break;
                case PAUSE:         
                    if (noDeferringForOpenCall(rl)) st.pauseAll(rl);        break;
                case UNPAUSE:       
                    if (noDeferringForOpenCall(rl)) st.unpauseAll(rl);      break;
                
                case PAUSEALL:      
                    if (noDeferringForOpenCall(rl)) st.pauseAll(rl);        break;
                // UNPAUSEALL, like the other session events, is deferred while the agent has an
                // open call.
                case UNPAUSEALL:    
                    // Gli agenti in conversazione non possono ricevere unpause
                    if (noDeferringForOpenCall(rl)) st.unpauseAll(rl);      break;
                    
                case PAUSEREASON:   
                    if (noDeferringForOpenCall(rl)) st.pauseReason(rl);     break;
                    
                case QUEUESTART:    
                    if (!boIgnoreQueueStarts) {
                        // The queue-start close uses the row's own time, and callback sessions are
                        // closed only when boChiudiCallbackOnQueueStart is set.
                        doQueueStart( rl.getOra(), boChiudiCallbackOnQueueStart);
                    }
                    break;
                    
                default:
                    // non hanno weight per questa analisi
                    break;
            }
            
        }
        
        
	/* Imposta tutti i parametri corretti per gestire un loadLog e poi fa un loadLog
	 * La stringa agente sara' in forma nomeagente, senza tipologia di canale e 
	 * pure senza contesto
	 */
	public void loadAttivitaAgente(String stAgente, int skipBytes ) throws TechException {
            
                // Legge solo gli ultimi skipBytes byte del file
                File ff = new File(stFileLog);
                int dimensioneLog = (int)ff.length();
                
                if (dimensioneLog > skipBytes) {
                    // Only the last skipBytes bytes are read; a file of that size or smaller is
                    // read whole. The cast to int limits the size to 2 GB.
                    skipOffset = dimensioneLog - skipBytes;
                }
                
		setAgenteFiltro(stAgente);
		// "*" is added to the allowed queues so that only the agent filter narrows this load.
		addCodaInclusa("*");
                
                loadLogInfo_fromFile(0);
		
	}

	/** Chiudi tutte le sessioni sapendo che stiamo facendo un QUEUE_START */
	public void doQueueStart(int tstQueue, boolean chiudecb) {
		st.closeSessions(tstQueue, chiudecb);
		// chiudi tutte le chiamate nella data di adesso
                ct.setAnomalousLimits(minAnomalousWait, minAnomalousTalk);
		// The anomaly limits are set only around closeAllCalls and then reset to 0, so they apply
		// only while calls are force-closed here; getRealTime sets them again before building its
		// table.
		ct.closeAllCalls( tstQueue );
		// sistema i limiti sulle chiamate anomale
		ct.setAnomalousLimits(0,0);
	}
	
        public String formatAgentsName_cached_interned(String agent, String queue, boolean rewriteLocal, boolean rewriteLocalWithQueueName, boolean stripChannelNames) {
            
            // Names rewritten with the queue name depend on the queue as well as the agent, so
            // they bypass the cache, which is keyed on the agent alone; other names are normalised
            // once per distinct string.
            if (rewriteLocalWithQueueName) {
                return Interner.intern( formatAgentsName(agent, queue, rewriteLocal, true, stripChannelNames) );
            } else {
                return agentNamesCache.getOrBuild(agent, (ag) -> { 
                    return Interner.intern( formatAgentsName(ag, "", rewriteLocal, false, stripChannelNames) );
                });
            }
            
        }
        
        /** Gestore del nome dell'agente static, in quanto utilizzabile in numerosi punti */
	static public String formatAgentsName(String agent, String queue, boolean rewriteLocal, boolean rewriteLocalWithQueueName, boolean stripChannelNames) {

		String tmpagent = agent;
		
		// "none" is returned as is and never gets the "agent/" prefix.
		if (tmpagent.equals("none")) return tmpagent;
		
		// "local/1234@ctx" becomes "agent/1234", or "agent/q1-1234" for queue "q1" when the queue
		// name is added; with no '@' the whole remainder is used.
		if (rewriteLocal && tmpagent.startsWith("local/")) {
			
			int pos = "local/".length(); 
			int to = tmpagent.indexOf('@');
			if (to == -1) to = tmpagent.length();
			
                        if (rewriteLocalWithQueueName) {
                            tmpagent = "agent/" + queue + "-" + tmpagent.substring(pos, to);
                        } else {
                            tmpagent = "agent/" + tmpagent.substring(pos, to);
                        }
			
		} 
		else 
		if (tmpagent.startsWith("local/") && tmpagent.endsWith("/n")) {
			// "local/1234@ctx/n" loses only its trailing "/n"; this applies only when local
			// rewriting is off.
			tmpagent = tmpagent.substring(0, tmpagent.length() - 2);
		}
		else
                // la stringa di local puo' arrivare in forma con AutoAnswer
		if (tmpagent.startsWith("local/") && tmpagent.lastIndexOf(',') > -1) {
                    if (!stripChannelNames) {
                        tmpagent = tmpagent.substring(0, tmpagent.lastIndexOf(','));
                    } else {
                        // Guarda, partendo da destra, se c'e' un ",", un channel e poi un "-"
                        // se c'e', troncherai questa parte
                        if (tmpagent.lastIndexOf('-') > -1 && tmpagent.lastIndexOf(',') > tmpagent.lastIndexOf('-') + 1) {
                            tmpagent =  tmpagent.substring(0, tmpagent.lastIndexOf('-') );
                        } 
                    }
		}
                else
                // Tronchiamo fuori l'ultima parte del nome di canale
                if (stripChannelNames) {
                    tmpagent = stripChannelName(tmpagent);
                }
		
	
                // Every oh323 channel collapses into the single name "oh323/-".
                if ( tmpagent.startsWith("oh323/") ) return "oh323/-";
		return agenteImplicito( tmpagent );
	}
        
        static public String stripChannelName(String chanName) {
                String out = chanName;
                if (out.startsWith("sip/") ||  out.startsWith("pjsip/")||  out.startsWith("asyncgoto/") || 
                    out.startsWith("zap/") ||         out.startsWith("iax/") || 
                    out.startsWith("iax2/")|| out.startsWith("sccp/")) {
                    // Only the listed technologies lose the suffix after the last '-':
                    // "sip/200-0000abcd" becomes "sip/200", and a name with no '-' is unchanged.
                    if (out.lastIndexOf('-') > -1) {
                        out =  out.substring(0, out.lastIndexOf('-') );
                    }
                }
                return out;
        }
	
	/** ritorna un agente con il canale, se richiesto. */
	static private String agenteImplicito(String chAgent) {
		String agente = "agent/" + chAgent;
		
		if (chAgent != null) {
			int nLen = chAgent.length();
			if (nLen > 0 && !chAgent.equals("none")) {
				// A bare name without '/' is taken as an agent: "101" becomes "agent/101". Names
				// with a channel type, empty names, null and "none" are returned unchanged.
				if (chAgent.indexOf('/') == -1) {
					return agente;
				}
			}
		}
		return chAgent;
	}

        /** formatta in maniera adatta i nomi degli agenti, riscrivendo la riga */
	private RigaLog formatAgentNames(RigaLog rl) {
            
            // Due passi con ricopiatura
            RigaLog rl2 = formatAgentsName_rewriteAgent(rl);
            
            // The verb check uses the original row; only HOTDESK rows also get Par1 normalised,
            // because for them Par1 carries a channel name too.
            if (this.boRewriteHotdeskingChannels && rl.getVerb() == QlogVerb.HOTDESK) {
                rl2 = formatAgentsName_rewriteHotdeskingAgent(rl2);
            }
            
            return rl2;
        }

        private RigaLog formatAgentsName_rewriteAgent(RigaLog rl) {
            
            String tmpagent = formatAgentsName_cached_interned(rl.getAgent(), 
                    rl.getQueue(),  boRewriteLocal, boRewriteLocalWithQueueName, boStripChannelNames);
            
            // The normalised agent is compared with the agent field; if they
            // match, the row object is returned unchanged.
            if (rl.getAgent().equals(tmpagent)) {
                return rl;
            } else {
                return rl.rewriteAgentAlreadyInterned(tmpagent);
            }
        }
        
        private RigaLog formatAgentsName_rewriteHotdeskingAgent(RigaLog rl) {
            String tmpagent = formatAgentsName_cached_interned(rl.getPar1(), 
                    rl.getQueue(), boRewriteLocal, boRewriteLocalWithQueueName, boStripChannelNames);
            
            if (rl.getPar1().equals(tmpagent)) {
                return rl;
            } else {
                return rl.rewriteParm1AlreadyInterned(tmpagent);
            }
        }
        
        /** toglie il context (tutto cio' che segue la '@') */
	private String toglieContext(String st) {
		
		String ss = st;
		
		if (ss != null) {
			int nPos = ss.indexOf( '@' );
			if (nPos > -1) {
				ss = ss.substring(0, nPos);
			}
		}
		return ss;
	}
        
        /** Torna una lista di tutti gli agenti il cui ALIAS e' lo stesso di st */
        public List<String> currentAliasesForUser(String st) {
            List out = new ArrayList();
            // Hotdesk channels come first, then alias channels; the same channel may appear in
            // both.
            out.addAll(hotdesk.getChannelsForAlias(st));
            out.addAll(aliases.getChannelsForAlias(st));
            return out;
        }
        
        /** Torna tutta la statistica di utilizzo */
        public String dumpStats() {
            return Str.str(
                // fase di parsing
                "Analyzer: ",
                "rows ", Integer.toString(nRigheElaborate), 
                " - ",
                
                // fetch da db
                "DB fetched ", Integer.toString(spd_MysqlRows),
                " in ", Integer.toString(spd_MysqlMs), " ms",
                " - ",
                "File fetched ", Integer.toString(spd_FileRows), 
                " (ok ",Integer.toString(spd_FileRowsOk), ")",
                " in ", Integer.toString(spd_FileMs), " ms"
                );
        }
        
        public ALIndex deriveIndex() {
            return new ALIndex(stFileLog);
        }
	
        /** Torna false e accoda la riga se l'agente ha una chiamata aperta o azioni gia' in attesa */
        public boolean noDeferringForOpenCall( RigaLog rl ) {
            String agent = rl.getAgent();
            
            // An agent with rows already queued keeps queuing even if the call has ended, so
            // session events are replayed in their original order and never overtake earlier
            // deferred ones.
            if (deferredAtCallEnd.containsKey(agent) || ct.isAgentInConversation(agent)) {
                deferredAtCallEnd.computeIfAbsent(agent, (a) -> { return new ArrayList<>(); } ).add(rl);
                return false;
            }
            
            return true;
        }

	/** Esegue le azioni accodate per l'agente, con il timestamp della riga corrente */
	public void processDeferredActions(RigaLog rl) {
		String agent = rl.getAgent();
		
		// Removing the list before replaying matters: a replayed row passes through
		// noDeferringForOpenCall again, and with the entry gone it is applied at once unless the
		// agent is back in a conversation, in which case it is queued again.
		List<RigaLog> pending = deferredAtCallEnd.remove(agent);
                if (pending != null) {
                    int toBeUsedTst = rl.getOra();
                    for (RigaLog t : pending) {
                        // Deferred rows are replayed with the timestamp of the row that closed the
                        // call, so a pause logged at 1000 during a call that ends at 1060 takes
                        // effect at 1060.
                        RigaLog tcopy = t.rewriteOra(toBeUsedTst);
                        processRow(tcopy);
                    }
                }
	}

}
