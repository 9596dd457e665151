package it.garlevan.app.queuemetrics.configurazione;

import ch.garlevan.app.queuemetrics.backend.threads.cron.CronFactory;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CronjobsHelper { 

	/**
	 * Each row holds a label decoded for the user's language and the job's surrogate key as the
	 * value.
	 */
	public static LTable populateAvailableCronjobsSelector(LDecoder oDec, Connection conn) throws TechException {
		LTable toRet = new LTable();
		
		List aLst = CronFactory.getCronJobsList(conn);
		for (int i=0; i < aLst.size(); i++) {
			CronFactory.PossibleJob jj = (CronFactory.PossibleJob)aLst.get(i);
			toRet.putS(i, 0, jj.computeNames(conn).fullDescription.decode(oDec));
			toRet.putS(i, 1, jj.createSurrogateKey() );
		}
		
		return toRet;
	}
	
	
	/**
	 * Get a list of the times of day selectable for a cronjob, every 5 minutes
	 * @return an LTable with the label (HH:MM) and the value (HHMM00) of each time
	 */
	public static LTable populateCronjobsAvailableHours() {
		LTable toRet = new LTable();
		int row = 0;
		String lab = "";
		String val = "";
		// This gives 24 times 12, or 288 rows, from 00:00 up to 23:55.
		for (int i=0; i < 24; i++) {
			for (int j=0; j < 60; j+= 5) {
				String hh = FA.nDueCifre(i);
				String mm = FA.nDueCifre(j);
				lab = hh + ":" + mm;
				// The value is HHMMSS with the seconds fixed at 00, for example "0930" plus "00"
				// gives "093000".
				val = hh + mm + "00";
				toRet.putS(row, 0, lab);
				toRet.putS(row, 1, val);
				row++;
			}
		}
		
		return toRet;
	}
	
	
	/**
	 * Each interval value uses the same HHMMSS form, so "1h" becomes "010000".
	 */
	public static LTable populateCronjobAvailableEvery() {
		
		LTable toRet = new LTable();
		
		String lab = "";
		String val = "";
		
		lab = "5m";
		val = "000500";
		toRet.putS(0, 0, lab);
		toRet.putS(0, 1, val);
				
		lab = "10m";
		val = "001000";
		toRet.putS(1, 0, lab);
		toRet.putS(1, 1, val);
		
		lab = "15m";
		val = "001500";
		toRet.putS(2, 0, lab);
		toRet.putS(2, 1, val);
		
		lab = "30m";
		val = "003000";
		toRet.putS(3, 0, lab);
		toRet.putS(3, 1, val);
		
		lab = "45m";
		val = "004500";
		toRet.putS(4, 0, lab);
		toRet.putS(4, 1, val);;
		
		lab = "1h";
		val = "010000";
		toRet.putS(5, 0, lab);
		toRet.putS(5, 1, val);;
		
		lab = "2h";
		val = "020000";
		toRet.putS(6, 0, lab);
		toRet.putS(6, 1, val);;
		
		lab = "3h";
		val = "030000";
		toRet.putS(7, 0, lab);
		toRet.putS(7, 1, val);;
		
		lab = "6h";
		val = "060000";
		toRet.putS(8, 0, lab);
		toRet.putS(8, 1, val);;
		
		lab = "12h";
		val = "120000";
		toRet.putS(9, 0, lab);
		toRet.putS(9, 1, val);;
		
		lab = "18h";
		val = "180000";
		toRet.putS(10, 0, lab);
		toRet.putS(10, 1, val);;
		
		
		return toRet;
		
	}
	
	
	/**
	 * Days are numbered 0 for Sunday through 6 for Saturday.
	 */
	public static LTable populateCronjobDaysOfWeek( LDecoder oDec ) { 
		LTable toRet = new LTable();
		
		toRet.putS(0, 0, "0");
		toRet.putS(0, 1, oDec.k("td_dm_sunday"));

		toRet.putS(1, 0, "1");
		toRet.putS(1, 1, oDec.k("td_dm_monday"));

		toRet.putS(2, 0, "2");
		toRet.putS(2, 1, oDec.k("td_dm_tuesday"));

		toRet.putS(3, 0, "3");
		toRet.putS(3, 1, oDec.k("td_dm_wednesday"));

		toRet.putS(4, 0, "4");
		toRet.putS(4, 1, oDec.k("td_dm_thursday"));

		toRet.putS(5, 0, "5");
		toRet.putS(5, 1, oDec.k("td_dm_friday"));

		toRet.putS(6, 0, "6");
		toRet.putS(6, 1, oDec.k("td_dm_saturday"));

		return toRet;
		
		
	}
	
	
	public static LTable populateCronjobDaysOfMonth() { 
		LTable toRet = new LTable();
		
		// Always offers days 1 to 31, whatever the month; label and value are the same.
		for (int i=0; i < 31; i++) {
			toRet.putS(i, 0, (i + 1) + "");
			toRet.putS(i, 1, (i + 1) + "");
		}
		
		return toRet;
		
	}
	

	/**
	 * Load a list of only two users, have fetched from the user permissions that triggered the cronjob
	 * execution
	 * @param conn Connection to the database
	 * @param owner_id USER to be loaded, that is the owner of the record
	 * @param executing_id USER to be loaded, just in case it's different from the owner
	 * @return an LTable with only two records (just one if the users are the same)
	 * @throws TechException in case of errors
	 */
	public static LTable populateAvailableUsers(Connection conn, int owner_id, int executing_id) throws TechException {
		LTable toRet = new LTable();
	
		// When owner_id and executing_id are equal, the OR matches a single row.
		toRet = SQL.selectLt(conn, "SELECT user_id, real_name from arch_users where user_id = " + owner_id + ""
				+ " or user_id = " + executing_id);
		
		return toRet;
	}

	/**
	 * Get a list of N records with the latest run of the specified cronjob_id
	 * @param conn Connection to the database
	 * @param cronjob_id Cronjob to be checked
	 * @return a titled LTable with N records and information about the latest run
	 * @throws TechException in case of database errors
	 */
	public static LTitledTable getLastRuns(Connection conn, int cronjob_id) throws TechException {
		Date current_date =  new Date();
		
		// Only runs from the last seven days, up to now, are considered.
		Date sx_date = FA.dateAdd(current_date, Calendar.DATE, -7);
		String dateSql = U.gtData("yyyy-MM-dd HH:mm:ss", current_date);

		// Action codes 3002 and 3003 are the syslog actions looked up here. Because text1 matches
		// "#id%", cronjob 1 also matches text that starts with #12; the result has at most 15
		// rows, newest first.
		String sql = "select action, text1, text2, text3, sys_dt_creazione " +
					"from arch_syslog where (" +
					"action = 3002 " +
					"OR action = 3003) " + 
					"AND "+
					"(sys_dt_creazione BETWEEN '" + U.gtData("yyyy-MM-dd HH:mm:ss", sx_date) + "'  AND '" + dateSql + "') " + 
					"AND " + 
					"text1 like \"#" + cronjob_id + "%\" " + 
					"order by sys_dt_creazione desc limit 15 ";
		
		LTitledTable toRet = SQL.selectLtt(conn, sql);
		String text = "";
		// Column 5 is added after the five selected columns to hold the decoded action name.
		toRet.setColumnName("actionName"  , 5);
		for(int i=0; i < toRet.numRows(); i++) {
			text = toRet.getS(i, "action");
			toRet.putS(i, "actionName", SysLog.decodeActionCode(text));
		}
		
		return toRet;
	}
}
