/*
 * Reads and writes the record_tags table using the connection and user given to init. Tags are
 * never removed: both deleteTag overloads set visible to 0, and readTags returns only visible
 * rows. The statements keep their #...# markers and go, with the user, to the SQL insert and
 * update helpers. drawColourTable separately builds the HTML cells of a colour picker.
 */
package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

public class RecInfoTagHelper
{
	// Define column names for record_tags table
	public static final int RECINFOTAG_ID                 = 0;
	public static final int RECINFOTAG_CALL_ID            = 1;
	public static final int RECINFOTAG_TITLE              = 2;
	public static final int RECINFOTAG_COLOR              = 3;
	public static final int RECINFOTAG_TIME               = 4;
	public static final int RECINFOTAG_DURATION           = 5;
	public static final int RECINFOTAG_MESSAGE            = 6;
	public static final int RECINFOTAG_OPTILOCK           = 7;
	public static final int RECINFOTAG_SYS_USER_CREAZIONE = 8;
	public static final int RECINFOTAG_SYS_DT_CREAZIONE   = 9;
	
	
	
	/**
	 * Both stay null until init runs, and every query method passes them on, so init must come
	 * first.
	 */
	private Connection conn = null; 
	private LUser oU = null;
	

	/** Init function
	 * 
	 * @param conn
	 * @param oU
	 */
	public void init(Connection conn, LUser oU)
	{
		this.conn = conn;
		this.oU = oU;
	}
	

	/** Read all tags that are defined for this recording
	 * 
	 */
	public LTable readTags(QMUId sCallId) throws TechException
	{
		String sql ="SELECT `id`, `call_id`, `record_title`, `color`, `time`, "
				+"       `duration`, `message`, `sys_optilock`, "
				+"       `sys_user_creazione`, `sys_dt_creazione`"
				+"   FROM `record_tags` "
				+" WHERE `call_id`='"+SQL.quoteString(sCallId.getQMUId())+"' "
				+"  AND `visible` = 1 "
				+" ORDER BY `record_title` ASC, `time` ASC";
		
		return SQL.selectLt(conn, sql);
	}
	
	
	/** Insert a tag for this recording
	 * 
	 */
	public String insertTag(QMUId sCallId, String sTitle, String sMessage, String sHexColor, int iTime, int iDuration) throws TechException, OptiLockException
	{
		// The colour is parsed as base-16 and stored as decimal, e.g. "FF0000" becomes 16711680; a
		// null, empty or non-hex string, or one above 7FFFFFFF, makes parseInt throw
		// NumberFormatException before any SQL runs.
		String sql = "INSERT INTO `record_tags` (`id` ,`call_id` ,`record_title` ,`message` ,`visible` ,`color` ,`time` ,`duration` , #INS_COLS#) "
		    +"VALUES (NULL , "
		    +"'"+SQL.quoteString(sCallId.getQMUId())+"', "
		    +"'"+SQL.quoteString(sTitle)+"', "
		    +"'"+SQL.quoteString(sMessage)+"', "
		    +"'1', "
		    +"'"+Integer.parseInt(sHexColor,16)+"', "
		    +"'"+iTime+"', "
		    +"'"+iDuration+"', "
		    +"#INS_VALS#)";
		return SQL.insertSql(conn, sql, oU);
	}
	
	
	/** Marks as hidden the tag from the callid + title
	 * 
	 * @param sCallId
	 * @param sTitle
	 * @throws TechException
	 * @throws OptiLockException
	 */
	public void deleteTag(QMUId sCallId, String sTitle, int iOptilock) throws TechException, OptiLockException
	{
		// Matches only on call id and title, so every visible tag with that title on the call is
		// hidden at once; the optilock value reaches SQL.updateSql as a string for the #OPTILOCK#
		// marker.
		String sql = "UPDATE `record_tags` SET `visible` = '0', #UPD_FIELDS# "
				+"   WHERE `call_id`='"+SQL.quoteString(sCallId.getQMUId())+"' "
				+"     AND `record_title` = '"+SQL.quoteString(sTitle)+"' "
				+"     AND #OPTILOCK#";
		SQL.updateSql(conn, sql, oU, Integer.toString(iOptilock));
	}

	

	/** Marks as hidden the tag from the id
	 * 
	 * @param iId
	 * @param iOptilock
	 * @throws TechException
	 * @throws OptiLockException
	 */
	public void deleteTag(int iId, int iOptilock) throws TechException, OptiLockException
	{
		String sql = "UPDATE `record_tags` SET `visible` = '0', #UPD_FIELDS# "
				+"   WHERE `id`='"+iId+"' "
				+"   AND #OPTILOCK#";
		SQL.updateSql(conn, sql, oU, Integer.toString(iOptilock));
	}

	
	
	/**
	 * Helper to create a standardized color table
	 * 
	 * @param aaColors
	 */
	static public String drawColourTable(String[][] aaColors)
	{
		StringBuilder colourTable = new StringBuilder();
		
		// One table row per inner array and one cell per colour; each colour goes verbatim into
		// the onClick call, the element id and the style after "#", so it is given without a
		// leading "#". For {{"FF0000","00FF00"}} the output is one row of two cells.
		for ( String[] aColourArray : aaColors )
		{
			colourTable.append( "<tr>\n" );
	
			for ( String colour : aColourArray )
			{
				colourTable.append( "<td class=\"color-select-cell\">" )
				.append( "<div onClick=\"selectColor('" ).append( colour )
				.append( "')\" id=\"color-select-div-" ).append( colour )
				.append( "\" style=\"background: #" ).append( colour )
				.append( ";\" class=\"color-select-div\"></div>" )
				.append( "</td>\n"
				);
			}
	
			colourTable.append( "</tr>\n" );
		}
	
		return colourTable.toString();
	}


		
	
	
}
