package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.AnalizzaLogCodeFactory;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsKO;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsOK;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtInfoRecords;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.LivelloAgenti;
import it.garlevan.app.queuemetrics.caricamento.dynPage.DirectLinkCoder;
import it.garlevan.app.queuemetrics.caricamento.filters.CallFilter;
import it.garlevan.app.queuemetrics.smartTableDecorators.DangerouslySetHTMLDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rightAlignDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rowDecorators.titleTableRowDecor;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 
 * BasicDO 
 * implementa le basi per tutte le classi che visualizzano i report.
 * 
 * Contiene il metodo per creare la prima parte del report.
 */
public class BasicDO {
	// current method info
	protected String currentMethodFullName="";
	protected String currentParameters="";

	/**
	 * TABLEROW_TITLE_WHITE è una costante utilizzabile per le TR di INIZIO TABELLA
	 */
	public static final String TABLEROW_TITLE_WHITE = "ST_TR1T";
	
	/**
	 * TABLEROW_TITLE_GREY è una costante utilizzabile per le TR di INIZIO TABELLA 
	 */
	public static final String TABLEROW_TITLE_GREY = "ST_TR0T";

	/**
	 * TABLEROW_NORMAL_WHITE è una costante utilizzabile per vari livelli di TR NORMALI
	 */
	public static final String TABLEROW_NORMAL_WHITE = "ST_TR1";

	/**
	 * TABLEROW_NORMAL_GREY è una costante utilizzabile per vari livelli di TR NORMALI
	 */
	public static final String TABLEROW_NORMAL_GREY = "ST_TR0";

	/**
	 * TABLEROW_SMALL_WHITE è una costante utilizzabile per vari livelli di TR PICCOLI
	 */
	public static final String TABLEROW_SMALL_WHITE = "ST_TR1S";

	/**
	 * TABLEROW_SMALL_GREY è una costante utilizzabile per vari livelli di TR PICCOLI
	 */
	public static final String TABLEROW_SMALL_GREY = "ST_TR0S";
	
	public LContext oC = null;
	public LDecoder oDec = null;
	public LUser oU = null;
	public LProperties lProps = null;
	public SearchQuery searchQuery = null; // normalized query
	
	public Connection conn = null;
	
	/**
	 *  String that points to the base of the DO web application
	 */
	public String stWebHere = "/UNDEFINED_WEB_APP/.../";
	
	/**
	 *  locale DO
	 */
	public Locale locale = null;
	public SmartTable T = null;
	public DateTimeLocalizer dtl=null;

	public LivelloAgenti obLA = null;
	
	public LTable ltOK = null;
	public LTable ltKO = null;
	public LTable ltIR = null;
	public LTable ltAgenti = null;
	public LTable ltDatiCode = null;
	public LTable ltAgentAttempt = null;
	public String stOffsetOrario = "";
	
	public LTable ltDecodeIVR = null;
	public LTable ltDecodeDNIS = null;
	
	/**
	 * Initializes this class with its internal parameters
	 * @param theLC				an initialized LContext obj
	 * @param oDecoder			the Decoder obj
	 * @param theLU				the LUser obj
	 * @param oSource			the LProperties obj
	 * @param stShowStart		the path where THIS web DO is hosted
	 * @param searchQueryObj	the normalized query
	 * @param theConn			the connection to feed inside
	 */
	public void init(LContext theLC, LDecoder oDecoder, LUser theLU, LProperties oSource, String stShowStart, SearchQuery searchQueryObj, Connection theConn ) {
		this.oC = theLC;
		this.oDec = oDecoder;
		this.oU = theLU;
		this.lProps = oSource;
		dtl = new DateTimeLocalizer(this.oDec);
		this.stWebHere = stShowStart;
		this.searchQuery = searchQueryObj;
		this.conn = theConn;		
	}
	
