/*
 * Loads queue log rows from a SQL table instead of a log file and hands them to the inherited
 * AnalizzaLog parsing. init splits the template name into a partition and a preset, and the preset
 * picks the table layout that every query builder reads. In the classic path, each query result is
 * appended to a temporary file as pipe-separated lines in a fixed eleven-column order. The
 * inherited loader is then pointed at that file, and the file is removed in a finally block. In
 * the cached path, rows come from QlogSingletonHandler and go straight to loadLogInfo_fromRows.
 * Both event loads may move the inherited tstInizio/tstFine fields while parsing runs and put them
 * back afterwards.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import ch.garlevan.app.queuemetrics.reports.settings.QLogTableSettings;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.asterisk.logs.ServerInfo;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalizzaLogMysql extends AnalizzaLog
{
	static final Logger logger = LoggerFactory.getLogger( AnalizzaLogMysql.class );
	/**
	 * Used when the template name has no preset part, or an empty one.
	 */
	public static final String DEFAULT_PRESET = "1";
	
	String stConfigParameters = "";
	String stPartition = "";
	String stPreset = "1";
	/**
	 * Rows written by the latest createTemporaryFile call; it is reset at the start of each query,
	 * so after a hotdesk query plus a main query it holds only the main query's count.
	 */
	int nRigheLette = 0;
	Connection conn = null;
	private QLogTableSettings tbl			= null;
	/**
	 * Values of column 0 (already in epoch seconds) and column 10 of the last row written to a
	 * temporary file.
	 */
	String lastTimeId = "";
	String lastIncrement = "";
	/**
	 * Positions within the select list built by getSqlFields: the time id comes first and the
	 * increment field eleventh, so these indexes hold only while that order is kept.
	 */
	final int COL_TIMEID			= 0;
	final int COL_INCREM			= 10;
			
	/*
	 * setup e ctor 
	 */
	public AnalizzaLogMysql(){}
	
	@Override
	public void init( String logfileName, 
                          String logTemplateName, 
                          Connection conn, 
                          QlogParserSettings set ) throws UserException
	{
		super.init( logfileName, logTemplateName, conn, set ); // in primis la chiamo
		this.conn = conn;
		// Until the pattern below matches, the whole template name serves as the partition and the
		// preset stays at the default.
		this.stConfigParameters = logTemplateName;
		this.stPartition = logTemplateName;
		this.stPreset = DEFAULT_PRESET;
		
		// formato: "partizione|preset"
		Pattern p = Pattern.compile("^(.*?)\\|(.*?)$", Pattern.CASE_INSENSITIVE );
		// The lazy groups anchored at both ends split at the first pipe: "p1|2" gives partition p1
		// and preset 2, "p1|a|b" gives p1 and "a|b", "p1|" falls back to the default preset, and
		// "p1" with no pipe does not match at all.
		Matcher m = p.matcher( stConfigParameters );
		
		if ( m.find()){
			this.stPartition = m.group( 1 );
			this.stPreset = m.group( 2 );
			if ( stPreset.length() == 0 ) stPreset = DEFAULT_PRESET;
		}
		
		// The preset selects the table, column names and time encoding that all query builders
		// read, so init must run before any load.
		tbl = parserSettings.getSqlTablePreset( stPreset );
	}
	
	
	/**
	 * Yields an equality test on the partition column followed by AND, or an empty string when the
	 * layout has no partition column; callers always follow it with another condition, "(" or " 1
	 * ", so the WHERE clause stays complete either way.
	 */
	private String getSqlPartition() {
		String sin = "";
		if ( tbl.stFieldPartition.length() > 0 ){
			sin = Str.str( SQL.qfld( tbl.stFieldPartition ), "=", SQL.qq( stPartition ), " AND ");
		}
		return sin;
	}
	
	
	/**
	 * Eleven columns in a fixed order that createTemporaryFile relies on; a layout column left
	 * empty still takes its slot.
	 */
	private String getSqlFields() {
		String sin = Str.str( 
				calcFieldName( tbl.stFieldTimeId ), " , ", 
				calcFieldName( tbl.stFieldCallId ), " , ", 
				calcFieldName( tbl.stFieldQueue ), " , ",  
				calcFieldName( tbl.stFieldAgent ), " , ",  
				calcFieldName( tbl.stFieldVerb ), " , ",  
				calcFieldName( tbl.stFieldData1 ), " , ",  
				calcFieldName( tbl.stFieldData2 ), " , ",  
				calcFieldName( tbl.stFieldData3 ), " , ",  
				calcFieldName( tbl.stFieldData4 ), " , ",  
				calcFieldName( tbl.stFieldData5 ), " , ",
				calcFieldName( tbl.stFieldIncr ));
		return sin;
	}
	
	/**
	 * An empty column name becomes the literal '' so the select list keeps its eleven positions
	 * and that slot reads as an empty string.
	 */
	private String calcFieldName( String s ) {
		if ( s.length() > 0) return SQL.qfld( s );
		return "''";
	}
	
	public int getNRigheLette() {
		return nRigheLette;
	}
	
	public String getPartition() {
		return stPartition;
	}
	
	public String getPreset() {
		return stPreset;
	}
	
	/**
	 * Carica la tabella 'generale' degli eventi...
	 */
	public void loadLogInfo( int formatoDati ) throws TechException
	{
		// Abbiamo due possibilita` per i dati.
		// a) parserSettings.useRamRowCache vale TRUE e il caching e` permesso:
		// le righe vengono prese dal singleton di riferimento
		// b) Modalita` classica, tutto a file.
		
		
		if ( (parserSettings.useRamRowCache) && ( boCachingAllowed ) ) {
			// The RAM cache is used only when both the settings and the inherited boCachingAllowed
			// flag allow it; otherwise each load queries the database through a temporary file.
			loadLogInfo_ramCached( formatoDati );			
		} else {
			loadLogInfo_classic( formatoDati );
		}

		
	}
	
	
	
	public void loadLogInfo_classic( int formatoDati ) throws TechException
	{
		// The temporary file exists on disk from here on; the finally block removes it even when a
		// query fails.
		String tmpFileName = getTempFileName();
		try {
			
		// OK, questo e` il punto chiave; applica l'offset del fuso
		// sulla ts d'inizio e torna indietro nel tempo (se l'hotdesking > 0)
		int tIn = tstInizio;
		int tFin = tstFine;
		
		// The time zone offset is subtracted from both ends: with tstInizio 10000 and tzOffset
		// 3600 the query starts at 6400, and a hotdesk lookback of 1800 makes the hotdesk query
		// start at 4600.
		int tstInizioTz = tstInizio - tzOffset;
		int tstFineTz = tstFine - tzOffset;

		int tstInizioHotdesk = tstInizioTz - parserSettings.lookbackHotdesking;
			
		String stInizio = formatTimestamp(tstInizioTz);
		String stFine 	= formatTimestamp(tstFineTz);
		String stHotStart = formatTimestamp(tstInizioHotdesk);
			
		long l = System.currentTimeMillis();
		
		// partition
		String sPart = getSqlPartition();
		
		// HOTDESK rows from before the range are written first, so they precede the range rows in
		// the same file; both queries append to it.
		if ( parserSettings.lookbackHotdesking > 0 ) {
			String s = Str.str(
					"SELECT ", getSqlFields(), " ",
					" FROM ", tbl.stTable, " ",
					"WHERE ", SQL.qfld( tbl.stFieldVerb ), " = 'HOTDESK' ",
					"  AND     (", SQL.qfld( tbl.stFieldTimeId ), " >= ", stHotStart,
					" AND ", SQL.qfld( tbl.stFieldTimeId ), "<= ", stInizio, ") ",
					"  AND ", sPart, " 1 ",
					" ORDER BY ", tbl.stFieldTimeId, " ASC ");
			createTemporaryFile( tmpFileName, s, conn );
			// The inherited start moves back by the lookback only for the duration of
			// super.loadLogInfo; tIn restores it afterwards.
			tstInizio = tstInizioTz - parserSettings.lookbackHotdesking;
		}
		
		// The included queues become an extra AND clause, or nothing when '*' is among them.
		String s = creaFiltroCode( new ArrayList<String> ( getCodeIncluse() ) );
		
		// Range rows are ordered by time and then, when the layout has an increment column, by
		// that column.
		s = Str.str( 
			" SELECT ", getSqlFields(),
			"   FROM ", tbl.stTable,
			"  WHERE ", sPart, "       (", SQL.qfld( tbl.stFieldTimeId ), 
			" >= ", stInizio, " AND ", SQL.qfld( tbl.stFieldTimeId ), "<= ", stFine, " ) ", 
			s,
			"  ORDER BY ",  SQL.qfld( tbl.stFieldTimeId ), " ASC ", sqlIncr() );
		
		// Generate the fake recordset
		createTemporaryFile( tmpFileName, s, conn );
		
		long ll = System.currentTimeMillis();
		
		// The inherited loader reads the temporary file as if it were a log file.
		this.setFileLog( tmpFileName );
		super.loadLogInfo( formatoDati );
		
		tstInizio = tIn;
		tstFine = tFin;
		
		// The measured time covers both queries and the file writing but not the parsing; the row
		// count is that of the main query only.
		this.spd_MysqlMs	 = (int) (ll-l );
		this.spd_MysqlRows 	 = nRigheLette;
		
		} finally {
			removeFile( tmpFileName );
		}
	}
	
	
	
	public void loadLogInfo_ramCached( int formatoDati )  throws TechException
	{
		QlogSingletonHandler cle = QlogSingletonHandler.getInstance();
		
		// TODO: come possiamo evitare il decode di numero->data per usare invece il timestamp unix lato db?

		
		long l = System.currentTimeMillis();
		int tIn = tstInizio;
		int tFin = tstFine;
		
		int tstInizioTz = tstInizio - tzOffset;
		int tstFineTz = tstFine - tzOffset;
		
		int tstInizioHotdesk = tstInizioTz;
		
		if ( parserSettings.lookbackHotdesking > 0 ) {
			tstInizioHotdesk = tstInizioTz - parserSettings.lookbackHotdesking;
			
		}

		// While loadLogInfo_fromRows runs, the inherited range fields hold the shifted values,
		// with the start also moved back by any hotdesk lookback; they are put back below.
		tstInizio = tstInizioHotdesk;
		tstFine = tstFineTz;
		
		// Rows come back as RigaLog objects for the shifted range, with no temporary file
		// involved.
		List<RigaLog> rowList = cle.fetchData( stPartition, 
												stPreset,
												tstInizioTz, 
												tstFineTz, 
												parserSettings, conn );
		
		super.loadLogInfo_fromRows( rowList, formatoDati );
		
		tstInizio = tIn;
		tstFine = tFin;
		
		// Here the timing covers the fetch and the in-memory parsing together.
		spd_MysqlMs	 = (int) (System.currentTimeMillis() - l);
		spd_MysqlRows = nRigheLette;
	
	}
	
	
	/**
	 * Any '*' entry disables the filter. Otherwise the IN list always also accepts an empty queue
	 * and NONE: included queues q1 and q2 give '', NONE, q1, q2, and an empty inclusion list still
	 * yields '' and NONE.
	 */
	private String creaFiltroCode( List<String> inclSet ) {
		
		boolean isAll = false;
		for( int a=0; a< inclSet.size(); a++ ) {
			String s = inclSet.get(a).toString();  
			if ( s.equals( "*" )) {
				isAll = true;  
			}
		}
		
		if (isAll ) return ""; // se e` don't care la escludiamo a priori.
		
		ArrayList<String> codes = new ArrayList<String>();
		codes.add( "" );
		codes.add( "NONE" );
		codes.addAll( inclSet );
		
		String s = SQL.clauseIn( tbl.stFieldQueue, codes);
		
		return " AND " + s;
	}
		
 
	/**
	 * Reloads all the agent activity
	 */
	public void loadAttivitaAgente( String agente, int lookBack ) throws TechException
	{
		if ( (parserSettings.useRamRowCache) && ( boCachingAllowed ) ) {
			loadAttivitaAgente_ramCached( agente, lookBack );			
		} else {
			loadAttivitaAgente_classic( agente, lookBack );
		}

	}
	
	
	public void loadAttivitaAgente_classic( String agente, int lookBack ) throws TechException {
		String tmpFileName = getTempFileName();
		String stSqlPartition = getSqlPartition();

		
		try {

		// The window ends at the current wall-clock second and reaches lookBack seconds back; no
		// time zone offset is applied here, and this local tstInizio hides the inherited field.
		int tstAdesso =  (int) ( System.currentTimeMillis()/ 1000 );
		int tstInizio = tstAdesso - lookBack;
		
		String stInizio = formatTimestamp(tstInizio);
		String stAdesso 	= formatTimestamp(tstAdesso);		
		
		// Con l'hotdesking bisogna prendere anche gli hotdesk
		// che stanno prima dell'inizio...
		int tstInizioHotdesk = tstAdesso - (lookBack + parserSettings.lookbackHotdesking );
		String stHotStart = formatTimestamp(tstInizioHotdesk);
		
		if ( parserSettings.lookbackHotdesking > 0 ) {
			String s = "SELECT " + getSqlFields() + " " +
					" FROM " + tbl.stTable + " " +
					"WHERE " + tbl.stFieldVerb + " = 'HOTDESK' " +
					"   AND  ( " + tbl.stFieldTimeId + " >= " + stHotStart +
					"       AND " + tbl.stFieldTimeId + " <= " + stInizio + "  ) " +
					"  AND " + stSqlPartition + " 1 " +
					" ORDER BY " + tbl.stFieldTimeId + " ASC ";
			createTemporaryFile( tmpFileName, s, conn );
		}		
		
		
		// RINGNOANSWER, AGENTATTEMPT and HEARTBEAT rows are left out of the agent activity load.
		String s = " SELECT " + getSqlFields() +
			"   FROM " + tbl.stTable +
			"  WHERE " + stSqlPartition + "        ( " + tbl.stFieldTimeId + " >=  " + stInizio +
			"       AND " + tbl.stFieldTimeId + " <=  " + stAdesso + " )"+ 
			"       AND " + tbl.stFieldVerb + " NOT IN ( 'RINGNOANSWER', 'AGENTATTEMPT', 'HEARTBEAT' ) " +
			"  ORDER BY " + tbl.stFieldTimeId + " ASC " + sqlIncr();
		
		
		createTemporaryFile( tmpFileName, s, conn );
		this.setFileLog( tmpFileName );
		super.loadAttivitaAgente( agente, 100000000 ); // prende un bel po'...
		
		} finally {
			removeFile( tmpFileName );
		}
  	
	}
	
	
	
	public void loadAttivitaAgente_ramCached(  String agente, int lookBack )  throws TechException 
	{
		QlogSingletonHandler cle = QlogSingletonHandler.getInstance();
		
		// The cached window has no hotdesk extension; an agent filter and an all-queues inclusion
		// are set on this object before parsing, and format 0 is passed.
		int tstAdesso =  (int) ( System.currentTimeMillis()/ 1000 );
		int tstInizio = tstAdesso - lookBack;
		
		List<RigaLog> rowList = cle.fetchData( stPartition, 
												stPreset,
												tstInizio, 
												tstAdesso,
												parserSettings, conn );
		
		// il filtro sull'agente viene applicato in memoria
		this.setAgenteFiltro( agente );
		
		// tutte le code
		this.addCodaInclusa( "*" );
		
		super.loadLogInfo_fromRows( rowList, 0 );
	}
	

	
	/**
	 * Crea un nome di file temporaneo...
	 * @throws TechException 
	 */
	public String getTempFileName() throws TechException
	{
		try {
			// usa un nome temporaneo...
			File f = File.createTempFile("garlevan_qm_", ".log");
			return f.getCanonicalPath();
		} catch( IOException ioex ) {
			throw new TechException( "It is not possible to create a temporary file. - " + U.stringifyException(ioex));
		} catch( SecurityException sex ) {
			throw new TechException( "Java security currently prevents the creation of a temporary file. - " + U.stringifyException(sex));
		}
	}
	
	/**
	 * cancella un file...
	 * @param st
	 */
	private void removeFile( String st )
	{
		try {	
			File f = new File( st );
			// Failures here are only logged, so cleanup inside a finally block does not replace
			// the exception already in flight.
			f.delete();
		}
		catch( Exception e ) {
			logger.warn("Could not delete file '{}'", st, e );
		}
	}
	
	
	/**
	 * Lancia una query SQL e accoda il risultato sul file tmpFileName
	 * @param tmpFileName
	 * @param stQuery
	 * @throws TechException 
	 */
	private void createTemporaryFile( String tmpFileName, String stQuery, Connection conn) throws TechException {
		
		Statement stmt = null;
		ResultSet rs = null;
		FileOutputStream fwOut = null; 
		BufferedWriter fOut = null;
		
		int nCol = 0;
		
		
		try{
			// A forward-only, read-only cursor with a fetch size of 2000 lets the driver stream
			// rows in batches; JDBC treats the fetch size as a hint.
			stmt = conn.createStatement( ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			stmt.setFetchSize( 2000 );
			
			rs = stmt.executeQuery( stQuery );
			nCol = rs.getMetaData().getColumnCount();
			
																										
	        // Apro il file		
			nRigheLette = 0;
			// Opened in append mode, so hotdesk rows written by an earlier call stay ahead of the
			// main rows.
			fwOut = new FileOutputStream( tmpFileName, true);
			OutputStreamWriter myout = new OutputStreamWriter(fwOut, "UTF-8");
			fOut = new BufferedWriter( myout );
			
			
			while( rs.next() ){
				
				StringBuilder sb = new StringBuilder();
				// Each row becomes its column values, each followed by '|', then a newline; a null
				// value is appended as the text null.
				for( int a=0; a<nCol; a++ ) {
					String value = rs.getString( a+1 );	
					
					// conversioni e hooking cablati sui campi giusti
					if ( a == COL_TIMEID ) {
						// The time column is turned into epoch seconds when the table stores
						// dates, so the file always holds numeric times.
						value = decodeDateIfNotTimestamp( value );
						lastTimeId = value;
					}
					
					if ( a == COL_INCREM ) {
						lastIncrement = value;
					}
					
					sb.append( value ).append('|');
					
				}
				sb.append('\n');								
				fOut.write( sb.toString() );				
				nRigheLette++;
			}
	
			fOut.close();
						
		} catch( Exception fe ) {
			logger.error("ERR: ",fe );				
			throw new TechException("Errore file/DB: " + fe.toString() );
		} finally {
			if (rs != null) {
				try {
					rs.close();		
					rs = null;
				} catch (SQLException e) {
					logger.error("Errore nella rst.close():",e);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
					stmt = null;
				} catch (SQLException e) {
					logger.error("Errore nella stmt.close():",e);
				} 
			}
			
			// Ripulisce tutto
			
			try {
				if (fwOut != null) fwOut.close();
			}
			catch( Exception e ) {
				logger.error("err Chiuso fwOut", e );
			}

			try {
				if (fOut != null) fOut.close();
			}
			catch( Exception e ) {
				logger.error("err Chiuso fOut", e );
			}

		}
	}

 
	public String getVersion() {
		return "$Id: AnalizzaLogMysql.java,v 1.34 2015/05/08 10:47:38 builder Exp $";
	}

	

	/**
	 * A secondary ordering key appended after the time ordering, e.g. ", incr ASC " when the
	 * increment column is incr, and nothing when the layout has none.
	 */
	public String sqlIncr() {
		if ( tbl.stFieldIncr.length() == 0 ) return "";		
		return ", " + tbl.stFieldIncr + " ASC ";
	}
	
	
	/**
	 *  Genera un report di debug per vedere i parametri della classe
	 */
	public String dumpSetup() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append( super.dumpSetup() ).append("===-------------- MYSQL extension ---------------===\n");
		sb.append(" Connection  : ").append( conn ).append('\n');
		sb.append(" Partition   : ").append( stPartition ).append('\n');
		sb.append(" Hotdesking  : ").append( parserSettings.lookbackHotdesking ).append('\n');		
		sb.append(" UseRowCache : ").append( parserSettings.useRamRowCache ).append('\n');		
		sb.append("====================================================\n");
		
		return sb.toString();
	}


	@Override
	public ArrayList getServerInfo() {
		ArrayList l = new ArrayList();
		// A single entry built from the partition.
		l.add( ServerInfo.build( "", 2, stPartition ));
		return l;
	}
	
	
	/**
	 * I have some differences between TIMESTAMP and BIGINT (
	 * TIMESTAMP is the UNIX epoch and it should be renamed,
	 * I think
	 * @param tst
	 * @return
	 */
	private String formatTimestamp( int tst ) {
		String stTimestamp = "";
		// With timeIsTimestamp the seconds are quoted as they are (1700000000 becomes
		// '1700000000'); otherwise they become a Date that is passed to U.gtData with the pattern
		// yyyy-MM-dd HH:mm:ss, and that result is quoted.
		if ( tbl.timeIsTimestamp ) {
			stTimestamp = "'" + tst + "'";
		} else {
			Date d = new Date( 1000L*tst );
			stTimestamp = "'" + U.gtData("yyyy-MM-dd HH:mm:ss", d )  + "'";
		}
		return stTimestamp;
	}
	
	
	/**
	 * Just another hack
	 * @param st
	 * @return
	 */
	private String decodeDateIfNotTimestamp( String st ) {
		// Reverse of formatTimestamp for values read back: numeric times pass unchanged, while
		// date strings are parsed with the same pattern and the milliseconds divided by 1000 to
		// give seconds.
		if ( tbl.timeIsTimestamp ) {
			return st;
		}
		
		Date d = U.stringToDate(st, "yyyy-MM-dd HH:mm:ss" );
		return "" + (d.getTime()/1000);
	}
	
	
	public String getCurrentPartition() {
		return stPartition;
	}
	
	public String getCurrentPreset() {
		return stPreset;
	}
	
}
