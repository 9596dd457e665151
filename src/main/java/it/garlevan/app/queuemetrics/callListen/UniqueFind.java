package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * If we want unique call identification, we can:
 * 1) use an 'uniqueid' field of the call
 * 2) use the tstenter field (the queue id, if populated, otherwise the agent call id)
 * 3) specify the table who containes the field (OK, KO, IVR)
 * 
 * We can do this because the table field "unique" is *NOT* unique. It is transformed
 * from a "call-id" column to an "unique" column if needed (call_id is NOT unique).
 * 
 * Here is the unique code:
 *  OK-tstenter-uniqueid
 * 
 * We search code from OK, KO, IVR based on the "uniqueid" field because that is the
 * only field that is guaranteed to be unique among the three of the tables.
 *   
 */

public class UniqueFind
{
	// The OK / KO / IVR table to use
	public static final int TABLE_OK = 1;
	/**
	 * TABLE_ERROR marks a code that could not be parsed; TABLE_UNDEF is the value before init.
	 */
	public static final int TABLE_KO = 2;
	public static final int TABLE_IVR= 3;
	public static final int TABLE_ERROR = -1;
	public static final int TABLE_UNDEF = 0;
	public int table = TABLE_UNDEF;
	
	// The tstenter field
	public int tstEnter = 0;
	// The uniqueid string
	public String astUnique = "";
	
	
	// Pattern for each "old" callid format
	// $1: TABLE  $2: tstenter  $3:uniqueid
	static final Pattern pattern = Pattern.compile("(.+?)-(\\d+)-(.+)");
	
	/**
	 * The first group is lazy and stops at the first '-', so the uniqueid may contain '-'.
	 * "OK-1700000000-1234.56@srv1" gives OK, 1700000000, "1234.56@srv1".
	 */
	public void init(String sUniqueCombo)
	{
		// Match callid
		Matcher oMatcher = pattern.matcher(sUniqueCombo);
		if (oMatcher.matches() == true)
		{
			String sTmp = oMatcher.group(1);
			String sTmpT= oMatcher.group(2);
			String sTmpU= oMatcher.group(3);
			table = findTable(sTmp);
			tstEnter = U.cint(sTmpT);
			astUnique = sTmpU;
		}
		else
		{
			table = TABLE_ERROR;
		}
	}
	
	
	private int findTable(String sValue)
	{
		if ("OK".equalsIgnoreCase(sValue)) return TABLE_OK;
		if ("KO".equalsIgnoreCase(sValue)) return TABLE_KO;
		// IVR codes use the prefix "IR", the same one buildUniqueFindCodeForIVR writes.
		if ("IR".equalsIgnoreCase(sValue)) return TABLE_IVR;
		return TABLE_ERROR;
	}
	
	
	/** Find correct row number in the OK/KO/whatever table and returns it
	 * 
	 * @param oOKTable
	 * @param oKOTable
	 * @return -1 if the record is not found
	 */
	public int findInTable(LTable oOKTable, LTable oKOTable, LTable oIRTable)
	{
		// Columns: tstenter, call id, server
		if (table == TABLE_OK)
		{
			// Column indexes for tstenter, call id and server in each table; they must match the
			// builders below.
			return findInGenericTable(oOKTable, 9, 0, 13);
		}
		if (table == TABLE_KO)
		{
			return findInGenericTable(oKOTable, 7, 0, 12);
		}
		if (table == TABLE_IVR)
		{
			return findInGenericTable(oIRTable, 4, 0, 2);
		}
		return -1;
	}
	
	private int findInGenericTable(LTable ltTable, int COL_TSTENTER, int COL_UNIQUE, int COL_SERVER)
	{
		for (int i=0; i < ltTable.numRows(); i++)
		{
			int tstenter = ltTable.getI(i, COL_TSTENTER);
			String sUniqid = ltTable.getS(i, COL_UNIQUE);
			
			// Matches a plain uniqueid or one with "@server", because the builder adds the server
			// when it is not empty. Comparison ignores case.
			if ((tstenter == tstEnter)
					&& (sUniqid.equalsIgnoreCase(astUnique)
						|| astUnique.equalsIgnoreCase(sUniqid + "@" + ltTable.getS(i, COL_SERVER))) )
			{
				return i;
			}
		}
		// The first matching row wins.
		return -1;
	}
	
	
	// Helper static functions ----------------------------------------------
	
	public static int findRowNumberByDefinition(String sUnique, LTable oOKTable, LTable oKOTable, LTable oIRTable)
	{
		// A code that fails to parse sets TABLE_ERROR, so the lookup returns -1.
		UniqueFind oFind = new UniqueFind();
		oFind.init(sUnique);
		int iRow = oFind.findInTable(oOKTable, oKOTable, oIRTable);
		return iRow;
	}

	
	public static String buildUniqueFindCodeForOK(int tst, String uniqueid, String server)
	{
		return buildUniqueFindCode("OK", tst, uniqueid, server);
	}
	public static String buildUniqueFindCodeForKO(int tst, String uniqueid, String server)
	{
		return buildUniqueFindCode("KO", tst, uniqueid, server);
	}
	public static String buildUniqueFindCodeForIVR(int tst, String uniqueid, String server)
	{
		return buildUniqueFindCode("IR", tst, uniqueid, server);
	}
	
	private static String buildUniqueFindCode(String sPrefix, int tst, String uniqueid, String server)
	{
		// For example, KO, 1700 and "abc" give "KO-1700-abc", or "KO-1700-abc@srv" when the server
		// is "srv".
		String sOut = sPrefix+"-"+tst+"-";
		
		if (server == null || server.length()==0)
			sOut += uniqueid;
		else
			sOut += uniqueid+"@"+server;
		return sOut;
	}

	
	// Columns: tstenter, call id, server
	public static String buildUniqueFindCodeForOK(LTable oOKTable, int iRow)
	{
		return buildUniqueFindCodeForOK(oOKTable.getI(iRow, 9), oOKTable.getS(iRow, 0), oOKTable.getS(iRow, 13));
	}

	public static String buildUniqueFindCodeForKO(LTable oKOTable, int iRow)
	{
		return buildUniqueFindCodeForKO(oKOTable.getI(iRow, 7), oKOTable.getS(iRow, 0), oKOTable.getS(iRow, 12));
	}

	public static String buildUniqueFindCodeForIVR(LTable oIRTable, int iRow)
	{
		return buildUniqueFindCodeForIVR(oIRTable.getI(iRow, 4), oIRTable.getS(iRow, 0), oIRTable.getS(iRow, 2));
	}

	

}