	/**
	 * Initializes this class with its internal parameters, using the oC, oDecoder and oU variables
	 * 
	 * Used by JSP pages that transmits down the passed oC, oDecoder and oU as parameters in the bean methods
	 * 
	 * @param theLC	an initialized LContext obj
	 * @param oDecoder	the Decoder obj
	 * @param theLU		the LUser obj
	 * @param oSource	the LProperties obj
	 * @param stShowStart	the path where THIS web DO is hosted
	 */
	public void initJsp( LContext theLC, LDecoder oDecoder, LUser theLU, LProperties oSource, String stShowStart) {
		// Builds the normalized query from the context and passes no database connection, so conn
		// stays null on this path.
		init( theLC, oDecoder, theLU, oSource, stShowStart, SearchQuery.build(theLC), null);
	}

	boolean basicDOInited = false;
	
	/*
	 * COSTANTI
	 * ========
	 */
	/**
	 * TABELLA_OK
	 */
	public static final int TABELLA_OK = 0;
	
	/**
	 * TABELLA_KO
	 */
	public static final int TABELLA_KO = 1;

	/**
	 * TABELLA_AGENTI
	 */
	public static final int TABELLA_AGENTI = 2;

	public int inDtInizio = 0;
	public int inDtFine = 0;	
	public LTable ltRepDett = null;
	public void initBasicDO() {
		// Everything inside runs once per instance. Any later call only re-sets the flag, so the
		// tables, counters and percentages keep the values read the first time, even if the
		// context has changed since.
		if (!basicDOInited) {
			locale = this.oDec.getLocale();
			// carica al volo se necessario questi decoder
	    	this.oDec.load("scegli_analisi", "combo_analisi_code.txt", 0, 1);
	     	this.oDec.load("disconnect_ok", "disconnect_ok.txt", 0, 1);
	     	this.oDec.load("disconnect_ko", "disconnect_ko.txt", 0, 1);
	    		     	
			obLA = new LivelloAgenti();
			// The levels 100, 101 and 102 are fixed keys passed to LivelloAgenti, each paired with
			// its own agent list from the context.
			obLA.setAgenti(100, oC.getS("CODA_agMembri"));
			obLA.setAgenti(101, oC.getS("CODA_agSpill"));
			obLA.setAgenti(102, oC.getS("CODA_agWrap"));
				
			ltOK = oC.getLt("CODA_ltOK");
			ltKO = oC.getLt("CODA_ltKO");
			ltIR = oC.getLt("CODA_infoRecord");
			ltAgenti = oC.getLt("CODA_ltAgenti");

			ltDecodeIVR = oC.getLt("DATI_decode_ivr");
			ltDecodeDNIS = oC.getLt("DATI_decode_dnis");
			ltDatiCode = oC.getLt("DATI_code");
			ltAgentAttempt = oC.getLt("CODA_ltAgentAtt");
			
			// prelevo l'offset nazionale 			
			stOffsetOrario="";
			int inOff = oC.getI("CODA_offset_orario");
			// A positive offset gets an explicit plus sign, e.g. 2 becomes " +2h" and -5 becomes "
			// -5h". Zero leaves the suffix empty, so no "+0h" is ever shown.
			if ( inOff > 0 ) stOffsetOrario=" +"+inOff+"h";
			if ( inOff < 0 ) stOffsetOrario=" "+inOff+"h";	
			
			// converte i timestamp in DO
			inDtInizio = FA.getTstsDataMysql(oC.getS("CODA_dtInizio"));
			inDtFine = FA.getTstsDataMysql(oC.getS("CODA_dtFine"));
			
			// evita di ricalcolare le chiamate presidiate ecc.
			nPrese = logCodeLib.getNumLt(ltOK, 3);
			nPerse = logCodeLib.getNumLt(ltKO, 0);
			totCalls = nPrese + nPerse;
			// The division is done in float, so with no calls at all 0/0 gives NaN instead of
			// throwing; the chart built later is only emitted when totCalls is above zero.
			pPrese=dtl.getNumber(((float)nPrese/(float)totCalls)*(float)100)+"%";
			pPerse=dtl.getNumber(((float)nPerse/(float)totCalls)*(float)100)+"%";
			
		}
		basicDOInited=true;
	}
	
