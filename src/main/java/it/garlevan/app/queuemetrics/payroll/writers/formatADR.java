/*
 * Exports agent work slices as CSV punch records. init must run first, because it stores the
 * sessions and loads the payroll code of each agent from agenti_noti. getPunches then writes two
 * records per slice of a mapped agent and records the time range that getFileName prints, so the
 * file name depends on getPunches having run.
 */
package it.garlevan.app.queuemetrics.payroll.writers;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;

public class formatADR extends baseWriter {

	/**
	 * Maps the lower-cased agent name to a payroll id; slices of agents missing from this map are
	 * left out of the export.
	 */
	private HashMap hmPayrollCodes = new HashMap();
	/**
	 * These start at opposite extremes so that the first processed slice sets both bounds.
	 */
	private long lMinTimeSlice = Long.MAX_VALUE;
	private long lMaxTimeSlice = 0;
	
	public formatADR() {
	}

	public void init (LTable ltSessions, Connection cn) throws TechException {
		super.init(ltSessions, cn);
		retrievePayrollCodes();
	}

	public String getExtension() {
		return "CSV";
	}
	
	public String getFileName() {
		return U.gtData("MMddyyyy",new Date(lMinTimeSlice))+"-"+U.gtData("MMddyyyy",new Date(lMaxTimeSlice));
	}

	
	public String getMimeType() {
		return "text/csv";
	}

	public String getPunches() {

		StringBuffer s = new StringBuffer();
		
		LTable ltWorkSlices = getSessionsList();
		
		for (int iPointer=0; iPointer<ltWorkSlices.numRows(); iPointer++) {
			String sAgentName = ltWorkSlices.getS(iPointer,0);
			if (hmPayrollCodes.containsKey(sAgentName.toLowerCase())) {
				// Column 0 holds the agent name, and columns 3 and 4 hold times in seconds, which
				// are scaled to milliseconds for Date.
				long lStartTime = U.clng(ltWorkSlices.getS(iPointer,3))*1000;
				long lEndTime = U.clng(ltWorkSlices.getS(iPointer,4))*1000;
				String sPayrollId = (String)hmPayrollCodes.get(sAgentName.toLowerCase());
				
				// The bounds keep the latest start and the earliest end seen so far, and
				// getFileName prints them as MMddyyyy-MMddyyyy.
				if (lStartTime > lMaxTimeSlice)
					lMaxTimeSlice = lStartTime;
				
				if (lMinTimeSlice > lEndTime)
					lMinTimeSlice = lEndTime;
				
				String smmddyy = U.gtData("MMddyy", new Date(lStartTime));
				String shhss = U.gtData("HHmm", new Date(lStartTime));
				String emmddyy = U.gtData("MMddyy", new Date(lEndTime));
				String ehhss = U.gtData("HHmm", new Date(lEndTime));
				
				// Start and end give two rows with the same layout; for example, id 101 at 09:05
				// gives 017,0,101,<MMddyy>,0905,1,,,,,0.
				String sStartRecord = "017,0,"+sPayrollId+","+smmddyy+","+shhss+",1,,,,,0\n";
				String sEndRecord = "017,0,"+sPayrollId+","+emmddyy+","+ehhss+",1,,,,,0\n";
					
				s.append(sStartRecord);
				s.append(sEndRecord);
			}
		}
		
		
		return s.toString();
	}

	private void retrievePayrollCodes() throws TechException {
		LTable ltPayrollTable = 
			SQL.selectLt(getConnection(), "SELECT `nome_agente`, `payroll_code` FROM `agenti_noti` WHERE 1");
		
		hmPayrollCodes = new HashMap();
		for (int i=0; i<ltPayrollTable.numRows(); i++) {
			String sAgentName = ltPayrollTable.getS(i,0);
			String sPayrollId = ltPayrollTable.getS(i,1);
			
			// Senza codice payroll uso la parte dopo la "/" del nome agente
			if (sPayrollId.length()==0) {
				int iPos = sAgentName.indexOf("/");
				if ((iPos > 0)&&((iPos+1)<sAgentName.length())) {
					sPayrollId = sAgentName.substring(iPos+1);
				}
			}
			
			// Keys are lower-cased to match the lookups in getPunches, so names that differ only
			// in case share one entry and the later row wins.
			hmPayrollCodes.put(sAgentName.toLowerCase(),sPayrollId);
		}
	}

}
