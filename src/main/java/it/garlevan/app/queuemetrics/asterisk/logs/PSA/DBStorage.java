package it.garlevan.app.queuemetrics.asterisk.logs.PSA;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;

/***************************************************************
 * Database access
 * <p>Builds and runs simple SQL statements from
 * field name / value / flags triples.
 *
 */
public class DBStorage {

	/**
	 * Shared by every statement; it must be set through setConnection before any call, and
	 * ROW_COUNT() is read back on this same connection.
	 */
	Connection conn = null;
	
	/**
	 * Flags are compared with equals, so a null flag throws; any flag other than these three
	 * leaves the value inserted as written.
	 */
	public static final String FLAG_QUOTE = "Q";
	public static final String FLAG_QUOTE_KEY = "QK";
	public static final String FLAG_SQL = "S";
	
	/***************************************************************
	 * Set the connector
	 *
	 **/
	public void setConnection( Connection conn) {
		this.conn = conn;
	}
	
	/***************************************************************
	 * Update an existing row
	 *
	 * <p>If no row was updated, a new one is inserted.
	 *
	 */
	public void updateOrInsert( String table, String[][] fields ) throws TechException {
		// When every field is a key, mkSqlUpdate returns "" and that empty statement is still
		// executed.
		String sqlUpdate = mkSqlUpdate( table, fields );
		SQL.execSql( conn, sqlUpdate );
		// ROW_COUNT() has to be read on the same connection right after the UPDATE; any statement
		// run in between would change it.
		if ( U.cint(SQL.selectScalare( conn, "SELECT ROW_COUNT()") ) == 0 ) {
			String sqlInsert = mkSqlInsert( table, fields );
			SQL.execSql( conn, sqlInsert );
		}
	}
	
	/***************************************************************
	 * Perform a straight insert 
	 *
	 **/
	public void doInsert( String table, String[][] fields ) throws TechException {
		String sqlInsert = mkSqlInsert( table, fields );
		SQL.execSql( conn, sqlInsert );
	}
	
	/***************************************************************
	 * Perform a straight update
	 *
	 **/
	public int doUpdate( String table, String[][] fields ) throws TechException {
		String sqlUpdate = mkSqlUpdate( table, fields );
		SQL.execSql( conn, sqlUpdate );
		// Returns the ROW_COUNT() of the UPDATE just run.
		return U.cint( SQL.selectScalare( conn, "SELECT ROW_COUNT()"));
	}
	

	/***************************************************************
	 * Access a DB multiple data structure to do a simple select
	 *
	 **/
	public String queryCache( String table, String selectCol, String[][] fields ) throws TechException {
		String sql = mkSqlSelectScalare( table, selectCol, fields );
		return SQL.selectScalare(conn, sql);
	}
	
	/***************************************************************
	 * Is a field a table key?
	 *
	 * @param flags Flags as specified
	 */
	private boolean isKey( String flags ) {
		// Only "QK" marks a key, so key fields are always quoted.
		if (flags.equals(FLAG_QUOTE_KEY)) return true;
		return false;
	}
	
	/***************************************************************
	 * Does a field need to be quoted?
	 *
	 */
	private boolean needsQuoting( String flags ) {
		if (flags.equals(FLAG_QUOTE) || 
				flags.equals(FLAG_QUOTE_KEY)) return true;
		return false;
	}
	
	/***************************************************************
	 * Quote or dont, as specified.
	 *
	 */
	private String qx( String s, String flags ) {
		// Flags "Q" and "QK" escape the value through SQL.quoteString and wrap it in single
		// quotes; any other flag leaves it as raw SQL, e.g. "NOW()".
		return needsQuoting(flags) ? "'" + SQL.quoteString( s ) + "'" : s; 
	}
	
	/***************************************************************
	 * Make an SQL update from key/data
	 *
	 * @return String, empty if there is no SQL to build.
	 */
	private String mkSqlUpdate( String table, String[][] fields ) throws TechException {
		StringBuffer sw = new StringBuffer();
		ArrayList keys = new ArrayList();
		ArrayList updates = new ArrayList();
			
		// Each row is {name, value, flags}; a row shorter than three entries throws
		// ArrayIndexOutOfBoundsException.
		int nf = fields.length;
		
		for ( int i=0; i<nf; i++) {
			String fnam = fields[i][0];
			String val = fields[i][1];
			String flags = fields[i][2];
			// Example: {"id","7","QK"} gives the key term id = '7', and {"n","n+1","S"} gives the
			// update term n = n+1.
			String sw1 = fnam + " = " + qx(val, flags); 
			if (isKey( flags )) keys.add( sw1 );
			else updates.add( sw1 );
		}
		
		// Checked before the keys, so a field list of keys only gives "" instead of an exception.
		if ( updates.size()==0) return "";
		// Keeps an UPDATE without a WHERE clause from touching every row.
		if ( keys.size()==0 ) throw new TechException("Missing keys on update.");
		
		sw.append("UPDATE ").append(table).append(" SET ")
			.append(U.join(updates, " , "))
			.append(" WHERE ")
			.append(U.join(keys, " AND "));
		return sw.toString();
	}
	
	/***************************************************************
	 * Build an SQL Insert
	 *
	 */
	private String mkSqlInsert( String table, String[][] fields ) throws TechException {
		ArrayList vals = new ArrayList();
		ArrayList fieldNames = new ArrayList();
		int nf = fields.length;
		StringBuffer sw = new StringBuffer();
		for ( int i=0; i<nf; i++) {
			String fnam = fields[i][0];
			String val = fields[i][1];
			String flags = fields[i][2];
			fieldNames.add(fnam);
			vals.add(qx(val, flags));
		}
		
		// An empty field list gives "" instead of a malformed INSERT.
		if (vals.size()==0) return "";
		
		sw.append("INSERT INTO ").append(table ).append(" ( ")
			.append(U.join( fieldNames, " , ")).append(" ) VALUES ( ")
			.append(U.join( vals, " , ")).append(" ) ");
			
		return sw.toString();		
	}
	
	
	/***************************************************************
	 * Make a select scalare
	 *
	 *
	 */
	private String mkSqlSelectScalare(String table, String selectCol, String[][] fields) throws TechException {
		ArrayList sel = new ArrayList();
		// Every field, key or not, becomes an equality in the WHERE clause, joined with AND.
		for ( int i=0; i<fields.length; i++) {
			String field = fields[i][0];
			String val = fields[i][1];
			String flags= fields[i][2];
			sel.add( field + " = " + qx(val, flags) );
		}
		StringBuffer sw = new StringBuffer();
		// An empty field list leaves a trailing WHERE with nothing after it.
		sw.append("SELECT ").append(selectCol).append(" FROM ").append(table).append(" WHERE ").append(
			U.join(sel, " AND ") );
		return sw.toString();
	}
	
	
	
	
		
	
} /*** END OF DAO ***/