	/**
	 * Searches the class for a dispatch method, the real dispatcher will kick in on inherited classes
	 * @param stMethodName		The method name
	 * @param stMethodInfo		The method info
	 * @return					The final result table, already formatted
	 */
	public SmartTable dispatch( String stMethodName, String stMethodInfo ) throws TechException {
		// Subclasses must override this; the base class always throws.
		throw new TechException( "Class BasicDO does not have a valid dispatcher");
	}

	/**
	 * Invoked by the presentation routines to enable row filtering
	 * @param oRowFilter
	 */
	public void applyRowFilter( LRow.LRowFilter oRowFilter ) throws TechException {
		// Subclasses must override this; the base class always throws.
		throw new TechException( "Class BasicDO does not have a valid row filter");
	}

	/**
	 * sets the current method information. Subclasses may override this
	 * method to set specialized infos beyond the method name
	 * 
	 * @param stClassName
	 * @param stMethodName
	 * @param stParameters
	 */
	public void setCurrentMethodInfo( String stClassName, String stMethodName, String stParameters ) {
		this.currentMethodFullName = Str.str(stClassName, "." , stMethodName);
		this.currentParameters = stParameters;
	}
		
	/**
	 * Dato un oggetto DO di input, crea una LTable DO_Name,DO_Value e trasferisce
	 * il valore decodificato attraverso oDec.K(XXX)
	 *
	 * @return la tabella già compilata è la ltRepDet di tipo LTable
	 */	
	public LTable computeReportHeaderBasic() {
		int inI = 0;
		String subTitle = "";	

		// This must run before any row is added. It sets the counters, the date offset and the
		// percentages that the rows below print.
		this.initBasicDO();
		
		// dati iniziali
		ltRepDett=new LTable();

		// metto l'ora di questa estrazione
		Date oNow = new Date();
		addToTable( TABLEROW_TITLE_WHITE, "clhdr_report_generated", dtl.getDateComplete( oNow ) + stOffsetOrario );

		// composizione coda
		if (oC.defined("DATI_showQueueComposition")) 
		{
			// "clhdr_atomic_queues_considered" "Atomic queues considered:"
			subTitle = FA.decodificaNomiCode( oC.getS("CODA_composizione"), oC.getLt("DATI_code"));
		} else {
			// "clhdr_atomic_queues_considered" "Atomic queues considered:"
			subTitle = FA.pipeToCommaSeparatedList(
							FA.trovaNomeCoda( oC.getS("CODA_composizione"), oC.getLt("DATI_code")));
		}
		addToTable( TABLEROW_TITLE_WHITE, "clhdr_atomic_queues_considered", subTitle );

		// se abbiamo filtro report custom lo accodo
		subTitle = oC.getS("CODA_filters_html");		
		// When no prebuilt HTML filter description exists, one row is added per filter definition,
		// each a pair of label key and value. Otherwise the whole HTML goes into a single row.
		if (subTitle.isEmpty())
		{
			// si deve ricalcolare la descrizione del filtro con il nuovo cCallFilter
			subTitle="";
			CallFilter oFlt = new CallFilter();
			oFlt.setup(oC, oU, oDec);			
			ArrayList oFilters = oFlt.getFilterDefinition();
			for (inI=0;inI<oFilters.size();inI++){
				String [] oDett = (String[]) oFilters.get(inI);
				addToTable( TABLEROW_TITLE_WHITE, oDett[0], oDett[1]);		
			}	
		}
		else
		{
			addToTable( TABLEROW_TITLE_WHITE, "clhdr_filter", subTitle);
		}

		// "clhdr_period_start_date" "Period start date"
		int inStart = FA.getTstsDataMysql(oC.getS("CODA_dtInizio"));
		addToTable( TABLEROW_TITLE_WHITE, "clhdr_period_start_date", dtl.getDateComplete( inStart ) + stOffsetOrario );
		// "clhdr_period_end_date" "Period end date"
		int inEnd = FA.getTstsDataMysql(oC.getS("CODA_dtFine"));
		addToTable( TABLEROW_TITLE_WHITE, "clhdr_period_end_date",  dtl.getDateComplete( inEnd) + stOffsetOrario );

		// "clhdr_total_calls_processed" "Total calls processed"
		subTitle = (nPrese+nPerse) + " (" + nPrese + " " + this.oDec.k("clhdr_ans") + " / " 
				  + nPerse + " " + this.oDec.k("clhdr_unans") + ")";  
		addToTable( TABLEROW_TITLE_WHITE, "clhdr_total_calls_processed", subTitle );

		// "clhdr_perc_calls_processed" "Percentage calls processed"
		subTitle = pPrese + " " + this.oDec.k("clhdr_ans") + " / " + pPerse + " " + this.oDec.k("clhdr_unans");  
		addToTable( TABLEROW_TITLE_WHITE, "clhdr_perc_calls_processed", subTitle );

		// se abbiamo una connessione con stessi estremi ma multisint
		if (oC.getI("CODA_multistint")>0) {
			// "clhdr_multistint" , "Multistint query explosion!
			addToTable( TABLEROW_TITLE_WHITE, "clhdr_multistint", oC.getS("CODA_multistint_ncalls") );	
		}
		
		return(ltRepDett);
	}
    
    
	/***
	 * Genera la tabella di dettaglio del report, con i pulsanti di ricerca ed esportazione
	 * @return
	 */
	public SmartTable computeReportDetails(){
	    
	    // Also fills ltRepDett, which generateHeaderSmartTable below wraps; the buttons must be
	    // added before that call so they end up in the table.
	    computeReportHeaderBasic();
	    String subTitle;
	    
	    // under the query details, a link to the remote statistic interface
	    // not valid if this report is opened after a self-service calls statistics report..
		addToTable( this.TABLEROW_TITLE_WHITE, " ");
	    // The search button is left out when self-service reporting is enabled for this user and
	    // context.
	    if (FA.isSelfServiceReportingEnabled(oU, oC)==false) {
		    subTitle = "<INPUT TYPE=button CLASS='actButton' value='"+this.oDec.k("carea_search")+"' OnClick=\"startTransaction('qm_custom_report_from_stats', '');\" >";
		    addToTable( this.TABLEROW_TITLE_WHITE,subTitle );
		}
	    
	    //check if it is allowed for an user to make an export from stats
	    if(oU.hasKey("USR_REPORTS_EXPORT")){
	    
		    // Export buttons
		    DirectLinkCoder oLinkCoder = DirectLinkCoder.loadFromContext(oC);
	    	StringBuilder xlsButton = new StringBuilder();
	    	xlsButton.append("<div class=\"L-text-nowrap\">")
	    		.append("<INPUT TYPE=button CLASS='actButton' value='")
	    		.append(oDec.k("export_permalink"))
	    		.append("'")
	    		.append("data-permaurl = \""+oLinkCoder.encodeShort("../reports_realtime_throwaway.do?")+"\" ")
	    		.append(">");
	    	xlsButton.append(" ");
	    	xlsButton.append("<INPUT TYPE=button CLASS='actButton qm-export' value='")
		        .append(oDec.k("export_to_excel"))
		        .append("'")
		        .append("data-codaqmreport=\""+escapeHtmlAttribute(oC.getS("CODA_qmreport"))+"\"")
	    		.append("data-exportformat=\"XLS\"")
	    		.append(" >");
	    	xlsButton.append(" ");
	    	xlsButton.append("<INPUT TYPE=button CLASS='actButton qm-export' value='")
		        .append(oDec.k("export_to_pdf"))
		        .append("'")
		        .append("data-codaqmreport=\""+escapeHtmlAttribute(oC.getS("CODA_qmreport"))+"\"")
	    		.append("data-exportformat=\"PDF\"")
	    		.append(" >");
	    	xlsButton.append("</div>");
			addToTable( this.TABLEROW_TITLE_WHITE,xlsButton.toString());
	    }
	    //end export buttons
	    
	    // base details 
	    SmartTable oT = generateHeaderSmartTable(this.oDec.k("clhdr_report_details"), "250","250");
		
		// Chiamo la funzione che mi ritorna la stringa dei grafici 
	    computereportDetailsImage();
        
    	return(oT);
	}

	/**
     * evita di ricalcolare le chiamate presidiate ecc.
     */
	int nPrese = -1;
	int nPerse = -1;
	int totCalls = -1;
	String pPrese="";
	String pPerse="";

	/**
	 * Escapes the five characters that can break out of a quoted HTML attribute. Null becomes an
	 * empty string, so a missing report code still yields a valid attribute value.
	 */
	private static String escapeHtmlAttribute(String stValue) {
		if (stValue == null) return "";
		StringBuilder sb = new StringBuilder(stValue.length());
		for (int i = 0; i < stValue.length(); i++) {
			char c = stValue.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Publishes the answered/unanswered chart markup under DATA_goog_ansunans. With no calls a
	 * single space is stored instead, so the key is always defined after this runs. This relies on
	 * nPrese and nPerse already being set by initBasicDO.
	 */
	private void computereportDetailsImage() {
	    
	    String puntoInt = " ";
	    String stStiliChiamate = "";
	           	    
	    stStiliChiamate = "<div id='presePerse'></div>\n" +
				"<script>\n"+
				"$(function () { graficoPresePerse('presePerse','" + oDec.k("clhdr_ans") + "', " + nPrese
						+ ", '" + oDec.k("clhdr_unans") + "', " + nPerse + " );});\n" + "</script>\n";

	    // A chart of two zero slices is not drawn; only a positive total produces the script.
	    if (totCalls>0) {
	        puntoInt = stStiliChiamate;
	    }
	    else
	    {
	    	puntoInt = " ";
	    }
	    oC.putS("DATA_goog_ansunans", puntoInt); 
     }

  /**
   * Aggiunge una riga tr con classe alla LTable ltRepDett
   * @param oTR
   * @param stDescr
   */
	protected void addToTable( String oTR, String stDescr) {
		// Rows are appended at the current row count, so the order of addToTable calls is the
		// order shown. This overload leaves column 1 unset and puts the text in column 2 only.
		int inR = ltRepDett.numRows();
		ltRepDett.putS(inR,0,oTR);
		ltRepDett.putS(inR,2,stDescr);
	}

  /**
   * Aggiunge una riga tr con classe alla LTable ltRepDett
   * e la descrizione viene prelevata dal LDecoder
   * 
   * @param oTR
   * @param stDescr
   * @param stValue
   */
	protected void addToTable(String oTR, String stDescr, String stValue) {
		// The label in column 1 is resolved through the decoder, so stDescr must be a decoder key,
		// not display text.
		int inR = ltRepDett.numRows();
		ltRepDett.putS(inR,0,oTR);
		ltRepDett.putS(inR,1,this.oDec.k(stDescr));
		ltRepDett.putS(inR,2,stValue);	
	}
	
  /**
   * Genera una SmartTable di 2 colonne impostando il titolo e le larghezze di colonna
   * agisce direttamente sulla property ltRepDett
   * 
   * @param stPrimaColonna	title colonna 1
   * @param stSecondaColonna	larghezza colonna 1
   * @param stTerzaColonna	larghezza colonna 2
   * @return
   */
	protected SmartTable generateHeaderSmartTable( String stPrimaColonna, String stSecondaColonna, String stTerzaColonna) {
		// costruzione ST
		SmartTable oTab = new SmartTable( "x", ltRepDett);
		oTab.setDecoder(this.oDec);
		// Column 1 is rendered as raw HTML, which is why buttons and filter HTML stored in
		// ltRepDett display as markup.
		oTab.addColumn( stPrimaColonna	, 1, stSecondaColonna, new DangerouslySetHTMLDecor());
		oTab.addColumn( " "	, 2, stTerzaColonna, new rightAlignDecor());
		
		// The row decorator reads the TR class stored in column 0 of each row.
		oTab.setCustomRowDecorator( new titleTableRowDecor() );  // Custom TR (title aware)
		return (oTab);
	}	
	
	/**
	 * ritorna il # di righe in una certa tabella
	 * @param inTable
	 * @return
	 */
	public int getNumRows( int inTable ) throws TechException {
		// Only the three TABELLA_ constants are accepted; any other value throws. The tables must
		// have been loaded by initBasicDO, otherwise they are null.
		switch(inTable) {	
			case TABELLA_OK: 		return ltOK.numRows();
			case TABELLA_KO: 		return ltKO.numRows();
			case TABELLA_AGENTI: 	return ltAgenti.numRows();
		}
		throw new TechException( "Tabella mancante in BasicDO.getNumRows(): " + inTable );
	}
	
	/**
	 * getUsNum(stat,"%")
	 */
	protected String getUsNum( int inNumber, String stSuffix ) {
		return( dtl.getNumber(inNumber) + stSuffix );
	}
	
	/**
	 * getFloatUsNum(stat,"%")
	 */
	protected String getFloatUsNum( float inNumber, String stSuffix ) {
		return( dtl.getNumber(inNumber) + stSuffix );
	}

	/**
	 * getUsNum(int)
	 */
	protected String getUsNum( int inNumber ) {
		return( dtl.getNumber(inNumber) );
	}	

	/**
	 * getFloatUsNum(float)
	 */
	protected String getFloatUsNum( float inNumber ) {
		return( dtl.getNumber(inNumber) );
	}	
	
	/**
	 * getHMS()
	 */
	protected String getHMS( int inSec ) {
		return( dtl.getHMSduration(inSec) );
	}

	/**
	 * getHOURS()
	 */
	protected String getHOURS( int inSec ) {
		// Seconds become decimal hours, e.g. 5400 becomes 1.5 followed by " H".
		return( dtl.getNumber((float)inSec/3600) + " H" );
	}
		
	/**
	 * exportButtons
	 *
	 * Genera i link per esportare una tabella in formato XLS, CSV e XML.
	 *
	 * @param oDec 			il decoder per le etichette
	 * @param stTableCode	il codice della tabella da esportare
	 * @param stExtraCode	il codice aggiuntivo della tabella
	 * @return
	 */
	public String exportButtons( LDecoder oDec, String stTableCode, String stExtraCode ) {
		// A fresh random run id makes each set of export links distinct. The three links differ
		// only in the S, C or X prefix of the query.
		String stRunID = U.getRandomString( 9 );
		
		StringBuilder oStr = new StringBuilder();
		oStr.append("<div class=\"qm-export-dynamic-tables L-row L-flex-1 L-gap-16\">")
			.append("<div class=\"L-tertiary-text\">").append(oDec.k("clhdr_export_as")).append("</div>")
			.append("<a class='L-row L-gap-4' href='qm_export_table.do?S." + stTableCode + "." + stExtraCode + "." + stRunID + "' target='_new' "+ "title='"+ oDec.k("export_excel") +"'>")
			.append("<span garlevan-icon=\"file-excel\"></span>")
			.append("XLS \n")
			.append("</a>")
			.append("<a class='L-row L-gap-4' href='qm_export_table.do?C." + stTableCode + "." + stExtraCode + "." + stRunID + "' target='_new' "+ "title='"+ oDec.k("export_excel") +"'>")
			.append("<span garlevan-icon=\"file-csv\"></span>")
			.append("CSV").append("</a> \n")
			.append("<a class='L-row L-gap-4' href='qm_export_table.do?X." + stTableCode + "." + stExtraCode + "." + stRunID + "' target='_new' "+ "title='"+ oDec.k("export_excel") +"'>")
			.append("<span garlevan-icon=\"file-xml\"></span>")
			.append("XML").append("</a> \n")
			.append("</div>");
		return(oStr.toString());
	}
	
	/**
	 * possoChiudereChiamate
	 * 
	 * indica se l'utente corrente può chiudere le chiamate
	 */
	public boolean possoChiudereChiamate() {
		return possoChiudereChiamate(oU, oC);
	}
	
	/**
	 * possoChiudereChiamate
	 * 
	 * indica se l'utente ha la chiave CLOSECALLS e la tecnologia di log permette la chiusura delle chiamate
	 */
	public static boolean possoChiudereChiamate(LUser oU, LContext oC) {
		boolean boRet = false;
		// Both the CLOSECALLS key and a log technology of 2 or 3 are required; any other
		// technology gives false even for users with the key.
		if (oU.hasKey("CLOSECALLS")) {
			int inLogTech = AnalizzaLogCodeFactory.getLogTechnology(oC);
			if ( (inLogTech == 3) || (inLogTech == 2)) boRet = true;
		}			
		return(boRet);
	}
	
	/**
	 * unifiedCallList
	 * 
	 * restituisce un'unica lista di InfoRecord da OK KO IR
	 * 
	 */
	public List<InfoRecord> unifiedCallList(boolean includeOK, boolean includeKO, boolean includeIVR)
	{
		// creo una lista unita
		List<InfoRecord> ruoteUnsorted = new ArrayList<InfoRecord>();
		// Null or empty tables are skipped silently. A non-empty table of the wrong concrete type
		// throws, rather than being left out of the list.
		if (includeOK && ltOK != null && ltOK.numRows() > 0)
		{
			if (ltOK instanceof LtCallsOK) {
		        ruoteUnsorted.addAll(((LtCallsOK)ltOK).getArrayList());	
		    } else {
		        throw new IllegalArgumentException("ltOK supposed to be a LtCallsOk but is a " + ltOK.getClass());
		    }      
		}
		
		if (includeKO && ltKO != null && ltKO.numRows() > 0)
		{
			if (ltKO instanceof LtCallsKO) {
				ruoteUnsorted.addAll(((LtCallsKO)ltKO).getArrayList());	
		    } else {
		        throw new IllegalArgumentException("ltKO supposed to be a LtCallsKO but is a " + ltKO.getClass());
		    }
		}	
		
		if (includeIVR && ltIR != null && ltIR.numRows() > 0)
		{
			if (ltIR instanceof LtInfoRecords) {
				ruoteUnsorted.addAll(((LtInfoRecords)ltIR).getArrayList());	
		    } else {
		        throw new IllegalArgumentException("ltIVR supposed to be a LtInfoRecords but is a " + ltIR.getClass());
		    }
		}
		
		return ruoteUnsorted;
	}
	
	/**
	 * unifiedCallList
	 * 
	 * restituisce un'unica lista di BasicCall da OK e KO
	 * 
	 */
	public List<BasicCall> unifiedCallList(boolean includeOK, boolean includeKO) {
		List<BasicCall> ruoteUnsorted = new ArrayList<BasicCall>();
		
		// The IVR records are never requested here, and only entries that are BasicCall instances
		// are kept. The result follows the OK-then-KO order and is not sorted.
		List<InfoRecord> mixedList = this.unifiedCallList(includeOK, includeKO, false);
		
		for (InfoRecord infoRecord : mixedList) {
			if (infoRecord instanceof BasicCall) {
				ruoteUnsorted.add(((BasicCall)infoRecord));
			}
		}
		
		return ruoteUnsorted;
	}
}
